/*
 * Shows PointInfo entries as plain text rows and narrows them by name. infos holds the full set
 * given by setData, while showInfos is the subset the list displays. The filter builds a new
 * subset from infos and publishes it by replacing showInfos. getCount, getItem and getView read
 * whatever set was last published.
 */
package com.ixlanex.locate.adapter;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixlanex.locate.mod.PointInfo;

public class PointListAdapter extends BaseAdapter implements Filterable
{
	private LongSparseArray<PointInfo> infos;
	/**
	 * Displayed subset; positions index it in key order.
	 */
	private LongSparseArray<PointInfo> showInfos;
	private Context mContext;
	private final Object mLock = new Object();

	public PointListAdapter(Context context)
	{
		this.infos = new LongSparseArray<PointInfo>();
		this.showInfos = new LongSparseArray<PointInfo>();

		mContext = context;
	}

	public void setData(LongSparseArray<PointInfo> datas)
	{
		infos = datas;
		// A separate copy is shown, so a published filter result replaces showInfos without
		// altering infos.
		showInfos = datas.clone();
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return showInfos.size();
	}

	@Override
	public PointInfo getItem(int position)
	{
		// Position is an index into the sorted keys, not a uid; getItemId turns it back into the
		// point's uid.
		return showInfos.valueAt(position);
	}

	@Override
	public long getItemId(int position)
	{
		return getItem(position).getUid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled rows are reused; only a new row creates a TextView.
		if (convertView == null)
		{
			convertView = new TextView(mContext);
		}

		PointInfo info = getItem(position);
		((TextView) convertView).setText(info.getName());
		return convertView;
	}

	@Override
	public Filter getFilter()
	{

		return new Filter()
		{

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{

				showInfos = (LongSparseArray<PointInfo>) results.values;
				notifyDataSetChanged();

			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults fr = new FilterResults();
				LongSparseArray<PointInfo> filtered = new LongSparseArray<PointInfo>();
				// A null or empty constraint shows every point, as a copy of infos.
				if (TextUtils.isEmpty(constraint))
				{
					synchronized (mLock)
					{
						filtered = infos.clone();
						fr.values = filtered;
						fr.count = filtered.size();
					}
				} else
				{
					String txt = constraint.toString().trim();
					// One read of infos, so that a setData meanwhile cannot mix two sets.
					LongSparseArray<PointInfo> all = infos;
					for (int i = 0; i < all.size(); i++)
					{
						PointInfo info = all.valueAt(i);
						if (info.nameLike(txt))
						{
							// Matches are stored by uid, so the result keeps uid order like the
							// full set.
							filtered.put(info.getUid(), info);
						}
					}

					fr.values = filtered;
					fr.count = filtered.size();
					Log.d("SL", "筛选了：" + fr.count + "个");
				}

				return fr;
			}
		};
	}

}

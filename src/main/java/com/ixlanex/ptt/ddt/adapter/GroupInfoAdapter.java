/*
 * List adapter for groups that always puts a synthetic "all groups" entry at row 0, followed by
 * the caller's groups in GroupInfo's natural sort order. Each row shows a type label only where
 * the type changes from the row above. setData posts notifyDataSetChanged through a Handler
 * created with the adapter, so the refresh runs on the thread that built the adapter.
 */
package com.ixlanex.ptt.ddt.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.base.EChatBaseAdapter;
import com.ixlanex.ptt.ddt.entities.GroupInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupInfoAdapter extends EChatBaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<GroupInfo> data = new ArrayList<GroupInfo>();
    /**
     * Bound to the looper of the thread that constructs the adapter.
     */
    private Handler handler = new Handler();

    public GroupInfoAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list is ignored and the current rows stay as they are.
     */
    public void setData(final List<GroupInfo> groupinfos) {
        if (groupinfos != null) {
            // Sorts the caller's list in place, not a copy.
            Collections.sort(groupinfos);
            this.data.clear();
            this.data.add(GroupInfo.getDefaultGroupInfo(context.getString(R.string.lable_group_all)));
            this.data.addAll(groupinfos);
            // The backing list is replaced at once, but the view only refreshes when this posted
            // runnable runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    GroupInfoAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public GroupInfo getItem(int position) {
        return data != null && data.size() > position ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        GroupInfo item = getItem(position);
        // Returns the group's gid as the row id, or 0 when the position has no item.
        return item != null ? item.gid : 0;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = inflater.inflate(R.layout.item_groupinfo, parent, false);
            hodler.lable = (TextView) convertView.findViewById(R.id.lable1);
            hodler.text = (TextView) convertView.findViewById(R.id.text1);
            hodler.info = (TextView) convertView.findViewById(R.id.text2);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }

        GroupInfo groupinfo = getItem(position);
        if (groupinfo != null) {
            // TYPE_NORMAL and TYPE_TMP_MY get their own labels; every other type value shares the
            // temporary-group label.
            if (groupinfo.type == GroupInfo.TYPE_NORMAL) {
                hodler.lable.setText(R.string.lable_group_normal);
            } else if (groupinfo.type == GroupInfo.TYPE_TMP_MY) {
                hodler.lable.setText(R.string.lable_group_mytemp);
            } else {
                hodler.lable.setText(R.string.lable_group_temp);
            }

            hodler.text.setText(groupinfo.name);
            hodler.info.setText(groupinfo.getAllCountInfo(context));
        }
        // The label acts as a section header, so a recycled row must also have it hidden; for
        // types [N, N, T] the label shows on rows 0 and 2 only.
        if (isNewType(position)) {
            hodler.lable.setVisibility(View.VISIBLE);
        } else {
            hodler.lable.setVisibility(View.GONE);
        }
        return convertView;
    }

    public boolean isNewType(int position) {
        // Compares each row with the one above it, so position must be inside the list; row 0
        // always starts a section.
        return position == 0 || getItem(position).type != getItem(position - 1).type;
    }

    protected class ViewHodler {
        protected TextView info;
        protected TextView lable;
        protected TextView text;
    }

}

/*
 * Adapter for mixed search results: users, GroupInfo groups and SDK Group objects are each wrapped
 * in SearchResultInfo, and the list is re-sorted by natural order after every add. Whenever the
 * list has at least one result, one extra footer row sits after the results. The footer shows
 * fixed text, centered and underlined in red, with the label hidden. isNewType returns false, so
 * the type label is hidden on result rows too.
 */
package com.ixlanex.ptt.ddt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlanex.echat.model.Group;
import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.base.EChatBaseAdapter;
import com.ixlanex.ptt.ddt.entities.GroupInfo;
import com.ixlanex.ptt.ddt.entities.SearchResultInfo;
import com.ixlanex.ptt.ddt.entities.UserInfo;
import com.ixlanex.ptt.ddt.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResultAdapter extends EChatBaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SearchResultInfo> data = new ArrayList<SearchResultInfo>();

    public ResultAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<SearchResultInfo> datas) {
        if (datas != null) {
            // Sorts the caller's list in place; a null list leaves the current results unchanged.
            Collections.sort(datas);
            this.data.clear();
            this.data.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void addData(SearchResultInfo data) {
        if (data != null) {
            this.data.add(data);
            Collections.sort(this.data);
            notifyDataSetChanged();
        }
    }

    /**
     * Each of the add methods wraps its inputs, appends them and re-sorts the whole list, so
     * results of different kinds end up interleaved by SearchResultInfo's ordering.
     */
    public void addUsers(List<UserInfo> users) {
        if (users != null) {
            List<SearchResultInfo> infos = new ArrayList<SearchResultInfo>();
            for (UserInfo u : users) {
                infos.add(new SearchResultInfo(u));
            }
            this.data.addAll(infos);
            Collections.sort(this.data);
            notifyDataSetChanged();
        }
    }

    public void addGroupInfos(List<GroupInfo> groups) {
        if (groups != null) {
            List<SearchResultInfo> infos = new ArrayList<SearchResultInfo>();
            for (GroupInfo u : groups) {
                infos.add(new SearchResultInfo(u));
            }
            this.data.addAll(infos);
            Collections.sort(this.data);
            notifyDataSetChanged();
        }
    }

    public void addGroups(List<Group> groups) {
        if (groups != null) {
            List<SearchResultInfo> infos = new ArrayList<SearchResultInfo>();
            for (Group u : groups) {
                infos.add(new SearchResultInfo(u));
            }
            this.data.addAll(infos);
            Collections.sort(this.data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // With 3 results this returns 4, and position 3 is the footer; an empty list returns 0, so
        // the footer appears only when there are results.
        return data != null && data.size() > 0 ? data.size() + 1 : 0;
    }

    @Override
    public SearchResultInfo getItem(int position) {
        // Returns null for the footer position, because that position equals data.size().
        return data != null && data.size() > position ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setHistoryMod() {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = inflater.inflate(R.layout.item_searchinfo, parent, false);
            hodler.lable = (TextView) convertView.findViewById(R.id.lable1);
            hodler.text = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }

        // The footer is chosen by position alone, not by any item.
        if (isEndOne(position)) {
            hodler.text.setText("清空历史");
            hodler.text.setGravity(Gravity.CENTER);
            CommonUtil.underlineTextView(hodler.text, Color.RED);
            hodler.lable.setVisibility(View.GONE);
        } else {
            // Gravity and text color are reset because a recycled view may previously have been
            // the footer.
            hodler.text.setGravity(Gravity.LEFT);
            hodler.text.setTextColor(Color.BLACK);
            SearchResultInfo info = getItem(position);
            if (info != null) {
                if (info.getType() == SearchResultInfo.TYPE_GROUP) {
                    hodler.lable.setText(R.string.lable_searchinfo_group);
                } else if (info.getType() == SearchResultInfo.TYPE_PLACE) {
                    hodler.lable.setText(R.string.lable_searchinfo_place);
                } else {
                    hodler.lable.setText(R.string.lable_searchinfo_user);
                }
                hodler.text.setText(info.getResult());
            }

            if (isNewType(position)) {
                hodler.lable.setVisibility(View.VISIBLE);
            } else {
                hodler.lable.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public boolean isNewType(int position) {
        return false;
    }

    public boolean isEndOne(int position) {
        // The footer sits one past the last result, matching the extra row that getCount adds.
        return position == data.size();
    }

    protected class ViewHodler {
        protected TextView lable;
        protected TextView text;
    }

}

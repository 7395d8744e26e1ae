/*
 * Feeds a seat grid of users when no group is watched. setData copies the user map into a list
 * sorted by UserInfo's own ordering and capped at MAX_COUNT. getView picks each seat's icon from
 * online state, then lets the current speaker and then the local user override it. setSpeakingUid
 * refreshes the grid only when the speaker actually changes.
 */
package com.ixlanex.ptt.ddt.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlanex.echat.EChatStatusCode;
import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.base.EChatBaseAdapter;
import com.ixlanex.ptt.ddt.entities.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Seat grid adapter for all known users when no group is watched: online users first, at most
 * 500 seats.
 */
public class UserInfoSeatAdapter extends EChatBaseAdapter {

    /**
     * For example, 620 users show only the first 500 after sorting.
     */
    private static final int MAX_COUNT = 500;

    private Context context;
    private LayoutInflater inflater;
    private List<UserInfo> data = new ArrayList<UserInfo>();
    /**
     * Zero until setSpeakingUid is called, and compared against each item's uid in getView.
     */
    private long speakingUid = 0l;
    private long myUid = 0l;

    public UserInfoSeatAdapter(Context context, long myUid) {
        this.context = context;
        this.myUid = myUid;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSpeakingUid(long speakingUid) {
        // Skipping an unchanged uid avoids redrawing the whole grid on repeated talk events.
        if (this.speakingUid != speakingUid) {
            this.speakingUid = speakingUid;
            notifyDataSetChanged();
        }
    }

    public void setData(ArrayMap<Long, UserInfo> users) {
        data.clear();
        if (users != null) {
            // Copies the values, so later changes to the map don't reach the grid until setData
            // runs again.
            List<UserInfo> all = new ArrayList<UserInfo>(users.values());
            Collections.sort(all);
            // subList is a view of the list just sorted, and addAll copies it into data.
            data.addAll(all.size() > MAX_COUNT ? all.subList(0, MAX_COUNT) : all);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public UserInfo getItem(int position) {
        // Positions past the end give null, and getView and getItemId both handle null.
        return data.size() > position ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        UserInfo item = getItem(position);
        // Uid doubles as the stable id, with 0 for a missing item.
        return item != null ? item.getUid() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        // Holders ride on the view tag, so recycled views skip inflation and the findViewById
        // lookups.
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = inflater.inflate(R.layout.item_seat, parent, false);
            hodler.icon = (ImageView) convertView.findViewById(R.id.icon);
            hodler.text1 = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        UserInfo item = getItem(position);
        if (item != null) {
            hodler.text1.setText(item.getName());
            // Without a group there is no in-group state: online 3 takes the no-group icon.
            if (item.getOnline() == EChatStatusCode.ONLINE_STATUS_ONLINE) {
                hodler.icon.setImageResource(R.drawable.ic_seat_nogroup);
            } else {
                hodler.icon.setImageResource(R.drawable.ic_seat_offline);
            }
            // The speaker's icon wins even for the local user, whose name then stays visible
            // instead of the "me" title.
            if (speakingUid == item.getUid()) {
                hodler.icon.setImageResource(R.drawable.ic_seat_speaking2);
            } else if (myUid == item.getUid()) {
                hodler.icon.setImageResource(R.drawable.ic_seat_ingroup);
                // The local user's seat shows the "me" string in place of its name.
                hodler.text1.setText(R.string.title_me);
            }
        }
        hodler.text1.setMarqueeRepeatLimit(Integer.MIN_VALUE);
        return convertView;
    }

    /**
     * Caches the two child views of one seat item.
     */
    protected class ViewHodler {
        protected ImageView icon;
        protected TextView text1;
    }
}

/*
 * Adapter for a set of selected users kept in an ArrayMap keyed by the uid as a string. newData
 * toggles membership: passing a user already in the map removes it, and any other user is added.
 * Rows are shown in reverse index order and numbered downwards, and each row's second line shows
 * the user's last location time from MyLBS. getUids returns the uids in the map's own index order,
 * not in display order.
 */
package com.ixlanex.ptt.ddt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.base.EChatBaseAdapter;
import com.ixlanex.ptt.ddt.entities.LocationInfo;
import com.ixlanex.ptt.ddt.entities.UserInfo;
import com.ixlanex.ptt.ddt.utils.MyLBS;
import com.ixlanex.ptt.ddt.view.ScrollingTextView;

import java.text.SimpleDateFormat;

public class SelectUserAdapter extends EChatBaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayMap<String, UserInfo> data = new ArrayMap<String, UserInfo>();
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    public SelectUserAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public boolean hasUser(String uid) {
        return data.get(uid) != null;
    }

    /**
     * A second call with the same uid removes the user, so the same call both selects and
     * deselects.
     */
    public void newData(UserInfo user) {
        if (user != null) {
            String key = String.valueOf(user.getUid());
            if (hasUser(key)) {
                data.remove(key);
            } else {
                data.put(key, user);
            }
            notifyDataSetChanged();
        }
    }

    public void setData(ArrayMap<String, UserInfo> users) {
        // Stores the caller's map itself, so later changes through newData or clearData also
        // change the caller's map.
        data = users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data != null && data.size() > 0 ? data.size() : 0;
    }

    @Override
    public UserInfo getItem(int position) {
        // Reverses the index order: with 3 users, position 0 shows valueAt(2) and position 2 shows
        // valueAt(0).
        return data != null && data.size() > position ? data.valueAt(data.size() - position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        UserInfo item = getItem(position);
        return item != null ? item.getUid() : 0;
    }

    public void setHistoryMod() {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = inflater.inflate(R.layout.item_selectuser, parent, false);
            hodler.text1 = (ScrollingTextView) convertView.findViewById(R.id.text1);
            hodler.text2 = (ScrollingTextView) convertView.findViewById(R.id.text2);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }

        UserInfo item = getItem(position);
        if (item != null) {
            // The number counts down from the top: with 3 users the rows read "3) ", "2) ", "1) ".
            hodler.text1.setText(getCount() - position + ") " + item.getName());

            LocationInfo info = MyLBS.getInstance().getLocateInfo(item.getUid());
            if (info != null) {
                // When MyLBS has a location for the uid, its time is shown through the
                // location_rtime_x string; otherwise the no-location string is shown.
                hodler.text2.setText(context.getString(R.string.location_rtime_x, info.getRTime(sdf)));
            } else {
                hodler.text2.setText(context.getString(R.string.location_nolocation));
            }

        } else {
            // Clears both lines when the position has no user, so a recycled view does not show
            // stale text.
            hodler.text1.setText("");
            hodler.text2.setText("");
        }
        return convertView;
    }

    public boolean isEndOne(int position) {
        return position == data.size() - 1;
    }

    protected class ViewHodler {
        protected ScrollingTextView text1;
        protected ScrollingTextView text2;
    }

    public long[] getUids() {
        // Locks on the current map object; setData can swap in a different map, which then becomes
        // the lock.
        synchronized (data) {
            long[] rs = new long[data.size()];
            int j = data.size();
            for (int i = 0; i < j; i++) {
                // Fills the array in map index order, the reverse of the on-screen order.
                rs[i] = data.valueAt(i).getUid();
            }
            return rs;
        }
    }
}

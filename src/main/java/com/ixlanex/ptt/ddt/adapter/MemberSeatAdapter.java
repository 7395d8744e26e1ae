/*
 * Seat grid adapter for the members of a group, built with the current user's uid. setData copies
 * the members and sorts them with ComparatorUser. Each icon reflects in-group, online or offline
 * status, and the speaking member and the current user then override that icon. setSpeakingUid
 * refreshes the grid only when the speaker changes, and addData appends a member without
 * re-sorting.
 */
package com.ixlanex.ptt.ddt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlanex.echat.EChatStatusCode;
import com.ixlanex.echat.model.Member;
import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.base.EChatBaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MemberSeatAdapter extends EChatBaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Member> data = new ArrayList<Member>();
    private long speakingUid = 0l;
    private long myUid = 0l;

    public MemberSeatAdapter(Context context, long myUid) {
        this.context = context;
        this.myUid = myUid;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSpeakingUid(long speakingUid) {
        // Skips the refresh when the same uid is set again, so repeated speaker updates cost
        // nothing.
        if (this.speakingUid != speakingUid) {
            this.speakingUid = speakingUid;
            notifyDataSetChanged();
        }
    }

    public void setData(List<Member> users) {
        // Cleared even for null input, so setData(null) empties the grid.
        data.clear();
        if (users != null) {
            data.addAll(users);
            Collections.sort(data, new ComparatorUser());
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void addData(Member user) {
        if (user != null) {
            // Appended at the end without sorting, so it can sit out of order until the next
            // setData.
            data.add(user);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data != null && data.size() > 0 ? data.size() : 0;
    }

    @Override
    public Member getItem(int position) {
        return data != null && data.size() > position ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        Member item = getItem(position);
        return item != null ? item.getUid() : 0;
    }

    public void setHistoryMod() {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = inflater.inflate(R.layout.item_seat, parent, false);
            hodler.icon = (ImageView) convertView.findViewById(R.id.icon);
            hodler.text1 = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        Member item = getItem(position);
        if (item != null) {
            hodler.text1.setText(item.user.name);

            // An ingroup value of 1 takes priority; otherwise the member's online status decides
            // between the not-in-group and offline icons.
            if (item.ingroup == 1) {
                hodler.icon.setImageResource(R.drawable.ic_seat_ingroup);
            } else {
                if (item.user.online == EChatStatusCode.ONLINE_STATUS_ONLINE) {
                    hodler.icon.setImageResource(R.drawable.ic_seat_nogroup);
                } else {
                    hodler.icon.setImageResource(R.drawable.ic_seat_offline);
                }
            }

            // The speaker's icon replaces whatever was set above; the current user's row shows the
            // in-group icon and the "me" string instead of the name, unless that user is the one
            // speaking.
            if (speakingUid == item.uid) {
                hodler.icon.setImageResource(R.drawable.ic_seat_speaking2);
            } else {
                if (myUid == item.uid) {
                    hodler.icon.setImageResource(R.drawable.ic_seat_ingroup);
                    hodler.text1.setText(R.string.title_me);
                }
            }
        }
        hodler.text1.setMarqueeRepeatLimit(Integer.MIN_VALUE);
        return convertView;
    }

    public boolean isEndOne(int position) {
        // True only for the last index; for an empty list no position matches.
        return position == data.size() - 1;
    }

    protected class ViewHodler {
        protected ImageView icon;
        protected TextView text1;
    }

    /**
     * Orders members by ingroup descending, then online value descending, then uid ascending. The
     * current user is treated as uid -1 with ingroup 1, so that member leads every group of ties.
     */
    public class ComparatorUser implements Comparator<Member> {
        /**
         * Scratch fields overwritten on every compare call; they do not carry state between calls.
         */
        long uid1;
        long uid2;

        @Override
        public int compare(Member user1, Member user2) {
            uid1 = user1.getUid();
            if (uid1 == myUid) {
                uid1 = -1;
                // Sets ingroup to 1 on the current user's Member object itself, not just for this
                // comparison, so getView later draws it with the in-group icon.
                user1.ingroup = 1;
            }
            uid2 = user2.getUid();
            if (uid2 == myUid) {
                uid2 = -1;
                user2.ingroup = 1;
            }
            int flag = 0;

            // For example, user1.ingroup = 1 and user2.ingroup = 0 gives -1, so user1 sorts first;
            // equal values fall through to online status and then to uid.
            if (user2.ingroup > user1.ingroup) {
                flag = 1;
            } else {
                if (user2.ingroup < user1.ingroup) {
                    flag = -1;
                } else {
                    if (user2.user.online > user1.user.online) {
                        flag = 1;
                    } else {
                        if (user2.user.online < user1.user.online) {
                            flag = -1;
                        } else {
                            // Lower uid wins: uid 5 against uid 9 gives -1, so 5 comes first, and
                            // the current user's -1 comes before both.
                            if (uid1 > uid2) {
                                flag = 1;
                            } else {
                                if (uid1 < uid2) {
                                    flag = -1;
                                }
                            }
                        }
                    }
                }
            }
            return flag;
        }
    }
}

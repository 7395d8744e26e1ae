/*
 * Drives push-to-talk from a button held down: the press starts speaking through the session's
 * talk manager, and the release or a cancel stops it. The state line follows the EChatTalkListener
 * callbacks: the user's own speech shows a fixed icon, another user's played sound an animated
 * one, and either end returns to idle. A user selection arrives over the EventBus as
 * "selectusers", fills the list and shows it with the call button. The selection is cleared after
 * a successful "needcall" and when Back is handled, and the map is then told to clear its own
 * selection. Listeners are added in onCreateView and removed in onDestroyView.
 */
package com.ixlanex.ptt.ddt.fragment;

import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.echat.api.listener.EChatTalkListener;
import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.adapter.SelectUserAdapter;
import com.ixlanex.ptt.ddt.base.BaseFragment;
import com.ixlanex.ptt.ddt.data.EchatUserProvider;
import com.ixlanex.ptt.ddt.dialog.TempGroupDialog;
import com.ixlanex.ptt.ddt.entities.UserInfo;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Push-to-talk panel: hold the button to talk, shows who is speaking. Users selected on the map are
 * listed here and can be called into a temporary group.
 */
public class PTTFragment extends BaseFragment implements EChatTalkListener, View.OnTouchListener, View.OnClickListener {
    private static final String TAG = "PTTFragment";

    private EChatSessionManager manager;
    private TextView stateText;
    /**
     * The state line's colours from the layout, kept so showIdle can restore them after the
     * speaking colour.
     */
    private ColorStateList stateColors;
    private ImageView stateIcon;
    private View callButton;
    private ListView selectList;
    private SelectUserAdapter selectAdapter;
    /**
     * Set only when a press actually started speaking, so a release after a refused press does not
     * call stopSpeak.
     */
    private boolean pressed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ptt, container, false);
        stateText = (TextView) findViewById(R.id.text1);
        stateColors = stateText.getTextColors();
        stateIcon = (ImageView) findViewById(R.id.img1);
        // The talk button gets a touch listener rather than a click listener, as it must react to
        // both press and release.
        findViewById(R.id.btn4).setOnTouchListener(this);
        callButton = findViewById(R.id.btn2);
        callButton.setOnClickListener(this);
        selectList = (ListView) findViewById(R.id.list2);
        selectAdapter = new SelectUserAdapter(getContext());
        selectList.setAdapter(selectAdapter);
        manager = EChatSessionManager.getConnection();
        if (manager != null) {
            manager.getTalkManager().addTalkListener(this);
        }
        // Puts the state line in idle and sets the list and call button visibility from the
        // adapter's contents.
        showIdle();
        showSelection();
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (manager != null && manager.getTalkManager() != null) {
            manager.getTalkManager().removeTalkListener(this);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Without a session or a current group there is nowhere to talk; the press only
                // shows a toast and pressed stays false.
                if (manager == null || manager.getGroupManager().getCurrentGroup() == null) {
                    showToast(R.string.tip_ptt_nogroup);
                } else {
                    pressed = true;
                    manager.getTalkManager().startSpeak();
                }
                break;
            // CANCEL counts as a release, so an interrupted gesture still stops speaking.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    pressed = false;
                    manager.getTalkManager().stopSpeak();
                }
                break;
            default:
                break;
        }
        // Returning false lets the button's own touch handling run as well, such as its pressed
        // look.
        return false;
    }

    @Override
    public void onClick(View v) {
        // The call itself is placed later, in onNeedCall, when a true "needcall" event arrives.
        TempGroupDialog.newInstance().show(getFragmentManager(), "tempgroup");
    }

    /**
     * A pending selection is dropped on Back, together with the map's circle.
     */
    @Override
    public boolean useBacKey() {
        // Returns true only when there was a selection to drop, so Back is consumed just then.
        if (selectAdapter != null && selectAdapter.getCount() > 0) {
            clearSelection();
            return true;
        }
        return false;
    }

    /**
     * The users inside the map's circle (uids); an empty list clears the selection.
     */
    @Subscriber(tag = "selectusers", mode = ThreadMode.MAIN)
    public void onSelectUsers(List<Long> uids) {
        // Keys are the uids as strings; a uid listed twice overwrites its entry and appears once.
        ArrayMap<String, UserInfo> users = new ArrayMap<String, UserInfo>();
        for (Long uid : uids) {
            // Users unknown to the provider still get an entry, named by their uid through
            // getUser.
            users.put(String.valueOf(uid), getUser(uid));
        }
        selectAdapter.setData(users);
        showSelection();
    }

    @Subscriber(tag = "needcall", mode = ThreadMode.MAIN)
    public void onNeedCall(Boolean needCall) {
        // A false value, a missing session or an empty selection leaves everything as it is.
        if (needCall && manager != null && selectAdapter.getCount() > 0) {
            // A negative return from call means failure; the selection is then kept, while on
            // success it is cleared.
            if (manager.getGroupManager().call(selectAdapter.getUids()) < 0) {
                showToast(R.string.failure);
            } else {
                showToast(R.string.tip_ptt_call_calling);
                clearSelection();
            }
        }
    }

    /**
     * For example uid 42 with no provider entry yields a new UserInfo with uid 42 and name "42".
     */
    private UserInfo getUser(long uid) {
        UserInfo user = EchatUserProvider.getInstance().getUser(uid);
        if (user == null) {
            user = new UserInfo();
            user.setUid(uid);
            user.setName(String.valueOf(uid));
        }
        return user;
    }

    private void clearSelection() {
        selectAdapter.clearData();
        showSelection();
        // Tells the map, under the tag clearSelectUser, to drop its selection as well.
        EventBus.getDefault().post("", "clearSelectUser");
    }

    private void showSelection() {
        // The list and the call button are shown and hidden together, so the call button is only
        // reachable with a selection.
        int visibility = selectAdapter.getCount() > 0 ? View.VISIBLE : View.GONE;
        selectList.setVisibility(visibility);
        callButton.setVisibility(visibility);
    }

    private void showIdle() {
        stateText.setText("");
        stateText.setTextColor(stateColors);
        // Removes any animated drawable that onStartPlayingSound set.
        stateIcon.setImageDrawable(null);
        // INVISIBLE keeps the icon's space in the layout, unlike GONE.
        stateIcon.setVisibility(View.INVISIBLE);
    }

    private void showSpeaking(String name) {
        stateText.setText(getString(R.string.lable_xxx_speaking, name));
        stateText.setTextColor(getResources().getColor(R.color.speakingtext));
        stateIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStartSpeak() {
        showSpeaking(getString(R.string.title_me));
        // showSpeaking only makes the icon visible, so each caller sets its own image after it.
        stateIcon.setImageResource(R.drawable.ic_speaking_selected);
    }

    @Override
    public void onStopSpeak() {
        showIdle();
    }

    @Override
    public void onMemberStartSpeak(long uid, String name, long gid, String gName) {
    }

    @Override
    public void onMemberStopSpeak(long uid, String name, long gid, String gName) {
    }

    @Override
    public void onStartPlayingSound(long uid, String name, long gid, String gName) {
        showSpeaking(name);
        // A fresh two-frame animation, 300 ms per frame, repeating until showIdle replaces it.
        AnimationDrawable anim = new AnimationDrawable();
        anim.addFrame(getResources().getDrawable(R.drawable.ic_speaking_1), 300);
        anim.addFrame(getResources().getDrawable(R.drawable.ic_speaking_2), 300);
        anim.setOneShot(false);
        stateIcon.setImageDrawable(anim);
        anim.start();
    }

    @Override
    public void onStopPlayingSound(long uid, String name, long gid, String gName) {
        showIdle();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}

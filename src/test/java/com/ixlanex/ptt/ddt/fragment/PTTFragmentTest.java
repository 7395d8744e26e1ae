/*
 * Exercises the talk panel of a logged-in console. The talk button and the PTT broadcasts start
 * and stop sending in ShadowEchatJNI. Another user's speech shows in the panel, mutes music and
 * takes audio focus, and a wired headset moves the sound off the speaker. A selection posted on
 * "selectusers" becomes a temp group call. state() reads the panel's status text, and each test
 * sets s before using it.
 */
package com.ixlanex.ptt.ddt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.echat.model.Group;
import com.ixlanex.ptt.ddt.MainActivity;
import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.audio.AudioContext;

import com.ixlanex.ptt.ddt.MainActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simple.eventbus.EventBus;

import java.util.Arrays;

import standin.AndroidSystem;
import standin.Screen;
import standin.ShadowEchatJNI;
import standin.World;

/** The talk panel: push-to-talk, the hardware key, another user's speech, the temp-group call. */
@RunWith(RobolectricTestRunner.class)
public class PTTFragmentTest {
    private Screen s;

    @After
    public void shutdown() throws Exception {
        AndroidSystem.shutdown();
    }

    /**
     * Reads text1 inside the fragment held in R.id.layout_ptt. It throws if that fragment or its
     * view is missing.
     */
    private String state() {
        FragmentActivity console = (FragmentActivity) s.activity();
        return ((TextView) console.getSupportFragmentManager().findFragmentById(R.id.layout_ptt).getView()
                .findViewById(R.id.text1)).getText().toString();
    }

    @Test
    public void buttonAndHardwareKeyTalkAndAnotherUsersSpeechMovesTheAudio() throws Exception {
        s = MainActivityTest.login();
        AudioManager audio = (AudioManager) s.activity().getSystemService(Context.AUDIO_SERVICE);
        // With no wired headset, the sound goes to the speaker.
        assertTrue(audio.isSpeakerphoneOn()); // no headset
        s.perform("press:btn4");
        assertTrue(ShadowEchatJNI.isSpeaking());
        assertEquals("Me is speaking", state());
        s.perform("release:btn4");
        assertFalse(ShadowEchatJNI.isSpeaking());
        assertEquals("", state());
        // Broadcasts with these two actions start and stop sending just like pressing and
        // releasing btn4.
        s.perform("broadcast:com.ixlanex.ptt.ddt.PTT.down");
        assertTrue(ShadowEchatJNI.isSpeaking());
        s.perform("broadcast:com.ixlanex.ptt.ddt.PTT.up");
        assertFalse(ShadowEchatJNI.isSpeaking());

        // Music is marked active before the speech arrives, so the mute and the focus request can
        // be checked.
        shadowOf(audio).setIsMusicActive(true);
        s.perform("speech:3");
        assertEquals("王建国 is speaking", state());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest());
        // Silence unmutes music and gives the audio focus back.
        s.perform("silence:3");
        assertEquals("", state());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusListener());

        audio.setWiredHeadsetOn(true);
        // checkAudioPlay is called after the headset flag changes, which turns the speaker off.
        AudioContext.checkAudioPlay();
        assertFalse(audio.isSpeakerphoneOn()); // the headset takes the sound
    }

    @Test
    public void talkIsRefusedOutsideAGroup() throws Exception {
        s = MainActivityTest.login();
        // After leaving the current group and waiting a second, pressing talk shows the no-group
        // toast and sends nothing.
        EChatSessionManager.getConnection().getGroupManager().leaveCurrentGroup();
        s.perform("wait:1", "press:btn4");
        assertEquals(s.activity().getString(R.string.tip_ptt_nogroup), s.toast());
        assertFalse(ShadowEchatJNI.isSpeaking());
    }

    @Test
    public void usersSelectedOnTheMapAreCalledIntoATempGroupThatIsWatchedUntilLeft() throws Exception {
        s = MainActivityTest.login();
        MainActivity console = (MainActivity) s.activity();
        // Group 2 is watched before the call, and it is watched again once the temp group is left.
        console.setWatchGroup(2, "test");
        // Posting uids 3 and 4 on "selectusers" selects them as the map's circle does.
        EventBus.getDefault().post(Arrays.asList(3L, 4L), "selectusers");
        // The first btn2 opens the confirmation, whose label shows the temp-group tip. The second
        // btn2 confirms it.
        s.perform("click:btn2"); // Call
        assertEquals(s.activity().getString(R.string.tip_join_tempgroup), ((TextView) s.find("lable1")).getText().toString());
        s.perform("click:btn2", "wait:1");

        Group temp = EChatSessionManager.getConnection().getGroupManager().getCurrentGroup();
        assertEquals(Group.GROUP_TEMP, temp.type);
        assertEquals("调度台一", temp.name);
        // The temp group holds the caller, uid 1, followed by 3 and 4, and it becomes the watched
        // group.
        assertEquals(Arrays.asList(1L, 3L, 4L), asList(World.get().members(temp.gid)));
        assertEquals(temp.gid, console.getWatchGid());

        // Leaving the temp group returns the watch to gid 2.
        EChatSessionManager.getConnection().getGroupManager().leaveCurrentGroup();
        s.settle(1);
        assertEquals(2, console.getWatchGid());
    }

    /**
     * Copies a long[] into a List<Long> in the same order, so it can be compared with
     * Arrays.asList.
     */
    private static java.util.List<Long> asList(long[] a) {
        java.util.List<Long> r = new java.util.ArrayList<Long>();
        for (long v : a) {
            r.add(v);
        }
        return r;
    }
}

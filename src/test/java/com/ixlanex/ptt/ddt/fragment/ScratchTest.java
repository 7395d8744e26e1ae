package com.ixlanex.ptt.ddt.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.ptt.ddt.MainActivity;
import com.ixlanex.ptt.ddt.app.UserConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;

import java.util.Arrays;

import standin.AndroidSystem;
import standin.Screen;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @After
    public void shutdown() throws Exception {
        AndroidSystem.shutdown();
    }

    private void show(Screen s, String step) throws Exception {
        s.perform(step);
        System.out.println("== " + step + "\n" + s.render().replaceAll("(?m)^    (label|marker).*\n", ""));
    }

    @Test
    public void job8() throws Exception {
        Screen s = Screen.launch().perform("type:text1=ddt01", "type:text2=123456", "click:btn1", "wait:3");
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        shadowOf(am).setIsMusicActive(true);
        System.out.println("AUDIO mode " + am.getMode() + " speaker " + am.isSpeakerphoneOn() + " mute " + am.isStreamMute(AudioManager.STREAM_MUSIC) + " focus " + shadowOf(am).getLastAudioFocusRequest());
        show(s, "speech:3");
        System.out.println("AUDIO mode " + am.getMode() + " speaker " + am.isSpeakerphoneOn() + " mute " + am.isStreamMute(AudioManager.STREAM_MUSIC) + " focus " + shadowOf(am).getLastAudioFocusRequest() + " " + shadowOf(am).getLastAbandonedAudioFocusListener());
        show(s, "silence:3");
        System.out.println("AUDIO mode " + am.getMode() + " speaker " + am.isSpeakerphoneOn() + " mute " + am.isStreamMute(AudioManager.STREAM_MUSIC) + " " + shadowOf(am).getLastAbandonedAudioFocusListener());
        EChatSessionManager.getConnection().getGroupManager().leaveCurrentGroup();
        s.settle(1);
        show(s, "press:btn4");
        show(s, "release:btn4");
        show(s, "broadcast:com.ixlanex.ptt.ddt.PTT.down");
    }

    @Test
    public void job10() throws Exception {
        Screen s = Screen.launch().perform("type:text1=ddt01", "type:text2=123456", "click:btn1", "wait:3");
        show(s, "click:btn2");
        show(s, "type:text1=李");
        show(s, "click:btn2");
        show(s, "item:list2=0");
        show(s, "click:btn2");
        show(s, "click:lable1");
        show(s, "item:list2=1");
        show(s, "type:text1=分队");
        show(s, "click:btn2");
        show(s, "item:list2=1");
    }

    @Test
    public void job10b() throws Exception {
        Screen s = Screen.launch().perform("type:text1=ddt01", "type:text2=123456", "click:btn1", "wait:3");
        show(s, "click:btn2");
        show(s, "click:lable1");
        System.out.println("POPUP find list? ");
    }

    @Test
    public void job11() throws Exception {
        Screen s = Screen.launch().perform("type:text1=ddt01", "type:text2=123456", "click:btn1", "wait:3");
        show(s, "click:btn1");
        show(s, "click:layout2");
        show(s, "click:layout3");
        show(s, "type:text1=3");
        show(s, "click:btn2");
        show(s, "type:text1=12");
        show(s, "click:btn2");
        System.out.println("MAPTIME " + UserConfig.mapUpdateTime);
        show(s, "click:layout1");
        show(s, "click:btn2");
        show(s, "type:text2=123456");
        show(s, "type:text3=111111");
        show(s, "type:text4=111112");
        show(s, "click:btn2");
        show(s, "type:text2=000000");
        show(s, "type:text4=111111");
        show(s, "click:btn2");
        show(s, "type:text2=123456");
        show(s, "click:btn2");
        show(s, "click:btn2");
    }

    @Test
    public void job14() throws Exception {
        Screen s = Screen.launch().perform("type:text1=ddt01", "type:text2=123456", "click:btn1", "wait:3");
        show(s, "click:btn1");
        show(s, "click:layout4");
        show(s, "click:btn2");
        show(s, "wait:3");
        show(s, "click:btn2");
        show(s, "wait:3");
        System.out.println("STARTED " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        show(s, "click:btn1");
        show(s, "click:btn2");
        show(s, "wait:2");
    }
}

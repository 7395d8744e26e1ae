package com.ixlanex.ptt.ddt;

import android.widget.GridView;
import android.widget.ImageView;
import android.view.View;
import com.ixlanex.echat.notice.EchatNoticeSender;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;
import standin.AndroidSystem;
import standin.Screen;
import standin.World;

@RunWith(RobolectricTestRunner.class)
public class ConsoleScratchTest {
    @After
    public void shutdown() throws Exception {
        AndroidSystem.shutdown();
    }

    String icons(Screen s) {
        GridView g = (GridView) s.find("list");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            View v = g.getAdapter().getView(i, null, g);
            ImageView icon = (ImageView) v.findViewById(R.id.icon);
            b.append(g.getAdapter().getItemId(i)).append('=').append(s.activity().getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())).append(' ');
        }
        return b.toString();
    }

    @Test
    public void explore() throws Exception {
        Screen s = Screen.launch().perform("type:text1=ddt01", "type:text2=123456", "click:btn1", "wait:2", "click:switch2");
        System.out.println("ICONS0 " + icons(s));
        s.perform("item:list=2");
        System.out.println("TAP " + s.render());
        s.perform("wait:3");
        System.out.println("TAP3 " + s.render());
        s.perform("click:btn3", "item:list1=2", "item:list1=3", "click:switch2", "speech:3");
        System.out.println("ICONS1 " + icons(s));
        s.perform("silence:3");
        System.out.println("ICONS2 " + icons(s));
        ((MainActivity) s.activity()).showMyLocation();
        s.perform("fix:30.27,120.15", "click:switch1");
        System.out.println("ME " + s.render());
        ((MainActivity) s.activity()).watchPlace("{\"address\":\"西湖文化广场\",\"lat\":30.2770,\"lon\":120.1650}");
        s.settle(1);
        System.out.println("PLACE " + s.render());
        EchatNoticeSender.notifyOnlineStatus(1);
        s.settle(2);
        System.out.println("OFF " + s.render());
    }
}

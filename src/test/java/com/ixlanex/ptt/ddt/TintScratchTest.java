package com.ixlanex.ptt.ddt;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.AndroidSystem;
import standin.Screen;

@RunWith(RobolectricTestRunner.class)
public class TintScratchTest {
    @After public void down() throws Exception { AndroidSystem.shutdown(); }
    @Test public void look() throws Exception {
        Screen s = Screen.launch();
        dump(s);
        s.perform("type:text1=ddt01", "type:text2=123456", "click:btn1");
        dump(s);
    }
    private void dump(Screen s) {
        android.app.Activity a = s.activity();
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        int f = a.getWindow().getAttributes().flags;
        System.out.println("TINT " + a.getClass().getSimpleName() + " drawsBars=" + ((f & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0)
            + " translucent=" + ((f & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0)
            + " statusColor=" + Integer.toHexString(a.getWindow().getStatusBarColor())
            + " light=" + ((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0)
            + " decorChildren=" + decor.getChildCount());
    }
}

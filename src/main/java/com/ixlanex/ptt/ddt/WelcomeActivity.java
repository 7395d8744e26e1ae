/*
 * Splash screen that starts the app: it loads the map refresh period from shared preferences,
 * configures and initializes the EChat SDK, starts its session manager, and fades the view in over
 * two seconds. When the fade ends, redirectTo picks the next screen. If the session is already
 * online it opens MainActivity; if it can auto-login it does so with this activity registered as
 * the login listener; otherwise it opens LoginActivity. The onSuccess and onError callbacks finish
 * the auto-login route, and onDestroy unregisters the listener. Each of these steps reads or
 * writes the shared preferences object that loadUserConfig makes sure exists.
 */
package com.ixlanex.ptt.ddt;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ixlanex.echat.api.EChatApi;
import com.ixlanex.echat.api.EChatConnectionException;
import com.ixlanex.echat.api.EChatOption;
import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.echat.api.listener.EChatCallBack;
import com.ixlanex.ptt.ddt.app.Config;
import com.ixlanex.ptt.ddt.app.UserConfig;
import com.ixlanex.ptt.ddt.base.BaseActivity;
import com.ixlanex.ptt.ddt.data.DB;
import com.ixlanex.ptt.ddt.data.DepartmentManager;
import com.ixlanex.ptt.ddt.data.EchatUserConfig;
import com.ixlanex.ptt.ddt.utils.MyApk;

public class WelcomeActivity extends BaseActivity implements
        EChatCallBack {

    private AlphaAnimation start_anima;
    private View view;
    /**
     * Checked before every navigation below; nothing in this class ever sets it to false.
     */
    private boolean appEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTintManager.setStatusBarTintEnabled(true);
        // 设置一个颜色给状态栏
        mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
        // 设置深色模式
        mTintManager.setStatusBarDarkMode(true, this);

        view = View.inflate(this, R.layout.activity_welcome, null);
        setContentView(view);
        // Starts the version check before any UI setup; null is passed as its second argument.
        MyApk.getInstance().checkVersion(getApplicationContext(), null);
        initView();
        // Must run before initData, because the fade's end calls redirectTo, which reads
        // sharePreferences without a null check.
        loadUserConfig();
        initData();
    }

    private void loadUserConfig(){
        if(sharePreferences == null){
            sharePreferences = EchatUserConfig.startWork(this);
        }
        // Falls back to 30 when the key was never saved.
        UserConfig.mapUpdateTime = sharePreferences.getInt("CONFIG_NAME_UPDATE_TIME_INT", 30);
        infoLog("地图刷新周期："+UserConfig.mapUpdateTime);
    }

    private void initData() {
        start_anima = new AlphaAnimation(0.3f, 1.0f);
        start_anima.setDuration(2000);
        // The listener is attached right after the start call; it is in place by the time the
        // animation runs its first frame, so the end callback still fires.
        view.startAnimation(start_anima);
        start_anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Navigation waits for the two-second fade, which gives the session started below
                // time to connect before redirectTo checks isOnLine.
                redirectTo();
            }
        });

        // The SDK is initialized and given its options here, before the session manager is started
        // on the next lines.
        initEchat();

        try {
            EChatSessionManager.start();
        } catch (EChatConnectionException e) {
            // A connection failure is only printed; the flow goes on, and redirectTo then sees a
            // null or offline connection and takes the login path.
            e.printStackTrace();
        }
    }

    private void initEchat() {
        EChatOption option = new EChatOption();
        option.setRole(0);
        option.setNoticeTitleRes(R.string.app_name);
        option.setNoticeDefaule(2);
        // Intent the SDK attaches to its notification: it opens MainActivity as a launcher entry,
        // with NEW_TASK so it can start from outside an activity and RESET_TASK_IF_NEEDED so an
        // existing task is reused.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName(getPackageName(), MainActivity.class.getName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        option.setNoticeIntent(intent);
        option.setAppIcon(R.drawable.ic_launcher);

        // Custom audio server context and DNS are applied only when the Config flag is set;
        // otherwise the SDK keeps its own defaults.
        if (Config.needModifyAudioServer) {
            option.setAudioServerCustom(Config.needModifyAudioServer);
            option.setAudioServerContext(Config.defaultContext);
            option.setAudioServerDns(Config.defaultDNS);
        }

        option.setRole(3);

        EChatApi.init(getApplicationContext());
        EChatApi.setOptions(option);
        EChatApi.setDebug(false);
    }

    private void initView() {

    }

    private void redirectTo() {
        // A connection that exists and is online skips login entirely and goes straight to
        // MainActivity.
        if (EChatSessionManager.getConnection() != null && EChatSessionManager.getConnection().isOnLine()) {
            if(appEnable){
                startActivity(new Intent(
                        getApplicationContext(), MainActivity.class));
                finish();
            }
        } else {
            // Before any login attempt, the last watched group ids are reset to 0 and the last
            // watched user id to -1.
            sharePreferences.setLong("CONFIG_LASTWATCH_GID", 0l);
            sharePreferences.setLong("CONFIG_LASTWATCH_GID_NOMAL", 0l);
            sharePreferences.setLong("CONFIG_LASTWATCH_UID", -1l);
            // Auto-login needs the flag plus a non-empty saved account and password, and a session.
            // If any is missing, the user gets the login screen.
            if (EChatSessionManager.getConnection() != null && sharePreferences.isTrue("CONFIG_AUTOLOGIN", false) && !TextUtils.isEmpty(sharePreferences.getString("CONFIG_SAVED_ACCOUNT", "")) && !TextUtils.isEmpty(sharePreferences.getString("CONFIG_SAVED_PWD", ""))) {
                // Opens the local database for the saved account before login starts, so data is
                // scoped to that account.
                DB.startWork(getApplicationContext(), sharePreferences.getString("CONFIG_SAVED_ACCOUNT", ""));
                // Registered before autoRun so the login result reaches onSuccess or onError;
                // onDestroy removes it again.
                EChatSessionManager.getConnection().addLoginListener(this);
                EChatSessionManager.getConnection().autoRun(sharePreferences.getString("CONFIG_SAVED_ACCOUNT", ""), sharePreferences.getString("CONFIG_SAVED_PWD", ""), 3);
            } else {
                if(appEnable){
                    startActivity(new Intent(getApplicationContext(),
                            LoginActivity.class));
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EChatSessionManager.getConnection() != null) {
            EChatSessionManager.getConnection().removeLoginListener(this);
        }
    }

    @Override
    public String getLogTag() {
        return "WelcomeActivity";
    }

    @Override
    public void onSuccess() {
        // After auto-login succeeds, the department data is initialized with the same saved
        // account, password and the value 3 passed to autoRun.
        DepartmentManager.instance().init(sharePreferences.getString("CONFIG_SAVED_ACCOUNT", ""), sharePreferences.getString("CONFIG_SAVED_PWD", ""), 3);
        if(appEnable){
            startActivity(new Intent(getApplicationContext(),
                    MainActivity.class));
            finish();
        }
    }

    @Override
    public void onError(int code, String message) {
        // Any login error code sends the user to the manual login screen.
        if(appEnable){
            startActivity(new Intent(getApplicationContext(),
                    LoginActivity.class));
            finish();
        }
    }

    @Override
    public void onProgress(int progress, String status) {
    }

    /**
     * Shows a dialog that cannot be cancelled; its only button finishes the activity.
     */
    private void showStopDialog(){
        new AlertDialog.Builder(this).setMessage(R.string.tip_not_support_sys_version).setTitle(R.string.tip).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setCancelable(false).create().show();
    }
}

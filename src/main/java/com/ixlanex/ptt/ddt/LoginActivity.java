/*
 * Login screen for the chat session. It fills the account and password fields from saved
 * preferences, keeps the remember-password and auto-login switches consistent with each other and
 * with what is stored, and calls the session manager's login. The activity registers itself as
 * login listener: onSuccess opens the main screen, and onError only hides progress. Preferences
 * are written when login is pressed and on every pause, and a layout listener on the scroll view
 * scrolls the form down when the soft keyboard opens.
 */
package com.ixlanex.ptt.ddt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.echat.api.listener.EChatCallBack;
import com.ixlanex.ptt.ddt.app.MyAPP;
import com.ixlanex.ptt.ddt.base.BaseActivity;
import com.ixlanex.ptt.ddt.data.DB;
import com.ixlanex.ptt.ddt.data.DepartmentManager;
import com.ixlanex.ptt.ddt.data.EchatUserConfig;
import com.testin.agent.TestinAgent;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
        EChatCallBack, View.OnLayoutChangeListener {
    public static final String CONFIG_AUTOLOGIN = "CONFIG_AUTOLOGIN";
    public static final String CONFIG_SAVED_ACCOUNT = "CONFIG_SAVED_ACCOUNT";
    public static final String CONFIG_SAVED_PWD = "CONFIG_SAVED_PWD";
    public static final String CONFIG_SAVEPWD = "CONFIG_SAVEPWD";
    private CheckBox cbAutoLogin;
    private CheckBox cbSavePwd;
    private EditText etName;
    private EditText etPassword;
    private EChatSessionManager manager;
    private ScrollView scrollview;
    /**
     * Threshold in pixels: the scroll view's bottom must move by more than this between layouts to
     * count as the keyboard opening.
     */
    private int keyHeight = 100;// 软键盘高度

    /**
     * Credentials captured when login is pressed, reused in onSuccess because that callback
     * arrives later.
     */
    private String trueName;
    private String truePwd;

    private boolean isWorking() {
        return manager != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);

        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
        mTintManager.setStatusBarDarkMode(true, this);
        // With no session connection the screen cannot log in, so the user is sent to the welcome
        // screen and no views are set up.
        manager = EChatSessionManager.getConnection();
        if (isWorking()) {
            manager.addLoginListener(this);
            initView();
        } else {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }
    }



    private void initView() {
        // 监听软键盘
        listenerSoftInput();

        findViewById(R.id.btn1).setOnClickListener(
                this);// 登录
        sharePreferences =
                EchatUserConfig
                        .startWork(this);
        cbSavePwd = (CheckBox) findViewById(R.id.switch1); // 记住密码
        cbSavePwd.setOnClickListener(this);
        cbAutoLogin = (CheckBox) findViewById(R.id.switch2); // 自动登录
        cbAutoLogin.setOnClickListener(this);
        etName = (EditText) findViewById(R.id.text1);
        etPassword = (EditText) findViewById(R.id.text2);
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Any change to the account name clears the password and both switches, so a remembered
        // password is not kept for a different name.
        etName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                etPassword.setText("");
                cbSavePwd.setChecked(false);
                cbAutoLogin.setChecked(false);
            }
        });
        loadStatus();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isWorking()) {
            manager.removeLoginListener(this);
        }
        // Leaving this screen without an online session exits the whole app; after a successful
        // login the session is online, so the finish in onSuccess does not trigger the exit.
        if (!isWorking() || !manager.isOnLine()) {
            ((MyAPP) getApplication()).exit();
        }
    }

    /**
     * Checks every field rather than stopping at the first empty one, so each empty field gets its
     * own error mark after earlier marks are cleared. Returns true if any field is empty.
     */
    private boolean isTextNull(EditText... ets) {
        int count = 0;
        for (EditText et : ets) {
            et.setError(null);
            if (TextUtils.isEmpty(et.getText().toString())) {
                et.setError(getString(R.string.tip_nulltext));
                count++;
            }
        }
        return count > 0;
    }

    public void loadStatus() {
        debugLog("加载了配置");
        // 读取配置
        if (sharePreferences == null) {
            sharePreferences =
                    EchatUserConfig.startWork(this);
        }

        String sName = sharePreferences
                .getString(CONFIG_SAVED_ACCOUNT, "");
        String sPwd = sharePreferences.getString(CONFIG_SAVED_PWD, "");



        // Setting the name fires the text watcher, which clears the password and switches, so they
        // are restored only after the name is set. Auto-login is restored only together with a
        // saved password.
        if (!TextUtils.isEmpty(sName)) {
            boolean savePwd = sharePreferences.isTrue(CONFIG_SAVEPWD,
                    false);
            boolean autoLogin = sharePreferences.isTrue(
                    CONFIG_AUTOLOGIN, false);
            // 加载账号
            etName.setText(sName);
            // 判断是否保持密码
            if (savePwd && !TextUtils.isEmpty(sPwd)) {
                etPassword.setText(sPwd);
                cbSavePwd.setChecked(true);
                cbAutoLogin.setChecked(autoLogin);
            }
        }
    }

    public void saveStatus() {
        debugLog("保存了配置");
        // The saved name is trimmed, while login uses the untrimmed field text.
        String sName = etName.getText().toString().trim();
        String sPwd = etPassword.getText().toString();

        sharePreferences.setString(CONFIG_SAVED_ACCOUNT, sName);
        // Flags are read back from preferences, not from the switches; the click handler keeps
        // both in step.
        boolean savePwd = sharePreferences.isTrue(CONFIG_SAVEPWD, false);
        boolean autoLogin = sharePreferences.isTrue(CONFIG_AUTOLOGIN,
                false);
        // A saved password needs a name, a password and the remember flag; if any is missing, both
        // switches go off and the stored password is blanked. For example, name "a", an empty
        // password and remember on save remember off, auto-login off and an empty password.
        if (TextUtils.isEmpty(sName) || TextUtils.isEmpty(sPwd)
                || !savePwd) {
            savePwd = false;
            autoLogin = false;
            sPwd = "";

        }
        cbSavePwd.setChecked(savePwd);
        cbAutoLogin.setChecked(autoLogin);
        sharePreferences.setTrue(CONFIG_AUTOLOGIN,
                cbAutoLogin.isChecked());
        sharePreferences.setTrue(CONFIG_SAVEPWD, cbSavePwd.isChecked());
        sharePreferences.setString(CONFIG_SAVED_PWD, sPwd);

    }

    @Override
    protected void onPause() {
        super.onPause();
        saveStatus();
    }

    @Override
    public void onClick(View v) {
        if (isWorking()) {
            switch (v.getId()) {
                case R.id.btn1:// 登录
                    // Preferences are saved before validation, so even a rejected attempt records
                    // the typed name.
                    saveStatus();
                    if (!isTextNull(etName, etPassword)) {
                        trueName = etName.getText().toString();
                        truePwd = etPassword.getText().toString();

                        manager.login(trueName, truePwd);
                        show(R.string.tip_login_loging);
                    }
                    break;
                case R.id.switch1:// 记住密码
                    sharePreferences.setTrue(CONFIG_SAVEPWD,
                            cbSavePwd.isChecked());
                    // Turning remember-password on stores the current password; turning it off
                    // erases it and also turns auto-login off, since auto-login needs a stored
                    // password.
                    if (cbSavePwd.isChecked()) {
                        sharePreferences.setString(CONFIG_SAVED_PWD,
                                etPassword.getText().toString());
                    } else {
                        sharePreferences.setString(CONFIG_SAVED_PWD, "");
                        cbAutoLogin.setChecked(false);
                        sharePreferences.setTrue(CONFIG_AUTOLOGIN,
                                cbAutoLogin.isChecked());
                    }
                    break;

                case R.id.switch2:// 自动登录
                    sharePreferences.setTrue(CONFIG_AUTOLOGIN,
                            cbAutoLogin.isChecked());
                    // Turning auto-login on forces remember-password on and stores the current
                    // password, so the two switches never disagree.
                    if (cbAutoLogin.isChecked() && !cbSavePwd.isChecked()) {
                        cbSavePwd.setChecked(true);
                        sharePreferences.setTrue(CONFIG_SAVEPWD, true);
                        sharePreferences.setString(CONFIG_SAVED_PWD,
                                etPassword.getText().toString());
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public String getLogTag() {
        return "LoginActivity";
    }

    @Override
    public void onSuccess() {//登录成功
        TestinAgent.setUserInfo(trueName);
        DB.startWork(this, etName.getText().toString());//必须先登录，然后执行startWork
        DepartmentManager.instance().init(trueName, truePwd, 3);
        startActivity(new Intent(LoginActivity.this,
                MainActivity.class));
        dismiss();
        finish();
    }

    @Override
    public void onError(int code, String message) {//登录失败
        // A failed login only hides progress; the fields stay as typed so the user can retry.
        dismiss();
    }

    @Override
    public void onProgress(int progress, String status) {
        show(R.string.tip_login_loging);
    }

    /**
     * 监听软键盘
     */
    private void listenerSoftInput() {
        scrollview = (ScrollView) findViewById(R.id.layout1);// 监听软键盘显示
        scrollview.addOnLayoutChangeListener(this);
    }

    /**
     * 布局最底部
     */

    protected void scrollToBottom() {
        // The 100 ms delay lets the keyboard-resized layout settle before scrolling. fullScroll
        // moves focus toward the bottom, so the previously focused view is asked to take focus
        // back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 获取布局里边的焦点
                View v = LoginActivity.this.getCurrentFocus();
                scrollview.fullScroll(View.FOCUS_DOWN);
                if (v != null)
                    // 焦点返回到view中
                    v.requestFocus();
            }
        }, 100);
    }

    /**
     * 软键盘监听
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A zero bottom on either layout, as on the first layout, is ignored. A bottom shrinking
        // by more than keyHeight means the keyboard opened: 1800 to 1100 is 700 > 100, so the form
        // scrolls down. Growth past the threshold, as when the keyboard closes, does nothing.
        if (oldBottom != 0 && bottom != 0
                && oldBottom - bottom > keyHeight) {
            scrollToBottom();
        } else if (oldBottom != 0 && bottom != 0
                && bottom - oldBottom > keyHeight) {
        }
    }


}

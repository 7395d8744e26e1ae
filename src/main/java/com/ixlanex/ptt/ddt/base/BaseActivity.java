/*
 * Base for the app's fragment activities. onCreate builds the shared pieces: a status-bar tint
 * manager, the support fragment manager, the user config and one progress dialog. It also sends
 * the volume keys to the stream named by EChatOption.mStreamType. Subclasses then use a reused
 * centred toast, the show/setMessage/dismiss calls on that single dialog, and log helpers tagged
 * by their own getLogTag. progressShow records whether the dialog is meant to be up, so a cancel
 * by the user can be told apart from a normal dismiss.
 */
package com.ixlanex.ptt.ddt.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixlanex.echat.api.EChatOption;
import com.ixlanex.ptt.ddt.data.EchatUserConfig;
import com.ixlanex.ptt.ddt.utils.SystemBarTintManager;

public abstract class BaseActivity extends FragmentActivity
{
    /**
     * True while a progress dialog is expected. show sets it; dismiss and a user cancel of the
     * dialog clear it.
     */
    protected boolean progressShow = true;

    public EchatUserConfig sharePreferences ;
    public Toast mToast;

    /**
     * One Toast is reused, so a new message replaces the text on screen instead of queueing a
     * second toast; centre gravity is set only once, when the toast is first made.
     */
    public void showToast(String msg)
    {
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    public void showToast(int resid)
    {
        if (mToast == null) {
            mToast = Toast.makeText(this, resid, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(resid);
        }
        mToast.show();
    }
    public FragmentManager fragmentManager;
    @Override
    @SuppressLint({"CommitTransaction", "InlinedApi"})
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.mTintManager = new SystemBarTintManager(this);
        fragmentManager = getSupportFragmentManager();

        sharePreferences = EchatUserConfig.startWork(this);

        // The dialog exists only after this onCreate has run, so setMessage and show must not be
        // called before it.
        this.pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        // A back-key cancel ends here; only progressShow is cleared, so code checking it learns
        // that the wait was abandoned.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                progressShow = false;
            }
        });

        // While this activity is in front, the volume keys adjust the stream that EChatOption
        // selects.
        setVolumeControlStream(EChatOption.mStreamType);
    }

    protected SystemBarTintManager mTintManager;
    /**
     * 设置是否透明状态栏
     *
     * @param bTranslucentStatus 是否透明状态栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean bTranslucentStatus)
    {

        // Only the translucent-status bit is set or cleared; every other window flag keeps its
        // value.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (bTranslucentStatus)
        {
            winParams.flags |= bits;
        }
        else
        {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /** 得到日志TAG */
    public abstract String getLogTag();

    /**
     * Debug messages are dropped; only errorLog and infoLog write to the log.
     */
    protected void debugLog(String msg)
    {
    }

    protected void errorLog(String msg)
    {
        // Null or empty messages are skipped rather than logged.
        if (!TextUtils.isEmpty(msg))
        {
            Log.e(getLogTag(), msg);
        }
    }

    protected void infoLog(String msg)
    {
        if (!TextUtils.isEmpty(msg))
        {
            Log.i(getLogTag(), msg);
        }
    }
    protected void setMessage(String msg)
    {
        pd.setMessage(msg);
    }
    protected void setMessage(@IdRes int  msgid)
    {
        pd.setMessage(getString(msgid));
    }

    /**
     * The text is replaced even when the dialog is already visible, so a second call only swaps
     * the message and does not show the dialog again.
     */
    protected void show(String msg)
    {
        progressShow = true;
        pd.setMessage(msg);
        if (!pd.isShowing())
        {
            pd.show();
        }
    }

    protected void show(@IdRes int msgid)
    {
        progressShow = true;
        pd.setMessage(getString(msgid));
        if (!pd.isShowing())
        {
            pd.show();
        }
    }

    protected void dismiss()
    {
        progressShow = false;
        // The null check lets this run even before onCreate has created the dialog.
        if (pd != null && pd.isShowing())
        {
            pd.dismiss();
        }
    }

    private ProgressDialog pd;
}

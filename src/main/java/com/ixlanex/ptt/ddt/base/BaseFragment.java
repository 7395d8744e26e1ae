/*
 * Base for the app's fragments. rootView holds the inflated view used by findViewById, and
 * sharePreferences is left for subclasses to set. The toast and log helpers behave like those in
 * BaseActivity and are tagged by the subclass's getLogTag.
 */
package com.ixlanex.ptt.ddt.base;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.ixlanex.ptt.ddt.data.EchatUserConfig;

public abstract class BaseFragment extends Fragment
{
    public View rootView;
    public EchatUserConfig sharePreferences;
    public boolean useBacKey()
    {
        return false;
    }
    public View findViewById(int resId)
    {
        // Returns null instead of failing when rootView has not been set yet.
        if (rootView != null)
        {
            return rootView.findViewById(resId);
        }
        return null;
    }

    /** 得到日志TAG */
    protected abstract String getLogTag();

    /**
     * Debug messages are discarded.
     */
    protected void debugLog(String msg)
    {
    }

    protected void errorLog(String msg)
    {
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

    public Toast mToast;

    /**
     * The single toast is reused, and it is built from getActivity, so this needs the fragment to
     * be attached.
     */
    public void showToast(String msg)
    {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    public void showToast(int resid)
    {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), resid, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(resid);
        }
        mToast.show();
    }
}

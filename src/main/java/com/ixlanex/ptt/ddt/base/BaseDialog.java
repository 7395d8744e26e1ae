/*
 * Base for the app's dialog fragments. It loads the user config in onCreate and gives subclasses a
 * reused centred toast, title setters, and a view lookup through rootView. finish closes the
 * dialog through dismiss.
 */
package com.ixlanex.ptt.ddt.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.ixlanex.ptt.ddt.data.EchatUserConfig;

public class BaseDialog extends DialogFragment
{
    public EchatUserConfig sharePreferences;
    public View rootView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sharePreferences = EchatUserConfig.startWork(getContext());
    }

    /**
     * getDialog is null until the dialog has been created, so the title setters belong after
     * onCreateDialog.
     */
    public void setTitle(String title)
    {
        getDialog().setTitle(title);
    }

    public void setTitle(int titleRes)
    {
        getDialog().setTitle(titleRes);
    }

    public Toast mToast;

    /**
     * The toast is built from getActivity, so it needs the fragment to be attached.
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

    /**
     * Searches rootView without a null check, so a subclass must set rootView before calling this.
     */
    public View findViewById(int resid)
    {
        return  rootView.findViewById(resid);
    }

    public void finish()
    {
       dismiss();
    }
}

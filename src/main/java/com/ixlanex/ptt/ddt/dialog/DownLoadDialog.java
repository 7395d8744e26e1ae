/*
 * Shows the progress of a download run by the MyApk singleton and closes when it ends.
 * onCreateView starts the bar from MyApk's current value, and onStart asks MyApk to download with
 * this dialog as the listener. The onDownLoading, onDownLoad and onError callbacks then move the
 * bar or close the dialog. The left button stops the download before closing; the right one only
 * closes.
 */
package com.ixlanex.ptt.ddt.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.base.BaseDialog;
import com.ixlanex.ptt.ddt.data.EchatUserConfig;
import com.ixlanex.ptt.ddt.utils.MyApk;
import com.ixlanex.ptt.ddt.view.NumberProgressBar;

/**
 * 下载的Dialog
 *
 */
public class DownLoadDialog extends BaseDialog implements View.OnClickListener, MyApk.DownLoadLisenter {
    private int[] btnIDs = new int[]{R.id.btn1, R.id.btn2};
    /**
     * Null until onCreateView runs, so progress callbacks that arrive earlier are dropped.
     */
    private NumberProgressBar pb;
    public static BaseDialog newInstance() {
        return new DownLoadDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_download, container, false);
        if (sharePreferences == null) {
            sharePreferences = EchatUserConfig.startWork(getContext());
        }
        pb = (NumberProgressBar) findViewById(R.id.progress);
        pb.setMax(100);
        // Starts the bar at MyApk's current value rather than at zero.
        pb.setProgress(MyApk.getInstance().current);

        for (int id : btnIDs) {
            findViewById(id).setOnClickListener(this);
        }
        setTitle(R.string.tip_settings_update_downloading);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start of the fragment, not only the first. It passes the application
        // context rather than the dialog's own context.
        MyApk.getInstance().downLoadFile("", this, true, getContext().getApplicationContext());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        // btn2 closes the dialog without calling stopDownLoad.
        if (v.getId() == R.id.btn2) {

        } else if (v.getId() == R.id.btn1) {
            MyApk.getInstance().stopDownLoad();
        }
        dismiss();
    }

    @Override
    public void onDownLoading(long current, long total) {
        if (pb != null) {
            Log.d("down", current + "/" + total);
            pb.setProgress((int) current);
        }
    }

    @Override
    public void onDownLoad(String filePath) {
        dismiss();
    }

    @Override
    public void onError(String msg) {
        // Tells the user the download failed and to try again later, then closes the dialog.
        showToast("下载失败，请稍后重试");
        dismiss();
    }
}

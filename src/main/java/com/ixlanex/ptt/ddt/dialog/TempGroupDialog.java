/*
 * Asks whether to join a temporary group call and broadcasts the answer. It reuses the
 * dialog_buildtempgroup layout, with the input field hidden and the prompt replaced. A tap closes
 * the dialog and posts a Boolean on the default EventBus under the tag "needcall". Only btn2 gives
 * true.
 */
package com.ixlanex.ptt.ddt.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.base.BaseDialog;
import com.ixlanex.ptt.ddt.data.EchatUserConfig;

import org.simple.eventbus.EventBus;

/**
 * 创建临时会话Dialog
 *
 */
public class TempGroupDialog extends BaseDialog implements View.OnClickListener {
    private int[] btnIDs = new int[]{R.id.btn1, R.id.btn2};

    public static BaseDialog newInstance() {
        return new TempGroupDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_buildtempgroup, container, false);
        if (sharePreferences == null) {
            sharePreferences = EchatUserConfig.startWork(getContext());
        }

        for (int id : btnIDs) {
            findViewById(id).setOnClickListener(this);
        }
        ((TextView) findViewById(R.id.lable1)).setText(R.string.tip_join_tempgroup);
        // The layout's input field is not needed for a yes/no question.
        findViewById(R.id.text1).setVisibility(View.GONE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        // Any view other than btn2 leaves this false.
        Boolean needCall = false;
        if (v.getId() == R.id.btn2) {
            needCall = true;
        } else if (v.getId() == R.id.btn1) {
            needCall = false;
        }
        dismiss();
        // Posted after dismiss. Subscribers registered for the tag "needcall" with a Boolean
        // parameter receive it.
        EventBus.getDefault().post(needCall, "needcall");
    }

}

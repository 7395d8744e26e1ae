/*
 * Shows a message with a single button that closes the dialog. The caller passes string resource
 * ids for the message and the button label, and onCreateView puts them on the views.
 * onSaveInstanceState and onCreate carry both ids across re-creation under the keys "tip" and
 * "btnName1". No result is reported back to the caller.
 */
package com.ixlanex.ptt.ddt.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.base.BaseDialog;

/**
 * 显示提示
 *
 */
public class InfoDialog extends BaseDialog implements View.OnClickListener {
    private Button btn1;
    private TextView tvTip;
    private int btnName1;
    /**
     * Both ids go to TextView.setText(int), so each must be a string resource id.
     */
    private int tip;

    public static BaseDialog newInstance(@IdRes int tip, @IdRes int btn1Name) {
        return new InfoDialog(tip, btn1Name);
    }

    /**
     * For the framework, which re-creates a shown dialog after a configuration change or process
     * death; onCreate then takes tip and the label back from the saved state.
     */
    public InfoDialog() {
    }

    public InfoDialog(@IdRes int tip, @IdRes int btn1Name) {
        this.btnName1 = btn1Name;
        this.tip = tip;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null on a first show. A re-created dialog reads the saved ids here, which
        // replace the zeros left by the no-argument constructor.
        if (savedInstanceState != null) {
            tip = savedInstanceState.getInt("tip");
            btnName1 = savedInstanceState.getInt("btnName1");
        }
        // Set before DialogFragment builds its Dialog, as setStyle requires.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_info, container, false);
        tvTip = (TextView)findViewById(R.id.text1);
        tvTip.setText(tip);

        btn1 = (Button)findViewById(R.id.btn1);
        btn1.setOnClickListener(this);
        btn1.setText(btnName1);
        // A transparent window background lets only the layout's own background show.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tip", tip);
        outState.putInt("btnName1", btnName1);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        // Any click closes the dialog without telling the caller.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

    }
}

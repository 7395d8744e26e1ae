/*
 * Shows a prompt with two labelled buttons and reports which one was tapped. The caller passes
 * string resource ids for the prompt and both labels, plus a DialogInterface.OnClickListener.
 * onCreateView puts the texts on the views, and onClick passes the tapped button's label id to the
 * listener and then closes the dialog. onSaveInstanceState and onCreate carry the three ids across
 * re-creation under the keys "tip", "btnName1" and "btnName2", which must match in both places.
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
 * 询问弹窗
 *
 */
public class AskDialog extends BaseDialog implements View.OnClickListener {
    private Button btn1, btn2;
    private TextView tvTip;
    private int btnName1;
    private int btnName2;
    /**
     * The prompt and both labels go to TextView.setText(int), so each must be a string resource
     * id.
     */
    private int tip;

    /**
     * May be null; onClick then only closes the dialog.
     */
    private DialogInterface.OnClickListener listener;

    public static BaseDialog newInstance(@IdRes int tip, @IdRes int btn1Name,
            @IdRes int btn2Name, DialogInterface.OnClickListener listener) {
        return new AskDialog(tip, btn1Name, btn2Name, listener);
    }

    /**
     * For the framework, which re-creates a shown dialog after a configuration change or process
     * death; onCreate then takes tip and the labels back from the saved state. The listener can't
     * be saved, so the re-created dialog's buttons only close it.
     */
    public AskDialog() {
    }

    public AskDialog(@IdRes int tip, @IdRes int btn1Name, @IdRes int btn2Name,
            DialogInterface.OnClickListener listener) {
        this.btnName1 = btn1Name;
        this.btnName2 = btn2Name;
        this.tip = tip;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null on a first show. Only a re-created dialog reads the saved ids, which
        // replace the zeros left by the no-argument constructor.
        if (savedInstanceState != null) {
            tip = savedInstanceState.getInt("tip");
            btnName1 = savedInstanceState.getInt("btnName1");
            btnName2 = savedInstanceState.getInt("btnName2");
        }
        // setStyle must run here, before DialogFragment builds its Dialog, or the theme has no
        // effect.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_ask, container, false);
        tvTip = (TextView)findViewById(R.id.text1);
        tvTip.setText(tip);

        btn1 = (Button)findViewById(R.id.btn1);
        btn1.setOnClickListener(this);
        btn1.setText(btnName1);

        btn2 = (Button)findViewById(R.id.btn2);
        btn2.setOnClickListener(this);
        btn2.setText(btnName2);
        // A transparent window background lets only the layout's own background show.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tip", tip);
        outState.putInt("btnName1", btnName1);
        outState.putInt("btnName2", btnName2);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            // The second argument is the label resource id, not a DialogInterface button constant.
            // For example, tapping btn2 passes btnName2, and any other view counts as btn1.
            int id = btnName1;
            if(v.getId() == R.id.btn2){
                id = btnName2;
            }
            listener.onClick(getDialog(), id);
        }
        // This runs whether or not a listener is set, so every tap closes the dialog.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

    }
}

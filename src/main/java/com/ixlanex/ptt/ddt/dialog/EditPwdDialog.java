/*
 * Changes the signed-in account's password through the EChat session manager. onCreate takes the
 * connection, and onCreateView shows the saved account name and three password fields. onClick on
 * the right button checks the input in a fixed order before it sends the change. The request
 * answers later in onResult, which either closes the dialog or marks the old-password field, and
 * then re-enables the button. Typing in either new-password field clears the errors on both.
 */
package com.ixlanex.ptt.ddt.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.echat.api.listener.EChatResultListener;
import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.base.BaseDialog;
import com.ixlanex.ptt.ddt.data.EchatUserConfig;
import com.ixlanex.ptt.ddt.utils.CommonUtil;
import com.ixlanex.ptt.ddt.view.ScrollingTextView;

/**
 * Serves as the click listener for both buttons and as the text watcher for both new-password
 * fields.
 */
public class EditPwdDialog extends BaseDialog implements View.OnClickListener, TextWatcher {
    private int[] btnIDs = new int[]{R.id.btn1, R.id.btn2};
    private int[] lableIds = new int[]{R.id.lable1, R.id.lable2, R.id.lable3};
    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etNewPwdAgain;
    private ScrollingTextView stAccount;
    /**
     * Taken once in onCreate. When it is null, isWorking is false and no request is sent.
     */
    private EChatSessionManager manager;

    public static BaseDialog newInstance() {
        return new EditPwdDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar);
        manager = EChatSessionManager.getConnection();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editpwd, container, false);
        stAccount = (ScrollingTextView) findViewById(R.id.text1);
        if (sharePreferences == null) {
            sharePreferences = EchatUserConfig.startWork(getContext());
        }
        // Falls back to the title_me string when no account is saved.
        stAccount.setText(sharePreferences.getString("CONFIG_SAVED_ACCOUNT",
                getString(R.string.title_me)));
        etOldPwd = (EditText) findViewById(R.id.text2);
        etOldPwd.setFocusable(true);
        etOldPwd.setFocusableInTouchMode(true);

        etNewPwd = (EditText) findViewById(R.id.text3);
        etNewPwd.setFocusable(true);
        etNewPwd.setFocusableInTouchMode(true);

        etNewPwdAgain = (EditText) findViewById(R.id.text4);
        etNewPwdAgain.setFocusable(true);
        etNewPwdAgain.setFocusableInTouchMode(true);

        // Only the two new-password fields are watched; a change in either one runs
        // afterTextChanged.
        etNewPwd.addTextChangedListener(this);
        etNewPwdAgain.addTextChangedListener(this);

        for (int id : btnIDs) {
            findViewById(id).setOnClickListener(this);
        }
        for (int id : lableIds) {
            CommonUtil.showHtml((TextView) findViewById(id));
        }
        setTitle(R.string.lable_edit_pwd);
        return rootView;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both errors are cleared because editing one field can settle an error shown on the
        // other. For example, a mismatch marked on the repeat field can be fixed by correcting the
        // new password.
        etNewPwd.setError(null);
        etNewPwdAgain.setError(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn1) {
            dismiss();
        } else if (v.getId() == R.id.btn2) {
            if (etOldPwd != null && etNewPwd != null) {
                String oldPwd = etOldPwd.getText().toString().trim();
                String newPwd = etNewPwd.getText().toString().trim();
                String newPwdAgain = etNewPwdAgain.getText().toString().trim();
                // The checks run in this order and stop at the first failure, which gets an error
                // on its field, a toast and the focus. Every value is trimmed first, so " abc" and
                // "abc" count as equal.
                if (TextUtils.isEmpty(oldPwd)) {
                    etOldPwd.setError(getString(R.string.tip_editpwd_null_oldpwd));
                    showToast(R.string.tip_editpwd_null_oldpwd);
                    etOldPwd.requestFocus();
                } else if (TextUtils.isEmpty(newPwd)) {
                    etNewPwd.setError(getString(R.string.tip_editpwd_null_newpwd));
                    showToast(R.string.tip_editpwd_null_newpwd);
                    etNewPwd.requestFocus();
                } else if (TextUtils.isEmpty(newPwdAgain)) {
                    etNewPwdAgain.setError(getString(R.string.tip_editpwd_error_new2pwd));
                    showToast(R.string.tip_editpwd_error_new2pwd);
                    etNewPwdAgain.requestFocus();
                } else if (oldPwd.equals(newPwd)) {
                    etNewPwd.setError(getString(R.string.tip_editpwd_error_newold));
                    showToast(R.string.tip_editpwd_error_newold);
                    etNewPwd.requestFocus();
                } else if (!newPwdAgain.equals(newPwd)) {
                    etNewPwdAgain.setError(getString(R.string.tip_editpwd_error_newpwd));
                    showToast(R.string.tip_editpwd_error_newpwd);
                    etNewPwdAgain.requestFocus();
                } else if (!isWorking() || !manager.isOnLine()) {
                    showToast("已离线，无法修改");
                } else {
                    // Disables the tapped button, which is btn2 here, so a second request can't
                    // start while one is pending.
                    v.setEnabled(false);
                    manager.getAccountManager().changePassword(oldPwd, newPwd, new EChatResultListener() {
                        @Override
                        public void onResult(boolean result) {
                            // The dialog may have been closed before the answer came.
                            if (!isAdded()) {
                                return;
                            }
                            // On success the dialog closes before the toast is shown.
                            if (result) {
                                dismiss();
                                showToast(R.string.tip_editpwd_result_ok);
                            } else {
                                // A rejected change is reported on the old-password field.
                                etOldPwd.setError(getString(R.string.tip_editpwd_result_error));
                                etOldPwd.requestFocus();
                                showToast(R.string.tip_editpwd_result_error);
                            }
                            // Runs for both results and re-enables the same button that was
                            // disabled before the request.
                            findViewById(R.id.btn2).setEnabled(true);
                        }
                    });
                }
            }
        }
    }

    /**
     * True when a connection was obtained in onCreate; it says nothing about being online.
     */
    private boolean isWorking() {
        return manager != null;
    }
}

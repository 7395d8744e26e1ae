/*
 * Lets the user edit the location-upload interval in seconds. onCreateView shows the stored value
 * in text1, or 30 when none is stored. The right button checks the entry and, on a successful
 * save, updates the preferences, UserConfig.mapUpdateTime and, when a SettingsFragment hosts the
 * dialog, that fragment's load time, then closes. The left button closes without saving.
 */
package com.ixlanex.ptt.ddt.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.app.UserConfig;
import com.ixlanex.ptt.ddt.base.BaseDialog;
import com.ixlanex.ptt.ddt.data.EchatUserConfig;
import com.ixlanex.ptt.ddt.fragment.SettingsFragment;

/**
 * 上传位置时间Dialog
 *
 */
public class EditMapUpdateDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Preference key for the interval; any reader of the saved value must use this same key.
     */
    public static final String CONFIG_NAME_UPDATE_TIME_INT = "CONFIG_NAME_UPDATE_TIME_INT";
    private int[] btnIDs = new int[]{R.id.btn1, R.id.btn2};
    private TextView etTime;

    public static BaseDialog newInstance() {
        return new EditMapUpdateDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_buildtempgroup, container, false);
        // Created on the first view creation and kept for onClick.
        if (sharePreferences == null) {
            sharePreferences = EchatUserConfig.startWork(getContext());
        }
        etTime = (TextView) findViewById(R.id.text1);
        // Appending "" turns the int into text; passing the int alone to setText would be read as
        // a resource id.
        etTime.setText(sharePreferences.getInt(CONFIG_NAME_UPDATE_TIME_INT, 30)+"");

        for (int id : btnIDs) {
            findViewById(id).setOnClickListener(this);
        }
        setTitle(R.string.lable_mapupdatetime);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        // A value is saved only if it is non-empty, a whole number that fits an int and at least 5
        // after trimming. For example, 4 is rejected with an error on the field and 5 is saved.
        // The dialog stays open after a rejected value.
        if (etTime != null && v.getId() == R.id.btn2) {
            String time = etTime.getText().toString().trim();
            // An empty entry only shows a toast; no error is set on the field.
            if (TextUtils.isEmpty(time)) {
                showToast("不能为空");
            } else if (!time.matches("\\d{1,9}")) {
                // Not a whole number that fits an int, for example 99999999999.
                showToast("不是有效的秒数");
                etTime.setError("不是有效的秒数");
            } else if (Integer.parseInt(time) < 5) {
                showToast("不能小于5秒");
                etTime.setError("不能小于5秒");
            } else {
                // 保存上传间隔
                if (sharePreferences == null) {
                    // Without preferences nothing is saved, and the dialog stays open.
                    showToast("ERROR，无法保存");
                } else if (sharePreferences.setInt(CONFIG_NAME_UPDATE_TIME_INT, Integer.parseInt(time))) {
                    showToast(R.string.success);
                    // The in-memory value changes only after the preference write reports success,
                    // so the two stay equal.
                    UserConfig.mapUpdateTime = Integer.parseInt(time);
                    // Only a SettingsFragment parent is told. When the dialog is hosted elsewhere,
                    // only the preferences and UserConfig change.
                    if (getParentFragment() instanceof SettingsFragment) {
                        ((SettingsFragment) getParentFragment()).setLoadTime(UserConfig.mapUpdateTime);
                    }
                    dismiss();
                } else {
                    // A failed write still closes the dialog, and UserConfig is left unchanged.
                    showToast(R.string.failure);
                    dismiss();
                }
            }
        } else if (v.getId() == R.id.btn1) {
            // The left button closes without reading the field.
            dismiss();
        }
    }

}

/*
 * Edits two entries of the chat service's private profile, the account context and the network
 * DNS, through two text fields. loadConfig copies the stored values into the fields, saveConfig
 * writes the non-empty fields back, and reset writes configured defaults. onCreate finishes the
 * activity as soon as it is created. The lifecycle overrides only log before delegating to the
 * superclass.
 */
package com.ixlanex.ptt.ddt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.ptt.ddt.app.Config;
import com.ixlanex.ptt.ddt.base.BaseActivity;

public class DActivity extends BaseActivity {
    private static final String TAG = "DActivity";
    public static String KEY = "SHOW_UID";
    private ArrayAdapter<String> adapter;
    private EditText et_context;
    private EditText et_dns;
    private ListView mListView;
    private EChatSessionManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    /**
     * Last values read from the profile or written to it successfully; they persist between button
     * presses, so a later load that fails keeps the earlier value.
     */
    private String contextStr;
    private String dnsStr;



    public void loadConfig(View v) {
        Log.d(TAG, "loadConfig>onClick");
        // Both reads share one try block, so an exception on the context read also skips the DNS
        // read. The fields are then filled from whatever the cached strings already held.
        try {
            // 加载配置
            contextStr = manager.getEChatService().getPrivateProfileString(
                    "account", "context");
            dnsStr = manager.getEChatService().getPrivateProfileString(
                    "network", "dns");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 填写
        if (!TextUtils.isEmpty(contextStr)) {
            et_context.setText(contextStr);
        }
        if (!TextUtils.isEmpty(dnsStr)) {
            et_dns.setText(dnsStr);
        }
    }

    public void saveConfig(View v) {
        String context = et_context.getText().toString().trim();
        // DNS stays empty unless the trimmed field has text, so a blank DNS field is never
        // written.
        String dns = "";
        if (!et_dns.getText().toString().trim().equals("")) {
            dns = et_dns.getText().toString().trim();
        }
        try {
            if (!TextUtils.isEmpty(context)) {
                // 保存配置
                if (saveConfig("account", "context", context)) {
                    contextStr = context;
                }
            }
            if (!TextUtils.isEmpty(dns)) {
                if (saveConfig("network", "dns", dns)) {
                    dnsStr = dns;
                }
            }
            // The activity closes once both writes were attempted, whatever they returned; only an
            // exception keeps it open and shows the failure toast.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        super.onBackPressed();
    }

    @Override
    public void onContentChanged() {
        Log.d(TAG, "onContentChanged");
        super.onContentChanged();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onPostCreate");
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        Log.d(TAG, "onPostResume");
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        Log.d(TAG, "onTitleChanged");
        super.onTitleChanged(title, color);
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d(TAG, "onTrimMemory");
        super.onTrimMemory(level);
    }

    public void reset(View v) {
        // Resetting does nothing unless the build enables audio-server changes.
        if (Config.needModifyAudioServer) {
            // 重置为默认值
            // 保存配置
            if (saveConfig("account", "context", Config.defaultContext)
                    && saveConfig("network", "dns", Config.defaultDNS)) {
                finish();
            } else {
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes one section/key pair through the chat service and returns its success flag, which
     * callers use to decide whether to finish.
     */
    private boolean saveConfig(String section, String key, String value) {
        return manager.getEChatService().writePrivateProfileString(section, key, value);
    }

    @Override
    public String getLogTag() {
        return null;
    }
}

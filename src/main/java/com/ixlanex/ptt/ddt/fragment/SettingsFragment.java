/*
 * Builds the settings screen: it shows the saved account, the map update interval and the app
 * version, and handles taps for changing the password, setting the map interval, toggling location
 * upload, checking for updates and logging out. onCreateView inflates the layout, takes the shared
 * session connection and registers this fragment as a state listener, which onDestroy removes.
 * initView binds the views and sets this fragment as the click listener for every id in
 * clickViewIDs. onResume refreshes the version badge and the interval text each time the screen
 * shows. When a state change leaves the session offline, the screen is closed through the
 * activity.
 */
package com.ixlanex.ptt.ddt.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.echat.api.listener.EChatStateListener;
import com.ixlanex.ptt.ddt.MainActivity;
import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.app.Config;
import com.ixlanex.ptt.ddt.base.BaseFragment;
import com.ixlanex.ptt.ddt.data.EchatUserConfig;
import com.ixlanex.ptt.ddt.dialog.AskDialog;
import com.ixlanex.ptt.ddt.dialog.DownLoadDialog;
import com.ixlanex.ptt.ddt.dialog.EditPwdDialog;
import com.ixlanex.ptt.ddt.dialog.EditMapUpdateDialog;
import com.ixlanex.ptt.ddt.utils.MyApk;
import com.ixlanex.ptt.ddt.view.BadgeView;

public class SettingsFragment extends BaseFragment implements
		View.OnClickListener, EChatStateListener {

	/**
	 * Preference key for whether location upload is on; initView reads it into the toggle and
	 * onClick writes it back.
	 */
	public static final String CONFIG_UPLOADLOACTION = "CONFIG_UPLOADLOACTION";

	private ToggleButton cbUploadLocate;

	private EChatSessionManager manager;

	private TextView tvAccount;

	private TextView tvMapTime;

	private TextView tvVersion;

	/**
	 * Each id is expected to exist in fragment_settings, because initView sets a click listener on
	 * each looked-up view without a null check.
	 */
	private int[] clickViewIDs;

	public SettingsFragment() {
		clickViewIDs = new int[] { R.id.layout1, R.id.layout2, R.id.layout3,
				R.id.layout4, R.id.btn1, R.id.btn2, R.id.switch1

		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_settings, container,
				false);
		manager = EChatSessionManager.getConnection();
		// The listener is added only when a connection exists, and onDestroy checks the same
		// condition before removing it.
		if (isWorking()) {
			manager.getAccountManager().addStateListener(this);
		}
		initView();
		return rootView;
	}

	@Override
	public void onDestroy() {
		if (isWorking()) {
			manager.getAccountManager().removeStateListener(this);
		}
		super.onDestroy();
	}

	private void initView() {
		// The preferences are opened here if they are not set yet; onResume repeats the same
		// check.
		if (sharePreferences == null) {
			sharePreferences = EchatUserConfig.startWork(getContext());
		}
		tvAccount = (TextView) findViewById(R.id.text1);
		tvAccount.setText(sharePreferences.getString(
				"CONFIG_SAVED_ACCOUNT", getString(R.string.title_me)));
		tvMapTime = (TextView) findViewById(R.id.text2);
		tvVersion = (TextView) findViewById(R.id.text3);
		cbUploadLocate = (ToggleButton) findViewById(R.id.switch1);
		// Falls back to Config.defaultLocateEnable when the key was never stored.
		cbUploadLocate.setChecked(sharePreferences.isTrue(CONFIG_UPLOADLOACTION,
				Config.defaultLocateEnable));
		for (int id : clickViewIDs) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		tvVersion.setText(MyApk.getInstance().getVersionName(getContext()));
		// A new badge is attached to the version label on every resume, then shown or hidden
		// according to hasNewVersion.
		BadgeView badgeView = new BadgeView(getContext(), tvVersion);
		badgeView.setText("New!");
		badgeView.setBackgroundResource(R.drawable.badge_ifaux);
		badgeView.setBadgePosition(BadgeView.POSITION_TOP_LEFT);

		badgeView.setTextColor(Color.WHITE);

		if (MyApk.getInstance().hasNewVersion()) {
			badgeView.show();
		} else {
			badgeView.hide();
		}
		if (sharePreferences == null) {
			sharePreferences = EchatUserConfig.startWork(getContext());
		}
		// Defaults to 30 when the interval was never stored; that number is then formatted through
		// R.string.x_s_count.
		setLoadTime(sharePreferences.getInt(
				"CONFIG_NAME_UPDATE_TIME_INT", 30));
	}

	public void setLoadTime(int time) {
		// Skips the update when the label has not been bound yet.
		if (this.tvMapTime != null) {
			this.tvMapTime.setText(getString(R.string.x_s_count, time));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:
			dismiss();
			break;
		case R.id.btn2:
			if (isWorking()) {
				// Resets the last watched group ids to 0 and the user id to -1 before logging out.
				sharePreferences.setLong("CONFIG_LASTWATCH_GID", 0);
				sharePreferences.setLong("CONFIG_LASTWATCH_GID_NOMAL", 0);
				sharePreferences.setLong("CONFIG_LASTWATCH_UID", -1);
				if (manager != null) {
					manager.logout();
				}
			}

			break;
		case R.id.layout1:
			EditPwdDialog.newInstance().show(getFragmentManager(), "editpwd");
			break;
		case R.id.layout3:
			EditMapUpdateDialog.newInstance().show(getChildFragmentManager(), "mapupdate");
			break;
		case R.id.layout2:
			// Tapping the row flips the toggle here, while the switch flips itself when tapped
			// directly, so both cases then store the current checked state.
			cbUploadLocate.setChecked(!cbUploadLocate.isChecked());
			// falls through to store the new state
		case R.id.switch1:
			sharePreferences.setTrue(CONFIG_UPLOADLOACTION,
					cbUploadLocate.isChecked());
			break;
		case R.id.layout4:
			// Without a known newer version, the user is asked first and a check runs only on the
			// checkupgrade choice; otherwise the check starts at once.
			if (!MyApk.getInstance().hasNewVersion()) {
				AskDialog.newInstance(R.string.updatetip, R.string.ok,
						R.string.checkupgrade,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is compared with string resource ids, the same ones passed
								// to AskDialog as button labels.
								if (which == R.string.checkupgrade) {
									checkUpgrade();
								}
								dialog.dismiss();
							}
						}).show(getFragmentManager(), "ask");
			} else {
				checkUpgrade();
			}
			break;
		default:
			break;
		}
	}

	private void checkUpgrade() {
		MyApk.getInstance().checkVersion(getContext(),

		new MyApk.CheckResultLisenter() {

			@Override
			public void onStart() {
				showToast(R.string.tip_settings_update_checking);
			}

			@Override
			public void onError(String msg) {
				showToast("升级失败，请稍后重试");
			}

			@Override
			public void onCheckResult(MyApk.VersionInfo info) {
				// A null info is handled the same as a result where no update is needed.
				if (info == null || !info.needUpdate) {
					showToast(R.string.tip_settings_update_notneedupdate);
				} else {
					// Any fragment tagged info is removed first, with state loss allowed, before
					// the update prompt is shown.
					Fragment fr = getFragmentManager().findFragmentByTag("info");
					if (fr != null) {
						getFragmentManager().beginTransaction().remove(fr)
								.commitAllowingStateLoss();
					}
					AskDialog
							.newInstance(
									R.string.tip_settings_update_dialogtip,
									R.string.no,
									R.string.yes,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case R.string.no:
												dialog.dismiss();
												break;
											case R.string.yes:
												DownLoadDialog.newInstance()
														.show(getFragmentManager(),
																"down");
												break;
											default:
												break;
											}
										}
									}).show(getFragmentManager(), "ask");
				}
			}

			@Override
			public void isDownLoading() {
				// Opens the download dialog directly, skipping the prompt that onCheckResult
				// shows.
				DownLoadDialog.newInstance().show(getFragmentManager(), "down");
			}
		});
	}

	private boolean isWorking() {
		return manager != null;
	}

	@Override
	protected String getLogTag() {
		return "Settings";
	}

	@Override
	public void onChanged(int state) {
		// The state value is not read; any change closes the screen when there is no connection or
		// the session is offline.
		if (!isWorking() || !manager.isOnLine()) {
			dismiss();
		}
	}

	/**
	 * The host activity is cast to MainActivity, so this only works while that activity hosts the
	 * fragment.
	 */
	private void dismiss() {
		((MainActivity) getActivity()).closeOtherFragment();
	}
}

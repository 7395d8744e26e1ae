/*
 * Runs the main push-to-talk screen. It hosts the info, PTT, seat, department and map fragments,
 * switches between the map and seat views, and tracks what the map is "watching": all users, one
 * group, one user or self. Session callbacks (account state, group, talk, remote location
 * settings) and event-bus tags update that watch state. Location results from MyLBS are turned
 * into JSON point lists and sent to the map fragment as setArguments bundles keyed by an "action"
 * code. The watch ids are saved to preferences. A Handler loop uploads the device's own location
 * every few seconds. onCreate needs a live session connection; without one it hands over to
 * WelcomeActivity.
 */
package com.ixlanex.ptt.ddt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ixlanex.echat.EChatStatusCode;
import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.echat.api.listener.EChatAccountConfigurationListener;
import com.ixlanex.echat.api.listener.EChatGroupListener;
import com.ixlanex.echat.api.listener.EChatStateListener;
import com.ixlanex.echat.api.listener.EChatTalkListener;
import com.ixlanex.echat.model.Group;
import com.ixlanex.echat.model.Member;
import com.ixlanex.echat.model.User;
import com.ixlanex.locate.fragment.BaiduMapFragment;
import com.ixlanex.locate.views.VerticalSeekBar;
import com.ixlanex.ptt.ddt.app.Config;
import com.ixlanex.ptt.ddt.audio.AudioContext;
import com.ixlanex.ptt.ddt.base.BaseActivity;
import com.ixlanex.ptt.ddt.base.BaseFragment;
import com.ixlanex.ptt.ddt.data.DepartmentManager;
import com.ixlanex.ptt.ddt.data.EchatUserConfig;
import com.ixlanex.ptt.ddt.data.EchatUserProvider;
import com.ixlanex.ptt.ddt.entities.GroupInfo;
import com.ixlanex.ptt.ddt.entities.LocationInfo;
import com.ixlanex.ptt.ddt.entities.UserInfo;
import com.ixlanex.ptt.ddt.fragment.DepartmentFragment;
import com.ixlanex.ptt.ddt.fragment.InfoFragment;
import com.ixlanex.ptt.ddt.fragment.PTTFragment;
import com.ixlanex.ptt.ddt.fragment.SearchFragment;
import com.ixlanex.ptt.ddt.fragment.SeatFragment;
import com.ixlanex.ptt.ddt.fragment.SettingsFragment;
import com.ixlanex.ptt.ddt.utils.Loader;
import com.ixlanex.ptt.ddt.utils.MyLBS;
import com.ixlanex.ptt.ddt.utils.MyLBS.ResultListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements EChatStateListener,EChatAccountConfigurationListener,EChatGroupListener,OnClickListener,EChatTalkListener{
	/**
	 * Preference keys for the saved watch state, written by saveStatus and read back by
	 * loadStatus.
	 */
	public static final String CONFIG_LASTWATCH_GID="CONFIG_LASTWATCH_GID" ;
	public static final String CONFIG_LASTWATCH_GID_NOMAL="CONFIG_LASTWATCH_GID_NOMAL" ;
	
	public static final String CONFIG_LASTWATCH_UID="CONFIG_LASTWATCH_UID" ;
	
	/**
	 * Defaults used when nothing is saved: group 0 selects the watch-all branch and uid -1 selects
	 * group mode.
	 */
	public static final long CONFIG_LASTWATCH_GID_defaultvalue=0 ;
	public static final long CONFIG_LASTWATCH_UID_defaultvalue=-1 ;
	
	/**
	 * Members of the watched group keyed by uid. buildWatchUsers refills it, onMembersChanged
	 * edits flags in place, and the marker status codes read from it.
	 */
	private ArrayMap<Long, Member> watchUsers = new ArrayMap<>();
	/**
	 * 0 means every located user is shown; any other value is the group whose members are plotted.
	 */
	private long watchGid=0;
	/**
	 * Uid whose sound is currently playing, or 0 when nobody is speaking.
	 */
	private long speakingUid=0;
	/**
	 * Last watched group that was 0 or of normal type, so leaving a temporary call group can
	 * return to it.
	 */
	private long pWatchGid=0;
	/**
	 * -1 selects group mode, 0 shows only self, and a positive value shows that single user.
	 */
	private long watchUid=-1; 
	/**
	 * Set only when a session connection exists at creation.
	 */
	public static MainActivity instance;
	
	private InfoFragment info;
	private VerticalSeekBar mSeekBar;
	private TextView mSeekBarTip;
	private LinearLayout mSeekBarLayout;

	private BaiduMapFragment map;
	private BaseFragment seat,ptt;
	private BaseFragment group;
	/**
	 * Used for the delayed retry in watchGroup when a group's member list is not ready yet.
	 */
	private Handler uiHandler=new Handler();
	/**
	 * Inflates the header into layout_title and routes its five buttons to onClick. switchMap and
	 * switchSeat must be set here before switchMapSeat runs.
	 */
	private void initActionBar(){

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		actionBar = inflater.inflate(R.layout.layout_mainheader, null, false);
		
		((FrameLayout)this.findViewById(R.id.layout_title)).addView(actionBar);
		int[] viewids=new int[]{R.id.btn1,R.id.switch1,R.id.switch2,R.id.btn2,R.id.btn3};
		switchMap=(RadioButton)actionBar.findViewById(R.id.switch1);
		switchSeat=(RadioButton)actionBar.findViewById(R.id.switch2);
		for(int viewid:viewids){
			actionBar.findViewById(viewid).setOnClickListener(this);
		}
	}

	private RadioButton switchMap,switchSeat;
	private EChatSessionManager manager;
	private View actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setStatusBarTintResource(R.color.main);
		setContentView(R.layout.activity_main);
		Loader.init(getApplicationContext());
		manager=EChatSessionManager.getConnection();
		// Registered once manager is set: a kept "onlocate" fix is delivered at once and reads it.
		EventBus.getDefault().register(this);

		if(manager!=null){
			manager.getAccountManager().addStateListener(this);
			manager.getGroupManager().addGroupListener(this);
			manager.getTalkManager().addTalkListener(this);
			manager.getAccountManager().addRemoteSetListener(this);
			initView(savedInstanceState);
			// The saved upload flag falls back to the server's isLocateOn value. onLocated then
			// starts or cancels the upload loop and writes the flag back.
			onLocated(sharePreferences.isTrue("CONFIG_UPLOADLOACTION", manager.getAccountManager().isLocateOn()), manager.getAccountManager().getLocatePeriod());
			instance=this;
			AudioContext.init(getApplicationContext(), manager);
		}else{
			// No session means no account to show, so the user is sent to the welcome screen.
			startActivity(new Intent(this,WelcomeActivity.class));
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks the connection on every resume; being offline sends the user to login.
		onChanged(1);
	}

	@Override
	protected void onDestroy() {
		// Each manager is null-checked before its listener is removed.
		if(manager!=null){
			if(manager.getAccountManager()!=null)
			manager.getAccountManager().removeStateListener(this);
			if(manager.getAccountManager()!=null)
			manager.getAccountManager().removeRemoteSetListener(this);
			if(manager.getGroupManager()!=null)
			manager.getGroupManager().removeGroupListener(this);
			if(manager.getTalkManager()!=null)
			manager.getTalkManager().removeTalkListener(this);
		}
		// Cancels the pending upload so the runnable never fires after the activity is gone.
		upLocationHandler.removeCallbacks(upLocationRunnable);
		EchatUserProvider.getInstance().reSet();
		EventBus.getDefault().unregister(this);
		MyLBS.getInstance().stopWork();
		super.onDestroy();
	}
	
	/**
	 * creates the fragments and lays out the main screen
	 */
	private void initView(Bundle savedInstanceState){
		// Starts the location feed and user provider before the fragments exist. loadStatus runs
		// before the fragments are added so they see the restored watch ids.
		MyLBS.getInstance().startByGid(0);
		EchatUserProvider.getInstance().startWork(EChatSessionManager.getConnection(), sharePreferences.getString("CONFIG_SAVED_ACCOUNT", ""));
		loadStatus();
		initActionBar();
		info=new InfoFragment();
		seat=new SeatFragment();
		group=new DepartmentFragment();
		ptt=new PTTFragment();
		map=new BaiduMapFragment();
		// The department list is added hidden and shown only through toggleGroupList; seat and map
		// carry tags so they can be looked up.
		FragmentTransaction ft = fragmentManager.beginTransaction()
				.add(R.id.layout_group, group).hide(group)
				.add(R.id.layout_info, info)
				.add(R.id.layout_ptt, ptt)
				.add(R.id.layout_seat, seat,"seat")
				.add(R.id.layout_map, map,"map");
		ft.commitAllowingStateLoss();
		
		initSeekBarLayout();
		// Starts on the map view; this relies on initActionBar having set the radio buttons.
		switchMapSeat(true);
	}
	
	@SuppressWarnings("deprecation")
	public LinearLayout initSeekBarLayout() {
		showCenterMe();
		mSeekBarLayout = (LinearLayout) findViewById(R.id.circle_layout);
		mSeekBar = (VerticalSeekBar) findViewById(R.id.circle_seekbar);
		mSeekBar.setMax(50000);
		mSeekBar.setProgress(500);
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(mSeekBarLayout.getVisibility()==View.VISIBLE){
					// Values under 100 snap back. Dragging to 40, for example, calls
					// setProgress(100), which re-enters this listener with 100 and posts that
					// instead.
					if(progress<100){
						mSeekBar.setProgress(100);
						return;
					}else{
						mSeekBarTip.setText("圈选半径："+mSeekBar.getProgress()+"米");
						EventBus.getDefault().post(progress, "drawCircle");
					}
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seekBar.setBackgroundResource(R.color.black_bg);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekBar.setBackgroundColor(Color.TRANSPARENT);
				EventBus.getDefault().post(seekBar.getProgress(), "selectCircle");
			}
		});

		mSeekBarTip = (TextView) findViewById(R.id.circle_tip);
		mSeekBarTip.setTextColor(Color.WHITE);
		mSeekBarTip.setBackgroundResource(R.color.black_bg);

		mSeekBarLayout.setVisibility(View.GONE);
		mSeekBarLayout.setGravity(Gravity.RIGHT);

		return mSeekBarLayout;
	}
	
	private ImageButton centerMe;
	/**
	 * The first call finds the button and wires it to post -1 on both circle tags, which clears
	 * the circle and shows everything again. Later calls only make it visible.
	 */
	private void showCenterMe(){
		if(centerMe==null){
			centerMe=(ImageButton)findViewById(R.id.btn5);
			centerMe.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						EventBus.getDefault().post(-1, "drawCircle");//取消圈选
						EventBus.getDefault().post(-1, "selectCircle");//显示全部
				}
			});
		}else{
			centerMe.setVisibility(View.VISIBLE);
		}
	}
	private boolean showCircle=false;
	@Subscriber(mode = ThreadMode.MAIN, tag = "showSeekBar")
	public void showSeekBar(Boolean show){
		showCircle=show;
		if(showCircle){
			mSeekBarLayout.setVisibility(View.VISIBLE);
			// A near-zero radius is reset to 500; because the layout is already visible, the
			// listener posts drawCircle with 500.
			if(mSeekBar.getProgress()<10){
				mSeekBar.setProgress(500);
			}else{
				EventBus.getDefault().post(mSeekBar.getProgress(), "drawCircle");
				EventBus.getDefault().post(mSeekBar.getProgress(), "selectCircle");
				mSeekBarTip.setText("全选半径："+mSeekBar.getProgress()+"米");
			}
		}else{
			mSeekBarLayout.setVisibility(View.GONE);
			// The reset happens after hiding, so the listener's visibility check posts no event.
			mSeekBar.setProgress(500);
		}
	}
	
	@Subscriber(tag = "centerResult")
	public void onCenter(Boolean result){
		switchMapSeat(result);
		if(!result){
			showToast("无定位信息");
		}
	}
	
	/**
	 * Shows a full-screen overlay fragment in layout_other, removing whatever overlay was there
	 * first.
	 */
	private void showOtherFragment(Fragment fragment){
		if(this.findViewById(R.id.layout_other).getVisibility()==View.GONE){
			this.findViewById(R.id.layout_other).setVisibility(View.VISIBLE);
		}
		Fragment temp=fragmentManager.findFragmentById(R.id.layout_other);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if(temp!=null){
			ft.remove(temp);
		}
		ft.replace(R.id.layout_other, fragment,"other");
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Returns true only if an attached overlay was removed, which lets the back key consume the
	 * press. The container is hidden in every case.
	 */
	public boolean closeOtherFragment(){
		BaseFragment temp=(BaseFragment)fragmentManager.findFragmentById(R.id.layout_other);
		boolean useBack=false;
		if(temp!=null&&temp.isAdded()){
			useBack=true;
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.remove(temp);
			ft.commitAllowingStateLoss();
		}
		this.findViewById(R.id.layout_other).setVisibility(View.GONE);
		return useBack;
	}
	
	@Override
	public void onChanged(int state) {
		if(manager.isOnLine()){
			me=manager.getAccountManager().getCurrentUser();
		}else{
			AudioContext.destroyInstance();
			startActivity(new Intent(this, LoginActivity.class));
			DepartmentManager.instance().uninit();
			finish();
		}
	}
	
	private User me;
	
	@Subscriber(tag = "onlocate")//当本地有定位信息的时候
	public void onLocate(Location lastLocation) {
		location=lastLocation;
		// Re-runs onLocated only when the saved upload flag differs from locateEnable, so toggling
		// the setting restarts or stops the loop.
		if(sharePreferences!=null&&sharePreferences.isTrue("CONFIG_UPLOADLOACTION", manager.getAccountManager().isLocateOn())!=locateEnable){
			onLocated(sharePreferences.isTrue("CONFIG_UPLOADLOACTION", manager.getAccountManager().isLocateOn()), manager.getAccountManager().getLocatePeriod());
		}
	}

	@Subscriber(tag = "mapInit")
	public void startLoadLocation(Boolean isMapOk) {
		if (manager != null && manager.isOnLine() && isMapOk) {
			debugLog("ismapok:"+isMapOk);
			MyLBS.getInstance().setListener(new ResultListener() {
				
				@Override
				public void onChanged(String paramId, LongSparseArray<LocationInfo> newInfos) {
					if(newInfos.size()<0){
							return;
					}
					if(me==null)
					me = manager.getAccountManager().getCurrentUser();
					if (me != null) {
						// Removes the current user so they are never drawn as a group member.
						watchUsers.remove(me.uid);
						debugLog("排除自己");
					}
					debugLog("得到坐标了："+newInfos.size());
					JSONArray jsonArray=new JSONArray();
					// Self mode adds no points; the own position is shown through showMyLocation
					// instead.
					if(watchUid==0){
						debugLog("展示展示自己");
					}else if(watchUid>0){
						debugLog("展示单个用户");
						UserInfo userInfo=EchatUserProvider.getInstance().getUser(watchUid);
						LocationInfo locateInfo=MyLBS.getInstance().getLocateInfo(watchUid);
						// A single user is plotted only if both the user record and a cached
						// location exist.
						if(userInfo!=null&&locateInfo!=null){
							JSONObject o=new JSONObject();
							try {
								o.put("name", userInfo.getName());
								o.put("uid", userInfo.getUid());
								if(locateInfo!=null){
								o.put("lat", locateInfo.getLat());
								o.put("lon", locateInfo.getLon());
								}
								jsonArray.put(o);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						debugLog("展示个人定位："+jsonArray.length()+"|"+String.valueOf(userInfo));
					}else if(watchGid==0){
						debugLog("默认观察全部："+newInfos.size());
						int j=newInfos.size();
						LocationInfo locateInfo;
						UserInfo userInfo;
						// Watch-all mode skips uids with no user record. The i<=500 bound allows
						// at most 501 points. Status 3 means speaking, 0 online and 2 otherwise.
						for(int i=0;i<j&&i<=500;i++){
							locateInfo=newInfos.valueAt(i);
							userInfo=EchatUserProvider.getInstance().getUser(locateInfo.getUid());
							if(userInfo!=null){
							JSONObject o=new JSONObject();
							try {
								o.put("name", userInfo.getName());
								o.put("uid", userInfo.getUid());
								o.put("lat", locateInfo.getLat());
								o.put("lon", locateInfo.getLon());
								if(watchGid==speakingGid&&userInfo.getUid()==speakingUid){
									o.put("status", 3);
								}else if(userInfo.getOnline()==EChatStatusCode.ONLINE_STATUS_ONLINE){
									o.put("status", 0);
								}else{
									o.put("status", 2);
								}
								jsonArray.put(o);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							}
						}
						debugLog("可以展示："+jsonArray.length()+"|有这么多个点不能展示："+(newInfos.size()-jsonArray.length()));
					}else{
						// If the member map is empty it is rebuilt; if still empty, the thread
						// waits 100 ms and rebuilds once more.
						if(watchUsers==null||watchUsers.size()==0){
							buildWatchUsers(watchGid);
						}
						if(watchUsers.size()==0){
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if(watchUsers==null||watchUsers.size()==0){
							buildWatchUsers(watchGid);
						}
						if(me==null)
						me = manager.getAccountManager().getCurrentUser();
						if (me != null) {
							watchUsers.remove(me.uid);
							debugLog("排除自己");
						}
						debugLog("观察群组："+watchGid+" 应该展示个数："+watchUsers.size());
						int j=watchUsers.size();
						Member member;
						LocationInfo locateInfo;
						for(int i=0;i<j&&i<=500;i++){
							member=watchUsers.valueAt(i);
							if(member!=null){
								locateInfo=MyLBS.getInstance().getLocateInfo(member.uid);
								if(locateInfo!=null){
									JSONObject o=new JSONObject();
									try {
										o.put("name", member.user.name);
										o.put("uid", member.uid);
										// Status 3 means speaking in the watched group, 0 in the
										// group (ingroup 1), 1 online but not in the group, and 2
										// otherwise.
										if(watchGid==speakingGid&&member.getUid()==speakingUid){
											o.put("status", 3);
										}else if(member.ingroup==1){
											o.put("status", 0);
										}else if(member.user.online==EChatStatusCode.ONLINE_STATUS_ONLINE){
											o.put("status", 1);
										}else{
											o.put("status", 2);
										}
										if(locateInfo!=null){
											o.put("lat", locateInfo.getLat());
											o.put("lon", locateInfo.getLon());
										}
										jsonArray.put(o);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
							}
						}
						debugLog("可以展示："+jsonArray.length()+"|有这么多个点不能展示："+(watchUsers.size()-jsonArray.length()));
					}
					// The waiting indicator is closed even when nothing is plotted; the map is
					// only updated for a non-empty array.
					if(info!=null)
					info.closeWaiting();
					if(jsonArray.length()>0)
					showPoint(jsonArray.toString());
				}
				
				@Override
				public void onError(String msg) {
					errorLog(msg);
				}
			});
		} else {
			errorLog("manager：" + manager+"|isMapOk:"+isMapOk+"|isOnline:"+(manager!=null&&manager.isOnLine()));
		}
	}
	
	/**
	 * 自己所在的位置
	 */
	private Location location;

	@Override
	public void onCurrentGroupChanged(long groupID) {
		if (groupID == 0) {
			if(speakingUid!=0){
				updateMapIcon(speakingUid, false);//将说话的状态改掉
				speakingUid=0;
			}
			debugLog("用户离组了");
			if (currentGroup != null) {
				GroupInfo info = EchatUserProvider.getInstance().getGroupInfo(currentGroup.gid);
				if (info != null) {
					info.leftMember(1);
				}
				if (currentGroup.type == Group.GROUP_TEMP) {// if is release current user group ,watch all.
					String groupName = "";
					if (manager != null && manager.getContactManager() != null && manager.getContactManager().getCurrentUser() != null) {
						groupName = manager.getContactManager().getCurrentUser().getName();
					}
					if (currentGroup.name.equals(groupName)) {
						showAllPoints = true;
						setWatchGroup(pWatchGid,"onCurrentGroupChanged 1");
					}
				}
			} else {
				showAllPoints = true;
				setWatchGroup(pWatchGid,"onCurrentGroupChanged 1");
			}
			this.currentGroup = null;
		} else {
			//正常进组
			debugLog("用户进入了群组："+groupID);
			this.currentGroup = manager.getGroupManager().getCurrentGroup();
			if(currentGroup!=null&&currentGroup.name!=null){
			if (currentGroup.type == Group.GROUP_TEMP) {
				// set call group watch group automatic
				if (currentGroup.name.equals(manager.getContactManager().getCurrentUser().getName())) {
					showAllPoints = true;
					watchGroup(groupID, "onCurrentGroupChanged 3");
					showToast(R.string.tip_main_call_success);
				}
			}
			showToast(getString(R.string.tip_join_x_group, currentGroup.name));
			}
		}
	}
	
	@Override
	public void onMemberListChanged(long groupID) {
		if(groupID!=watchGid){
			infoLog(groupID+"群组列表变了，但是我需要观察："+watchGid);
		}else{
			Group watchGroup = manager.getGroupManager().getGroup(groupID);
			if(watchGroup!=null){
				if (watchGroup.type == Group.GROUP_TEMP) {
					String uids=buildWatchUsers(watchGid);
					if (!TextUtils.isEmpty(uids)) {
						MyLBS.getInstance().startByUids(uids);
					}else{
						errorLog("有成员列表，但是没有拿到uids");
					}
				}else{
					MyLBS.getInstance().startByGid(groupID);
				}
			}
		}
	}
	
	@Override
	public void onMembersChanged(long gid, long[] add_uids, long[] remove_uids, long[] joind_uids, long[] left_uids) {
		if(gid==watchGid){//自己观察的群人员变了 
			int count=0;
			if(remove_uids!=null){
			for(long uid:remove_uids){
				watchUsers.remove(uid);
				count++;
			}
			}
			if(joind_uids!=null){
				Member member;
			for(long uid:joind_uids){
				member=watchUsers.get(uid);
				if(member!=null){
					member.ingroup=1;
					watchUsers.put(uid, member);
					count++;
				}
			}
			}
			if(left_uids!=null){
				Member member;
			for(long uid:left_uids){
				member=watchUsers.get(uid);
				if(member!=null){
					member.ingroup=2;
					count++;
					member.user.online=EChatStatusCode.ONLINE_STATUS_ONLINE;
					watchUsers.put(uid, member);
				}
			}
			}
			if(count>0){
				MyLBS.getInstance().showAll();
			}
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:
			showOtherFragment(new SettingsFragment());
			break;
		case R.id.btn2:
			showOtherFragment(new SearchFragment());
			if(group!=null&&!group.isHidden()){
				toggleGroupList();
			}
			break;
		case R.id.btn3:
			toggleGroupList();
			break;
		case R.id.switch2:
		case R.id.switch1:
			if(group!=null&&!group.isHidden()){
				toggleGroupList();
			}
			switchMapSeat(switchMap.isChecked());
			break;
		default:
			break;
		}
	}
	
	public void toggleGroupList(){
		if(group.isHidden()){
			fragmentManager.beginTransaction().show(group).commitAllowingStateLoss();
		}else{
			fragmentManager.beginTransaction().hide(group).commitAllowingStateLoss();
		}
	}
	
	/**
	 * Switches to single-user mode and sends action 6 to the map. The feed is restarted with the
	 * "uid,0" form, the same trailing-zero form buildWatchUsers produces for temporary groups.
	 */
	public void watchUser(LocationInfo location){
		if(location!=null){
			watchUid=location.getUid();
			if(info!=null&&info.isVisible())
				info.onWatchChanged(watchGid,watchUid);
			Bundle bundle=new Bundle();
			bundle.putInt("action", 6);
			if(map!=null)
			map.setArguments(bundle);
			showAllPoints=true;
			MyLBS.getInstance().startByUids(location.getUid()+",0");
			saveStatus();
			switchMapSeat(true);
		}
	}
	
	/**
	 * Ignores null or empty JSON; otherwise passes it to the map under "place" and shows the map.
	 */
	public void watchPlace(String json){
		if(!TextUtils.isEmpty(json)){
			Bundle bundle=new Bundle();
			bundle.putString("place", json);
			if(map!=null)
			map.setArguments(bundle);
			switchMapSeat(true);
		}
	}
	
	private void watchGroup(long gid,String from){
		// While the seat view is visible the change is remembered, so the next switch to the map
		// re-applies it.
		needShowMap=!seat.isHidden();//如果观察群组的时候，显示座席页面，切换回地图页面的时候自动观察群组
		watchUid=-1;
		debugLog("更新观察群组ID"+gid+"|old:"+watchGid+" from "+from);
		watchGid=gid;
		clearMap();
		if(info!=null&&info.isVisible())
			info.onWatchChanged(watchGid,watchUid);
		((SeatFragment)seat).onWatchGroupChanged(gid);
		// pWatchGid only follows 0 or normal groups, so a temporary call group is never restored
		// later.
		if(watchGid==0){
			pWatchGid=watchGid;
		}else{
			GroupInfo groupInfo=EchatUserProvider.getInstance().getGroupInfo(watchGid);
			if(groupInfo!=null&&groupInfo.type==GroupInfo.TYPE_NORMAL){
				pWatchGid=watchGid;
			}
		}
		saveStatus();
		if(watchGid!=0){
			String idStr=buildWatchUsers(watchGid);
			// Members may not be loaded yet, so the lookup is retried once after 300 ms.
			if(TextUtils.isEmpty(idStr)){
				errorLog("用户观察的群组是空的？或者其他？|"+watchGid);
				uiHandler.postDelayed(new Runnable() {
					public void run() {
						String idStr=buildWatchUsers(watchGid);
						debugLog("观察群组信息："+idStr);
						if(idStr!=null&&idStr.indexOf(",")>0){
							MyLBS.getInstance().startByUids(idStr);
						}else{
							MyLBS.getInstance().startByGid(watchGid);
						}
					}
				}, 300);
			}else{
				debugLog("观察群组信息："+idStr);
				// A comma after index 0 means a uid list from a temporary group, for example
				// "5,9,0", started with startByUids. A bare group id such as "42" goes to
				// startByGid.
				if(idStr.indexOf(",")>0){
					MyLBS.getInstance().startByUids(idStr);
				}else{
					MyLBS.getInstance().startByGid(watchGid);
				}
			}
		}else{
			MyLBS.getInstance().showAll();
		}
	}
	
	/**
	 * Clears and refills watchUsers and returns the id string for MyLBS. It returns null if
	 * neither the session nor DepartmentManager knows the group, and the gid alone for department
	 * groups. Session groups give "uid,...,0" when temporary, the gid when normal, and "" when
	 * there are no members or the type is neither.
	 */
	private String buildWatchUsers(long gid){
		String idStr = "";
		watchUsers.clear();
		Group group;
		List<Member> members;
		group = manager.getGroupManager().getGroup(gid);
		if(group==null){
			group=DepartmentManager.instance().getGroupByGid(gid);
			if(group==null){
				return null;
			}else{
				members=DepartmentManager.instance().getMembers(gid);
				if(members!=null){
				for(Member m:members){
					this.watchUsers.put(m.uid, m);
				}
				}
				return group.gid+"";
			}
		}else{
			members=manager.getGroupManager().getMemberList(gid);
		}
		if (members != null && members.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (Member r : members) {
				sb.append(r.uid).append(",");
				this.watchUsers.put(r.uid, r);
			}
			if (group.type == Group.GROUP_TEMP&& sb.length()>0) {
				sb.append("0");
				idStr = sb.toString();
			}else if(group.type ==Group.GROUP_NORMAL){
				idStr=gid+"";
			}
		}
		return idStr;
	}
	
	@Subscriber(tag = "memberschanged")
	public void onMembersChanged(Long gid) {
		if(gid==watchGid){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MyLBS.getInstance().startByGid(watchGid);
				}
			});
		}
	}
	
	private void clearMap(){
		// Action 3 tells the map to clear its markers before a new watch target is plotted.
		Bundle bundle=new Bundle();
		bundle.putInt("action", 3);
		if(map!=null)
		map.setArguments(bundle);
	}
	
	/**
	 * 减少全部显示的次数
	 */
	private boolean showAllPoints = true;
	
	private void showPoint(String json){
		if (map != null) {
			Bundle bundle = new Bundle();
			bundle.putString("points", json);
			if (showAllPoints) {
				Log.d("SL", "自动显示全部");
				bundle.putString("points", json);
				bundle.putInt("action", 100);
				showAllPoints = false;
			} else {
				bundle.putString("points", json);
				bundle.putInt("action", 4);
			}
			if (map != null) {
				map.setArguments(bundle);
			}
		}
	}
	
	public long getWatchGid(){
		return watchGid;
	}
	public long getPWatchGid(){
		return pWatchGid;
	}
	
	/**
	 * Always re-enables zoom-to-all before watching, and closes the department list if it is open.
	 */
	public void setWatchGroup(long gid,String from){
		showAllPoints=true;
		watchGroup(gid, from);
		if(group!=null&&!group.isHidden()){
			toggleGroupList();//如果切换组的时候列表是显示的，默认关闭
		}
	}
	
	@Override
	public String getLogTag() {
		return "MainActivity";
	}
	
	/**
	 * Set by watchGroup when the seat view was visible; consumed by the next switch to the map.
	 */
	private boolean needShowMap=false;
	/**
	 * The map view restores the locate button, and the radius slider only while a circle is
	 * active. The seat view hides both.
	 */
	private void switchMapSeat(boolean showMap){
		if(showMap){
			if(centerMe!=null)
			centerMe.setVisibility(View.VISIBLE);
			if(showCircle&&mSeekBarLayout!=null)
			mSeekBarLayout.setVisibility(View.VISIBLE);
			debugLog("切换为map");
			fragmentManager.beginTransaction().show(map).hide(seat).commitAllowingStateLoss();
			if(needShowMap){
				MainActivity.this.setWatchGroup(watchGid, "switchMapSeat");
				// Cleared after setWatchGroup because watchGroup itself reassigns needShowMap.
				needShowMap=false;
			}
			switchMap.setChecked(true);
			switchMap.setTextColor(getResources().getColor(R.color.main));
			switchSeat.setTextColor(getResources().getColor(R.color.white));
		}else {
			if(centerMe!=null)
			centerMe.setVisibility(View.GONE);
			if(mSeekBarLayout!=null)
			mSeekBarLayout.setVisibility(View.GONE);
			debugLog("切换为seat");
			fragmentManager.beginTransaction().show(seat).hide(map).commitAllowingStateLoss();
			switchSeat.setChecked(true);
			switchMap.setTextColor(getResources().getColor(R.color.white));
			switchSeat.setTextColor(getResources().getColor(R.color.main));
		}
	}
	/**
	 * Session's current group; null after leaving.
	 */
	private Group currentGroup;
	
	@Override
	public void onStartSpeak() {
	}
	@Override
	public void onStopSpeak() {
	}
	@Override
	public void onMemberStartSpeak(long uid, String name, long gid,String groupName) {
	}
	@Override
	public void onMemberStopSpeak(long uid, String name, long gid,String gName) {
	}
	/**
	 * Clears the previous speaker's icon first, then highlights the new one only if they speak in
	 * the watched group.
	 */
	@Override
	public void onStartPlayingSound(long uid, String name, long gid,String gName) {
		speakingGid=gid;
		updateMapIcon(speakingUid, false);
		speakingUid=uid;
		if(gid==watchGid)
		updateMapIcon(speakingUid, true);
	}
	@Override
	public void onStopPlayingSound(long uid, String name, long gid,String groupName) {
		speakingGid=gid;
		updateMapIcon(uid, false);
		speakingUid=0;
	}
	
	/**
	 * Sends action 8 with a marker status. Speaking gives 3. Otherwise a member with ingroup 1, or
	 * an uid not in watchUsers, gives 0, and any other member gives 1.
	 */
	private void updateMapIcon(long uid,boolean speaking){
		Bundle bundle=new Bundle();
		bundle.putInt("action", 8);
		bundle.putLong("uid", uid);
		Member m=watchUsers.get(uid);
		int status=0;
		if(m!=null){
			if(m.ingroup==1){
				status=0;
			}else{
				status=1;
			}
		}
		bundle.putInt("status", speaking?3:status);
		if(map!=null){
			map.setArguments(bundle);
			debugLog(uid+" 讲话？"+speaking);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(closeOtherFragment()){
				
			}else if(group!=null&&!group.isHidden()){
				toggleGroupList();
			}else if(!map.isHidden()&&map.useBacKey()){
			}else if(ptt!=null&&ptt.useBacKey()){
			}else{
				result=super.onKeyDown(keyCode, event);
			}
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private Handler upLocationHandler=new Handler();
	private boolean locateEnable;
	/**
	 * Upload interval in seconds; values of zero or less fall back to 30.
	 */
	private int locatePeriod=30;
	/**
	 * Group of the last sound start or stop, compared with watchGid to decide the speaking status.
	 */
	public static long speakingGid=0;
	private Runnable upLocationRunnable=new Runnable() {
		public void run() {
			// Cancels any pending copy so only one upload is ever scheduled.
			upLocationHandler.removeCallbacks(upLocationRunnable);
			if(manager!=null&&manager.isOnLine()&&location!=null&&sharePreferences.isTrue("CONFIG_UPLOADLOACTION",Config.defaultLocateEnable)){
				// The provider name must be a decimal integer string, since it is parsed with
				// Integer.parseInt.
				manager.getEChatService().notityLocationsInfo(location.getLatitude(),//纬度
						location.getLongitude(), //经度
						location.getSpeed(),//速度
						Integer.parseInt(location.getProvider()));//额外数据
				debugLog("上报了一个："+location.toString());
				if(upLocationHandler!=null&&locateEnable){
					// With a period of 15, for example, the next upload is posted after 15000 ms.
					if(locatePeriod<=0){
						locatePeriod=30;
					}
					upLocationHandler.postDelayed(upLocationRunnable, locatePeriod*1000);
					debugLog("计划"+(locatePeriod*1000)+"秒后再次上报");
				}
			}else{
				debugLog("事件到了，但是没上报");
				// While enabled, an upload skipped for lack of a connection or fix is retried
				// after 10000 ms.
				if(upLocationHandler!=null&&locateEnable){
					upLocationHandler.postDelayed(upLocationRunnable, 10000);
					debugLog("计划10000秒后再次上报");
				}
			}
		}
	};
	
	
	@Override
	public void onLocated(boolean locate_enable, int period) {
		locateEnable=locate_enable;
		locatePeriod=period;
		debugLog("开启定位："+locate_enable+"|"+period);
		if(upLocationHandler!=null&&upLocationRunnable!=null){
			upLocationHandler.removeCallbacks(upLocationRunnable);
			if(locateEnable){
				upLocationHandler.post(upLocationRunnable);
			}
		}
		sharePreferences.setTrue("CONFIG_UPLOADLOACTION", locateEnable);
		
	}
	
	@Override
	public void onAudioEnabled(boolean audio_enable) {
	}
	
	/**
	 * Self mode: watchUid 0 is saved, and the map is told to show the own position under the "me"
	 * key.
	 */
	public void showMyLocation() {
		if(map!=null){
			watchUid=0;
			saveStatus();
			if(info!=null&&info.isVisible())
			info.onWatchChanged(watchGid,watchUid);
			Bundle bundle=new Bundle();
			bundle.putString("me", "me");
			if(map!=null)
			map.setArguments(bundle );
		}
	}
	
	public void saveStatus() {
		// Preferences are created lazily in case this runs before the base activity set them.
		if(sharePreferences==null)sharePreferences=EchatUserConfig.startWork(getApplicationContext());
		sharePreferences.setLong(CONFIG_LASTWATCH_GID, watchGid);
		sharePreferences.setLong(CONFIG_LASTWATCH_GID_NOMAL, pWatchGid);
		sharePreferences.setLong(CONFIG_LASTWATCH_UID, watchUid);
		
	}
	
	private void loadStatus() {
		// Restores the three watch ids; missing keys give group 0 (watch all) and uid -1 (group
		// mode).
		if(sharePreferences==null)sharePreferences=EchatUserConfig.startWork(getApplicationContext());
		watchGid = sharePreferences.getLong(CONFIG_LASTWATCH_GID, CONFIG_LASTWATCH_GID_defaultvalue);
		pWatchGid =sharePreferences.getLong(CONFIG_LASTWATCH_GID_NOMAL, CONFIG_LASTWATCH_GID_defaultvalue);
		watchUid = sharePreferences.getLong(CONFIG_LASTWATCH_UID, CONFIG_LASTWATCH_UID_defaultvalue);
	}
	
	public long getWatchUid() {
		return watchUid;
	}
}

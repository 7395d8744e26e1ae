/*
 * Shows a Baidu map of user points as markers, follows the device's own position, and lets the
 * user select the points inside a circle. Bundles given to setArguments go through threadHandler
 * to setArguments(Bundle, boolean), which parses the JSON and rebuilds markers through the
 * BaiduMarkerUtils singleton. EventBus links it to the rest of the app: tags such as "drawCircle",
 * "selectCircle", "clearSelectUser" and "center" come in, while "selectusers", "showSeekBar",
 * "onmapclick", "mapInit", "onlocate" and "centerResult" go out. The location listener writes
 * lastLocation, a long-press writes selectCenter and drawCircle writes radius, and the circle code
 * reads all three. onCreateView must run first, since until then threadHandler is null and
 * arguments are dropped.
 */
package com.ixlanex.locate.fragment;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.ixlanex.locate.mod.PointInfo;
import com.ixlanex.locate.utils.BaiduMarkerUtils;
import com.ixlanex.locate.utils.Contants;
import com.ixlanex.locate.utils.GeoCoderUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class BaiduMapFragment extends Fragment implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapLongClickListener, BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerDragListener, BaiduMap.OnMarkerClickListener {
    private FrameLayout root = null;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * True until the first location fix arrives; only that fix sets the my-location style and may
     * centre the map.
     */
    private boolean isFirstLoc = true;
    /**
     * The last parsed points, keyed by uid, so a repeated uid replaces its entry; emptied by
     * CLEAR, REFRASH and a NEWICON action without uid/status.
     */
    private LongSparseArray<PointInfo> users = new LongSparseArray<PointInfo>();
    /**
     * Null until the first fix, so "me" bundles and drawCircle(-1) cannot centre before then.
     */
    private LatLng lastLocation;
    private LocationClient mLocClient;
    private MyLocationListenner myListener;
    /**
     * Centre of the selection circle, taken from the last long-press or from lastLocation via
     * drawCircle(-1); null until one of these happens.
     */
    private LatLng selectCenter;
    /**
     * Only the first clicked marker's position is stored; later clicks leave it unchanged.
     */
    private LatLng markerCenter;
    private GeoCoderUtil geoCoderUtil;
    /**
     * Radius for every circle drawn; 0 until a "drawCircle" event with a value other than -1
     * arrives.
     */
    private int radius;
    private enum ACTION {
        ADD, DEL, CLEAR, UPDATE, PLAY, REFRASH, INFO, PLACE, NEWICON, ME;

        /**
         * Maps the bundle's int code to an action: 1 to 9 give ADD through ME in that order, but
         * REFRASH has no code and is the fallback, so 0, 10 or -3 all give REFRASH. For example 6
         * gives INFO, not REFRASH.
         */
        public static ACTION valueOf(int value) {
            switch (value) {
                case 1:
                    return ADD;
                case 2:
                    return DEL;
                case 3:
                    return CLEAR;
                case 4:
                    return UPDATE;
                case 5:
                    return PLAY;
                case 6:
                    return INFO;
                case 7:
                    return PLACE;
                case 8:
                    return NEWICON;
                case 9:
                    return ME;
                default:
                    return REFRASH;
            }
        }
    }

    /**
     * Kept between bundles, so a "points" bundle without "action" is judged by the action of an
     * earlier bundle when deciding whether to move the camera.
     */
    private ACTION userAction;
    private HandlerThread mHandlerThread;
    private Handler threadHandler;

    public BaiduMapFragment() {
        super();
    }

    /**
     * Returns true when a selection circle existed and was cleared, telling the caller that the
     * back press was consumed.
     */
    public boolean useBacKey() {
        if (BaiduMarkerUtils.getInstance().hasCircle()) {
            onClearSelectUsers("");
            return true;
        }
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker != null) {
            if (markerCenter == null)
                markerCenter = marker.getPosition();
            // The marker's title goes out under "onmapclick"; a plain map click posts "" under the
            // same tag, so an empty string means no marker.
            EventBus.getDefault().post(marker.getTitle(), "onmapclick");
        }
        return false;
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        // Redraws the circle at the dragged marker's position on every drag step, reusing the
        // stored radius.
        BaiduMarkerUtils.getInstance().drawCircle(marker.getPosition(), radius, true);
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) { }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) { }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) { }

    @Override
    public void onMapLoaded() {
        // Posted sticky so that subscribers registering after the map has loaded still receive it.
        EventBus.getDefault().postSticky(true, "mapInit");
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        selectCenter = latLng;
        // Only the centre is stored here; the circle itself is drawn later, when a "drawCircle"
        // event supplies the radius.
        EventBus.getDefault().post(true, "showSeekBar");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The SDK must be initialised before the MapView below is created.
        SDKInitializer.initialize(getActivity().getApplication());
        BaiduMapOptions options = new BaiduMapOptions();
        options.zoomControlsEnabled(false);
        options.compassEnabled(false);

        root = new FrameLayout(getContext());
        mMapView = new MapView(getActivity(), options);
        // Location updates start before mBaiduMap is assigned; the listener needs mMapView to be
        // non-null, and that is already set by this point.
        startMyLocate();
        mBaiduMap = mMapView.getMap();
        BaiduMarkerUtils.getInstance().init(mMapView);
        BaiduMarkerUtils.getInstance().setListener(this);
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        mBaiduMap.getUiSettings().setScrollGesturesEnabled(true);
        mBaiduMap.getUiSettings().setCompassEnabled(false);
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
        mBaiduMap.setOnMapLongClickListener(this);
        mBaiduMap.setOnMarkerDragListener(this);
        mBaiduMap.setOnMapClickListener(mapClickListener);
        geoCoderUtil = GeoCoderUtil.getInstance();
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
        root.addView(mMapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.topMargin = 120;
        layoutParams.bottomMargin = 200;
        // A dedicated looper thread, but setArguments calls handleMessage directly, so the work
        // runs on whichever thread called setArguments.
        mHandlerThread = new HandlerThread("map_marker");
        mHandlerThread.start();
        threadHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.obj != null) {
                    setArguments((Bundle) message.obj, true);
                }
            }
        };
        // Registration comes last, so events only reach this fragment once the map and the handler
        // exist.
        EventBus.getDefault().register(this);
        return root;
    }

    private BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            // Tells listeners that no marker was chosen, and closes any open info window.
            EventBus.getDefault().post("", "onmapclick");
            mBaiduMap.hideInfoWindow();
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            return false;
        }
    };

    @Subscriber(mode = ThreadMode.POST, tag = "drawCircle")
    public void drawCircle(Integer r) {
        // -1 means "select around my own position": my last fix becomes the centre, as if
        // long-pressed there, the circle is drawn there with the stored radius and the selection
        // is posted at once. A null radius throws when unboxed.
        if (r == -1) {
            if (lastLocation == null) {
                Toast.makeText(getContext(), "正在确定自己的位置，请稍后...", Toast.LENGTH_SHORT).show();
            } else {
                onMapLongClick(lastLocation);
                BaiduMarkerUtils.getInstance().drawCircle(selectCenter, radius, true);
                selectCircle(r);
            }
        } else {
            // Stores the radius so later redraws (marker drag, point refresh) reuse it; the circle
            // is drawn around selectCenter, which may still be null if no long-press happened.
            radius = r;
            BaiduMarkerUtils.getInstance().drawCircle(selectCenter, radius, true);
        }
    }

    @Subscriber(mode = ThreadMode.POST, tag = "selectCircle")
    public void selectCircle(Integer r) {
        // The argument is ignored; the points now inside the circle are posted as the selection.
        EventBus.getDefault().post(BaiduMarkerUtils.getInstance().selectCircle(), "selectusers");
    }

    @Subscriber(tag = "clearSelectUser")
    public void onClearSelectUsers(String obj) {
        if (BaiduMarkerUtils.getInstance().hasCircle()) {
            // Hides the seek bar and posts an empty selection so listeners reset; nothing is
            // posted when no circle exists.
            EventBus.getDefault().post(false, "showSeekBar");
            BaiduMarkerUtils.getInstance().clearCircle();
            EventBus.getDefault().post(new ArrayList<PointInfo>(), "selectusers");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marker work and location updates stop before the MapView is destroyed, so no callback
        // touches a destroyed map.
        BaiduMarkerUtils.getInstance().stopWork();
        stopMyLocate();
        mHandlerThread.quit();
        EventBus.getDefault().unregister(this);
        mMapView.onDestroy();
    }

    private void startMyLocate() {
        mLocClient = new LocationClient(getActivity());
        myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setEnableSimulateGps(true);
        // Asks for bd09ll coordinates, the same system the map's LatLng values use, and a 1000 ms
        // scan span, so fixes arrive about once a second.
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    private void stopMyLocate() {
        Log.d("SL", "关闭定位了");
        if (mLocClient != null)
            mLocClient.stop();
    }

    /**
     * Arguments never reach the base Fragment; they are applied to the map at once. threadHandler
     * exists only after onCreateView, so arguments that come earlier are dropped.
     */
    @Override
    public void setArguments(Bundle args) {
        if (threadHandler == null) return;
        // Drops any queued message 0 before handling the new bundle, so it is processed only once.
        threadHandler.removeMessages(0);
        threadHandler.handleMessage(threadHandler.obtainMessage(0, args));
    }

    public void setArguments(Bundle args, boolean thread) {

        // Read before anything changes, so a circle that existed before this update is redrawn
        // over the rebuilt markers at the end.
        boolean hadCircle = BaiduMarkerUtils.getInstance().hasCircle();

        // "me" clears every marker and zooms to the last fix at level 12, then returns, so any
        // other keys in the bundle are ignored.
        if (args.containsKey("me")) {
            BaiduMarkerUtils.getInstance().clear();
            if (lastLocation != null) {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(lastLocation, 12));
            }
            return;
        } else if (args.containsKey("place")) {
            // "place" holds a JSON object; {"address":"x","lat":30.5,"lon":114.3} centres on
            // LatLng(30.5, 114.3) at zoom 12 and returns. If a key is missing or the JSON fails to
            // parse, the code falls through to the action and points handling.
            String jsonStr = args.getString("place");
            Log.d("MainActivity", "要显示位置," + jsonStr);
            try {
                JSONObject jobj = new JSONObject(jsonStr);
                if (jobj.has("address") && jobj.has("lon") && jobj.has("lat")) {
                    Log.d("MainActivity", "要显示位置," + jobj.getString("address"));
                    LatLng latlng = new LatLng(jobj.getDouble("lat"), jobj.getDouble("lon"));
                    BaiduMarkerUtils.getInstance().center(latlng, 12.0f);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("MainActivity", "要显示位置," + e.getMessage());
            }
        }
        if (args.containsKey("action")) {
            userAction = ACTION.valueOf(args.getInt("action"));
            switch (userAction) {
                // These actions leave the existing markers in place; new points are added over
                // them.
                case ADD:
                case DEL:
                case UPDATE:
                case PLAY:
                    break;
                case INFO:
                    // Removes markers but keeps the users map.
                    BaiduMarkerUtils.getInstance().clear();
                    break;
                case NEWICON: {
                    if (args.containsKey("uid") && args.containsKey("status")) {
                        long uid = args.getLong("uid");
                        int status = args.getInt("status");
                        BaiduMarkerUtils.getInstance().updateMarkerIcons(uid, status);
                        break;
                    }
                }
                // without uid/status a NEWICON action clears like a refresh
                case REFRASH:
                case CLEAR:
                    if (users != null)
                        users.clear();
                    BaiduMarkerUtils.getInstance().clear();
                    break;

            }
        }

        if (args.containsKey("points")) {
            String jsonStr = args.getString("points");
            // An empty or null string is skipped, leaving the markers as they are.
            if (!TextUtils.isEmpty(jsonStr)) {
                if (users == null) {
                    users = new LongSparseArray<>();
                }
                try {
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    if (jsonArray != null) {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        int j = 0;
                        // Points are drawn only while the marker helper is working; otherwise j
                        // stays 0 and the camera does not move.
                        if (BaiduMarkerUtils.getInstance().isWorking()) {
                            for (int i = 0, c = jsonArray.length(); i < c; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject != null) {
                                    PointInfo pi = new PointInfo();
                                    if (jsonObject.has("name"))
                                        pi.setName(jsonObject.getString("name"));
                                    else pi.setName("...");
                                    // uid, lat and lon are required: a missing one throws
                                    // JSONException, which ends the loop, keeps the markers
                                    // already added and skips the camera move.
                                    pi.setUid(jsonObject.getLong("uid"));
                                    // status defaults to 1 and name defaults to "..." when absent.
                                    pi.setStatus(jsonObject.has("status") ? jsonObject.getInt("status") : 1);
                                    pi.setLat(jsonObject.getDouble("lat"));
                                    pi.setLon(jsonObject.getDouble("lon"));
                                    users.put(pi.getUid(), pi);
                                    // Remove-then-add replaces any marker already shown for the
                                    // same uid.
                                    BaiduMarkerUtils.getInstance().removeMarkerByPointInfo(pi);
                                    BaiduMarkerUtils.getInstance().addMarkerByPointInfo(pi);
                                    builder.include(new LatLng(pi.getLat(), pi.getLon()));
                                    j++;
                                }
                            }
                        }
                        Log.d("MAP", "共" + j + "个点" + userAction);
                        if (j > 0) {
                            // The camera moves only for refreshes: 1 point centres on it at zoom
                            // 16, 2 to 300 points animate to their bounds, and more than 300 jump
                            // to the bounds without animation.
                            if (userAction == ACTION.REFRASH) {
                                if (j == 1) {
                                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(builder.build().getCenter(), 16.0f));
                                } else if (j <= 300)
                                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                                else {
                                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                                }
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Redraws the earlier circle and posts its selection again, so the selection reflects the
        // new points.
        if (hadCircle) {
            BaiduMarkerUtils.getInstance().drawCircle(selectCenter, radius, false);
            EventBus.getDefault().post(BaiduMarkerUtils.getInstance().selectCircle(), "selectusers");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters a second time, in addition to onDestroyView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        // The MapView follows the fragment's pause and resume.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Subscriber(tag = "center")
    public void onCenter(String uid) {
        // The uid arrives as a decimal string, and parseLong throws on anything non-numeric;
        // whether a marker was centred is posted back under "centerResult".
        boolean status = BaiduMarkerUtils.getInstance().centerMarkerByID(Long.parseLong(uid));
        EventBus.getDefault().post(status, "centerResult");
    }

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes that arrive after the view is gone, or null fixes, are ignored.
            if (location == null || mMapView == null) {
                return;
            }
            // The geocoder helper gets every fix, not only the first.
            geoCoderUtil.setLastLocation(location);
            lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
            mBaiduMap.setMyLocationEnabled(true);
            MyLocationData locData = new MyLocationData.Builder()
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                // On the first fix, the map centres on the user only if no markers are shown, so
                // it does not pull away from displayed points.
                mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
                if (!BaiduMarkerUtils.getInstance().hasMarker()) {
                    BaiduMarkerUtils.getInstance().center(lastLocation);
                }
            }
            // publish the located point as a sticky "onlocate" event
            Location located = new Location(String.valueOf(Contants.LOCATION_TYPE.BD09));
            // A Location of its own: the lastLocation field keeps the LatLng.
            located.setLatitude(location.getLatitude());
            located.setLongitude(location.getLongitude());
            located.setSpeed(location.getSpeed());
            located.setAltitude(location.getAltitude());
            located.setTime(System.currentTimeMillis());
            EventBus.getDefault().postSticky(located, "onlocate", true);
        }

        /**
         * POI results are not used.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}

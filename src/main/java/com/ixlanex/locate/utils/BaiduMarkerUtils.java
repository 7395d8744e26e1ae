/*
 * Keeps one shared helper that draws and tracks overlays on a map. init binds it to a MapView, and
 * isWorking stays true until stopWork drops the map. Single points are added as a marker plus a
 * text label, both stored by uid so they can be re-iconed, centred on or removed together, while
 * addMarkers batches options through an OverlayManager and zooms to fit them. A circle with its
 * own centre marker lets selectCircle return the uids of tracked markers inside it. A "me" marker
 * follows the last location and is redrawn after clear.
 */
package com.ixlanex.locate.utils;

import android.graphics.Color;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.ixlanex.locate.R;
import com.ixlanex.locate.mod.PointInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaiduMarkerUtils
{

    private static final String TAG = BaiduMarkerUtils.class.getSimpleName();
    private static BaiduMarkerUtils instance;
    private static final boolean showName = true;

    private MapView mMapView;
    private BaiduMap map;
    /**
     * Markers added through addMarkerByPointInfo, keyed by uid. Each marker's title is its uid as
     * text, which selectCircle parses back.
     */
    private LongSparseArray<Marker> markers = new LongSparseArray<Marker>();
    /**
     * Text label per uid, added alongside each marker and removed with it.
     */
    private LongSparseArray<com.baidu.mapapi.map.Overlay> txtMarkers = new LongSparseArray<Overlay>();
    /**
     * Icons cached by drawable resource id, so each resource is turned into a BitmapDescriptor
     * only once.
     */
    private HashMap<Integer, BitmapDescriptor> icons;
    private com.baidu.mapapi.map.Overlay mCircle;

    /**
     * center and radius describe the current circle; a radius of 0 or a null center means there is
     * no circle.
     */
    private LatLng center;
    private int radius;
    private BaiduMap.OnMarkerClickListener listener;
    private LatLng lastLocation;
    private Marker me;
    private OverlayManager overlayManager;

    /**
     * Options collected by addMarkers and returned by the OverlayManager's getOverlayOptions; the
     * list is emptied after each batch.
     */
    private List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();
    private com.baidu.mapapi.map.Overlay mCircleCenter;

    private BaiduMarkerUtils()
    {
    }

    public boolean isWorking()
    {
        return map != null;
    }

    /**
     * Created on the first call; later calls return the same object, so state carries over until
     * init rebinds it.
     */
    public static BaiduMarkerUtils getInstance()
    {
        if(instance == null)
        {
            instance = new BaiduMarkerUtils();
        }
        return instance;
    }

    /**
     * Binds to the view's map and, when one is available, starts fresh collections and a new
     * OverlayManager whose click handlers return false and whose options come from overlayList.
     * Cached icons, the listener and the circle fields are not reset. It returns the shared
     * instance so calls can be chained.
     */
    public BaiduMarkerUtils init(MapView mapView)
    {
        mMapView = mapView;
        map = mMapView.getMap();

        if(isWorking())
        {
            markers = new LongSparseArray<Marker>();
            txtMarkers = new LongSparseArray<Overlay>();
            overlayList = new ArrayList<OverlayOptions>();
            overlayManager = new OverlayManager(map)
            {

                @Override
                public boolean onPolylineClick(Polyline polyline)
                {
                    return false;
                }

                @Override
                public boolean onMarkerClick(Marker marker)
                {
                    return false;
                }

                @Override
                public List<OverlayOptions> getOverlayOptions()
                {
                    return overlayList;
                }
            };

        }
        return getInstance();
    }


    /**
     * For each point, adds a marker option titled with its uid and, since showName is true, a
     * label option whose z-index is 101 for status 3 and 51 otherwise. The manager then adds the
     * batch to the map and zooms to span it; with null points the batch is empty but both calls
     * still run. These overlays are not entered into markers, so the uid-based methods and
     * selectCircle do not see them.
     */
    public void addMarkers(LongSparseArray<PointInfo> points)
    {
        if(points != null)
        {

            for(int i = 0; i < points.size(); i++)
            {
                PointInfo info = points.valueAt(i);
                LatLng position = new LatLng(info.getLat(), info.getLon());
                overlayList.add(new MarkerOptions().icon(getIconByStatus(info.getStatus())).title(info.getUid() + "")
                        .position(position).perspective(true));

                TextOptions ooText = null;
                if(showName)
                {//显示文字 ,图标在上，文字在下
                    ooText = new TextOptions().fontColor(Color.argb(255, 51, 153, 255)).fontSize(25)
                            .text(info.getName()).zIndex(info.getStatus() == 3 ? 101 : 51)
                            .position(position);
                    overlayList.add(ooText);
                }

            }

        }

        overlayManager.addToMap();
        overlayManager.zoomToSpan();

        overlayList.clear();
    }

    public void removeMarkerByPointInfo(PointInfo info)
    {
        if((info == null) || (!isWorking()))
        {
            return;
        }
        synchronized(mLock)
        {
            Marker marker = markers.get(info.getUid());
            if((marker != null) && (isWorking()))
            {
                // The marker and its label share the uid key, so both overlays are removed and
                // both entries dropped together.
                marker.remove();
                txtMarkers.get(info.getUid()).remove();
                markers.remove(info.getUid());
                txtMarkers.remove(info.getUid());
            }
        }
    }

    /**
     * Guards markers and txtMarkers during add, remove and circle selection; stopWork also takes
     * it to drop the map.
     */
    private Object mLock = new Object();

    public void addMarkerByPointInfo(PointInfo info)
    {
        if((info == null) || (!isWorking()))
        {
            return;
        }
        synchronized(mLock)
        {
            LatLng p = new LatLng(info.getLat(), info.getLon());
            // Markers get z-index 100 for status 3 and 50 otherwise, and their labels get 101 and
            // 51. Each label therefore sits just above its marker, and status 3 draws above the
            // rest.
            Marker marker = (Marker) this.map.addOverlay(new MarkerOptions().icon(getIconByStatus(info
                    .getStatus())).title(info.getUid() + "").position(p)
                    .zIndex(info.getStatus() == 3 ? 100
                            : 50).perspective(true));
            markers.put(info.getUid(), marker);

            Overlay overlay = map.addOverlay(new TextOptions().fontColor(Color.argb(255, 53, 183, 5))
                    .zIndex(info.getStatus() == 3 ? 101
                            : 51).fontSize(25).text(info.getName()).position(p));

            // append acts like put here; it is only faster when uid is larger than every key
            // already stored.
            txtMarkers.append(info.getUid(), overlay);
        }
    }

    /**
     * Only tracked markers are updated; unknown uids are ignored. Status 3 also brings the marker
     * to the top.
     */
    public void updateMarkerIcons(long uid, int status)
    {
        Marker value = this.markers.get(uid);

        if(value != null)
        {

            value.setIcon(getIconByStatus(status));

            if(status == 3)
            {
                value.setToTop();
            }
        }
    }

    /**
     * Maps a status code to an icon. 0, 1 and 2 each have their own icon, 3 and 32 share one, 31
     * has another, and any other value falls back to the icon for status 2.
     */
    private BitmapDescriptor getIconByStatus(int status)
    {
        BitmapDescriptor result = null;
        switch(status)
        {
            case 0:
                result = getIconByResId(R.drawable.ic_online);
                break;
            case 1:
                result = getIconByResId(R.drawable.ic_nogroup);
                break;
            case 2:
                result = getIconByResId(R.drawable.ic_offline);
                break;
            case 3:
            case 32:
                result = getIconByResId(R.drawable.ic_speaking_2);
                break;
            case 31:
                result = getIconByResId(R.drawable.ic_speaking_1);
                break;
            default:
                result = getIconByResId(R.drawable.ic_offline);
        }
        return result;
    }

    private BitmapDescriptor getIconByResId(Integer resId)
    {
        if(this.icons == null)
        {
            this.icons = new HashMap<Integer, BitmapDescriptor>();
        }
        if(!this.icons.containsKey(resId))
        {
            this.icons.put(resId, BitmapDescriptorFactory.fromResource(resId));
        }
        return this.icons.get(resId);
    }

    /**
     * Removes every overlay from the map, forgets tracked markers and labels, and then redraws the
     * "me" marker from lastLocation.
     */
    public void clear()
    {
        if(isWorking())
        {
            this.map.clear();
            this.markers.clear();
            this.txtMarkers.clear();
            overlayList.clear();
            showMyLocation();
        }
    }

    public boolean centerMarkerByID(long uid)
    {
        if(markers.get(uid) == null)
        {
            return false;
        }
        center(markers.get(uid).getPosition());
        return true;
    }

    public void center(LatLng latLng)
    {
        if((latLng == null) || (!isWorking()))
        {
            return;
        }
        // This overload always uses zoom level 12.
        this.map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 12.0F));
    }

    /**
     * Zoom is clamped to the range 3 to 20, so 25 becomes 20 and 1 becomes 3.
     */
    public void center(LatLng latLng, float zoom)
    {
        if(!isWorking())
        {
            return;
        }
        if(zoom < 3.0F)
        {
            zoom = 3.0F;
        } else if(zoom > 20.0F)
        {
            zoom = 20.0F;
        }
        this.map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    /**
     * The listener is kept even without a map but is applied only while a map is bound. init does
     * not reapply it, so this must be called after init.
     */
    public void setListener(BaiduMap.OnMarkerClickListener listener)
    {
        this.listener = listener;
        if(isWorking())
        {
            this.map.setOnMarkerClickListener(this.listener);
        }
    }

    public void setLastLocation(LatLng l)
    {
        lastLocation = l;
        showMyLocation();
    }

    /**
     * Removes the previous "me" marker before adding one at lastLocation with z-index 49, below
     * the point markers at 50 so they draw over it.
     */
    public void showMyLocation()
    {
        if(lastLocation == null || !isWorking())
        {
            return;
        }
        if(me != null)
        {
            me.remove();
        }
        me = (Marker) this.map.addOverlay(new MarkerOptions().icon(getIconByResId(R.drawable.icon_geo))
                .title("me").position(lastLocation).zIndex(49));
    }

    public boolean hasMarker()
    {
        return markers != null && markers.size() > 0;
    }

    /**
     * Dropping map makes isWorking false, so add, remove, clear, center and showMyLocation return
     * early afterwards. Overlays already on the map stay.
     */
    public void stopWork()
    {
        if(isWorking())
        {
            synchronized(mLock)
            {
                map = null;
            }
        }
    }

    /**
     * True only when a positive radius and a center are set and the circle overlay exists and is
     * visible.
     */
    public boolean hasCircle()
    {
        if(radius <= 0 || center == null)
        {
            return false;
        }

        return mCircle != null && mCircle.isVisible();
    }

    public void clearCircle()
    {
        radius = 0;
        center = null;
        if(mCircle != null)
        {
            mCircle.remove();
        }
        if(mCircleCenter != null)
        {
            mCircleCenter.remove();
        }
        mCircle = null;
        mCircleCenter = null;
    }

    /**
     * Replaces any previous circle. Because clearCircle runs first, a null center or a
     * non-positive radius leaves no circle at all. Otherwise it adds a draggable centre marker,
     * picks a zoom from the radius, optionally centres the map there and adds the circle.
     */
    public void drawCircle(LatLng latLng, int r, boolean centerme)
    {
        clearCircle();
        center = latLng;
        radius = r;

        if(center == null || radius <= 0)
        {
            return;
        }

        //画个点
        mCircleCenter = this.map.addOverlay(new MarkerOptions().icon(getIconByResId(R.drawable.icon_gcoding))
                .title("mCircleCenter").position(latLng).zIndex(200).draggable(true));


        //调整缩放大小
        int level = 0;
        // Larger radii get lower zoom levels so the circle fits: r = 1000 gives 16 and r = 6000
        // gives 13. From 38000 up the level stays 0 and is raised to the floor of 10.
        if(r <= 300)
        {
            level = 19;
        } else if(r <= 800)
        {
            level = 17;
        } else if(r <= 1200)
        {
            level = 16;
        } else if(r <= 2400)
        {
            level = 15;
        } else if(r < 5000)
        {
            level = 14;
        } else if(r < 8000)
        {
            level = 13;
        } else if(r < 18000)
        {
            level = 12;
        } else if(r < 38000)
        {
            level = 11;
        }

        if(level < 10)
        {
            level = 10;
        }

        if(centerme)
        {
            center(latLng, level);
        }
        //赋值
        mCircle = map.addOverlay(new CircleOptions().fillColor(0x35b705)
                .center(latLng).stroke(new Stroke(5, 0x8835b705))
                .radius(r).zIndex(200));
    }

    /**
     * Returns the uids of tracked markers whose position lies inside the current circle, parsed
     * from each marker's title, or an empty list when there is no circle. Overlays drawn by
     * addMarkers are not in markers and are never returned.
     */
    public List<Long> selectCircle()
    {

        //遍历找到在圆内的点
        List<Long> out = new ArrayList<Long>();

        if(hasCircle())
        {
            Log.i(TAG, "drawCircle: 一共：" + markers.size() + "个Marker");
            synchronized(mLock)
            {
                for(int i = 0, len = markers.size(); i < len; i++)
                {
                    //Marker点在圆内的判断
                    if(SpatialRelationUtil.isCircleContainsPoint(center, radius, markers.valueAt(i).getPosition()))
                    {
                        out.add(Long.parseLong(markers.valueAt(i).getTitle()));
                    }
                }
            }

            Log.i(TAG, "drawCircle: 圈中个数：" + out.size() + "\n" + out);
        }


        return out;
    }


}

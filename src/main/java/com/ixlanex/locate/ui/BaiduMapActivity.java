/*
 * Shows a map fragment loaded by class name through Loader, feeds it the positions of group
 * members, and keeps a small list of members picked by tapping points on the map. onCreate builds
 * the views, registers with EventBus and sets a MyLBS listener. That listener merges each change
 * into locateUsers, then packs every group member that has a position into JSON and passes it to
 * the fragment as the "points" argument. test fills groupUsers and starts MyLBS. Map clicks toggle
 * selections, and the back key clears a selection before doing its default handling.
 */
package com.ixlanex.locate.ui;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlanex.locate.R;
import com.ixlanex.locate.mod.PointInfo;
import com.ixlanex.locate.utils.Loader;
import com.ixlanex.locate.utils.MyLBS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BaiduMapActivity extends FragmentActivity
{

    /**
     * Members toggled by map clicks, keyed by uid. Only the uid is filled in, and the list shows
     * each one as "user" plus its uid.
     */
    private LongSparseArray<PointInfo> selectusers = new LongSparseArray<>();
    private TextView tv;
    private ListView mListView;
    private ArrayAdapter<String> adapter;
    private Fragment baidu;
    /**
     * Latest known position per uid, merged from each MyLBS change; it stays null until the first
     * change arrives.
     */
    private LongSparseArray<PointInfo> locateUsers;
    /**
     * Members to plot, keyed by uid and filled by test. Only those that also have an entry in
     * locateUsers reach the map.
     */
    private LongSparseArray<PointInfo> groupUsers = new LongSparseArray<>();
    private String lbsParamIDStr;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_map);

        Loader.init(this);

        // Registration lets the @Subscriber methods receive events posted with the "onmapclick"
        // and "onlocate" tags; onDestroy unregisters.
        EventBus.getDefault().register(this);

        mListView = (ListView) findViewById(R.id.list);

        // The adapter starts empty; onMapPointClick refills it from selectusers.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);

        mListView.setAdapter(adapter);

        baidu = Loader.getFragment("com.ixlanex.locate.fragment.BaiduMapFragment");

        getSupportFragmentManager().beginTransaction().replace(R.id.map, baidu).commit();

        MyLBS.getInstance().setListener(new MyLBS.ResultListener()
        {
            @Override
            public void onChanged(LongSparseArray<PointInfo> changedObjs)
            {
                //计算出用户和坐标，打包发给FrgMap显示坐标
                JSONArray array = new JSONArray();

                //更新带lat、lon的uid集合
                if(locateUsers == null)
                {
                    // The first change set is adopted as the same object, so later merges write
                    // into that map.
                    locateUsers = changedObjs;
                } else
                {
                    int size = changedObjs.size();
                    PointInfo pi = null;
                    for(int i = 0; i < size; i++)
                    {
                        pi = changedObjs.valueAt(i);
                        // A newer point for the same uid overwrites the older one, so each uid
                        // keeps only its latest position.
                        locateUsers.put(pi.getUid(), pi);
                    }
                }

                //提取
                int size = groupUsers.size();
                PointInfo member;
                PointInfo located;
                for(int i = 0; i < size; i++)
                {
                    member = groupUsers.valueAt(i);

                    // Members with no known position are logged and skipped, so they never appear
                    // in the JSON.
                    located = locateUsers.get(member.getUid());
                    if(located != null)
                    {//有定位信息
                    } else
                    {
                        Log.d("SL", " 成员" + member.getUid() + "无定位信息");
                        continue;
                    }

                    // Each entry carries name, uid, lat and lon; for example, member user2 yields
                    // the keys name "user2" and uid 2 plus its coordinates.
                    JSONObject point = new JSONObject();
                    try
                    {
                        point.put("name", member.getName());
                        point.put("uid", member.getUid());
                        if(located != null)
                        {
                            point.put("lat", located.getLat());
                            point.put("lon", located.getLon());
                        }

                        array.put(point);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putString("points", array.toString());

                // The array is handed over as a string under "points". An empty array is still set
                // when no member has a position.
                baidu.setArguments(bundle);
            }

            @Override
            public void onError(String m)
            {
                Toast.makeText(getApplicationContext(), m, Toast.LENGTH_SHORT).show();
            }
        });

        // test(1, 3) creates five sample members and starts location for group id 1 with interval
        // 3.
        test(1, 3);

    }

    /**
     * Builds sample members and starts MyLBS. For u == 1 it creates five members and starts by
     * group id 1; for a larger u it creates u members and starts by the ids "1,...,u", so u = 3
     * gives "1,2,3". Statuses follow i % 3, so uids 1 to 5 get 1, 2, 0, 1, 2. u must be at least
     * 1, because the last character of the id string is cut off as the trailing comma.
     */
    private void test(int u, int interval)
    {
        int max = 5;
        if(u == 1)
        {
            max = 5;
        } else
        {
            max = u;
        }

        for(int i = 1; i <= max; i++)
        {
            PointInfo pi = new PointInfo();
            pi.setName("user" + i);
            pi.setUid(i);
            pi.setStatus(i % 3);
            groupUsers.put(i, pi);
        }

        StringBuffer s = new StringBuffer();
        for(int i = 1; i <= u; i++)
        {
            s.append(i);
            s.append(",");
        }
        lbsParamIDStr = s.substring(0, s.length() - 1);

        if(u > 1)
        {
            MyLBS.getInstance().startByUids(lbsParamIDStr, interval);
        } else
        {
            MyLBS.getInstance().startByGid(1L, interval);
        }
    }

    @Override
    protected void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        // MyLBS is used as a shared instance, so its listener, which refers to this activity, is
        // cleared here and location is stopped.
        MyLBS.getInstance().setListener(null);
        MyLBS.getInstance().stop();
        super.onDestroy();
    }

    /**
     * An empty uid shows a "cancel" toast. Otherwise the uid is parsed as a long and toggled in
     * selectusers: it is added if absent and removed if present. The adapter is then rebuilt in
     * key order and the list resized; for example, clicking "2", then "5", then "2" leaves only
     * "user5".
     */
    @Subscriber(tag = "onmapclick")
    public void onMapPointClick(final String uid)
    {
        if(TextUtils.isEmpty(uid))
        {
            Toast.makeText(getApplicationContext(), "取消", Toast.LENGTH_SHORT).show();
        } else
        {
            long id = Long.parseLong(uid);
            int index = selectusers.indexOfKey(id);
            if(index < 0)
            {
                PointInfo info = new PointInfo();
                info.setUid(id);
                selectusers.put(id, info);
            } else
            {
                selectusers.remove(id);
            }
            adapter.clear();
            int count = selectusers.size();
            for(int i = 0; i < count; i++)
            {
                adapter.add("user" + selectusers.valueAt(i).getUid());
            }

            adapter.notifyDataSetChanged();
        }
        setListViewHeightBasedOnChildren(mListView);
    }

    /**
     * Writes the location into tv as JSON with lat, lon, speed, altitude under "hight", and
     * bearing; it does nothing while tv is null.
     */
    @Subscriber(tag = "onlocate")
    public void onLocate(Location change)
    {
        if(tv != null)
        {
            String value = "";
            try
            {
                JSONObject jo = new JSONObject();
                jo.put("lat", change.getLatitude());
                jo.put("lon", change.getLongitude());
                jo.put("speed", change.getSpeed());
                jo.put("hight", change.getAltitude());
                jo.put("bearing", change.getBearing());
                value = jo.toString();
                tv.setText(value);
                Toast.makeText(getApplicationContext(), "移动到中心点", Toast.LENGTH_SHORT).show();
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            tv.setText(value);
        }
    }

    /**
     * Sizes the list to show at most three rows by measuring and summing item heights and adding
     * divider heights. An empty adapter hides the list instead, and a missing adapter leaves it
     * untouched.
     */
    public void setListViewHeightBasedOnChildren(ListView listView)
    {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if(listAdapter == null)
        {
            return;
        }

        int totalHeight = 0;
        int c = listAdapter.getCount();
        if(c == 0)
        {
            listView.setVisibility(View.GONE);
        } else
        {
            listView.setVisibility(View.VISIBLE);
            int maxRows = 3;
            // Measurement is capped at maxRows, so with 5 items only the first 3 are measured.
            int maxL = listAdapter.getCount() > maxRows ? maxRows : listAdapter.getCount();
            for(int i = 0, len = maxL; i < len; i++)
            {
                // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                /**
                 * 计算子项View 的宽高
                 */
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight(); // 统计前几个子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            ViewGroup.MarginLayoutParams marginParams = ((ViewGroup.MarginLayoutParams) params);
            // The margins are set on the same params object that is passed back below. The cast
            // requires the parent's layout params to be margin params.
            marginParams.setMargins(10, 10, 10, 10);
            listView.setLayoutParams(params);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        // Back first clears a non-empty selection and consumes the key. Only when nothing is
        // selected does it fall through to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && adapter.getCount() > 0)
        {
            selectusers.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(mListView);

            result = true;
        } else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}

/*
 * Shows a search panel whose selected filter (people, groups, places, or a combined mode) decides
 * how the typed text is looked up. User and group matches go straight into the ResultAdapter.
 * Place searches are posted on the EventBus under "searchPlace" and answered later through
 * onPlaceSearchResult. Saved results are loaded from DB as history when the view is built. Tapping
 * a result hands it to MainActivity by its type, then stamps and saves it back so it stays in that
 * history; tapping a row with no item clears the history. EventBus registration happens in
 * initView and ends in onDestroyView, so the subscriber only fires while the view exists.
 */
package com.ixlanex.ptt.ddt.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.ixlanex.ptt.ddt.MainActivity;
import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.adapter.ResultAdapter;
import com.ixlanex.ptt.ddt.base.BaseFragment;
import com.ixlanex.ptt.ddt.data.DB;
import com.ixlanex.ptt.ddt.data.DepartmentManager;
import com.ixlanex.ptt.ddt.data.EchatUserConfig;
import com.ixlanex.ptt.ddt.data.EchatUserProvider;
import com.ixlanex.ptt.ddt.entities.LocationInfo;
import com.ixlanex.ptt.ddt.entities.SearchResultInfo;
import com.ixlanex.ptt.ddt.entities.UserInfo;
import com.ixlanex.ptt.ddt.utils.MyLBS;
import com.ixlanex.ptt.ddt.view.ClearEditText;

import java.sql.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Preference key the dropdown writes the chosen filter index under.
     */
    private final static String CONFIG_SEARCH_FILTER = "CONFIG_SEARCH_FILTER";//智能搜索配置

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        initView();
        return rootView;
    }

    /**
     * Views routed to onClick: lable1 opens the filter dropdown, btn1 closes the fragment, btn2
     * runs the search.
     */
    private int[] clickViewIds = new int[]{R.id.btn1, R.id.btn2, R.id.lable1};
    private ClearEditText mSearchBox;
    private TextView mSpinner;
    private ListView mListView;
    private TextView emptyView;

    private ResultAdapter adapter;

    /**
     * Filter labels in the order the dropdown lists them, so a row position becomes status;
     * search_filter_hint is indexed with the same value and so must have at least as many entries.
     */
    private String[] searchFilter;
    /**
     * Index into searchFilter; 0 to 2 pick the specific branches in onClick, and any other index
     * takes the default combined branch.
     */
    private int status = 0;//用户记住智能搜索的状态

    private void initView() {

        // Created here only when not already set; the dropdown's listener writes to it.
        if (sharePreferences == null) {
            sharePreferences = EchatUserConfig.startWork(getContext());
        }
        // Every fresh view starts on filter 0, so the label and hint below come from index 0.
        status = 0;

        searchFilter = getContext().getResources().getStringArray(R.array.search_filter);

        mSearchBox = (ClearEditText) findViewById(R.id.text1);

        mSpinner = (TextView) findViewById(R.id.lable1);
        mSpinner.setText(getContext().getResources().getStringArray(R.array.search_filter)[status]);
        mSearchBox.setHint(getContext().getResources().getStringArray(R.array.search_filter_hint)[status]);

        mListView = (ListView) findViewById(R.id.list2);
        adapter = new ResultAdapter(getContext());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        emptyView = (TextView) findViewById(R.id.text2);
        mListView.setEmptyView(emptyView);

        // History loads only when the DB is available; a DbException is just printed, leaving the
        // list empty.
        if (DB.isWorking()) {
            try {
                adapter.setData(DB.getDB().findAll(SearchResultInfo.class));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        for (int id : clickViewIds) {
            findViewById(id).setOnClickListener(this);
        }

        // Paired with the unregister in onDestroyView; without it onPlaceSearchResult would never
        // be called.
        EventBus.getDefault().register(this);

    }


    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {

        // May be null; the user-search branches then pass 0 instead of an own uid.
        UserInfo user = EchatUserProvider.getInstance().getMe();

        switch (v.getId()) {
            case R.id.lable1:
                showWindow(mSpinner);
                break;

            case R.id.btn1:
                dismiss();
                break;

            case R.id.btn2:
                // Results are cleared on every search press, so pressing with empty or blank text
                // just empties the list.
                adapter.clearData();
                String params = mSearchBox.getText().toString().trim();
                if (!TextUtils.isEmpty(params)) {
                    switch (status) {
                        case 0://人员
                            emptyView.setText(R.string.tip_search_result_nouser);
                            if (user != null) {
                                adapter.addUsers(EchatUserProvider.getInstance().findUserInfosInDB(params, user.getUid()));
                            } else {
                                adapter.addUsers(EchatUserProvider.getInstance().findUserInfosInDB(params, 0));
                            }
                            // The ListView shows emptyView, with the text set above, whenever the
                            // adapter is empty; the toast adds a prompt about the input.
                            if (adapter.getCount() == 0) {
                                showToast(R.string.tip_search_error_input);
                            }
                            break;

                        case 1://组织
                            emptyView.setText(R.string.tip_search_result_nogroup);
                            adapter.addGroups(DepartmentManager.instance().findGroupByName(params));
                            if (adapter.getCount() == 0) {
                                showToast(R.string.tip_search_error_input);
                            }
                            break;

                        case 2://地点
                            // Asynchronous: nothing is added here, and the success or failure
                            // handling happens in onPlaceSearchResult.
                            EventBus.getDefault().post(params, "searchPlace");
                            break;

                        default://智能
                            if (user != null) {
                                adapter.addUsers(EchatUserProvider.getInstance().findUserInfosInDB(params, user.getUid()));
                            } else {
                                adapter.addUsers(EchatUserProvider.getInstance().findUserInfosInDB(params, 0));
                            }
                            EchatUserProvider.getInstance().findGroupInfosInDB(params);//找组织未完成
                            // Users are added now and a place result may be appended later by
                            // onPlaceSearchResult; emptyView's text is not changed here, so it
                            // keeps whichever text was set last.
                            EventBus.getDefault().post(params, "searchPlace");
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void dismiss() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, where commit would throw.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        hideInput();
    }

    /**
     * Expects JSON with a boolean "result" and an optional "address"; empty input is ignored.
     */
    @Subscriber(tag = "onPlaceSearchResult")
    public void onPlaceSearchResult(String json) {

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jobj = new JSONObject(json);

                // A missing or false "result" both count as failure.
                if (jobj.has("result") && jobj.getBoolean("result")) {
                    Log.d("MAP", "成功了》结果：" + jobj.toString());
                    SearchResultInfo info = new SearchResultInfo();
                    // Example: {"result":true,"address":"A"} gives result "A", input "A", and the
                    // whole JSON string as data, which onItemClick later passes to watchPlace.
                    info.setResult(jobj.has("address") ? jobj.getString("address") : "");//返回的是地址
                    info.setInput(info.getResult());
                    info.setData(json);
                    info.setTime(new Date(System.currentTimeMillis()));
                    adapter.addData(info);
                } else {
                    emptyView.setText(R.string.tip_search_result_noplace);
                    // Toast only when the list is otherwise empty, so in the combined mode a
                    // failed place lookup stays silent if users matched.
                    if (adapter.getCount() == 0) {
                        showToast(R.string.tip_search_error_input);
                    }
                    Log.d("MAP", "失败了》结果：" + jobj.toString());
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed; the list is left unchanged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A null item leads to the history-clearing branch at the bottom.
        SearchResultInfo info = adapter.getItem(position);
        if (info != null) {
            Log.d("SL", "点击了：" + info.toString());
            // data holds the uid text for type 1, the group id text for type 2 and the place JSON
            // for type 3.
            switch (info.getType()) {
                case 1://好友
                    try {
                        if (!TextUtils.isEmpty(info.getData()) && getActivity() != null) {
                            // A non-numeric value throws NumberFormatException, which the catch
                            // below turns into the failure toast.
                            long uid = Long.parseLong(info.getData().trim());
                            UserInfo user = EchatUserProvider.getInstance().getMe();
                            // Tapping yourself centres on your own location instead of watching;
                            // the break leaves the switch, so the item is still saved below.
                            if (user != null && user.getUid() == uid) {
                                ((MainActivity) getActivity()).showMyLocation();
                                dismiss();
                                break;
                            }
                            LocationInfo linfo = MyLBS.getInstance().getLocateInfo(uid);
                            // Watching needs a known location from MyLBS; without one only a toast
                            // is shown and the fragment stays open.
                            if (linfo != null) {
                                ((MainActivity) getActivity()).watchUser(linfo);
                                dismiss();
                            } else {
                                showToast(R.string.tip_userinfo_nolocation);
                            }
                        } else {
                            showToast(R.string.failure);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.failure);
                    }
                    break;

                case 2://组织
                    Log.d("SL", "要观察群组：" + info.getData());
                    if (!TextUtils.isEmpty(info.getData()) && getActivity() != null) {
                        ((MainActivity) getActivity()).setWatchGroup(Long.parseLong(info.getData()), getLogTag());
                        dismiss();
                    } else {
                        showToast(R.string.failure);
                    }
                    break;

                case 3://地点
                    if (!TextUtils.isEmpty(info.getData()) && getActivity() != null) {
                        ((MainActivity) getActivity()).watchPlace(info.getData());
                        dismiss();
                    } else {
                        showToast(R.string.failure);
                    }
                    break;

                default:
                    // Unknown types only toast; the item is still stamped and saved below.
                    showToast("状态不对了：" + info.getType());
                    break;
            }


            // Every tapped item is given the current time and saved or updated, whether its action
            // worked or not; this is how the history grows.
            info.setTime(new Date(System.currentTimeMillis()));
            if (DB.isWorking()) {
                try {
                    DB.getDB().saveOrUpdate(info);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        } else {    //如果点击的是空白，则是 清空缓存的动作
            showToast("清空历史");
            if (DB.isWorking()) {
                try {
                    // Clears all stored results, then the list, and returns focus to the search
                    // box.
                    DB.getDB().deleteAll(SearchResultInfo.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            adapter.clearData();
            mSearchBox.requestFocus();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes away so place results no longer touch adapter or
        // emptyView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    @Override
    protected String getLogTag() {
        return "search";
    }

    PopupWindow popupWindow;

    /**
     * Builds a dropdown of the filter labels as wide as v and anchored below it; a background
     * drawable is set so the outside-touch dismissal works, and focusable lets the list take taps.
     */
    public void showWindow(TextView v) {
        ListView listView = new ListView(getContext());
        final ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(
                getContext(), R.layout.item_searchfilter, searchFilter);
        listView.setAdapter(filterAdapter);

        popupWindow = new PopupWindow(v);
        popupWindow.setWidth(v.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
//      给Pop设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
//      设置点击外边就关闭了
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(listView);
        popupWindow.showAsDropDown(v);

//设置ListView的点击事件
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row position becomes the new filter and is written to preferences; label and
                // hint are switched to match.
                status = position;
                sharePreferences.setInt(CONFIG_SEARCH_FILTER, status);
                v.setText(filterAdapter.getItem(position));

                mSearchBox.setHint(getContext().getResources().getStringArray(R.array.search_filter_hint)[position]);
                popupWindow.dismiss();
                // Cleared so the next showWindow builds a new popup.
                popupWindow = null;
            }
        });
    }


    /**
     * When no view has focus, getCurrentFocus returns null and the resulting exception is
     * swallowed, leaving the keyboard as it is.
     */
    private void hideInput() {
        try {
            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }
}

/*
 * Builds a home screen that shows a line of news titles and a swipeable pager with one page per
 * door device, and each page can start an open request for its device. onCreateView inflates the
 * layout, wires the clicks and asks for news. onResume clears the device state and asks for the
 * device list, and a successful reply rebuilds the pager through initViewPager. When the fragment
 * is shown again, onHiddenChanged reloads both. The callbacks share the inherited baseLoginUser
 * and dialog fields, and the news line relies on the static tab host having been set through
 * setTabFragmentHost.
 */
package com.welleno.community.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseFragment;
import com.welleno.community.R;
import com.welleno.community.activity.MyVerifyActivity;
import com.welleno.community.activity.PlayOutActivity;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.Equipment;
import com.welleno.community.pojo.News;
import com.welleno.custom.XiuView;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.DensityUtil;
import com.welleno.util.ImageLoaderUtils;
import com.welleno.util.TabFragmentHost;

import custom.slide.viewpager.DepthPageTransformer;
import custom.slide.viewpager.RotateDownPageTransformer;
import custom.slide.viewpager.ViewPaperAdapter;
import custom.slide.viewpager.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.doubango.imsdroid.Screens.ScreenIdentity;
import org.doubango.imsdroid.Screens.ScreenNetwork;
import org.json.JSONObject;

public class OpenDoorFragment extends BaseFragment implements OnClickListener {

    private View viewItem;
    private Gallery gallery;
    private ViewPaperAdapter vpAdapter;
    private ViewPager mViewPager;
    private Map<View, Integer> viewsmap = new HashMap<View, Integer>();// 存放每个页面视图及其位置
    /**
     * Holds the equipment rows from the latest device-list reply; getServerData replaces this
     * whole object, and initViewPager builds one page per entry in list order.
     */
    private List<Equipment> list = new ArrayList<Equipment>();
    /**
     * Static, so every instance shares it; it must be set through setTabFragmentHost before the
     * news line is tapped, because that click calls setCurrentTab on it.
     */
    private static TabFragmentHost mTabHost;
    private TextView areaName;
    private int i;
    private TextView newsmsg;
    /**
     * Cleared when a news reply holds no rows or fewer than COMMON_PAGESIZE, and set when a full
     * page arrives, so it records whether the server may hold more news.
     */
    private boolean isRequestData = true;
    /**
     * Sent as the startIndex parameter; while it is 0, each news reply replaces listnews instead
     * of appending, and an empty reply shows no "no more data" toast.
     */
    private int startIndex = 0;
    private List<News> listnews = new ArrayList<News>();
    private Map<String, String> temp = new HashMap<String, String>();
    private ArrayList<String> title = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Uses attachToRoot false; the fragment manager attaches the returned view itself.
        view = getActivity().getLayoutInflater().inflate(
                R.layout.activity_index, container, false);
        // init looks up newsmsg, areaName and the pager, which the request callbacks later write
        // into, so it has to run before any request is started.
        init();
        bind();
        fillNewsData();
        return view;
    }

    public static void setTabFragmentHost(TabFragmentHost tabHost) {
        OpenDoorFragment.mTabHost = tabHost;
    }

    private void fillNewsData() {
        getNewsServerData();
    }

    /**
     * Posts a request for one page of news with the user's id and token, then parses the reply
     * with fastjson and updates listnews, isRequestData and the ticker text.
     */
    private void getNewsServerData() {
        RequestParams params = new RequestParams();
        params.put("startIndex", startIndex);
        params.put("pageSize", Constants.COMMON_PAGESIZE);
        params.put("userId", MyApp.getInstance().readLoginUser().getId());
        params.put("token", MyApp.getInstance().readLoginUser().getToken());
        ManGoHttpClient.post(Constants.ServerURL.newslist, params,
                new JsonHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        // The reply can arrive after the fragment is detached; with no activity
                        // the toasts and view updates below would have no context, so the callback
                        // returns early.
                        if (getActivity() == null) return;
                        super.onSuccess(statusCode, headers, response);
                        com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
                                .parseObject(response.toString());
                        if (result.getBoolean("success") == false) {
                            Toast.makeText(OpenDoorFragment.this.getActivity(),
                                    result.getString("info"), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            List<News> oLists = com.alibaba.fastjson.JSONObject
                                    .parseArray(result.getString("list"),
                                            News.class);
                            // On the first page, old items are dropped before the new ones are
                            // added, so a reload does not duplicate them.
                            if (startIndex == 0) {
                                listnews.clear();
                            }
                            if (oLists == null || oLists.size() == 0) {// 木有数据了
                                if (startIndex != 0) {
                                    Toast.makeText(
                                            OpenDoorFragment.this.getActivity(),
                                            "木有数据了~", Toast.LENGTH_SHORT)
                                            .show();
                                }
                                isRequestData = false;
                            } else {
                                if (oLists.size() < Constants.COMMON_PAGESIZE) {// 最后一页了
                                    listnews.addAll(oLists);
                                    isRequestData = false;
                                } else {// 后面还有数据
                                    // For a full page the extra row is dropped. If COMMON_PAGESIZE
                                    // were 10, a reply of 10 rows keeps 9 and sets isRequestData,
                                    // while a reply of 7 rows keeps all 7 and clears it.
                                    oLists.remove(oLists.size() - 1);// 去掉最后一条
                                    isRequestData = true;
                                    listnews.addAll(oLists);
                                }
                            }
                            // The ticker uses only this reply's rows, after the trim above, with
                            // each title followed by three tabs; a null or empty list gives an
                            // empty string, which blanks the line.
                            String content = "";
                            for (int i = 0; oLists != null && i < oLists.size(); i++) {
                                content = content + oLists.get(i).getTitle()
                                        + "\t\t\t";
                            }
                            newsmsg.setText(content);
                            // Each successful load puts a new listener in place of the old one; a
                            // tap switches the host to tab index 2 through the static mTabHost.
                            newsmsg.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mTabHost.setCurrentTab(2);
                                    MsgFragment.newInstance(0);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        // Same detach guard; this overload handles failures whose body arrives as
                        // plain text.
                        if (getActivity() == null) return;
                        Toast.makeText(OpenDoorFragment.this.getActivity(),
                                "获取资讯失败", Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        // This overload handles failures reported with a JSON error object, and
                        // its toast asks the user to check the network.
                        if (getActivity() == null) return;
                        Toast.makeText(OpenDoorFragment.this.getActivity(),
                                "获取资讯失败，请检查网络", Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }

                });
    }

    /**
     * Looks up the views that the callbacks and onClick use and sends the four buttons and the
     * area name to onClick; view must already be inflated when this runs.
     */
    private void init() {
        areaName = (TextView) view.findViewById(R.id.areaName);
        mViewPager = ((ViewPager) view.findViewById(R.id.vp_guide));
        newsmsg = (TextView) view.findViewById(R.id.newsmsg);
        areaName.setOnClickListener(this);
        view.findViewById(R.id.button16).setOnClickListener(this);
        view.findViewById(R.id.button10).setOnClickListener(this);
        view.findViewById(R.id.button11).setOnClickListener(this);
        view.findViewById(R.id.button0).setOnClickListener(this);
        TextView firsttabtv = (TextView) view.findViewById(R.id.firsttabtv);
        firsttabtv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turns only the tapped tab label blue; nothing in this class resets the colour.
                v.setBackgroundColor(getResources().getColor(R.color.blue));
            }
        });

    }

    private void bind() {

    }

    @Override
    public void onClick(View v) {
        // Each case starts one screen chosen by the view id; button0 instead passes null to
        // saveUserInfo and stays on this screen.
        switch (v.getId()) {
        case R.id.button16:
            startActivity(
                    new Intent(getActivity(), PlayOutActivity.class));
            break;
        case R.id.button0:
            MyApp.getInstance().saveUserInfo(null);
            break;
        case R.id.button10:
            startActivity(
                    new Intent(getActivity(), ScreenIdentity.class));
            break;
        case R.id.button11:
            startActivity(
                    new Intent(getActivity(), ScreenNetwork.class));
            break;
        case R.id.areaName:
            startActivity(
                    new Intent(getActivity(), MyVerifyActivity.class));
            break;
        default:
            break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing list and viewsmap before the reload drops the previous devices and their
        // page-to-index entries, so the pager is rebuilt only from the new reply.
        list.clear();
        viewsmap.clear();
        fillDate();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    private void fillDate() {
        getServerData();
    }

    /**
     * Rebuilds the pager from list; it is called only from the device-list success path, after
     * list has been given a non-null value.
     */
    private void initViewPager() {
        ArrayList<View> views = new ArrayList<View>();
        // 初始化好所有的视图显示
        if (list.size() == 0) {
            views.clear();
            // With no devices an empty adapter is still set, so pages from an earlier load
            // disappear instead of lingering.
            vpAdapter = new ViewPaperAdapter(views);
            mViewPager.setPageMargin(DensityUtil.dip2px(getActivity(), -100));
            mViewPager.setAdapter(vpAdapter);

        } else {

            // The limit equals the device count, for example 4 with 4 devices, so every page stays
            // attached once it is created instead of being rebuilt while swiping.
            mViewPager.setOffscreenPageLimit(list.size());// 设置缓存，
            for (int i = 0; i < list.size(); i++) {
                Equipment equipment = list.get(i);
                viewItem = View.inflate(getActivity(), R.layout.item_gallery,
                        null);
                TextView styleName = (TextView) viewItem
                        .findViewById(R.id.styleName);
                XiuView openDoorImg = (XiuView) viewItem
                        .findViewById(R.id.openDoorImg);
                // Gives the page's view this fragment and the device id; doOpen is the public
                // method here that takes such an id and sends the open request.
                openDoorImg.setFragment(this, equipment.getId());
                ImageView iv = (ImageView) viewItem.findViewById(R.id.iv);
                styleName.setText(list.get(i).getName());
                String imageUrl = Constants.ServerURL.IMG_ACCESS_URL
                        + list.get(i).getPic() + "@300w_300h_1e_1c_75Q.jpg";
                ImageLoaderUtils.initImage(getActivity(), imageUrl, iv,
                        R.drawable.ic_launcher, R.drawable.ic_launcher,
                        R.drawable.ic_launcher);
                // Stores each inflated page with its index so the shared click listener below can
                // tell which page was tapped.
                viewsmap.put(viewItem, i);

                viewItem.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping a page that shows beside the current one scrolls to it; viewsmap
                        // always holds v because the put above runs before the listener is
                        // attached.
                        mViewPager.setCurrentItem(viewsmap.get(v));
                    }
                });
                views.add(viewItem);
                LinearLayout itemwholela = (LinearLayout) viewItem
                        .findViewById(R.id.itemwholela);
                RelativeLayout mainre = (RelativeLayout) viewItem
                        .findViewById(R.id.mainre);
                // Sizes each page at 70% of getVmWidth. If that returned 1080, the width is 756,
                // the image is 756 by 756, and the mainre block is 756 wide and 756 plus 30dp
                // tall.
                int width = (int) (getVmWidth() * 0.7);
                mainre.setLayoutParams(new LinearLayout.LayoutParams(width,
                        width + DensityUtil.dip2px(getActivity(), 30)));
                iv.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
                itemwholela.setLayoutParams(new LinearLayout.LayoutParams(width,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                // The adapter is rebuilt on every pass over the same views list, so after the loop
                // it holds all the pages; only that last instance is attached below.
                vpAdapter = new ViewPaperAdapter(views);
                // The activity's "flag" extra picks the page animation: 0 or a missing extra gives
                // zoom-out, 1 gives rotate-down, 2 gives depth, and any other value sets no
                // transformer here.
                int flag = getActivity().getIntent().getIntExtra("flag", 0);
                if (flag == 0) {
                    mViewPager.setPageTransformer(true,
                            new ZoomOutPageTransformer());
                } else if (flag == 1) {
                    mViewPager.setPageTransformer(true,
                            new RotateDownPageTransformer());
                } else if (flag == 2) {
                    mViewPager.setPageTransformer(true,
                            new DepthPageTransformer());
                }
                vpAdapter.notifyDataSetChanged();
            }
            // A negative margin of 100dp pulls the neighbouring pages into view beside the current
            // one; the empty branch sets the same margin.
            mViewPager.setPageMargin(DensityUtil.dip2px(getActivity(), -100));
            mViewPager.setAdapter(vpAdapter);
            baseLoginUser = MyApp.getInstance().readLoginUser();
            // Restores the last selected device from the stored login user and falls back to 0;
            // ViewPager clamps an index past the end to the last page, so a stored 5 with 3
            // devices shows page 2.
            mViewPager
                    .setCurrentItem(baseLoginUser.getDoorCurrent() != null ? baseLoginUser
                            .getDoorCurrent() : 0);

            // The listener is attached after the restore, so restoring does not write back; each
            // later page change saves its position into the login user through saveUserInfo.
            mViewPager
                    .setOnPageChangeListener(new SimpleOnPageChangeListener() {

                        @Override
                        public void onPageSelected(int position) {
                            baseLoginUser.setDoorCurrent(position);
                            MyApp.getInstance().saveUserInfo(baseLoginUser);

                        }
                    });
        }
    }

    private void initGallery() {
        gallery.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(
                            R.layout.item_gallery, null);
                }
                TextView view = (TextView) convertView
                        .findViewById(R.id.styleName);
                ImageView imageView = (ImageView) convertView
                        .findViewById(R.id.iv);
                LinearLayout itemwholela = (LinearLayout) convertView
                        .findViewById(R.id.itemwholela);
                imageView.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ;
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ;
                        }

                        gallery.onTouchEvent(event);
                        return true;
                    }
                });
                int width = (int) (getVmWidth() * 0.7);
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(width,
                        width));
                itemwholela.setLayoutParams(new LinearLayout.LayoutParams(width,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return Integer.MAX_VALUE;
            }
        });

        gallery.setSelection(1);
        gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @SuppressLint("ShowToast")
    public void getServerData() {
        baseLoginUser = MyApp.getInstance().readLoginUser();
        RequestParams params = new RequestParams();
        params.put("userId", baseLoginUser.getId());
        params.put("token", baseLoginUser.getToken());
        params.put("areaId", baseLoginUser.getAreaId());
        params.put("buildingId", baseLoginUser.getBuildingId());
        ManGoHttpClient.post(Constants.ServerURL.equimentlist, params,
                new JsonHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        if (getActivity() == null) return;
                        super.onSuccess(statusCode, headers, response);
                        com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
                                .parseObject(response.toString());
                        Log.i("json", response.toString());
                        Log.e("json", result.toString());
                        if (result.getBoolean("success") == false) {
                            Toast.makeText(OpenDoorFragment.this.getActivity(),
                                    result.getString("info"), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // Replaces the list object instead of filling it, so whatever onResume
                            // cleared is no longer referenced.
                            list = com.alibaba.fastjson.JSONObject.parseArray(
                                    result.getString("list"), Equipment.class);
                            String areaNameStr = result.getString("areaName");
                            // A missing or empty list becomes a new empty ArrayList, so
                            // initViewPager can call size() and takes its empty branch.
                            if (list == null || list.size() == 0) {
                                list = new ArrayList<Equipment>();
                            }
                            // The area label comes from the same reply as the devices and is set
                            // even when the list is empty.
                            areaName.setText(areaNameStr);// 地区名称
                            initViewPager();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        if (getActivity() == null) return;
                        Toast.makeText(OpenDoorFragment.this.getActivity(),
                                "获取首页数据失败", Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        if (getActivity() == null) return;
                        Toast.makeText(OpenDoorFragment.this.getActivity(),
                                "获取首页数据失败，请检查网络", Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }

                });
    }

    /**
     * Vibrates briefly, shows a progress dialog and posts an open command for equipment eid using
     * the id and token in baseLoginUser, which getServerData must already have read.
     */
    public void doOpen(Integer eid) {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(
                Context.VIBRATOR_SERVICE);
        // The pattern {0, 100} with repeat index -1 means no delay, 100 ms of vibration, and no
        // repeat.
        vibrator.vibrate(new long[] { 0, 100 }, -1);
        RequestParams params = new RequestParams();
        params.put("userId", baseLoginUser.getId());
        params.put("token", baseLoginUser.getToken());
        params.put("id", eid);
        // Stored in the inherited dialog field so that each callback below can dismiss it.
        dialog = ProgressDialog.show(getActivity(), null, "正在发送...");
        ManGoHttpClient.post(Constants.ServerURL.gprsOpenUrl, params,
                new JsonHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        if (getActivity() == null) return;
                        super.onSuccess(statusCode, headers, response);
                        dialog.dismiss();
                        com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
                                .parseObject(response.toString());
                        // Success needs both flags true; a reply with success true but open false,
                        // or with success false, shows the failure toast.
                        if (result.getBoolean("success") == true
                                && result.getBoolean("open") == true) {
                            Toast.makeText(OpenDoorFragment.this.getActivity(),
                                    "开门成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(OpenDoorFragment.this.getActivity(),
                                    "开门失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        if (getActivity() == null) return;
                        // The dialog is dismissed after the detach guard and before the toast, in
                        // both failure overloads.
                        dialog.dismiss();
                        Toast.makeText(OpenDoorFragment.this.getActivity(),
                                "发送失败", Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        if (getActivity() == null) return;
                        dialog.dismiss();
                        Toast.makeText(OpenDoorFragment.this.getActivity(),
                                "发送失败", Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }

                });

    }

    /**
     * Showing or hiding a fragment through a transaction does not call onResume, so when this tab
     * is shown again both the news and the device list are reloaded here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getNewsServerData();
            getServerData();
        }
    }

}

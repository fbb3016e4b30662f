/*
 * Drives the signed-in user's personal page. onCreateView inflates the layout, init looks up the
 * views and bind sets this fragment as the click listener for each entry. On every onResume the
 * login user is read again from the application, and when one exists fillDate loads the name, a
 * background image and the avatar. onClick does nothing unless hasLoginUser accepts the cached
 * user; otherwise it chooses an action by view id. Most entries open an activity directly. The
 * camera entry first posts to the server for the user's monitoring details, and the avatar opens a
 * full-size image viewer. getBuildSIP asks for the building's devices and places an audio-video
 * call to the first device's SIP account.
 */
package com.welleno.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hikvision.sdk.ui.ResourceListActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseFragment;
import com.welleno.community.R;
import com.welleno.community.activity.BillsActivity;
import com.welleno.community.activity.ChooseCallRomActivity;
import com.welleno.community.activity.ChooseTiKouJiActivity;
import com.welleno.community.activity.CircleActivity;
import com.welleno.community.activity.DeliveryActivity;
import com.welleno.community.activity.FamilyActivity;
import com.welleno.community.activity.MyHelpActivity;
import com.welleno.community.activity.MymarketActivity;
import com.welleno.community.activity.MyshareActivity;
import com.welleno.community.activity.PersonalSettingActivity;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.Equipment;
import com.welleno.community.pojo.User;
import com.welleno.custom.CircleImageView;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.ImageLoaderUtils;
import com.welleno.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.doubango.imsdroid.Screens.ScreenAV;
import org.doubango.ngn.media.NgnMediaType;
import org.json.JSONObject;

import uk.co.senab.photoview.ImagePagerActivity;

/**
 * 我的
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    private TextView mNameTv;
    private TextView mPhoneTv;

    private TextView mServiceOrderNumTv;
    private TextView mPostNumTv;
    private TextView mDecorateNumTv;
    private TextView mMessageNumTv;
    private User mUser;
    private LinearLayout mLoginLL;
    private TextView mLoginTv;
    private TextView mSettingTv;
    private RelativeLayout goSettingRe;
    private LinearLayout circlela;
    private LinearLayout myFamilyLa;
    private LinearLayout mybillLa;
    private LinearLayout myhelp;
    private LinearLayout mymarket;
    private LinearLayout myshare;
    private TextView name;
    private LinearLayout callout;
    private LinearLayout monitor;
    private ImageView alibg;
    private int areaId;
    private LinearLayout jiankou;
    private CircleImageView headIv;
    private LinearLayout bird;
    /**
     * Replaced by the parsed device list each time getBuildSIP gets a successful response.
     */
    List<Equipment> list = new ArrayList<Equipment>();
    private int i = 0;
    /**
     * The SIP account of the first device in the list, which is the one called.
     */
    private String sipact;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The return value of the superclass call is ignored; the view field, which is not
        // declared in this class, gets the inflated layout on the next line.
        super.onCreateView(inflater, container, savedInstanceState);
        view = getActivity().getLayoutInflater().inflate(R.layout.activity_my, container, false);
        // init has to run before bind, because bind sets listeners on the fields that init fills.
        init();
        bind();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the user again on each resume means changes made on other screens, such as
        // personal settings, show up on return.
        baseLoginUser = MyApp.getInstance().readLoginUser();
        // With no login user, the views keep whatever they last showed.
        if (null != baseLoginUser) {
            fillDate();
        }
    }

    private void init() {
        alibg = (ImageView) view.findViewById(R.id.alibg);
        callout = (LinearLayout) view.findViewById(R.id.callout);
        monitor = (LinearLayout) view.findViewById(R.id.monitor);
        circlela = (LinearLayout) view.findViewById(R.id.circlela);
        mybillLa = (LinearLayout) view.findViewById(R.id.mybillLa);
        myFamilyLa = (LinearLayout) view.findViewById(R.id.myFamilyLa);
        myhelp = (LinearLayout) view.findViewById(R.id.myhelp);
        mymarket = (LinearLayout) view.findViewById(R.id.mymarket);
        myshare = (LinearLayout) view.findViewById(R.id.myshare);
        jiankou = (LinearLayout) view.findViewById(R.id.jiankou);
        bird = (LinearLayout) view.findViewById(R.id.bird);
        goSettingRe = (RelativeLayout) view.findViewById(R.id.goSettingRe);
        name = (TextView) view.findViewById(R.id.name);
        headIv = (CircleImageView) view.findViewById(R.id.headIv);
    }

    private void bind() {
        headIv.setOnClickListener(this);
        circlela.setOnClickListener(this);
        mybillLa.setOnClickListener(this);
        goSettingRe.setOnClickListener(this);
        myFamilyLa.setOnClickListener(this);
        myhelp.setOnClickListener(this);
        mymarket.setOnClickListener(this);
        myshare.setOnClickListener(this);

        callout.setOnClickListener(this);
        monitor.setOnClickListener(this);
        jiankou.setOnClickListener(this);
        bird.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The check uses the user cached at the last onResume. The id tests below are separate
        // ifs, but since each view has one id, only one branch runs per click.
        if (hasLoginUser(baseLoginUser)) {
            if (view.getId() == R.id.circlela) {
                Intent intent = new Intent(getActivity(), CircleActivity.class);
                startActivity(intent);
            }
            if (view.getId() == R.id.mybillLa) {
                Intent intent = new Intent(getActivity(), BillsActivity.class);
                startActivity(intent);
            }
            if (view.getId() == R.id.goSettingRe) {
                Intent intent = new Intent(getActivity(), PersonalSettingActivity.class);
                startActivity(intent);
            }
            if (view.getId() == R.id.myFamilyLa) {
                Intent intent = new Intent(getActivity(), FamilyActivity.class);
                startActivity(intent);
            }
            if (view.getId() == R.id.myhelp) {
                Intent intent = new Intent(getActivity(), MyHelpActivity.class);
                startActivity(intent);
            }
            if (view.getId() == R.id.mymarket) {
                Intent intent = new Intent(getActivity(), MymarketActivity.class);
                startActivity(intent);
            }
            if (view.getId() == R.id.myshare) {
                Intent intent = new Intent(getActivity(), MyshareActivity.class);
                startActivity(intent);
            }
            if (view.getId() == R.id.callout) {
                Intent intent = new Intent(getActivity(), ChooseCallRomActivity.class);
                // Reads the area id through readLoginUser rather than from the cached
                // baseLoginUser.
                intent.putExtra("areaId", readLoginUser().getAreaId());
                startActivity(intent);
            }
            // 监控摄像头列表
            if (view.getId() == R.id.jiankou) {
                // The user detail request is authenticated with the cached user's token and id.
                RequestParams params = new RequestParams();
                params.put("token", baseLoginUser.getToken());
                params.put("userId", baseLoginUser.getId());
                ManGoHttpClient.post(Constants.ServerURL.getUserDetail, params, new JsonHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // The response can arrive after the fragment has left its activity;
                        // without a context there is nothing to show a toast or start an activity
                        // from, so the handler returns.
                        if (getActivity() == null) return;
                        super.onSuccess(statusCode, headers, response);
                        // The org.json response is converted to a fastjson object by parsing its
                        // string form again.
                        com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                        if (!result.getBoolean("success")) {
                            Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT).show();
                        } else {
                            // The monitoring account, password, server and port all come from the
                            // nested userInfo object.
                            String monitorPwd = ((com.alibaba.fastjson.JSONObject) result.get("userInfo")).getString("monitorPwd");
                            String monitorAct = ((com.alibaba.fastjson.JSONObject) result.get("userInfo")).getString("monitorAct");
                            String monitorServer = ((com.alibaba.fastjson.JSONObject) result.get("userInfo")).getString("monitorserver");
                            String monitorPort = ((com.alibaba.fastjson.JSONObject) result.get("userInfo")).getString("monitorport");
                            // A blank server means monitoring is not yet enabled for this
                            // community, so only a toast is shown and no activity opens.
                            if (StringUtils.isBlank(monitorServer)) {
                                Toast.makeText(getActivity(), "该小区还未放开监控", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(getActivity(), ResourceListActivity.class);
                                // The camera list activity receives the login flag and the four
                                // monitoring values under these extra keys.
                                intent.putExtra("isLogin", 1);
                                intent.putExtra("monitorPwd", monitorPwd);
                                intent.putExtra("monitorAct", monitorAct);
                                intent.putExtra("monitorServer", monitorServer);
                                intent.putExtra("monitorPort", monitorPort);
                                startActivity(intent);
                            }

                        }
                    }

                    // This overload handles a failure whose body is plain text; the one below
                    // handles a failure whose body is JSON, and both show the same toast.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "获取个人信息失败", Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "获取个人信息失败", Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });

            }
            // 快递代领
            if (view.getId() == R.id.bird) {
                Intent intent = new Intent(getActivity(), DeliveryActivity.class);
                startActivity(intent);
            }
            if (view.getId() == R.id.monitor) {
                Intent intent = new Intent(getActivity(), ChooseTiKouJiActivity.class);
                startActivity(intent);
            }
            // 头像
            if (view.getId() == R.id.headIv) {
                // If the user has no uploaded picture, a toast is shown instead of opening the
                // viewer.
                if (baseLoginUser.getPic().isEmpty()) {
                    Toast.makeText(getActivity(), "您还未上传头像哦~", Toast.LENGTH_SHORT).show();
                } else {
                    // 跳转到大图浏览
                    ArrayList<String> url = new ArrayList<String>();
                    url.add(Constants.ServerURL.IMG_ACCESS_URL + baseLoginUser.getPic() + "@75Q.jpg");

                    Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                    // A single-item list with index 0 makes the viewer open on the avatar itself.
                    intent.putExtra("image_urls", url);
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                }
            }
        }
    }

    // 查询对应的sip
    private void getBuildSIP() {
        // Devices are looked up by the building id of the cached login user.
        RequestParams params = new RequestParams();
        params.put("buildingId", baseLoginUser.getBuildingId());
        ManGoHttpClient.post(Constants.ServerURL.buildsip, params, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (getActivity() == null) return;
                super.onSuccess(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                Log.i("json", response.toString());
                if (!result.getBoolean("success")) {
                    Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    // 楼梯通话
                    list = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"),
                            Equipment.class);
                    // parseArray yields null when "list" is missing and an empty list when it has
                    // no items; both cases count as no device.
                    if (list == null || list.size() == 0) {
                        Toast.makeText(getActivity(), "未发现设备，无法启动呼叫！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only the first device is tried; if its SIP account is blank, the call is
                        // not started.
                        sipact = list.get(0).getSipact();
                        if (StringUtils.isBlank(sipact)) {
                            Toast.makeText(getActivity(), "未发现设备，无法启动呼叫！", Toast.LENGTH_SHORT).show();
                        } else {
                            // The call is placed with both audio and video media.
                            ScreenAV.makeCall(sipact, NgnMediaType.AudioVideo);
                        }
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "获取首页数据失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                if (getActivity() == null) return;
                // This JSON-body failure shows a different message from the plain-text failure
                // above, asking the user to check the network.
                Toast.makeText(getActivity(), "获取首页数据失败，请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    private void fillDate() {
        // The background address puts the current getVmWidth value into the suffix; for a width of
        // 1080 it ends with "@1080w_300x300-5rc_20-30bl_55Q.jpg" after the picture path.
        String imageUrlBg = Constants.ServerURL.IMG_ACCESS_URL + baseLoginUser.getPic() + "@" + getVmWidth() + "w_300x300-5rc_20-30bl_55Q.jpg";
        // The same launcher drawable is passed for all three placeholder slots.
        ImageLoaderUtils.initImage(getActivity(), imageUrlBg, alibg, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher);

        name.setText(baseLoginUser.getName());
        // The avatar uses the same picture path with a different fixed suffix from the background.
        String imageUrl = Constants.ServerURL.IMG_ACCESS_URL + baseLoginUser.getPic() + "@300w_300h_1e_1c_75Q.jpg";
        ImageLoaderUtils.initImage(getActivity(), imageUrl, headIv, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher);
    }

}

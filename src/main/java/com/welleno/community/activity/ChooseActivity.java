/*
 * Shows one of three pick lists, chosen by the int "type" extra: floors numbered from 1 up to the
 * "floorNum" extra, the family relative list from Constants, or the buildings of the "areaId" area
 * fetched from the server. onCreate runs init, bind and fillData in that order, because bind and
 * fillData read the list view and the extras that init loads. Floor and relative picks go back to
 * the caller through setResult, and the screen closes. A building pick writes its name and id into
 * SubmitAuthActivity's static fields and opens RoomListActivity with the building's id and floor
 * count.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.adapter.FloorAdapter;
import com.welleno.community.adapter.StringAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Building;
import com.welleno.community.pojo.CommonObj;
import com.welleno.custom.ListView4ScrollView;
import com.welleno.network.ManGoHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChooseActivity extends BaseActivity implements View.OnClickListener {
    private ListView4ScrollView listlv;
    private int startIndex;
    private boolean isRequestData = true;
    /**
     * Read once from the launching Intent in init, and each is 0 when its extra is absent. A
     * missing floorNum therefore gives an empty floor list.
     */
    private int areaId, floorNum, type;
    /**
     * Starts empty and is replaced wholesale by the parsed server list, so the click handler
     * always indexes into whatever list the field holds at tap time.
     */
    private List<Building> floorlist = new ArrayList<>();
    private List<CommonObj> commonObjs = new ArrayList<>();
    private FloorAdapter floorAdapter;
    private StringAdapter stringAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_floor);
        init();
        bind();
        fillData();
    }

    private void init() {
        listlv = (ListView4ScrollView) findViewById(R.id.listlv);
        areaId = getIntent().getIntExtra("areaId", 0);
        floorNum = getIntent().getIntExtra("floorNum", 0);
        type = getIntent().getIntExtra("type", 0);
    }

    private void bind() {
        listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (type == Constants.CHOOSE_TYPE.FLOOR) {
                    setResult(RESULT_OK, new Intent().putExtra("floorIndex", i + 1));
                    finish();
                } else if (type == Constants.CHOOSE_TYPE.RELATIVE) {
                    // Looks the relative up again by position in a fresh call, which lines up with
                    // the rows only while that list keeps the same order as the one the adapter
                    // was built from.
                    setResult(RESULT_OK, new Intent().putExtra("commonObj", Constants.FAMILY_RELATIVE_LIST().get(i)));
                    finish();
                } else {
                    // Any type other than floor or relative falls into building handling. This
                    // branch keeps the screen open under RoomListActivity instead of finishing.
                    SubmitAuthActivity.buildingNameStr = floorlist.get(i).getName();
                    SubmitAuthActivity.buildingId = floorlist.get(i).getId();
                    Intent intent = new Intent(ChooseActivity.this, RoomListActivity.class);
                    intent.putExtra("buildingId", floorlist.get(i).getId());
                    intent.putExtra("floorNum", floorlist.get(i).getFloorNum());
                    startActivity(intent);
                }
            }
        });
    }

    private void fillData() {
        // Only building mode uses the network. Its adapter is attached to the still-empty list
        // first, so getServerData only has to pass in data and refresh. A type matching none of
        // the three constants leaves the list with no adapter at all.
        if (type == Constants.CHOOSE_TYPE.BUILDING) {
            floorAdapter = new FloorAdapter(this, floorlist, type);
            listlv.setAdapter(floorAdapter);
            getServerData();
        } else {
            if (type == Constants.CHOOSE_TYPE.FLOOR) {
                for (int i = 0; i < floorNum; i++) {
                    CommonObj commonObj = new CommonObj();
                    // Java adds i + 1 as integers before joining the text, so i = 0 gives "1楼",
                    // not "01楼". With floorNum 3 the rows are "1楼", "2楼", "3楼".
                    commonObj.setStr(i + 1 + "楼");
                    commonObjs.add(commonObj);
                }
                stringAdapter = new StringAdapter(this, commonObjs, type);
                listlv.setAdapter(stringAdapter);
            } else {
                if (type == Constants.CHOOSE_TYPE.RELATIVE) {
                    commonObjs = Constants.FAMILY_RELATIVE_LIST();
                    stringAdapter = new StringAdapter(this, Constants.FAMILY_RELATIVE_LIST(), type);
                    listlv.setAdapter(stringAdapter);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stateCommon:
                break;
        }
    }

    @SuppressLint("ShowToast")
    public void getServerData() {
        // Posts areaId to the floor list endpoint. The reply's "success" flag decides between
        // showing its "info" text and loading its "list" array into the adapter.
        RequestParams params = new RequestParams();
        params.put("areaId", areaId);
        ManGoHttpClient.post(Constants.ServerURL.floorlist, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject j = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                Log.i("json", response.toString());
                if (!j.getBoolean("success")) {
                    Toast.makeText(ChooseActivity.this, j.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    // The field is replaced and then handed to setData, so the adapter and the
                    // click handler read the same list. An empty list still refreshes the view,
                    // and then the "no building data" toast is shown.
                    floorlist = com.alibaba.fastjson.JSONObject.parseArray(j.getString("list"), Building.class);
                    floorAdapter.setData(floorlist);
                    floorAdapter.notifyDataSetChanged();
                    if (floorlist.size() == 0) {
                        Toast.makeText(ChooseActivity.this, "没有楼栋数据", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both failure overloads only toast and leave the current list as it was. This one
                // receives a reply body that is not JSON. The next one receives a JSON object
                // body, or none, as with network errors.
                Toast.makeText(ChooseActivity.this, "获取楼层列表失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(ChooseActivity.this, "获取楼层列表失败，请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
    }
}

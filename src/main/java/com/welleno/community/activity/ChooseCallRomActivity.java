/*
 * Works like the floor and building picker, but the building list opens CallRoomActivity, and the
 * list is led by a "管理中心" entry built on the client. The type, areaId and floorNum extras read in
 * init decide between three lists: floors counted from 1, the relatives from Constants, or
 * buildings fetched for the area. Floor and relative picks return through setResult and close the
 * screen. A building pick stores its name and id in SubmitAuthActivity's statics, while the
 * leading entry passes only the area id on.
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

public class ChooseCallRomActivity extends BaseActivity implements View.OnClickListener {
    private ListView4ScrollView listlv;
    private int startIndex;
    private boolean isRequestData = true;
    /**
     * Taken from the Intent once in init, and each defaults to 0. areaId is both posted to the
     * server and stamped onto the client-built leading entry.
     */
    private int areaId, floorNum, type;
    /**
     * After a successful load, position 0 is the client-built entry and the server's buildings
     * start at position 1. The click handler depends on that offset.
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
                // Floor rows are labelled from 1, so position 4 returns floorIndex 5.
                if (type == Constants.CHOOSE_TYPE.FLOOR) {
                    setResult(RESULT_OK, new Intent().putExtra("floorIndex", i + 1));
                    finish();
                } else if (type == Constants.CHOOSE_TYPE.RELATIVE) {
                    setResult(RESULT_OK, new Intent().putExtra("commonObj", Constants.FAMILY_RELATIVE_LIST().get(i)));
                    finish();
                } else {
                    Intent intent = new Intent(ChooseCallRomActivity.this, CallRoomActivity.class);
                    // The first entry is the management center added in getServerData()
                    if (i == 0) {
                        // The leading entry carries only areaId and a name, so it sends areaId and
                        // skips the SubmitAuthActivity statics. A real building instead sends its
                        // own id and floor count.
                        intent.putExtra("areaId", floorlist.get(i).getAreaId());
                    } else {
                        SubmitAuthActivity.buildingNameStr = floorlist.get(i).getName();
                        SubmitAuthActivity.buildingId = floorlist.get(i).getId();
                        intent.putExtra("buildingId", floorlist.get(i).getId());
                        intent.putExtra("floorNum", floorlist.get(i).getFloorNum());
                    }
                    startActivity(intent);
                }
            }
        });
    }

    private void fillData() {
        // Only building mode fetches data. Any other type that matches no constant gets no
        // adapter, but taps on such a list would still fall into the building branch.
        if (type == Constants.CHOOSE_TYPE.BUILDING) {
            floorAdapter = new FloorAdapter(this, floorlist, type);
            listlv.setAdapter(floorAdapter);
            getServerData();
        } else {
            if (type == Constants.CHOOSE_TYPE.FLOOR) {
                for (int i = 0; i < floorNum; i++) {
                    CommonObj commonObj = new CommonObj();
                    // The int sum i + 1 is computed before the text is joined, giving "1楼", "2楼"
                    // and so on up to floorNum.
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
        // Posts areaId to the floor list endpoint and, on success, prepends the leading entry
        // before handing the list to the adapter.
        RequestParams params = new RequestParams();
        params.put("areaId", areaId);
        ManGoHttpClient.post(Constants.ServerURL.floorlist, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject j = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                Log.i("json", response.toString());
                if (!j.getBoolean("success")) {
                    Toast.makeText(ChooseCallRomActivity.this, j.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    floorlist = com.alibaba.fastjson.JSONObject.parseArray(j.getString("list"), Building.class);
                    Building building = new Building();
                    building.setAreaId(areaId);
                    building.setName("管理中心");
                    // Inserting at index 0 shifts each server building one position down. With two
                    // buildings from the server, the list holds three rows, and the second server
                    // building sits at position 2.
                    floorlist.add(0, building);
                    floorAdapter.setData(floorlist);
                    floorAdapter.notifyDataSetChanged();
                    // Only the management center entry means the server sent no buildings
                    if (floorlist.size() == 1) {
                        Toast.makeText(ChooseCallRomActivity.this, "没有楼栋数据", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(ChooseCallRomActivity.this, "获取楼层列表失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(ChooseCallRomActivity.this, "获取楼层列表失败，请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
    }
}

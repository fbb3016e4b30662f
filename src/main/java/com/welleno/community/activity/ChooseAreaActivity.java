/*
 * Lists the areas of one city, fetched from the server with the "cityId" extra. On a tap it
 * records the area's name and id in SubmitAuthActivity's static fields and opens ChooseActivity
 * with that id. init attaches the adapter to the empty list before fillData starts the request, so
 * the reply only needs to hand the adapter the parsed list and refresh it. Nothing is returned to
 * the caller: the choice travels through the shared statics and the Intent extras.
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
import com.welleno.community.adapter.AreaAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Area;
import com.welleno.custom.ListView4ScrollView;
import com.welleno.network.ManGoHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChooseAreaActivity extends BaseActivity implements View.OnClickListener {
    private ListView4ScrollView arealistlv;
    private int cityId;
    private int startIndex;
    private boolean isRequestData = true;
    /**
     * Replaced wholesale when the server reply arrives. Taps index into whichever list the field
     * holds at that moment.
     */
    private List<Area> arealist = new ArrayList<>();
    private AreaAdapter areaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_area);
        init();
        bind();
        fillData();
    }

    private void init() {
        arealistlv = (ListView4ScrollView) findViewById(R.id.arealistlv);
        areaAdapter = new AreaAdapter(this, arealist);
        arealistlv.setAdapter(areaAdapter);
        // The fallback is the field's own value, which is still 0 here because nothing has set it
        // yet. An absent extra therefore posts cityId 0.
        cityId = getIntent().getIntExtra("cityId", cityId);
    }

    private void bind() {
        arealistlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The statics are written before the next screen starts, so later screens in the
                // chain can read the chosen area. The Intent carries only areaId and no "type"
                // extra, so ChooseActivity reads its type as 0.
                SubmitAuthActivity.areaNameStr = arealist.get(i).getName();
                SubmitAuthActivity.areaId = arealist.get(i).getId();
                Intent intent = new Intent(ChooseAreaActivity.this, ChooseActivity.class);
                intent.putExtra("areaId", arealist.get(i).getId());
                startActivity(intent);
                SubmitAuthActivity.areaId = arealist.get(i).getId();


            }
        });
    }

    private void fillData() {
        getServerData();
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
        RequestParams params = new RequestParams();
        // Sends the city id read in init. Areas from the reply replace whatever list was shown
        // before.
        params.put("cityId", cityId);
        ManGoHttpClient.post(Constants.ServerURL.arealist, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject j = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                Log.i("json", response.toString());
                if (!j.getBoolean("success")) {
                    Toast.makeText(ChooseAreaActivity.this, j.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    // Swapping the field and then calling setData keeps the adapter rows and the
                    // click positions in step. An empty array refreshes the view to nothing and
                    // adds a "no data" toast.
                    arealist = com.alibaba.fastjson.JSONObject.parseArray(j.getString("list"), Area.class);
                    areaAdapter.setData(arealist);
                    areaAdapter.notifyDataSetChanged();
                    if (arealist.size() == 0) {
                        Toast.makeText(ChooseAreaActivity.this, "没有小区数据", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(ChooseAreaActivity.this, "获取小区列表失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(ChooseAreaActivity.this, "获取小区列表失败，请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
    }
}

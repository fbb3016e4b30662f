/*
 * Fetches the top-level list from the city list endpoint and shows it. A tap stores the item's
 * name and id in SubmitAuthActivity's cityAreaNameStr and cityId statics and opens
 * ChooseAreaActivity with that id as "cityId". The adapter is attached to the empty list in init
 * before fillData sends the request, so the reply handler only swaps in data and refreshes. This
 * screen takes no extras, and its pick is passed on rather than returned.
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
import com.welleno.community.adapter.CityAreaAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Area;
import com.welleno.custom.ListView4ScrollView;
import com.welleno.network.ManGoHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChooseCityAreaActivity extends BaseActivity implements View.OnClickListener {
    private ListView4ScrollView arealistlv;
    private int startIndex;
    private boolean isRequestData = true;
    /**
     * Replaced wholesale by the parsed reply. Taps index into the list the field holds at tap
     * time.
     */
    private List<Area> arealist = new ArrayList<>();
    private CityAreaAdapter areaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        init();
        bind();
        fillData();
    }

    private void init() {
        arealistlv = (ListView4ScrollView) findViewById(R.id.arealistlv);
        areaAdapter = new CityAreaAdapter(this, arealist);
        // Attaching the adapter before the request means the list shows empty, not missing, until
        // data arrives.
        arealistlv.setAdapter(areaAdapter);
    }

    private void bind() {
        arealistlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The id becomes ChooseAreaActivity's "cityId" extra, which that screen posts to
                // fetch its own list. The statics let later screens read this choice too.
                SubmitAuthActivity.cityAreaNameStr = arealist.get(i).getName();
                SubmitAuthActivity.cityId = arealist.get(i).getId();
                Intent intent = new Intent(ChooseCityAreaActivity.this, ChooseAreaActivity.class);
                intent.putExtra("cityId", arealist.get(i).getId());
                startActivity(intent);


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
        // Sent with no parameters, so the same full list is requested on every launch.
        RequestParams params = new RequestParams();

        ManGoHttpClient.post(Constants.ServerURL.citylist, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject j = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                Log.i("json", response.toString());
                if (!j.getBoolean("success")) {
                    Toast.makeText(ChooseCityAreaActivity.this, j.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    // The reply's "list" array is parsed into Area objects and set on the adapter
                    // together with the field, keeping rows and click positions aligned. An empty
                    // array still refreshes the view, then toasts.
                    arealist = com.alibaba.fastjson.JSONObject.parseArray(j.getString("list"), Area.class);
                    areaAdapter.setData(arealist);
                    areaAdapter.notifyDataSetChanged();
                    if (arealist.size() == 0) {
                        Toast.makeText(ChooseCityAreaActivity.this, "没有小区数据", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(ChooseCityAreaActivity.this, "获取小区列表失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(ChooseCityAreaActivity.this, "获取小区列表失败，请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
    }
}

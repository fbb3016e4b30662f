/*
 * Lets the user pick the filter for the help list: a type (common or complaint), a solved state
 * and, for the common type, any number of category labels fetched from the server. On open it
 * copies its starting choices from HelpFragment's static fields, replays them onto the option
 * views and label grid, and keeps all later edits in its own fields. The confirm button writes the
 * type, state and label map back to those static fields and closes the screen. The reset button
 * clears the labels and returns to the common type, and cancelling by back leaves HelpFragment
 * unchanged.
 */
package com.welleno.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.adapter.LabelPublishAdapter;
import com.welleno.community.adapter.PhotoPublishAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.fragment.cloud.HelpFragment;
import com.welleno.community.pojo.Cloud;
import com.welleno.custom.NoScrollGridView;
import com.welleno.network.ManGoHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChooseHelpActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout stateCommon,stateTousu;
    private ImageView choosedCommonImg,choosedTousuImg;
    private TextView stateCommontv,stateTousutv;
    private Button sureBtn,resetBtn;

    private RelativeLayout stateSolve,stateNoSolve;
    private ImageView choosedSolveImg,choosedNoSolveImg;
    private TextView stateSolveTv,stateNoSolveTv;

    private LinearLayout labella;
    private NoScrollGridView labelgv;
    private LabelPublishAdapter labelPublishAdapter;

    /**
     * Labels from the server, in grid order; while it is still empty, chooseCommon requests the
     * labels instead of refreshing the grid.
     */
    private List<Cloud> labellist = new ArrayList<>();
    private PhotoPublishAdapter photoPublishAdapter;
    private int startIndex;
    private boolean isRequestData = true;

    /**
     * Keyed by grid position and valued by the category id of the label at that position; the keys
     * are what gets marked in the grid and the whole map is what HelpFragment receives.
     */
    private Map<Integer ,Integer> categoryIdsMap = new HashMap<>();
    /** 0:common,1:tousu */
    private int type;
    private Integer state = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are found and seeded from HelpFragment first, listeners are attached next, and
        // only then are the labels requested, so the response finds the grid and the map ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_help);
        init();
        bind();
        fillData();
    }

    private void init(){
        sureBtn = (Button) findViewById(R.id.sureBtn);
        resetBtn = (Button) findViewById(R.id.resetBtn);
        labelgv = (NoScrollGridView) findViewById(R.id.labelgv);

        stateCommon = (RelativeLayout) findViewById(R.id.stateCommon);
        stateTousu = (RelativeLayout) findViewById(R.id.stateTousu);
        choosedCommonImg = (ImageView) findViewById(R.id.choosedCommonImg);
        choosedTousuImg = (ImageView) findViewById(R.id.choosedTousuImg);
        stateCommontv = (TextView) findViewById(R.id.stateCommontv);
        stateTousutv = (TextView) findViewById(R.id.stateTousutv);

        stateSolve = (RelativeLayout) findViewById(R.id.stateYesSolve);
        stateNoSolve = (RelativeLayout) findViewById(R.id.stateNoSolve);
        choosedSolveImg = (ImageView) findViewById(R.id.choosedSolveImg);
        choosedNoSolveImg = (ImageView) findViewById(R.id.choosedNoSolveImg);
        stateSolveTv = (TextView) findViewById(R.id.stateYesSolveTv);
        stateNoSolveTv = (TextView) findViewById(R.id.stateNoSolveTv);

        labella = (LinearLayout) findViewById(R.id.labella);

        comminInit();
    }
    private void comminInit(){
        // A copy of HelpFragment's map, so toggles and resets change the list only on confirm.
        categoryIdsMap = new HashMap<>(HelpFragment.categoryIdsMap);
        type = HelpFragment.type;
        // Starts from HelpFragment's state; its 2 (all states) checks neither option.
        state = HelpFragment.state;
        initChooseView();
    }
    /**
     * Replays the seeded type and state onto the two option pairs; a state matching neither
     * constant leaves both state options unchecked.
     */
    private void initChooseView(){
           if(type == Constants.HELP_TYPE.COMMON){
               chooseCommon();
           }
           if(type == Constants.HELP_TYPE.COMPLAIN){
               chooseTousu();
           }
           if(state == Constants.HELP_STATE.NOSOLVE){
               chooseNoSolve();
           }
           if (state == Constants.HELP_STATE.YESSOLVE){
               chooseYesSolve();
           }

           // On the pass from onCreate the adapter has not been built yet, so the label marks are
           // left to the response handler in getServerData.
           if(labelPublishAdapter != null){
               for (Map.Entry<Integer,Integer> entry : categoryIdsMap.entrySet()) {
                   labelPublishAdapter.setSelectedMap(entry.getKey());
               }
               labelPublishAdapter.notifyDataSetChanged();
           }
    }

    private void bind() {
        sureBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);

        stateCommon.setOnClickListener(this);
        stateTousu.setOnClickListener(this);

        stateSolve.setOnClickListener(this);
        stateNoSolve.setOnClickListener(this);

        // Each tap toggles the label's entry, e.g. tapping position 2 whose label id is 17 stores
        // 2→17 and tapping it again removes it.
        labelgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid only has items once getServerData has set this adapter, so it is not
                // null when a tap arrives.
                labelPublishAdapter.setSelectedMap(position);
                labelPublishAdapter.notifyDataSetChanged();
                if (categoryIdsMap.get(position) == null) {
                    categoryIdsMap.put(position,labellist.get(position).getId());
                } else {
                    categoryIdsMap.remove(position);
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        // Dispatches by view id; only the six views registered in bind reach here.
        if(view.getId()== R.id.stateCommon){
            chooseCommon();
        }else if(view.getId()==R.id.stateTousu){
            chooseTousu();
        }else if(view.getId()==R.id.stateYesSolve){
            chooseYesSolve();
        }if(view.getId()==R.id.stateNoSolve){
            chooseNoSolve();
        }else if(view.getId()== R.id.sureBtn){  //确定按钮
            sendChooseParam();
        }else if(view.getId()== R.id.resetBtn){
            resetParam();
        }
    }
    /**
     * Marks the common type and shows the label area; with no labels loaded it requests them,
     * otherwise it clears the adapter's marks and replays them from categoryIdsMap so the grid
     * matches the map.
     */
    private void chooseCommon(){
        stateCommontv.setTextColor(getResources().getColor(R.color.black));
        stateTousutv.setTextColor(getResources().getColor(R.color.gray_txt));
        choosedCommonImg.setVisibility(View.VISIBLE);
        choosedTousuImg.setVisibility(View.GONE);
        type = Constants.HELP_TYPE.COMMON;
        if(labellist.size()==0){
            fillData();
        }else{
            labella.setVisibility(View.VISIBLE);
            labelPublishAdapter.reset();
            for (Map.Entry<Integer,Integer> entry : categoryIdsMap.entrySet()) {
                labelPublishAdapter.setSelectedMap(entry.getKey());
            }
            labelPublishAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Only hides the label area; categoryIdsMap keeps its entries, so switching back to common
     * shows the same labels marked.
     */
    private void chooseTousu(){
        stateTousutv.setTextColor(getResources().getColor(R.color.black));
        stateCommontv.setTextColor(getResources().getColor(R.color.gray_txt));
        choosedTousuImg.setVisibility(View.VISIBLE);
        choosedCommonImg.setVisibility(View.GONE);
        type = Constants.HELP_TYPE.COMPLAIN;
        labella.setVisibility(View.GONE);
    }
    private void chooseNoSolve(){
        stateNoSolveTv.setTextColor(getResources().getColor(R.color.black));
        stateSolveTv.setTextColor(getResources().getColor(R.color.gray_txt));
        choosedNoSolveImg.setVisibility(View.VISIBLE);
        choosedSolveImg.setVisibility(View.GONE);
        state = Constants.HELP_STATE.NOSOLVE;
    }
    private void chooseYesSolve(){
        stateNoSolveTv.setTextColor(getResources().getColor(R.color.gray_txt));
        stateSolveTv.setTextColor(getResources().getColor(R.color.black));
        choosedNoSolveImg.setVisibility(View.GONE);
        choosedSolveImg.setVisibility(View.VISIBLE);
        state = Constants.HELP_STATE.YESSOLVE;
    }
    /**
     * 发送查询参数
     */
    private void sendChooseParam() {
        // The confirmed copy becomes HelpFragment's map.
        HelpFragment.categoryIdsMap = categoryIdsMap;
        // These static fields are the only way the choice goes back; finish closes the screen
        // without setting an activity result.
        HelpFragment.type = type;
        HelpFragment.state = state;
        finish();
    }

    /**
     * The map is cleared before chooseCommon so its replay marks no label; the solved state is
     * left as chosen.
     */
    private void resetParam() {
        categoryIdsMap.clear();
        chooseCommon();
    }

    /**
     * Shows the label area only for the common type, but requests the labels whatever the type.
     */
    private void fillData() {
        if(type==Constants.HELP_TYPE.COMMON){
            labella.setVisibility(View.VISIBLE);
        }else{
            labella.setVisibility(View.GONE);
        }

        getServerData();


    }


    private void getServerData() {
        RequestParams params = new RequestParams();
        // Asks the category list endpoint for the help category type.
        params.put("type", Constants.CATEGORY_TYPE.HELP);
        ManGoHttpClient.post(Constants.ServerURL.categorylist, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);

                com.alibaba.fastjson.JSONObject resJSONObj = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString());
                // A false success flag shows the server's info text and leaves the current list
                // and adapter in place.
                if (!resJSONObj.getBoolean("success")) {
                    Toast.makeText(ChooseHelpActivity.this, resJSONObj.getString("info"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // A new list and adapter replace the old ones, so earlier marks are gone until
                    // the loop below replays the map keys.
                    labellist = com.alibaba.fastjson.JSONObject.parseArray(resJSONObj.getString("list"), Cloud.class);
                    labelPublishAdapter = new LabelPublishAdapter(ChooseHelpActivity.this, labellist);
                    labelgv.setAdapter(labelPublishAdapter);
                    for (Map.Entry<Integer,Integer> entry : categoryIdsMap.entrySet()) {
                        labelPublishAdapter.setSelectedMap(entry.getKey());
                    }
                    labelPublishAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                Toast.makeText(ChooseHelpActivity.this, "获取标签失败", Toast.LENGTH_SHORT)
                        .show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(ChooseHelpActivity.this, "获取标签失败，请检查网络",
                        Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
}

/*
 * Lets the user pick the filter for the second-hand market list: a trade state, a price range
 * typed into two fields, category labels fetched from the server and new/old levels from a fixed
 * list. On open it copies MarketFragment's static filter fields into its own maps and fields and
 * replays them onto the views. Confirm parses the two price fields and, only if both are whole
 * numbers, writes the maps, prices and state back to MarketFragment and closes. Reset clears the
 * selections and rebuilds a range seek bar that mirrors its ends into the price fields.
 */
package com.welleno.community.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.adapter.LabelPublishAdapter;
import com.welleno.community.adapter.NewOldAdapter;
import com.welleno.community.adapter.PhotoPublishAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.fragment.cloud.MarketFragment;
import com.welleno.community.pojo.Cloud;
import com.welleno.custom.NoScrollGridView;
import com.welleno.custom.RangeSeekBar;
import com.welleno.network.ManGoHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChooseSecondHandActivity extends BaseActivity implements View.OnClickListener{
    private Button sureBtn,resetBtn;
    private RangeSeekBar<Integer> seekBar;

    private RelativeLayout stateOnSale,stateFinished;
    private ImageView choosedOnSaleImg,choosedFinishedImg;
    private TextView stateOnSaletv,stateFinishedtv;
    //val state 0 onsale 1 finished
    private int state;
    //起始价格
    private int startPrice;
    //终了费用
    private int endPrice;

    /**
     * Category labels come from the server, while the new/old levels come from a fixed constant
     * list.
     */
    private NoScrollGridView labelgv,newoldgv;
    private LabelPublishAdapter labelPublishAdapter;
    private NewOldAdapter newOldAdapter;

    private List<Cloud> labellist = new ArrayList<>();
    private EditText mMaxText;
    private EditText mMinText;
    private PhotoPublishAdapter photoPublishAdapter;
    private int startIndex;
    private boolean isRequestData = true;
    /**
     * Keyed by grid position and valued by the category id of the label there; the keys drive the
     * grid marks.
     */
    private Map<Integer ,Integer> categoryIdsMap = new HashMap<>();
    /**
     * Key and value are both the grid position, e.g. tapping the third level stores 2→2, so the
     * positions themselves are what MarketFragment receives.
     */
    private Map<Integer ,Integer> levelsMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are found, the level adapter built and the filter seeded first, then listeners are
        // attached, then the label list is requested.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_secondhand);
        init();
        bind();
        fillData();
    }

    private void comminInit(){
        // Copies of MarketFragment's maps, so edits here change the list only on confirm.
        categoryIdsMap = new HashMap<>(MarketFragment.categoryIdsMap);
        levelsMap = new HashMap<>(MarketFragment.levelsMap);
        startPrice = MarketFragment.startPrice;
        endPrice = MarketFragment.endPrice;
        state = MarketFragment.state;
        initChooseView();
    }
    private void initChooseView(){
        // Writes the prices as text, e.g. a startPrice of 0 becomes "0"; confirm parses these
        // fields back, so they, not the int fields, decide the prices sent.
        mMinText.setText("" + startPrice);
        mMaxText.setText("" + endPrice);
        if(state == Constants.TRADE_STATE.ONSELL){
            chooseOnSell();
        }
        if(state == Constants.TRADE_STATE.SELLED){
            chooseFinished();
        }
        // The level adapter already exists here, so level marks appear at once; the label adapter
        // is still null on the first pass and its marks are replayed when the list arrives.
        if(newOldAdapter != null){
            for (Map.Entry<Integer, Integer> entry : levelsMap.entrySet()) {
                newOldAdapter.setSelectedMap(entry.getKey());
            }
            newOldAdapter.notifyDataSetChanged();
        }
        if(labelPublishAdapter != null){
            for (Map.Entry<Integer,Integer> entry : categoryIdsMap.entrySet()) {
                labelPublishAdapter.setSelectedMap(entry.getKey());
            }
            labelPublishAdapter.notifyDataSetChanged();
        }
    }

    private void init(){
        stateOnSale = (RelativeLayout) findViewById(R.id.stateOnSale);
        stateFinished = (RelativeLayout) findViewById(R.id.stateFinished);
        choosedOnSaleImg = (ImageView) findViewById(R.id.choosedOnSaleImg);
        choosedFinishedImg = (ImageView) findViewById(R.id.choosedFinishedImg);
        stateOnSaletv = (TextView) findViewById(R.id.stateOnSaletv);
        stateFinishedtv = (TextView) findViewById(R.id.stateFinishedtv);

        sureBtn = (Button) findViewById(R.id.sureBtn);
        resetBtn = (Button) findViewById(R.id.resetBtn);
        mMinText = (EditText) findViewById(R.id.minText);
        mMaxText = (EditText) findViewById(R.id.maxText);
        labelgv = (NoScrollGridView) findViewById(R.id.labelgv);
        newoldgv = (NoScrollGridView) findViewById(R.id.newoldgv);

        // Built before comminInit so initChooseView can mark the seeded levels.
        newOldAdapter = new NewOldAdapter(this,Constants.NEW_OLD_LIST());
        newoldgv.setAdapter(newOldAdapter);

        comminInit();
    }
    private void chooseOnSell(){
        state = Constants.TRADE_STATE.ONSELL;
        stateOnSaletv.setTextColor(getResources().getColor(R.color.black));
        stateFinishedtv.setTextColor(getResources().getColor(R.color.gray_txt));
        choosedOnSaleImg.setVisibility(View.VISIBLE);
        choosedFinishedImg.setVisibility(View.GONE);
    }
    private void chooseFinished(){
        state = Constants.TRADE_STATE.SELLED;
        stateFinishedtv.setTextColor(getResources().getColor(R.color.black));
        stateOnSaletv.setTextColor(getResources().getColor(R.color.gray_txt));
        choosedFinishedImg.setVisibility(View.VISIBLE);
        choosedOnSaleImg.setVisibility(View.GONE);
    }
    @Override
    public void onClick(View view) {
        if(view.getId()== R.id.stateOnSale){
            chooseOnSell();
        }else if(view.getId()== R.id.stateFinished){
            chooseFinished();
        }else if(view.getId()== R.id.sureBtn){
            sendChooseParam();
        }else if(view.getId()== R.id.resetBtn){
            resetParam();
        }
    }

    private void bind() {
        sureBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);

        stateOnSale.setOnClickListener(this);
        stateFinished.setOnClickListener(this);



        // Toggles the tapped label's entry, e.g. position 4 with label id 9 stores 4→9 and a
        // second tap removes it.
        labelgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                labelPublishAdapter.setSelectedMap(position);
                labelPublishAdapter.notifyDataSetChanged();
                if (categoryIdsMap.get(position) == null) {
                    categoryIdsMap.put(position,labellist.get(position).getId());
                } else {
                    categoryIdsMap.remove(position);
                }
            }
        });

        // Toggles the tapped level in levelsMap the same way, storing the position as its own
        // value.
        newoldgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                newOldAdapter.setSelectedMap(position);
                newOldAdapter.notifyDataSetChanged();
                if (levelsMap.get(position) == null) {
                    levelsMap.put(position,position);
                } else {
                    levelsMap.remove(position);
                }
            }
        });
    }

    private void sendChooseParam() {

        // The prices are parsed first: a field that is empty or not a whole number is refused with
        // a toast, and nothing is handed over.
        try {
            startPrice = Integer.parseInt(mMinText.getText().toString());
            endPrice = Integer.parseInt(mMaxText.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入正确的价格", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only when both prices parsed, so a refused confirm leaves MarketFragment's
        // filter untouched; the values go over as typed, e.g. "50" and "300" give 50 and 300.
        MarketFragment.categoryIdsMap = categoryIdsMap;
        MarketFragment.levelsMap = levelsMap;

        MarketFragment.startPrice = startPrice;
        MarketFragment.endPrice = endPrice;

        MarketFragment.state = state;
        finish();
    }

    /**
     * startPrice and endPrice are set to 0 and 10000, but confirm re-parses the text fields, which
     * addSeekBar sets to 0 and 1000, so those are the prices a confirm right after reset sends.
     */
    private void resetParam() {
        categoryIdsMap.clear();
        levelsMap.clear();
        startPrice = 0;
        endPrice = 10000;
        state = Constants.TRADE_STATE.ONSELL;
        addSeekBar();
        newOldAdapter.reset();
        // the label list may not have loaded yet
        if (labelPublishAdapter != null) {
            labelPublishAdapter.reset();
        }
        // Updates the option colours and check marks; state itself was already set above.
        chooseOnSell();
    }

    private void fillData() {
        // Requests the second-hand categories; on success the grid is rebuilt and the seeded keys
        // replayed, while a false success flag or a failed request only shows a toast.
        RequestParams params = new RequestParams();
        params.put("type", Constants.CATEGORY_TYPE.SECOND);
        ManGoHttpClient.post(Constants.ServerURL.categorylist, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);

                com.alibaba.fastjson.JSONObject resJSONObj = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString());
                // A false success flag shows the server's info text and keeps the current list and
                // adapter.
                if (!resJSONObj.getBoolean("success")) {
                    Toast.makeText(ChooseSecondHandActivity.this, resJSONObj.getString("info"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Replacing the list and adapter drops all marks until the loop below replays
                    // the keys of categoryIdsMap.
                    labellist = com.alibaba.fastjson.JSONObject.parseArray(resJSONObj.getString("list"), Cloud.class);
                    labelPublishAdapter = new LabelPublishAdapter(ChooseSecondHandActivity.this, labellist);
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
                Toast.makeText(ChooseSecondHandActivity.this, "获取帮帮忙失败", Toast.LENGTH_SHORT)
                        .show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(ChooseSecondHandActivity.this, "获取帮帮忙失败，请检查网络",
                        Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Called only from resetParam, so no seek bar is on screen until the first reset.
     */
    private void addSeekBar() {
        mMinText.setText("0");
        mMaxText.setText("1000");
        ViewGroup layout = (ViewGroup) findViewById(R.id.rootview);
        // Clearing the container first keeps repeated resets from stacking one bar on another.
        layout.removeAllViews();
        // A fresh bar over 0 to 1000, matching the "0" and "1000" just written to the fields.
        seekBar = new RangeSeekBar<Integer>(0, 1000, this);
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // Dragging writes the bar's ends into the fields, e.g. 120 and 800; typing in the
                // fields does not move the bar.
                mMinText.setText(String.valueOf(minValue));
                mMaxText.setText(String.valueOf(maxValue));
            }
        });
        layout.addView(seekBar);
    }


}

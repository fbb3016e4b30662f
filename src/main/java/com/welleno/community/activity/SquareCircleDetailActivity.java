/*
 * Shows one circle's details and lets the user join, apply to, quit or dissolve it. The circle id
 * comes from the launching intent; getServerData fetches the circle into the circle field and
 * putData copies it into the views. Because fillData and onResume both fetch, a fresh start sends
 * two requests and every return to the screen refreshes it. The apply button's meaning depends on
 * membership, circle type and whether the login user created the circle, and the note and member
 * rows open the circle's posts screen only for members. Join and quit requests close this screen
 * when the server reports success.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.adapter.MemberPhAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.Circle;
import com.welleno.community.pojo.User;
import com.welleno.custom.CircleImageView;
import com.welleno.custom.NoScrollGridView;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 圈子详细
 * @包名	com.welleno.community.activity.SquareCircleDetailActivity.java
 */
public class SquareCircleDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null until the first detail response arrives; until then the note, member and apply areas
     * do nothing.
     */
    private Circle circle;
    public List<Circle> list = new ArrayList<Circle>();
    /**
     * Static, so the value outlives this screen and is shared by every instance.
     */
    public static int type;
    public static int selsector;
    private ImageView backbtn,applyImg;
    private RelativeLayout applybtn, circlenote, noterl, memberrl;
    private TextView title, content, member, girl, boy, mbnumber, createtime, age, applycircletx, notenb;
    private CircleImageView headImg;// 头像
    private ImageView circleheadImg;// 圈子头像
    private NoScrollGridView picgv;
    private MemberPhAdapter memberPhAdapter;
    private int id, state;
	private final int RESULT_CODE_SEND_COMMENT=1;
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
	super.onCreate(savedInstanceState);
	setContentView( R.layout.activity_squarecircle_detail );
	init();
	bind();
	fillData();

    }

    private void init() {
	// Each default is the field's current value, so a launch without a type keeps the static type
	// left by an earlier launch, and state stays 0; a missing id becomes -1 and is sent as is.
	type = getIntent().getIntExtra("type", type);
	state = getIntent().getIntExtra("state", state);
	id = getIntent().getIntExtra("id", -1);

	applycircletx = (TextView) findViewById(R.id.applycircletx);
	circleheadImg = (ImageView) findViewById(R.id.circleheadImg);
	title = (TextView) findViewById(R.id.title);
	notenb = (TextView) findViewById(R.id.notenb);

	content = (TextView) findViewById(R.id.content);
	picgv = (NoScrollGridView) findViewById(R.id.picgv);
	// The adapter is attached empty here and gets its member list only in putData.
	memberPhAdapter = new MemberPhAdapter(this);
	picgv.setAdapter(memberPhAdapter);

	circlenote = (RelativeLayout) findViewById(R.id.circlenote);
	applybtn = (RelativeLayout) findViewById(R.id.applybtn);
	noterl = (RelativeLayout) findViewById(R.id.noterl);
	memberrl = (RelativeLayout) findViewById(R.id.memberrl);

	createtime = (TextView) findViewById(R.id.createtime);
	mbnumber = (TextView) findViewById(R.id.mbnumber);

	backbtn = (ImageView) findViewById(R.id.backbtn);
	applyImg= (ImageView) findViewById(R.id.applyImg);
    }

    private void bind() {
	circlenote.setOnClickListener(this);
	backbtn.setOnClickListener(this);
	memberrl.setOnClickListener(this);
	applybtn.setOnClickListener(this);
    }

    private void fillData() {
	getServerData();
    }

    
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs right after onCreate, so the first start fetches twice; later runs reload
		// membership on return, for example from ApplyCircleActivity.
		getServerData();
	}

    @SuppressLint( "ShowToast" )
    public void getServerData() {
	RequestParams params = new RequestParams();
	params.put("id", id);
	    // The user is sent only when someone is logged in, as the circle's posts screen does.
	    if (baseLoginUser != null) {
		params.put("userId", baseLoginUser.getId());
		params.put("token", baseLoginUser.getToken());
	    }
	    ManGoHttpClient.post(Constants.ServerURL.circledetail, params, new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    super.onSuccess(statusCode, headers, response);
		    // Only on success is the circle field replaced and the views refilled, so a failed
		    // reload keeps the previous circle and display.
		    com.alibaba.fastjson.JSONObject jsondata = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
		    boolean success = jsondata.getBoolean("success");
		    if (!success) {
			Toast.makeText(SquareCircleDetailActivity.this, jsondata.getString("info"), Toast.LENGTH_SHORT).show();
		    } else {
			circle = jsondata.getObject("circle", Circle.class);
			putData();
		    }
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		    Toast.makeText(SquareCircleDetailActivity.this, "获取详情失败", Toast.LENGTH_SHORT).show();
		    super.onFailure(statusCode, headers, responseString, throwable);

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		    Toast.makeText(SquareCircleDetailActivity.this, "获取详情失败，请检查网络", Toast.LENGTH_SHORT).show();
		    super.onFailure(statusCode, headers, throwable, errorResponse);
		}
	    });
    }

    private void putData() {
		// Collections.reverse works in place on the list held by circle, so the grid shows the
		// server order backwards, e.g. [A, B, C] as [C, B, A]. Each fetch builds a new circle, so
		// the list is not reversed twice. The list must be non-null.
		List<User> members = circle.getUserList();
		Collections.reverse(members);
		// 头像显示
		memberPhAdapter.setData(members);

		title.setText(circle.getName());
		// The stored picture name is wrapped with the image host prefix and a fixed suffix; the
		// launcher icon serves as the placeholder, error and empty image.
		String imageUrl = Constants.ServerURL.IMG_ACCESS_URL + circle.getPic() + "@300w_300h_1e_1c_75Q.jpg";
		ImageLoaderUtils.initImage(this, imageUrl, circleheadImg, R.drawable.ic_launcher,
				R.drawable.ic_launcher, R.drawable.ic_launcher);
		content.setText(circle.getDescript());
		// Appending an empty string turns the numbers into text, so setText shows them as
		// characters instead of looking them up as resource ids.
		mbnumber.setText(circle.getUserCount() + "");
		createtime.setText(circle.getTimeStr() + "");
		notenb.setText(circle.getContentCount() + "");

		// The branches run in order: a member who is not the creator gets the quit label, a
		// non-member gets the join label, and a member who created the circle gets the delete
		// label. The non-member branch does not reset the icon, and each check calls
		// readLoginUser().getId(), which needs a logged-in user. Example: isMember true, creatorId
		// 5 and login id 7 give the quit label.
		if (circle.getIsMember() == true && circle.getCreatorId() != MyApp.getInstance().readLoginUser().getId()) {
			applyImg.setImageResource(R.drawable.circle_jh);
			applycircletx.setText("退出圈子");
		} else if (circle.getIsMember() == false) {
			applycircletx.setText("加入圈子");
		} else if (circle.getCreatorId() == MyApp.getInstance().readLoginUser().getId()) {
			applyImg.setImageResource(R.drawable.circle_jh);
			applycircletx.setText("删除圈子");
		}
    }

    @Override
    public void onClick( View v ) {
	switch ( v.getId() ) {
	case R.id.circlenote:
	    // Taps before the first detail response are ignored; the same check guards the member and
	    // apply buttons.
	    if ( circle == null ) break;
	    if ( !circle.getIsMember() ) {
		Toast.makeText(this, "无权访问，请加入圈子！", Toast.LENGTH_SHORT).show();
	    } else {
		 Intent intent = new Intent(SquareCircleDetailActivity.this,
	    	 CircleDetailActivity.class);
		 // The posts screen receives the loaded circle's own id, type, creator and membership, and
		 // this screen closes behind it.
		 intent.putExtra("id", circle.getId());
		 intent.putExtra("type", circle.getType());
		 intent.putExtra("creatorId",circle.getCreatorId());
		 intent.putExtra("isMember", circle.getIsMember());
		 startActivity(intent);
	    finish();
	    }
	    break;
	case R.id.backbtn:
	finish();
	break;
	case R.id.memberrl:// 点击头像
	if ( circle == null ) break;
	if ( !circle.getIsMember() ) {
	    Toast.makeText(this, "无权访问，请加入圈子！", Toast.LENGTH_SHORT).show();
	} else {
	    Intent intent = new Intent(this, CircleDetailActivity.class);
	    intent.putExtra("id", circle.getId());
	    intent.putExtra("type", circle.getType());
	    intent.putExtra("creatorId", circle.getCreatorId());
	    intent.putExtra("isMember", circle.getIsMember());
	    startActivity(intent);
	    finish();
	}
	break;
	case R.id.applybtn:
	if ( circle == null ) break;
	// The checks go in a fixed order, so a creator who is also a member reaches only the last
	// branch, while a creator who is not a member goes to the join or apply branch like anyone
	// else. The quit and delete toasts appear as soon as the request is sent, before the server
	// answers.
	if ( circle.getIsMember() && circle.getCreatorId() != MyApp.getInstance().readLoginUser().getId() ) {
	    // 退出圈子
	    quit();
	    Toast.makeText(this, "退出圈子成功", Toast.LENGTH_SHORT).show();
	} else if (!circle.getIsMember() && circle.getType() == Constants.CIRCLE_TYPE.PUBLIC ) {
	    getApplyData();
	} else if (!circle.getIsMember() && circle.getType() ==Constants.CIRCLE_TYPE.PRIVATE ) {
		// Private circles go through ApplyCircleActivity, which gets the intent's id and the
		// static type rather than the loaded circle's values.
		Intent applyintent = new Intent( SquareCircleDetailActivity.this,ApplyCircleActivity.class);	
		applyintent.putExtra("id", id);
		applyintent.putExtra("type", type);	 
		startActivity(applyintent);
	} else if ( circle.getCreatorId() == MyApp.getInstance().readLoginUser().getId() ) {
	    // 解散圈子
	    quit();
	    Toast.makeText(this, "删除圈子成功", Toast.LENGTH_SHORT).show();
	}

	break;

	default:
	break;
	}

    }

    public void getApplyData() {
	    RequestParams params = new RequestParams();    	
	// The request always carries type 0, whatever the circle's type field holds.
	params.put("id",id);
	if (baseLoginUser != null) {
	    params.put("userId", baseLoginUser.getId());
	    params.put("token", baseLoginUser.getToken());
	}
	params.put("type", 0);
	dialog = ProgressDialog.show(this, null, "发送中...");
	    ManGoHttpClient.post(Constants.ServerURL.joincircle, params, new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    super.onSuccess(statusCode, headers, response);
		    dialog.dismiss();
		    com.alibaba.fastjson.JSONObject jsonData = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
		    boolean success = jsonData.getBoolean("success");
		    if (!success) {
			Toast.makeText(SquareCircleDetailActivity.this, jsonData.getString("info"), Toast.LENGTH_SHORT).show();
		    } else {
			Toast.makeText(SquareCircleDetailActivity.this, "申请成功,欢迎加入圈子！", Toast.LENGTH_SHORT).show();
			// On success the screen closes, so the new membership is not shown here.
			finish();
		    }
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		    dialog.dismiss();
		    Toast.makeText(SquareCircleDetailActivity.this, "申请失败", Toast.LENGTH_SHORT).show();
		    super.onFailure(statusCode, headers, responseString, throwable);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		    dialog.dismiss();
		    Toast.makeText(SquareCircleDetailActivity.this, "申请失败，网络问题", Toast.LENGTH_SHORT).show();
		    super.onFailure(statusCode, headers, throwable, errorResponse);
		}
	    });
	}

    private void quit() {
	RequestParams params = new RequestParams();
	params.put("id", id);
	// Unlike the other requests, no null check guards baseLoginUser here, so quit needs a
	// logged-in user; quitting and dissolving both use this same call.
	params.put("userId", baseLoginUser.getId());
	params.put("token", baseLoginUser.getToken());
	ManGoHttpClient.post(Constants.ServerURL.quitcircle, params, new JsonHttpResponseHandler() {
	    @Override
	    public void onSuccess( int statusCode, Header[] headers, JSONObject response ) {
		super.onSuccess(statusCode, headers, response);
		com.alibaba.fastjson.JSONObject jsondata = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
		boolean success = jsondata.getBoolean("success");
		if ( !success ) {
		    Toast.makeText(SquareCircleDetailActivity.this, jsondata.getString("info"), Toast.LENGTH_SHORT).show();
		} else {
		    // The returned circle is stored, but the screen closes straight after, so nothing here
		    // reads it.
		    circle = jsondata.getObject("circle", Circle.class);
		    finish();
		}
	    }

	    @Override
	    public void onFailure( int statusCode, Header[] headers, String responseString, Throwable throwable ) {
		Toast.makeText(SquareCircleDetailActivity.this, "退出圈子失败", Toast.LENGTH_SHORT).show();
		super.onFailure(statusCode, headers, responseString, throwable);

	    }

	    @Override
	    public void onFailure( int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse ) {
		Toast.makeText(SquareCircleDetailActivity.this, "退出圈子失败，请检查网络", Toast.LENGTH_SHORT).show();
		super.onFailure(statusCode, headers, throwable, errorResponse);
	    }
	});
    }
}

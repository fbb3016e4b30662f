/*
 * Switches one call screen between its idle state, with the video and voice buttons showing, and
 * its in-call state, where a timer and a label show instead. onCreate inflates the layout, looks
 * up the views and registers this activity as their click listener. From then on, onClick alone
 * changes the screen, by setting view visibility and the bottom bar's padding. The screen keeps no
 * call state of its own beyond those view settings.
 */
package com.welleno.community.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welleno.community.R;
import com.welleno.custom.CircleImageView;
import com.welleno.util.DensityUtil;

/*----------------------------------
 * 功能说明：1、视频通话和语音通话 
 *----------------------------------*/
public class FaceVoiceActivity extends Activity implements
		View.OnClickListener {
	
	private RelativeLayout mHeaderRe; // 业主的头像
	private CircleImageView mHeaderIv; // 头像图片
	private TextView mNumTv; // 电话号码
	private LinearLayout mBottomLL;
	private LinearLayout mLiveLL; // 视频通话
	private LinearLayout mVoiceLL; // 语音通话
	private LinearLayout mOpenLL; // 打开
	private LinearLayout mCloseLL; // 关闭

	private TextView mTimeTv; // 计时器
	private TextView mTagTv; // 标签
	
	// 页面初始化
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the platform rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_face_voice);
		// Views are looked up before bindEvent, which calls methods on these fields and would hit
		// null otherwise.
		initView();
		bindEvent();
	}

	// 设置界面资源
	private void initView() {
		mHeaderRe = (RelativeLayout) findViewById(R.id.HeaderRe);
		mHeaderIv = (CircleImageView) findViewById(R.id.HeaderIv);
		mNumTv = (TextView) findViewById(R.id.NumTv);
		mBottomLL = (LinearLayout) findViewById(R.id.BottomLL);
		mLiveLL = (LinearLayout) findViewById(R.id.LiveLL);
		mVoiceLL = (LinearLayout) findViewById(R.id.VoiceLL);
		mOpenLL = (LinearLayout) findViewById(R.id.OpenLL);
		mCloseLL = (LinearLayout) findViewById(R.id.CloseLL);
		mTimeTv = (TextView) findViewById(R.id.TimeTv);
		mTagTv = (TextView) findViewById(R.id.TagTv);
	}

	// 对界面资源进行监听
	private void bindEvent() {
		mLiveLL.setOnClickListener(this);
		mVoiceLL.setOnClickListener(this);
		mOpenLL.setOnClickListener(this);
		mCloseLL.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The video and voice cases do the same thing: hide both start buttons, widen the bar's
		// side padding from 15 to 40 dp with top and bottom kept at 13 dp, and show the timer and
		// label.
		case R.id.LiveLL: // 视频通话
			mLiveLL.setVisibility(View.GONE);
			mVoiceLL.setVisibility(View.GONE);
			mBottomLL.setPadding(DensityUtil.dip2px(this, 40), DensityUtil.dip2px(this, 13), DensityUtil.dip2px(this, 40), 
					DensityUtil.dip2px(this, 13));
			mTimeTv.setVisibility(View.VISIBLE);
			mTagTv.setVisibility(View.VISIBLE);
			break;
		case R.id.VoiceLL: // 语音通话
			mLiveLL.setVisibility(View.GONE);
			mVoiceLL.setVisibility(View.GONE);
			mBottomLL.setPadding(DensityUtil.dip2px(this, 40), DensityUtil.dip2px(this, 13), DensityUtil.dip2px(this, 40), 
					DensityUtil.dip2px(this, 13));
			mTimeTv.setVisibility(View.VISIBLE);
			mTagTv.setVisibility(View.VISIBLE);
			break;
		// Undoes either start case: the buttons come back, the side padding returns to 15 dp, and
		// the timer and label are removed from the layout.
		case R.id.CloseLL:  // 关闭视频通话
			mLiveLL.setVisibility(View.VISIBLE);
			mVoiceLL.setVisibility(View.VISIBLE);
			mBottomLL.setPadding(DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 13), DensityUtil.dip2px(this, 15), 
					DensityUtil.dip2px(this, 13));
			mTimeTv.setVisibility(View.GONE);
			mTagTv.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

}

/*
 * Shows an overlay with three publishing entries (second-hand, sharing, help) that slide up and
 * fade in when the screen opens. Tapping an entry opens the matching publish activity and finishes
 * this one at once. Tapping the finishre area fades each entry out and slides it back to its
 * resting position. When each of those animations ends, the entry is hidden and the activity
 * finishes with a close transition.
 */
package com.welleno.community.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.util.DensityUtil;

/**
 * Also acts as the single click listener for all four tappable views.
 */
public class PlayOutActivity extends BaseActivity implements View.OnClickListener {


	private LinearLayout publishMarketla;		//二手分享
	private LinearLayout publishSharela;		//物品共享
	private LinearLayout publishHelpla;			//物品求助
	private RelativeLayout finishre;			//返回操作
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_out);
		
		// init starts the opening animations, so the entries move as soon as the layout is set.
		init();
		bind();
		fillData();
	}


	private void init() {
		publishMarketla=(LinearLayout) findViewById(R.id.publishMarketla);
		publishSharela=(LinearLayout) findViewById(R.id.publishSharela);
		publishHelpla=(LinearLayout) findViewById(R.id.publishHelpla);
		finishre=(RelativeLayout)findViewById(R.id.finishre);
		
		// Entries rise to a quarter, half and three quarters of the base class's getVmHeight, less
		// 50 px each, plus an offset from dip2px of 0 dp. With a height of 1600 that is 350, 750
		// and 1150 px up before the offset.
		startAnim(publishMarketla, 500, getVmHeight() / 4 - 50, DensityUtil.dip2px(this, 0));
		startAnim(publishSharela, 500, getVmHeight() / 2 - 50, DensityUtil.dip2px(this, 0));
		startAnim(publishHelpla, 500, getVmHeight() * 3 / 4 - 50, DensityUtil.dip2px(this, 0));
	
	}
	

	private void bind() {
		publishMarketla.setOnClickListener(this);
		publishSharela.setOnClickListener(this);
		publishHelpla.setOnClickListener(this);
	
		finishre.setOnClickListener(this);
	}


	private void fillData() {
		

	}

	@Override
	public void onClick(View v) {
		if (v.getId() ==R.id.publishHelpla) {
			//物品求助
			Intent intent = new Intent(PlayOutActivity.this, PublishHelpActivity.class);
			this.startActivity(intent);
			// Finishing here removes the overlay without the close animation.
			finish();
		} else if (v.getId() == R.id.publishMarketla) {
			//二手市场
			Intent intent = new Intent(PlayOutActivity.this, PublishSecondHandActivity.class);
			this.startActivity(intent);
			finish();
			
		} else if (v.getId() == R.id.publishSharela) {
			//物品共享
			Intent intent = new Intent(PlayOutActivity.this, PublishShareActivity.class);
			this.startActivity(intent);
			finish();
		}
		
		else if(v.getId()==R.id.finishre){
			// All three run for 200 ms, and each one's end listener calls finish.
			endAnim(publishHelpla, 200);
			endAnim(publishMarketla, 200);
			endAnim(publishSharela, 200);
		}
	}
	
	/**
	 * 开始动画
	 */
	private void startAnim(final View view, int totalTime, int endHeight, int offIndex) {

		// A negative translationY moves the view upward from its layout position. The listener
		// attached below has empty callbacks.
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", -(endHeight + offIndex));
		animator.setDuration(totalTime).start();
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

		// The fade-in runs alongside the slide for the same duration.
		ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f).setDuration(totalTime).start();
		// The view is made visible here so that the fade is seen even if it starts hidden.
		view.setVisibility(View.VISIBLE);
	}


	/**
	 * 关闭动画，结束后关闭页面
	 */
	private void endAnim(final View view, int totalTime) {
		// The fade-out and the slide back to 0 at the end of this method run together over
		// totalTime.
		final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
		animator.setDuration(totalTime).start();
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.GONE);
				// An enter animation of 0 means none. Only the close animation plays as the
				// activity finishes.
				PlayOutActivity.this.overridePendingTransition(0, R.anim.activity_close);
				finish();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		// Returns the view to its layout position, undoing the upward shift from startAnim.
		ObjectAnimator.ofFloat(view, "translationY", 0).setDuration(totalTime).start();
	}



}

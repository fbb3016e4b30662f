package com.welleno.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welleno.community.R;
import com.welleno.community.fragment.OpenDoorFragment;

/**
 * The door-open button of a home page door tile (layout xiuview). A tap sends a ring spreading
 * out from the button and asks the fragment to open the door of this tile.
 */
public class XiuView extends RelativeLayout {

    /**
     * Null until setFragment. A tap before that only plays the ring.
     */
    private OpenDoorFragment fragment;
    private Integer id;
    private final FrameLayout moveCircle;

    public XiuView(Context context) {
        this(context, null);
    }

    public XiuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this view, so the layout's children are this view's children and
        // findViewById finds them.
        LayoutInflater.from(context).inflate(R.layout.xiuview, this, true);
        moveCircle = (FrameLayout) findViewById(R.id.fl_move_circle);
        findViewById(R.id.iv_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                spread();
                if (fragment != null) {
                    fragment.doOpen(id);
                }
            }
        });
    }

    /** Binds the tile to the fragment that opens doors and the equipment id of its door. */
    public void setFragment(OpenDoorFragment fragment, Integer id) {
        this.fragment = fragment;
        this.id = id;
    }

    /** Adds a ring over the button that grows and fades, then removes it. */
    private void spread() {
        final ImageView ring = new ImageView(getContext());
        ring.setImageResource(R.drawable.outcircle);
        // Each tap adds its own ring, so quick taps run several rings at once.
        moveCircle.addView(ring, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        // The scale and the fade share one interpolator and last 1000 ms.
        AnimationSet set = new AnimationSet(true);
        // Grows to 1.8 times its size about its own centre.
        set.addAnimation(new ScaleAnimation(1f, 1.8f, 1f, 1.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(1000);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted to run after the current draw pass, because onAnimationEnd is
                // called while the parent is drawing its children.
                moveCircle.post(new Runnable() {
                    @Override
                    public void run() {
                        moveCircle.removeView(ring);
                    }
                });
            }
        });
        ring.startAnimation(set);
    }
}

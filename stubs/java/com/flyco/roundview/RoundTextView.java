// Stand-in for FlycoRoundView's RoundTextView: a TextView on a rounded background drawn from the
// R.styleable.RoundTextView attributes (colours, corner radii, stroke, pressed colours).
package com.flyco.roundview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welleno.community.R;

/**
 * Only the XML constructor exists here, and every value is fixed once read. FlycoRoundView's
 * RoundTextView also has a Context-only constructor and a getDelegate() for changing these values
 * in code.
 */
public class RoundTextView extends TextView {
	private final int backgroundColor, backgroundPressColor, strokeColor, strokePressColor, strokeWidth;
	private final int cornerRadius, radiusTL, radiusTR, radiusBR, radiusBL;
	private final boolean radiusHalfHeight, widthHeightEqual, pressStates;

	public RoundTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
		backgroundColor = a.getColor(R.styleable.RoundTextView_rv_backgroundColor, 0);
		backgroundPressColor = a.getColor(R.styleable.RoundTextView_rv_backgroundPressColor, backgroundColor);
		cornerRadius = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius, 0);
		radiusTL = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TL, 0);
		radiusTR = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TR, 0);
		radiusBR = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BR, 0);
		radiusBL = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BL, 0);
		radiusHalfHeight = a.getBoolean(R.styleable.RoundTextView_rv_isRadiusHalfHeight, false);
		widthHeightEqual = a.getBoolean(R.styleable.RoundTextView_rv_isWidthHeightEqual, false);
		strokeColor = a.getColor(R.styleable.RoundTextView_rv_strokeColor, 0);
		strokePressColor = a.getColor(R.styleable.RoundTextView_rv_strokePressColor, strokeColor);
		pressStates = a.hasValue(R.styleable.RoundTextView_rv_backgroundPressColor)
				|| a.hasValue(R.styleable.RoundTextView_rv_strokePressColor);
		strokeWidth = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_strokeWidth, 0);
		if (a.hasValue(R.styleable.RoundTextView_rv_textPressColor)) {
			int pressed = a.getColor(R.styleable.RoundTextView_rv_textPressColor, 0);
			setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
					new int[]{pressed, getCurrentTextColor()}));
		}
		a.recycle();
		updateBackground();
	}

	/** With isWidthHeightEqual the view is a square as large as its larger side. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (widthHeightEqual) {
			int side = Math.max(getMeasuredWidth(), getMeasuredHeight());
			setMeasuredDimension(side, side);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (radiusHalfHeight) {
			updateBackground();
		}
	}

	private void updateBackground() {
		GradientDrawable normal = shape(backgroundColor, strokeColor);
		if (!pressStates) {
			setBackgroundDrawable(normal);
			return;
		}
		// The pressed look is a plain state list only. FlycoRoundView's own view can draw a ripple
		// instead on newer Android when rv_isRippleEnable is set.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[]{android.R.attr.state_pressed}, shape(backgroundPressColor, strokePressColor));
		states.addState(new int[]{}, normal);
		setBackgroundDrawable(states);
	}

	private GradientDrawable shape(int color, int stroke) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		if (radiusHalfHeight) {
			d.setCornerRadius(getHeight() / 2f);
		} else if (radiusTL > 0 || radiusTR > 0 || radiusBR > 0 || radiusBL > 0) {
			d.setCornerRadii(new float[]{radiusTL, radiusTL, radiusTR, radiusTR, radiusBR, radiusBR, radiusBL, radiusBL});
		} else {
			d.setCornerRadius(cornerRadius);
		}
		d.setStroke(strokeWidth, stroke);
		return d;
	}
}

/*
 * A RelativeLayout that paints border lines along its own edges in onDraw. Colours and widths come
 * from XML attributes, and the uniform width can also be set in code. When the uniform borderSize
 * is above zero, one colour and width is drawn on all four sides and the per-side values are
 * ignored. Otherwise each side is drawn only if its own width is above zero.
 */
package com.welleno.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welleno.community.R;

public class CustomRelativelayout extends RelativeLayout {
	//默认边框大小为0 颜色黑色
	private static int DEFAULT_BORDER_SIZE = 0;
	//默认边框大小为0 颜色黑色
	private static int DEFAULT_LEFT_BORDER_SIZE = 0;
	//默认边框大小为0 颜色黑色
	private static int DEFAULT_TOP_BORDER_SIZE = 0;
	//默认边框大小为0 颜色黑色
	private static int DEFAULT_RIGHT_BORDER_SIZE = 0;
	//默认边框大小为0 颜色黑色
	private static int DEFAULT_BOTTOM_BORDER_SIZE = 0;

	private static int DEFAULT_BORDER_COLOR = Color.BLACK;
	//默认边框大小为0 颜色黑色
	private static int DEFAULT_LEFT_BORDER_COLOR = Color.BLACK;
	//默认边框大小为0 颜色黑色
	private static int DEFAULT_TOP_BORDER_COLOR = Color.BLACK;
	//默认边框大小为0 颜色黑色
	private static int DEFAULT_RIGHT_BORDER_COLOR = Color.BLACK;
	//默认边框大小为0 颜色黑色
	private static int DEFAULT_BOTTOM_BORDER_COLOR = Color.BLACK;

	private static int DEFAULT_RADIU_SIZE = 24;
	/**
	 * 边框颜色
	 */
	private int borderColor;
	//颜色
	private int leftBorderColor;
	//颜色
	private int rightBorderColor;
	//颜色
	private int topBorderColor;
	//颜色
	private int bottomBorderColor;

	/**
	 * 边框宽度
	 */
	private float mBorderSize;
	//左边框宽度
	private float leftBorderSize;
	//右边边框宽度
	private float rightBorderSize;
	//上边框宽度
	private float topBorderSize;
	//下边快宽度
	private float bottomBorderSize;

	/**
	 * 画笔
	 */
	private Paint mBorderPaint;


	public CustomRelativelayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomRelativelayout(Context context) {
		this(context, null);
	}

	public CustomRelativelayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// ViewGroups skip onDraw by default, so without this call no border would ever be drawn.
		setWillNotDraw(false);

		mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBorderPaint.setAntiAlias(true);

		// Any attribute that is not set falls back to black or to zero width.
		// getDimensionPixelSize turns dp or sp values into whole pixels, which are then stored as
		// floats.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customRe, defStyle, 0);
		borderColor = a.getColor(R.styleable.customRe_borderColor, DEFAULT_BORDER_COLOR);
		leftBorderColor = a.getColor(R.styleable.customRe_leftBorderColor, DEFAULT_LEFT_BORDER_COLOR);
		rightBorderColor = a.getColor(R.styleable.customRe_rightBorderColor, DEFAULT_RIGHT_BORDER_COLOR);
		topBorderColor = a.getColor(R.styleable.customRe_topBorderColor, DEFAULT_TOP_BORDER_COLOR);
		bottomBorderColor = a.getColor(R.styleable.customRe_bottomBorderColor, DEFAULT_BOTTOM_BORDER_COLOR);

		mBorderSize = a.getDimensionPixelSize(R.styleable.customRe_borderSize, DEFAULT_BORDER_SIZE);
		leftBorderSize = a.getDimensionPixelSize(R.styleable.customRe_leftBorderSize, DEFAULT_LEFT_BORDER_SIZE);
		rightBorderSize = a.getDimensionPixelSize(R.styleable.customRe_rightBorderSize, DEFAULT_RIGHT_BORDER_SIZE);
		topBorderSize = a.getDimensionPixelSize(R.styleable.customRe_topBorderSize, DEFAULT_TOP_BORDER_SIZE);
		bottomBorderSize = a.getDimensionPixelSize(R.styleable.customRe_bottomBorderSize, DEFAULT_BOTTOM_BORDER_SIZE);

		// Recycling hands the TypedArray back to the framework, so every attribute must be read
		// before this line.
		a.recycle();
	}

	public int getBorderColor(){
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		requestLayout();
	}

	public float getBorderSize(){
		return mBorderSize;
	}

	/**
	 * Takes pixels. Any value above zero switches onDraw to the uniform branch and hides the
	 * per-side borders, while zero or less brings the per-side borders back.
	 */
	public void setBorderSize(float borderSize){
		this.mBorderSize = borderSize;

		requestLayout();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// View.draw runs onDraw after the background and before the children, so children can
		// cover these lines.
		super.onDraw(canvas);

		// A stroke is centred on its line, so each line is inset by half its width to stay inside
		// the view. For example, with width 4 on a 100px-wide view, the left line sits at x=2 and
		// fills 0 to 4, and the right line sits at 98 and fills 96 to 100.
		if (mBorderSize > 0) {
			mBorderPaint.setColor(borderColor);//设置画笔颜色
			mBorderPaint.setStrokeWidth(mBorderSize);//设置画笔线条的粗细
			// 左边框
			canvas.drawLine(mBorderSize / 2, 0, mBorderSize / 2, getHeight(), mBorderPaint);
			// 右边框
			canvas.drawLine(getWidth() - mBorderSize / 2, 0, getWidth() - mBorderSize / 2, getHeight(), mBorderPaint);
			// 上边框
			canvas.drawLine(0, mBorderSize / 2, getWidth(), mBorderSize / 2, mBorderPaint);
			// 下边框
			canvas.drawLine(0, getHeight() - mBorderSize / 2, getWidth(), getHeight() - mBorderSize / 2, mBorderPaint);
		} else {
			// Each side uses the shared paint, so its colour and stroke width are set again just
			// before that side is drawn.
			if (leftBorderSize > 0){
				mBorderPaint.setColor(leftBorderColor);	//设置画笔颜色
				mBorderPaint.setStrokeWidth(leftBorderSize);//设置画笔线条的粗细
				// 左边框 leftBorderSize/2 是因为线时粗是左右两边都有粗度
				canvas.drawLine(leftBorderSize / 2, 0, leftBorderSize / 2, getHeight(), mBorderPaint);
			}

			// The inset is measured from getWidth(), so the right edge follows the current layout
			// size.
			if (rightBorderSize > 0){
				mBorderPaint.setColor(rightBorderColor);//设置画笔颜色
				mBorderPaint.setStrokeWidth(rightBorderSize);//设置画笔线条的粗细
				// 右边框
				canvas.drawLine(getWidth() - rightBorderSize / 2, 0, getWidth() - rightBorderSize / 2, getHeight(), mBorderPaint);
			}

			if (topBorderSize > 0){
				mBorderPaint.setColor(topBorderColor);//设置画笔颜色
				mBorderPaint.setStrokeWidth(topBorderSize);//设置画笔线条的粗细
				// 上边框
				canvas.drawLine(0, topBorderSize / 2, getWidth(), topBorderSize / 2, mBorderPaint);
			}

			// With bottomBorderSize 6 and height 50, the line runs at y=47 and covers 44 to 50.
			if (bottomBorderSize > 0){
				mBorderPaint.setColor(bottomBorderColor);//设置画笔颜色
				mBorderPaint.setStrokeWidth(bottomBorderSize);//设置画笔线条的粗细
				// 下边框
				canvas.drawLine(0, getHeight() - bottomBorderSize / 2, getWidth(), getHeight() - bottomBorderSize / 2, mBorderPaint);
			}
		}
	}
}

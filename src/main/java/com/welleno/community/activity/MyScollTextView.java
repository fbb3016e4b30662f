/*
 * A TextView subclass with a single Context constructor, whose isFocused returns TextView's own
 * answer unchanged.
 */
package com.welleno.community.activity;

import android.content.Context;
import android.widget.TextView;

public class MyScollTextView extends TextView {

	public MyScollTextView(Context context) {
		super(context);
	}
	@Override
	public boolean isFocused() {
		return super.isFocused();
	}
}

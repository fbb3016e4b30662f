/*
 * Shows the circle member verification layout and does nothing else: it sets no listeners and
 * loads no data.
 */
package com.welleno.community.activity;

import android.os.Bundle;

import com.welleno.base.BaseActivity;
import com.welleno.community.R;

/**
 * 圈子成员认证
 */
public class VerifyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_verify);

	}

}

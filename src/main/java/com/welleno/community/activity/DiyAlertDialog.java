/*
 * A dialog-style screen set up entirely by its starting intent: it shows msg, can relabel the
 * confirm button, and hides the title or shows the cancel button through two boolean extras.
 * Confirming returns RESULT_OK with str, referId and position copied back, so the caller can tell
 * which item was confirmed. Any other button finishes without setting a result.
 */
package com.welleno.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welleno.base.BaseActivity;
import com.welleno.community.R;

/**
 * 确认对话框：显示msg，确定时带回str、referId、position
 */
public class DiyAlertDialog extends BaseActivity implements View.OnClickListener {
	private TextView title, alertMessage;
	private Button btnCancel, btnSure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		init();
		bind();
	}

	private void init() {
		title = (TextView) findViewById(R.id.title);
		alertMessage = (TextView) findViewById(R.id.alert_message);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnSure = (Button) findViewById(R.id.btn_sure);
		Intent intent = getIntent();
		alertMessage.setText(intent.getStringExtra("msg"));
		// Without sureStr the button keeps the label from the layout.
		if (intent.getStringExtra("sureStr") != null) {
			btnSure.setText(intent.getStringExtra("sureStr"));
		}
		// titleIsCancel 不显示标题，cancel 显示取消按钮
		title.setVisibility(intent.getBooleanExtra("titleIsCancel", false) ? View.GONE : View.VISIBLE);
		btnCancel.setVisibility(intent.getBooleanExtra("cancel", false) ? View.VISIBLE : View.GONE);
	}

	private void bind() {
		btnCancel.setOnClickListener(this);
		btnSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_sure) {
			Intent intent = getIntent();
			// Int extras that are missing come back as 0, so callers must not use 0 as a real
			// referId or position if they need to tell them apart.
			setResult(RESULT_OK, new Intent().putExtra("str", intent.getStringExtra("str"))
					.putExtra("referId", intent.getIntExtra("referId", 0))
					.putExtra("position", intent.getIntExtra("position", 0)));
		}
		finish();
	}
}

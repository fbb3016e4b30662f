/*
 * Lists camera names from the video platform SDK, and logs in first when the starting intent
 * carries isLogin 1. The login builds an https address from the intent's server and port,
 * registers a callback on the shared SDK instance and then starts the request. The callback moves
 * each step onto the UI thread to drive the progress dialog and toasts. A LoginData result is
 * stored with its address in the shared TempDatas holder before the list is filled.
 */
package com.hikvision.sdk.ui;

import android.app.ListActivity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.data.TempDatas;
import com.hikvision.sdk.demo.R;
import com.hikvision.sdk.net.bean.LoginData;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.utils.UIUtil;

import java.util.List;

/**
 * 监控点列表
 * With isLogin 1 (from the app's "mine" tab) it first logs in to the video platform with the
 * estate's monitor account; with getRootNode (from LoginActivity) the login is already made. It
 * then lists the platform's cameras.
 */
public class ResourceListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_resource_list);
		// A missing extra reads as 0 and skips the login; if no login exists, showCameras reports
		// that through its null check.
		if (getIntent().getIntExtra("isLogin", 0) == 1) {
			login();
		} else {
			showCameras();
		}
	}

	private void login() {
		final String url = "https://" + getIntent().getStringExtra("monitorServer") + ":" + getIntent().getStringExtra("monitorPort");
		// The callback is set before login is called, so loading and the result reach this screen.
		VMSNetSDK.getInstance().setOnVMSNetSDKBusiness(new OnVMSNetSDKBusiness() {
			@Override
			public void loading() {
				// Each callback runs its work through runOnUiThread, so dialogs, toasts and the
				// adapter are touched on the main thread whichever thread the SDK calls from.
				runOnUiThread(new Runnable() {
					public void run() {
						UIUtil.showProgressDialog(ResourceListActivity.this, R.string.login_process_tip);
					}
				});
			}

			@Override
			public void onFailure() {
				runOnUiThread(new Runnable() {
					public void run() {
						UIUtil.cancelProgressDialog();
						UIUtil.showToast(ResourceListActivity.this, R.string.login_failed);
					}
				});
			}

			@Override
			public void onSuccess(final Object data) {
				runOnUiThread(new Runnable() {
					public void run() {
						UIUtil.cancelProgressDialog();
						// A success whose data is not LoginData only closes the dialog; nothing is
						// stored and no list is shown.
						if (data instanceof LoginData) {
							TempDatas.getIns().setLoginData((LoginData) data);
							TempDatas.getIns().setLoginAddr(url);
							UIUtil.showToast(ResourceListActivity.this, R.string.login_success);
							showCameras();
						}
					}
				});
			}
		});
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String mac = wm.getConnectionInfo().getMacAddress();
		// A null MAC address is sent as an empty string.
		VMSNetSDK.getInstance().login(url, getIntent().getStringExtra("monitorAct"), getIntent().getStringExtra("monitorPwd"), mac == null ? "" : mac);
	}

	private void showCameras() {
		List<String> cameras = VMSNetSDK.getInstance().getCameraList();
		// A null list means the SDK has no login, so the screen shows a toast and keeps an empty
		// list.
		if (cameras == null) {
			UIUtil.showToast(this, R.string.have_not_login);
			return;
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cameras));
	}
}

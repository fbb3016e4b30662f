/*
 * Shows a login form with a prefilled platform address and credentials, logs in once as soon as it
 * is created, and offers login and logout buttons. login registers a result listener on the shared
 * VMSNetSDK instance and then starts the login. Each result becomes a message code posted to
 * ViewHandler, which opens or closes the progress dialog and shows toasts. A successful login
 * stores the returned data and the address in TempDatas and opens ResourceListActivity. logout
 * reads that stored pair and clears it.
 */
package com.hikvision.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.data.TempDatas;
import com.hikvision.sdk.demo.R;
import com.hikvision.sdk.net.asynchttp.SecureSocketFactory;
import com.hikvision.sdk.net.bean.LoginData;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.utils.UIUtil;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class LoginActivity extends Activity implements OnClickListener {

    private static final String TAG = "LoginActivity";

    private EditText urlEdit;
    private EditText userEdit;
    private EditText psdEdit;

    private Button loginBtn;

    private Button logoutBtn;

    /**
     * It is created with the activity on the main thread, so SDK results sent here as codes update
     * the UI on that thread.
     */
    private Handler mHandler = new ViewHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main);
        initView();
        // This must run after initView, because login reads the values initView put into the form
        // fields.
        login();//登录安管平台
    }

    private void initView() {
        urlEdit = (EditText) findViewById(R.id.main_url);
        userEdit = (EditText) findViewById(R.id.main_user_name);
        psdEdit = (EditText) findViewById(R.id.main_psd);
        // The form starts with the built-in platform account, which the login at start uses.
        urlEdit.setText("https://203.0.113.10:443");
        userEdit.setText("admin");
        psdEdit.setText("YOUR_PASSWORD");
        loginBtn = (Button) findViewById(R.id.main_login_btn);
        loginBtn.setOnClickListener(this);
        logoutBtn = (Button) findViewById(R.id.main_logout_btn);
        logoutBtn.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_login_btn:
                login();
                break;

            case R.id.main_logout_btn:
                logout();
                break;

            default:
                break;
        }
    }

    /**
     * 用户登录.
     *
     */
    private void login() {
        // url is final so the anonymous listener can save it on success; all three inputs are
        // trimmed of surrounding spaces.
        final String url = urlEdit.getText().toString().trim();
        String user = userEdit.getText().toString().trim();
        String psd = psdEdit.getText().toString().trim();

        // 请按需获取地址MAC码
        String mac = getMacAddress();
        final LoginData loginData = new LoginData();

        // The SDK holds one listener, so it is replaced on every login and must be set before
        // login() to catch this call's results.
        VMSNetSDK.getInstance().setOnVMSNetSDKBusiness(new OnVMSNetSDKBusiness() {
            @Override
            public void onFailure() {
                mHandler.sendEmptyMessage(3);
            }

            @Override
            public void onSuccess(Object data) {
                // Only a LoginData result counts as success; a result of any other type sends no
                // message.
                if (data instanceof LoginData) {

                    // Keeping both the data and the address lets logout tell whether a session
                    // exists.
                    TempDatas.getIns().setLoginData((LoginData) data);
                    TempDatas.getIns().setLoginAddr(url);
                    mHandler.sendEmptyMessage(2);
                    Log.e("--data userID---",((LoginData) data).getUserID());

                }
            }

            @Override
            public void loading() {
                mHandler.sendEmptyMessage(0);
            }

        });

        VMSNetSDK.getInstance().login(url, user, psd, mac);
    }

    /**
     * 开启https证书验证.
     *
     */
    private void openHttps() {
        // Loads a truststore from the raw resource with the store password, wraps it in a
        // SecureSocketFactory for that alias, and gives it to the SDK. Any exception is only
        // printed, so the SDK's factory is then never set.
        String STORE_PASS = "YOUR_KEYSTORE_PASSWORD";
        String STORE_ALIAS = "ivms8700";

        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());

            InputStream is = getResources().openRawResource(R.raw.ivms8700);
            trustStore.load(is, STORE_PASS.toCharArray());

            SSLSocketFactory sf = new SecureSocketFactory(trustStore, STORE_ALIAS);
            sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

            VMSNetSDK.getInstance().setSSLSocketFactory(sf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登录.
     *
     */
    private void logout() {
        LoginData data = TempDatas.getIns().getLoginData();
        String url = TempDatas.getIns().getLoginAddr();

        // A missing value on either side means no completed login, so the user gets a toast and
        // the SDK is not called.
        if (data == null || TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.have_not_login, Toast.LENGTH_SHORT).show();
            return;
        }

        // The boolean result picks the message directly. On success the stored session is cleared,
        // so a second logout stops at the check above.
        boolean ret = VMSNetSDK.getInstance().logout();
        if (ret) {
            TempDatas.getIns().setLoginData(null);
            TempDatas.getIns().setLoginAddr(null);
            mHandler.sendEmptyMessage(12);
        } else {
            mHandler.sendEmptyMessage(13);
        }
    }

    private void showLoginProgress() {
        UIUtil.showProgressDialog(LoginActivity.this, R.string.login_process_tip);
    }

    private void showLogoutProgress() {
        UIUtil.showProgressDialog(LoginActivity.this, R.string.logout_process_tip);
    }

    private void cancelProgress() {
        UIUtil.cancelProgressDialog();
    }

    private void onLoginFailed() {
        UIUtil.showToast(this, R.string.login_failed);
    }

    private void onLoginSuccess() {
        UIUtil.showToast(this, R.string.login_success);

         // The extra getRootNode=true goes to the resource list screen.
         Intent intent = new Intent(this, ResourceListActivity.class);
         intent.putExtra("getRootNode", true);
         startActivity(intent);
    }

    private void onLogoutFailed() {
        UIUtil.showToast(this, R.string.logout_failed);
    }

    private void onLogoutSuccess() {
        UIUtil.showToast(this, R.string.logout_success);
    }

    /**
     * 获取MAC码.
     */
    protected String getMacAddress() {
        // Reads the Wi-Fi MAC through the application context. A null value becomes "", so login
        // always receives a non-null mac.
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        String macAdress = wm.getConnectionInfo().getMacAddress();
        if (macAdress == null) {
            macAdress = "";
        }
        return macAdress;
    }

    @SuppressLint("HandlerLeak")
    private final class ViewHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    showLoginProgress();
                    break;

                case 1:
                    cancelProgress();
                    break;

                case 2:
                    cancelProgress();
                    onLoginSuccess();
                    break;

                case 3:
                    cancelProgress();
                    onLoginFailed();
                    break;

                case 10:
                    showLogoutProgress();
                    break;

                case 11:
                    cancelProgress();
                    break;

                case 12:
                    cancelProgress();
                    onLogoutSuccess();
                    break;

                case 13:
                    cancelProgress();
                    onLogoutFailed();
                    break;

                default:
                    break;
            }
        }

    }
}

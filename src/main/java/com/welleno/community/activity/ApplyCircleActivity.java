/*
 * Screen where the user writes a reason to join a circle. The circle id comes from the intent. On
 * send, a non-blank reason is posted with the id, the login user's id and token, and type 1, while
 * a progress dialog is shown. On success the screen closes; on a refusal or any failure it stays
 * open with a toast.
 */
package com.welleno.community.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Circle;
import com.welleno.network.ManGoHttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApplyCircleActivity extends BaseActivity{
    /**
     * Shadows the dialog field inherited from BaseActivity; the handlers below use this one.
     */
    protected ProgressDialog dialog;
    private EditText contentEdit;
    private Button sentBtn;
    private Circle circle;
    private int id;
    private int apply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyreason);
        init();
        bind();
    }

    private void init() {
        contentEdit=(EditText)findViewById(R.id.contentEdit);
        sentBtn=(Button)findViewById(R.id.sendBtn);
        // The default is the field's current value, 0, so a missing extra leaves 0.
        id=getIntent().getIntExtra("id", id);
        apply=getIntent().getIntExtra("type", apply);
    }

    private void bind() {
        sentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putData();
            }
        });

    }



    public void putData(){
        RequestParams params = new RequestParams();
        String content=contentEdit.getText().toString().trim();
        // isNullInfo toasts and returns true for blank text, so the request is built only when the
        // trimmed reason has content.
        if(!this.isNullInfo(content, "内容不能为空")){
            params.put("reason", content);
            params.put("id",id);
            // baseLoginUser is not checked here; it must be non-null, as BaseActivity sets it from
            // the stored user.
            params.put("userId",baseLoginUser.getId());
            params.put("token", baseLoginUser.getToken());
            params.put("type",1);
            // Each response handler below dismisses this dialog before showing its toast.
            dialog= ProgressDialog.show(this, null, "发送中...");
            ManGoHttpClient.post(Constants.ServerURL.joincircle, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    dialog.dismiss();
                    // Converts the org.json response into fastjson to read "success" and "info".
                    com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                    if(!result.getBoolean("success")){
                        Toast.makeText(ApplyCircleActivity.this,result.getString("info"), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(ApplyCircleActivity.this,"申请成功,等待圈主审核！", Toast.LENGTH_SHORT).show();
                        // The screen closes only on success; on a refusal the typed reason stays
                        // for another try.
                        ApplyCircleActivity.this.finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // 正常情况下返回值是Json，响应的json格式才能解析成功
                    dialog.dismiss();
                    Toast.makeText(ApplyCircleActivity.this,"申请失败", Toast.LENGTH_SHORT).show();
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    dialog.dismiss();
                    Toast.makeText(ApplyCircleActivity.this,"申请失败，网络问题",Toast.LENGTH_SHORT).show();
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }

    }
}

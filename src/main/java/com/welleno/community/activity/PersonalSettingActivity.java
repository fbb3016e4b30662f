/*
 * Shows the logged-in user's profile summary and routes to screens for editing details, choosing
 * the default house, verification, password, call transfer and logout, and it also handles
 * changing the avatar. onCreate looks up views and attaches listeners once, while onResume redraws
 * the labels from baseLoginUser each time the screen comes back to the front. Child screens
 * launched for a result report back through onActivityResult, which updates only the matching
 * label. The avatar path runs from dialog, to a camera or gallery result, to doSendTread uploading
 * the file on a worker thread, to savePic registering the returned name. saveFileName carries the
 * uploaded name between those steps.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.CallTransfer;
import com.welleno.community.pojo.UserRoomItem;
import com.welleno.custom.CircleImageView;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.ImageLoaderUtils;
import com.welleno.util.ImageUploadUtil;
import com.welleno.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PersonalSettingActivity extends BaseActivity implements View.OnClickListener {
	
	private CircleImageView headImg;
	private RelativeLayout goPersonalEdit,chooseHouse;
	private LinearLayout pwdla,chooseVerifyBottom,callTransferLinlyout;
	private TextView name,phone,password,house,verify,tcVersion,sipstate,callTransferTv;
	
	/**
	 * Content URI from the last gallery pick (request 1002).
	 */
	private Uri imageUri;
	/**
	 * Image to upload. It is created before the camera starts, or built from the gallery pick, and
	 * it is read by doSendTread on its worker thread.
	 */
	private File imageFile;
	
	private Button logoutbtn;
	
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They stay
     * distinct from the literal 1001 and 1002 used for the camera and the gallery.
     */
    private final int CHOOSE_DEFAULT_HOUSE_RESULT_CODE= 1;
    private final int CHOOSE_HOUSE_RESULT_CODE = 2;
    private final int CHOOSE_CALL_TRANSFER_RESULT_CODE = 3;
	private UserRoomItem userRoomItem;
	
    /**
     * Server-side file name returned by the upload. It is written on the upload thread, then read
     * on the UI thread by the avatar reload and by savePic.
     */
    private String saveFileName = "";

	private void init() {
		sipstate = (TextView)findViewById(R.id.sipstate);
		
		tcVersion = (TextView)findViewById(R.id.tcVersion);
		tcVersion.setText("1.1.8");
		headImg =  (CircleImageView) findViewById(R.id.headImg);
		pwdla = (LinearLayout)findViewById(R.id.pwdla);
		chooseVerifyBottom = (LinearLayout)findViewById(R.id.chooseVerifyBottom);
		goPersonalEdit = (RelativeLayout)findViewById(R.id.goPersonalEdit);
		chooseHouse = (RelativeLayout)findViewById(R.id.chooseHouse);
		name = (TextView)findViewById(R.id.name);
		phone = (TextView)findViewById(R.id.phone);
		password = (TextView)findViewById(R.id.password);
		house = (TextView)findViewById(R.id.house);
		verify = (TextView)findViewById(R.id.verify);
		logoutbtn = (Button) findViewById(R.id.logoutbtn);
		callTransferTv = (TextView)findViewById(R.id.call_transfer);
		callTransferLinlyout = (LinearLayout)findViewById(R.id.call_transfer_linLyaout);
		
		// Replaces the inherited baseLoginUser with the copy stored by MyApp, so fillData and
		// every request here use the persisted user.
		baseLoginUser = MyApp.getInstance().readLoginUser();
	}
	
	private void bind() {
		headImg.setOnClickListener(this);
		goPersonalEdit.setOnClickListener(this);
		chooseHouse.setOnClickListener(this);
		pwdla.setOnClickListener(this);
		logoutbtn.setOnClickListener(this);
		chooseVerifyBottom.setOnClickListener(this);
		callTransferLinlyout.setOnClickListener(this);
	}
	
	private void fillData() {
		// A null SIP state counts as offline; only exactly 1 shows online.
		if(baseLoginUser.getSipState()!=null&&baseLoginUser.getSipState()==1){
			sipstate.setText("在线");
		}else{
			sipstate.setText("掉线");
		}
		// Shows the real name followed by the nickname in parentheses, with the nickname coloured
		// through an HTML font tag.
		name.setText(Html.fromHtml(baseLoginUser.getRealName()+"(<font color='#46ADFA'>"+baseLoginUser.getName()+"</font>)"));
		phone.setText(baseLoginUser.getPhone());

		// The avatar URL is the image base URL, then the stored pic name, then a fixed suffix. The
		// launcher icon fills all three placeholder slots.
		String imageUrl=Constants.ServerURL.IMG_ACCESS_URL+baseLoginUser.getPic()+"@300w_300h_1e_1c_75Q.jpg";
		ImageLoaderUtils.initImage(PersonalSettingActivity.this, imageUrl, headImg, R.drawable.ic_launcher, 
				R.drawable.ic_launcher, R.drawable.ic_launcher);
		// A null area name means no house has been chosen yet, so the label shows a prompt instead
		// of an address.
		if (baseLoginUser.getAreaName() == null) {
			house.setText("请选择");
		} else {
			house.setText(baseLoginUser.getAreaName()+ " " + baseLoginUser.getBuildingName() + " " + baseLoginUser.getDoorNum());
		}
		// A missing house counts as unverified whatever the state is. Otherwise state 1 is
		// verified and any other non-zero state shows the failure text; for example, state 2 gives
		// the failure text.
		if (baseLoginUser.getAreaName() == null || (baseLoginUser.getState() == 0)) {
			verify.setText("未认证");
		} else {
			if (baseLoginUser.getState() == 1) {
				verify.setText("已认证");
			} else {
				verify.setText("认证失败");
			}
		}
		// The call-transfer row is only requested and shown for an owner with a non-zero room id.
		// Otherwise it is hidden and no request is made.
		if(baseLoginUser.getRelative()==Constants.FAMILY_RELATIVE.OWENER&&baseLoginUser.getRoomId()!=0){
			getDefaultSipTransfer();
		}else{
			callTransferLinlyout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts userId, token and roomId to the call-transfer list endpoint and parses the "list"
	 * field into CallTransfer items. It shows the first item whose isDefault is 1 as
	 * name(relation). When no item is the default, the label keeps what it showed before.
	 */
	public void getDefaultSipTransfer(){
		RequestParams params = new RequestParams();
		
		params.put("userId", baseLoginUser.getId());
		params.put("token", baseLoginUser.getToken());
		params.put("roomId", baseLoginUser.getRoomId());
		
		ManGoHttpClient.post(Constants.ServerURL.callTransferList, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				com.alibaba.fastjson.JSONObject mapValue = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				Log.i("json", response.toString());
				if(mapValue.getBoolean("success")){
					List<CallTransfer> callTransferList = com.alibaba.fastjson.JSONObject.parseArray(mapValue.getString("list"), CallTransfer.class);
					for(CallTransfer callTransfer : callTransferList){
						if(callTransfer.getIsDefault()==1){
							callTransferTv.setText(callTransfer.getName()+"("+callTransfer.getRelativeStr()+")");
							// Returning at the first default means a later entry also marked
							// default cannot overwrite the label.
							return;
						}
					}
					
					
				}else{
					Toast.makeText(PersonalSettingActivity.this, mapValue.getString("info"), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(PersonalSettingActivity.this, "获取转呼号码失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
			@Override
	        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(PersonalSettingActivity.this, "获取转呼号码失败，请检查网络", Toast.LENGTH_SHORT).show();
	            super.onFailure(statusCode, headers, throwable, errorResponse);
	        }
		});
	}
	
	/**
	 * 弹出选择框（拍照上传还是图片上传）
	 */
	protected void dialog() {
		CharSequence[] items = { "拍照上传", "选择图片" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null)
		.setCancelable(true)
		.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// The file is created before the camera starts so the capture intent can write
					// into it. The 1001 branch of onActivityResult then uploads that same
					// imageFile.
					imageFile = ImageUploadUtil.createImageFile(ImageUploadUtil.CAMERA_SAVEDIR, ImageUploadUtil.createImageName());
					startActivityForResult(ImageUploadUtil.intentImageCapture(imageFile), 1001);
					break;
				case 1:
					// A gallery pick comes back as a URI, which the 1002 branch turns into a file.
					startActivityForResult(ImageUploadUtil.intentChooseImg(), 1002);
					break;
				}
			}
		});
		AlertDialog dlg = builder.create();
		dlg.show();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.goPersonalEdit){
			Intent intent = new Intent(this, PersonalEditActivity.class);
			startActivity(intent);	
		}else if(v.getId()==R.id.call_transfer_linLyaout){
			Intent intent = new Intent(this, CallTransferActivity.class);
			intent.putExtra("roomId", baseLoginUser.getRoomId());
			startActivityForResult(intent, CHOOSE_CALL_TRANSFER_RESULT_CODE);
		}else if(v.getId()==R.id.chooseHouse){
			Intent	intent = new Intent(this, MyVerifyActivity.class);
			startActivityForResult(intent, CHOOSE_DEFAULT_HOUSE_RESULT_CODE);
		}else if(v.getId()==R.id.pwdla){
			Intent pwdIntent  = new Intent(this, ModifyPwdActivity.class);
			startActivity(pwdIntent);
		}else if(v.getId()==R.id.logoutbtn){
			// The phone number is still available after the saved user is cleared, because it is
			// read from the in-memory baseLoginUser. LoginActivity receives it as the "phone"
			// extra.
			MyApp.getInstance().saveUserInfo(null);
			MyApp.getInstance().disConnectSip();
			
			Intent intent;
			
			intent = new Intent(this, LoginActivity.class);
			intent.putExtra("phone", baseLoginUser.getPhone());
			startActivity(intent);
			finish();
			
			// Broadcasts "FINISH" with isFinish true for any registered receivers; this activity
			// has already called finish itself.
			Intent exit = new Intent("FINISH");
			exit.putExtra("isFinish", true);
			sendBroadcast(exit);
			
		}else if(v.getId()==R.id.chooseVerifyBottom){
			// Opens the same MyVerifyActivity as the house row, but with type 1 and a different
			// request code, so its result updates the verification label instead of the house.
			Intent     intent = new Intent(this, MyVerifyActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, CHOOSE_HOUSE_RESULT_CODE);
		}else if(v. getId()==R.id.headImg){
			dialog();
		}
		
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Only the label changes here; baseLoginUser is not updated. onActivityResult runs before
		// onResume, and fillData in onResume then redraws this label from baseLoginUser.
		case CHOOSE_DEFAULT_HOUSE_RESULT_CODE:
        	if(data!=null){
        		userRoomItem = (UserRoomItem) data.getSerializableExtra("userRoomItem");
        		if(userRoomItem!=null){
        			house.setText(userRoomItem.getAreaName()+ " " + userRoomItem.getBuildingName() + " " + userRoomItem.getDoorNum());
        		}
        	}
        	break;
		case CHOOSE_HOUSE_RESULT_CODE:
			if(data!=null){
				String verifyStateStr = data.getStringExtra("verifyStateStr");
				if (StringUtils.isNotBlank(verifyStateStr)) {
					verify.setText(verifyStateStr);
				}
			}
			break;
		// The returned name replaces the whole label, without the relation suffix that
		// getDefaultSipTransfer adds.
		case CHOOSE_CALL_TRANSFER_RESULT_CODE:
			if(data!=null){
				String name = data.getStringExtra("name");
				if (StringUtils.isNotBlank(name)) {
					callTransferTv.setText(name);
				}
			}
			break;
		case 1001:// 相机拍照返回
			// A cancelled capture leaves the file created beforehand empty: nothing is saved or uploaded.
			if (resultCode != RESULT_OK) {
				break;
			}
			ImageUploadUtil.paizhaocreateImagefile(this, imageFile); // 保存到系统图里面
			if (imageFile == null) {
				Toast.makeText(this, "图片上传失败，请重试！", Toast.LENGTH_SHORT).show();
			} else {
				doSendTread();
			}
			break;
		case 1002:// 选择图片返回
			if (data != null) {
				imageUri = data.getData();
				// The screen's pixel width and height are passed to MyApp.createimagefile together
				// with the picked URI.
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				if (imageUri != null) {
					imageFile = MyApp.getInstance().createimagefile(imageUri,metric.widthPixels, metric.heightPixels);
					if (imageFile == null) {
						Toast.makeText(this, "图片上传失败，请重试！", Toast.LENGTH_SHORT).show();
					} else {
						doSendTread();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_setting);
		
		// fillData is left to onResume, which follows onCreate, so the labels are filled both on
		// first display and on every return.
		init();
		bind();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		fillData();
	}


    /**
     * Uploads imageFile as a multipart POST on a new thread, so the network call stays off the UI
     * thread. On status 200 it reads "saveName" from the JSON body into saveFileName, then on the
     * UI thread it reloads the avatar and calls savePic. Any other status, or an exception, ends
     * without calling savePic.
     */
    public void doSendTread() {
        new Thread(new Runnable() {
            @SuppressLint("ShowToast")
			public void run() {
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    HttpPost httppost = new HttpPost(Constants.ServerURL.uploadFile);
                    httppost.addHeader("charset", "UTF-8");
                    MultipartEntity reqEntity = new MultipartEntity();
                    // If the file no longer exists, the request is still sent, with no file part.
                    if (imageFile.exists()) {
                        FileBody fileBody = new FileBody(imageFile);
                        reqEntity.addPart("file", fileBody);
                    }
                    httppost.setEntity(reqEntity);
                    // 上传文件
                    HttpResponse response = httpclient.execute(httppost); // 请求httppost
                    int statusCode = response.getStatusLine().getStatusCode();
                    // HTTP 413 means the payload was too large. The toast is posted to the UI
                    // thread, and control then reaches the else branch below, which shuts the
                    // client down.
                    if (statusCode == 413) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(PersonalSettingActivity.this, "图片太大无法上传~", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    if (statusCode == 200) {
                        StringBuilder builder = new StringBuilder();  
                        // 将响应流转换成字符串
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent())); 
                        // Lines are joined without their separators, which does not affect the
                        // JSON parsing below.
                        String line = bufferedReader.readLine();
                        while (line != null) {  
                            builder.append(line);  
                            line = bufferedReader.readLine();  
                        }  

                         JSONObject JO = new JSONObject(builder.toString());
                         // getString throws if "saveName" is missing. The catch below only prints
                         // the exception, so the user sees no message and savePic is not called.
                         saveFileName = JO.getString("saveName");
                         // Toasts and view updates must run on the UI thread. The avatar is shown
                         // from the new name before savePic gets the server's confirmation.
                         runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								String imageUrl=Constants.ServerURL.IMG_ACCESS_URL+saveFileName+"@300w_300h_1e_1c_75Q.jpg";
								ImageLoaderUtils.initImage(PersonalSettingActivity.this, imageUrl, headImg, R.drawable.ic_launcher, 
										R.drawable.ic_launcher, R.drawable.ic_launcher);
								
								savePic();
							}
						});
                         
                         
                    } else {
                        httpclient.getConnectionManager().shutdown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    /**
     * Registers the uploaded file name as the user's avatar by posting userId, pic and token to
     * the modifyHead endpoint.
     */
    private void savePic(){
		RequestParams params = new RequestParams();
		
		params.put("userId", baseLoginUser.getId());
		params.put("pic", saveFileName);
		params.put("token", baseLoginUser.getToken());
		
		ManGoHttpClient.post(Constants.ServerURL.modifyHead, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				com.alibaba.fastjson.JSONObject mapValue = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if(mapValue.getBoolean("success")){
					// The in-memory and persisted user take the new pic only after the server
					// accepts it, so later fillData calls keep showing the new avatar.
					baseLoginUser.setPic(saveFileName);
					MyApp.getInstance().saveUserInfo(baseLoginUser);
				}else{
					Toast.makeText(PersonalSettingActivity.this, mapValue.getString("info"), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(PersonalSettingActivity.this, "更改头像失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
			@Override
	        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(PersonalSettingActivity.this, "更改头像失败", Toast.LENGTH_SHORT).show();
	            super.onFailure(statusCode, headers, throwable, errorResponse);
	        }
		});
    }
	
}

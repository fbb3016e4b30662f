/*
 * Collects a circle name, a description, a public or private type and one head image, then posts
 * them to create a circle. An image arrives from the camera (request 1001) or the gallery (request
 * 1002), or, on resume, from the shared Bimp.drr path list. Each route uploads on a worker thread,
 * appends the server's save name to mUrls and sends update_gv to mHandler so the grid redraws on
 * the UI thread. mUrls is shared by the adapter, the grid listeners and publishCreate, and the
 * send button calls publishCreate only once mUrls holds an entry.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.adapter.PhotoPublishAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.PicInfo;
import com.welleno.custom.NoScrollGridView;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.Bimp;
import com.welleno.util.EmojiEditText;
import com.welleno.util.FileUtils;
import com.welleno.util.ImageUploadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import uk.co.senab.photoview.ImagePagerActivity;

public class CreateCircleActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout publicCircle, privateCircle;
	private ImageView publicCircleImg, privateCircleImg;
	private TextView publicCircletv, privateCircletv;
	private EmojiEditText circleName;
	private EmojiEditText brief;
	/**
	 * Target of the camera capture or the gallery copy; doSendTread uploads whatever this points
	 * to, so it must be set before that call.
	 */
	private File imageFile;
	private NoScrollGridView picgv;
	private Button sentCreate;
	private static final int REQUEST_DELETE_PHOTO = 1;
	/**
	 * Holds server save names, not local paths; the adapter gets this same list, and the click
	 * listener treats position mUrls.size() as the add cell after the last image.
	 */
	private List<String> mUrls = new ArrayList<String>();
	private String saveFileName = "";
	/**
	 * Message code the upload threads send to mHandler to ask for a grid refresh on the UI thread.
	 */
	private final int update_gv = 1;
	/**
	 * Sent as the type parameter; it keeps the int default of 0 until choosePublic or
	 * choosePrivate runs.
	 */
	private int type;
	private PhotoPublishAdapter photoPublishAdapter;

	private Uri imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_circle);
		init();
		bind();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Bimp.drr holds local paths left by another picker screen, and any present are
		// batch-uploaded when this screen returns. doSendTreadBatch clears them on every path, so
		// the same files are not sent again on the next resume.
		if (Bimp.drr.size() > 0) {// 有多张照片
			doSendTreadBatch();
		}
	}

	/***
	 * 初始化
	 */
	private void init() {
		publicCircle = (RelativeLayout) findViewById(R.id.publicCircle);
		privateCircle = (RelativeLayout) findViewById(R.id.privateCircle);
		publicCircleImg = (ImageView) findViewById(R.id.publicCircleImg);
		privateCircleImg = (ImageView) findViewById(R.id.privateCircleImg);
		publicCircletv = (TextView) findViewById(R.id.publicCircletv);
		privateCircletv = (TextView) findViewById(R.id.privateCircletv);
		circleName = (EmojiEditText) findViewById(R.id.circleName);
		brief = (EmojiEditText) findViewById(R.id.brief);
		picgv = (NoScrollGridView) findViewById(R.id.picgv);
		sentCreate = (Button) findViewById(R.id.sentCreate);

		photoPublishAdapter = new PhotoPublishAdapter(this, mUrls);
		picgv.setAdapter(photoPublishAdapter);
	}

	private void bind() {
		sentCreate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty mUrls means no head image has been uploaded, so the user is asked for
				// one instead of publishing.
				if (mUrls.size() == 0) {
					Toast.makeText(CreateCircleActivity.this, "请上传一张图片作为圈子头像",
							Toast.LENGTH_SHORT).show();
				} else {
					publishCreate();
				}
			}
		});
		publicCircle.setOnClickListener(this);
		privateCircle.setOnClickListener(this);
		picgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Tapping the add cell opens the picker only while no image exists, which keeps
				// the limit at one. For example, an empty list makes position 0 the add cell and
				// opens chooseUploadImg. With one image, position 1 is the add cell and shows the
				// limit toast instead.
				if (position == mUrls.size()) {
					if (mUrls.size() > 0) {
						Toast.makeText(CreateCircleActivity.this, "只能上传一张图片",
								Toast.LENGTH_SHORT).show();
					} else {
						chooseUploadImg();
					}
				} else if (position < mUrls.size()) {
					// Each save name is prefixed with the image host and given the @75Q.jpg suffix
					// to form a viewing URL, and the pager opens at the tapped index.
					ArrayList<String> url = new ArrayList<String>();
					for (int i = 0; i < mUrls.size(); i++) {
						url.add(Constants.ServerURL.IMG_ACCESS_URL
								+ mUrls.get(i) + "@75Q.jpg");
					}
					Intent intent = new Intent(CreateCircleActivity.this,
							ImagePagerActivity.class);
					intent.putExtra("image_urls", url);
					intent.putExtra("image_index", position);
					startActivity(intent);
				}
			}
		});
		picgv
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// Long presses on the add cell are ignored; returning true consumes the
						// event in every case, so no click follows.
						if(position<mUrls.size()){
							deletePhoto(position);
						}
						return true;
					}

				});
	}

	public void chooseUploadImg() {
		// Dialog index 0 captures a photo and 1 picks from the gallery; 2 falls through to default
		// and only closes the dialog.
		final CharSequence[] items = { "拍照上传", "选择图片", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CreateCircleActivity.this);
		builder.setTitle("上传图片").setCancelable(true)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// The file is created before the capture intent starts because the
							// camera writes into it, and onActivityResult later reads the same
							// field.
							imageFile = ImageUploadUtil.createImageFile(
									ImageUploadUtil.CAMERA_SAVEDIR, ImageUploadUtil.createImageName());
							startActivityForResult(ImageUploadUtil.intentImageCapture(imageFile),
									1001);
							
							break;
						case 1:
							Intent intentImg = ImageUploadUtil.intentChooseImg();
							startActivityForResult(intentImg,
									1002);
							break;
						default:
							break;
						}
					}
				});
		AlertDialog dlg = builder.create();
		dlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored, so imageFile keeps its old value and nothing is
		// uploaded.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				ImageUploadUtil.paizhaocreateImagefile(this, imageFile);
				if (imageFile == null) {
					Toast.makeText(this, "图片上传失败，请重试！", Toast.LENGTH_SHORT)
							.show();
				} else {
					doSendTread();
				}
				break;
			case 1002:
				if (data != null) {
					imageUri = data.getData();
					// The screen width and height in pixels are passed to createimagefile; a null
					// file shows the retry toast instead of uploading.
					DisplayMetrics metric = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metric);
					if (imageUri != null) {
						imageFile = MyApp.getInstance().createimagefile(imageUri,
								metric.widthPixels, metric.heightPixels);
						if (imageFile == null) {
							Toast.makeText(this, "图片上传失败，请重试！",
									Toast.LENGTH_SHORT).show();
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
	}

	/**
	 * 上传图片
	 */
	public void doSendTread() {
		// The progress dialog stays up until the worker thread dismisses it or uploadFailed runs.
		dialog = ProgressDialog.show(this, null, "上传中");
		dialog.show();
		new Thread(new Runnable() {
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				// Network I/O runs on a plain thread, and results return to the UI through
				// mHandler or runOnUiThread.
				HttpClient httpclient = new DefaultHttpClient();
				try {
					HttpPost httppost = new HttpPost(
							Constants.ServerURL.uploadFile); // 服务器端路径
					httppost.addHeader("charset", "UTF-8");
					MultipartEntity reqEntity = new MultipartEntity();
					// If the file no longer exists, the request is sent with an empty multipart
					// body.
					if (imageFile.exists()) {
						FileBody fileBody = new FileBody(imageFile);
						reqEntity.addPart("file", fileBody);
					}
					httppost.setEntity(reqEntity);
					HttpResponse response = httpclient.execute(httppost);
					int statusCode = response.getStatusLine().getStatusCode();
					// A 413 response shows a toast of its own; like any other failed upload it
					// then closes the dialog and tells the user.
					if (statusCode == 413) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(CreateCircleActivity.this,
										"图片太大无法上传~", Toast.LENGTH_SHORT).show();
							}
						});
					}
					// On 200 the body is read line by line into one string and parsed as JSON. Its
					// saveName becomes the stored key, so a body of {"saveName":"a.jpg"} appends
					// a.jpg. A missing key makes getString throw, which the catch handles.
					if (statusCode == 200) {
						StringBuilder builder = new StringBuilder();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(response.getEntity()
										.getContent()));
						for (String s = reader.readLine(); s != null; s = reader
								.readLine()) {
							builder.append(s);
						}
						JSONObject jsonObject = new JSONObject(builder
								.toString());
						saveFileName = jsonObject.getString("saveName");
						mUrls.add(saveFileName);
						dialog.dismiss();
						Message msg = new Message();
						msg.what = update_gv;
						mHandler.sendMessage(msg);
					} else {
						// On a non-200 response no refresh is posted.
						uploadFailed();
						httpclient.getConnectionManager().shutdown();
					}
				} catch (Exception e) {
					e.printStackTrace();
					uploadFailed();
				}
			}
		}).start();
	}

	/***
	 * 批量上传图片
	 */
	public void doSendTreadBatch() {
		// Same flow as doSendTread, but it sends every path in Bimp.drr in one request and expects
		// a list of results.
		dialog = ProgressDialog.show(CreateCircleActivity.this, null, "上传中");
		dialog.show();
		new Thread(new Runnable() {
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				try {
					HttpPost httppost = new HttpPost(
							Constants.ServerURL.uploadFileBatch); // 服务器端路径
					httppost.addHeader("charset", "UTF-8");
					MultipartEntity reqEntity = new MultipartEntity();
					if (Bimp.drr.size() > 0) {
						// Every file goes under the same part name "file", so the server receives
						// them as one repeated field.
						for (int i = 0; i < Bimp.drr.size(); i++) {
							FileBody fileBody = new FileBody(new File(
									Bimp.drr.get(i)));
							reqEntity.addPart("file", fileBody);
						}
					}

					httppost.setEntity(reqEntity);
					HttpResponse response = httpclient.execute(httppost);
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == 413) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(CreateCircleActivity.this,
										"图片太大无法上传~", Toast.LENGTH_SHORT).show();
							}
						});
					}
					if (statusCode == 200) {
						StringBuilder builder = new StringBuilder();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(response.getEntity()
										.getContent()));
						for (String s = reader.readLine(); s != null; s = reader
								.readLine()) {
							builder.append(s);
						}
						// The list field holds a JSON array that fastjson re-parses into PicInfo
						// objects, and each save name is appended in response order.
						JSONObject jsonObject = new JSONObject(builder
								.toString());
						jsonObject.getString("list").toString();
						List<PicInfo> fastjsonList = null;
						fastjsonList = com.alibaba.fastjson.JSONObject
								.parseArray(jsonObject.getString("list"),
										PicInfo.class);
						for (PicInfo picInfo : fastjsonList) {
							mUrls.add(picInfo.getSaveName());
						}
						Message msg = new Message();
						msg.what = update_gv;
						mHandler.sendMessage(msg);
					} else {
						uploadFailed();
					}
					// Cleanup runs after any status code, so the shared picker state is emptied
					// whether or not the upload succeeded.
					cleanData();// 清空Bitmap
					dialog.dismiss();
					httpclient.getConnectionManager().shutdown();
				} catch (Exception e) {
					cleanData();// 清空Bitmap
					e.printStackTrace();
					uploadFailed();
				}
			}
		}).start();
	}

	/**
	 * The handler is built with the activity on the main thread, so UpdateGv touches the adapter
	 * there rather than on the worker.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case update_gv:
				UpdateGv();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.publicCircle) {
			choosePublic();
		} else if (view.getId() == R.id.privateCircle) {
			choosePrivate();
		}
	}

	/**
	 * Marks the public row as selected by colouring its text black, greying the other and swapping
	 * which check image shows.
	 */
	private void choosePublic() {
		publicCircletv.setTextColor(getResources().getColor(R.color.black));
		privateCircletv
				.setTextColor(getResources().getColor(R.color.gray_txt));

		publicCircleImg.setVisibility(View.VISIBLE);
		privateCircleImg.setVisibility(View.GONE);
		type = Constants.CIRCLE_TYPE.PUBLIC;

	}

	private void choosePrivate() {
		privateCircletv.setTextColor(getResources().getColor(R.color.black));
		publicCircletv
				.setTextColor(getResources().getColor(R.color.gray_txt));

		privateCircleImg.setVisibility(View.VISIBLE);
		publicCircleImg.setVisibility(View.GONE);
		type = Constants.CIRCLE_TYPE.PRIVATE;
	}

	/**
	 * Resets the shared Bimp lists, Bimp.max and the FileUtils directory so the next picker
	 * session starts empty.
	 */
	private void cleanData() {
		FileUtils.deleteDir();
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
	}

	private void deletePhoto(final int position) {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage("是否删除该图片？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// The position comes from the long press; removing it shifts later entries down
				// before the grid refreshes.
				mUrls.remove(position);
				UpdateGv();
				
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.create().show();
		
	}

	/**
	 * Passes the current list back to the adapter and then redraws the grid.
	 */
	private void UpdateGv() {
		photoPublishAdapter.setUrls(mUrls, true);
		photoPublishAdapter.notifyDataSetChanged();
	}

	private void publishCreate() {
		RequestParams params = new RequestParams();
		String name = circleName.getEmojiContent();
		if (isNullInfo(name, "请填写圈子名称")) {
			return;
		}
		// Measured on the string getEmojiContent returns; 19 characters pass, 20 or more are
		// refused.
		if (name.length()>=20) {
			Toast.makeText(this,"名称不能超过20个字",Toast.LENGTH_SHORT).show();
			return;
		}
		params.put("name", name);
		params.put("userId", baseLoginUser.getId());
		params.put("token", baseLoginUser.getToken());

		// mUrls.toString() gives text like [a, b]; stripping the brackets and spaces leaves a,b
		// for the pic parameter.
		if (mUrls != null && mUrls.size() != 0) {
			String mPic = mUrls.toString().replace("[", "").replace("]", "")
					.replace(" ", "");
			params.put("pic", mPic);

		}
		params.put("type", type);

		String descript = brief.getEmojiContent();
		// The description is checked after the name, so an empty name is reported first; the
		// partly filled params are discarded on return.
		if (isNullInfo(descript, "请填写圈子简介")) {
			return;
		}

		params.put("descript", descript);
		dialog = ProgressDialog.show(CreateCircleActivity.this, null, "发送中...");
		ManGoHttpClient.post(Constants.ServerURL.newcircle, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						dialog.dismiss();
						// The response is re-parsed with fastjson to read success and info. A
						// false result shows the server's info text and keeps the form open, and a
						// true result closes the screen.
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						if (!result.getBoolean("success")) {
							Toast.makeText(CreateCircleActivity.this,
									result.getString("info"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(CreateCircleActivity.this, "发布成功",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}

					// Called when the failure body is plain text; like the JSON overload below, it
					// dismisses the dialog before showing a toast.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						dialog.dismiss();
						Toast.makeText(CreateCircleActivity.this, "发布失败",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						dialog.dismiss();
						Toast.makeText(CreateCircleActivity.this, "发布失败，网络问题",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

}

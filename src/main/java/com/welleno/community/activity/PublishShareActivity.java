/*
 * Lets the user write a post, attach pictures taken with the camera or picked from a selector, and
 * publish it. Picked local paths live in the shared Bimp.drr list, and UpdateGv copies them into
 * mUrls, the list the grid adapter shows, so each change to the selection ends in a grid refresh.
 * Publishing runs in two steps. doSendTreadBatch uploads every staged path in one multipart
 * request, stores the returned names in saveNameList and posts a release message to mHandler.
 * mHandler then calls backGroupRelease on the main thread to send the text with those names. A
 * successful post is broadcast as a Share and the screen closes.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.photoselector.ui.PhotoSelectorActivity;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.adapter.PhotoPublishAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Share;
import com.welleno.custom.NoScrollGridView;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.Bimp;
import com.welleno.util.EditLimitUtils;
import com.welleno.util.EmojiEditText;
import com.welleno.util.FileUtils;
import com.welleno.util.ImageUploadUtil;
import com.welleno.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import uk.co.senab.photoview.ImagePagerActivity;

public class PublishShareActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The same list instance is handed to the adapter, and UpdateGv refills it in place from
	 * Bimp.drr, so its indices match grid positions.
	 */
	private List<String> mUrls = new ArrayList<String>();
	private EmojiEditText contentEdit;
	private NoScrollGridView picgv;
	private PhotoPublishAdapter photoPublishAdapter;
	private Button sendBtn;
	private TextView editLimit;
	/**
	 * Target file for the camera; it is set just before the camera starts and read back in
	 * onActivityResult when request 1001 returns.
	 */
	private File imageFile;
	private static final int REQUEST_DELETE_PHOTO = 1;
	private String saveFileName = "";
	private Uri imageUri;

	/**
	 * Message codes for mHandler, which let upload callbacks on other threads hand work to the
	 * main thread.
	 */
	private final int update_gv = 1;// 更新图片列表
	private final int release = 2;// 发布

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_share);
		init();
		bind();
	}

	private void init() {
		contentEdit = (EmojiEditText) findViewById(R.id.contentEdit);
		editLimit = (TextView) findViewById(R.id.tv_share_limit);
		picgv = (NoScrollGridView) findViewById(R.id.picgv);
		sendBtn = (Button) findViewById(R.id.sendBtn);
		photoPublishAdapter = new PhotoPublishAdapter(this, mUrls);
		picgv.setAdapter(photoPublishAdapter);

		// Wipes the shared Bimp state left from an earlier use, so the grid starts empty.
		cleanData();
	}

	private void bind() {
		sendBtn.setOnClickListener(this);
		contentEdit.addTextChangedListener(new EditLimitUtils(editLimit, contentEdit));
		picgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The cell at position mUrls.size() follows the last picture. With 3 pictures,
				// positions 0 to 2 open the viewer on that picture, and position 3 opens the
				// picture chooser.
				if (position == mUrls.size()) {
					chooseUploadImg();
				} else if (position < mUrls.size()) {
					ArrayList<String> url = new ArrayList<String>();

					for (int i = 0; i < mUrls.size(); i++) {
						// mUrls holds the picked local files, so the viewer loads them from disk.
						url.add("file://" + mUrls.get(i));
					}
					Intent intent = new Intent(PublishShareActivity.this, ImagePagerActivity.class);
					intent.putExtra("image_urls", url);
					// The viewer gets every picture and starts on the tapped one.
					intent.putExtra("image_index", position);

					startActivity(intent);

				}
			}
		});
		picgv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only picture cells can be deleted. Returning true consumes the long press, so no
				// ordinary click follows.
				if (position < mUrls.size()) {
					deletePhoto(position);
				}
				return true;
			}
		});
	}

	/**
	 * 上传图片
	 */
	public void chooseUploadImg() {
		// The item index picks the action in onClick: 0 starts the camera and 1 starts the
		// selector. Index 2 matches no case, so it only closes the dialog.
		final CharSequence[] items = { "拍照上传", "选择图片", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("上传图片").setCancelable(true).setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// 启动系统相机获取图片功能，传入imageFile文件路径,文件名称
					imageFile = ImageUploadUtil.createImageFile(ImageUploadUtil.CAMERA_SAVEDIR,
							ImageUploadUtil.createImageNameNoRepeat());
					// Request code 1001 routes the result back to the camera branch in
					// onActivityResult.
					startActivityForResult(ImageUploadUtil.intentImageCapture(imageFile),
							1001);
					break;
				case 1:
					Intent intent = new Intent(PublishShareActivity.this, PhotoSelectorActivity.class);
					// Caps the total at nine: with 3 pictures already shown, the selector may
					// return 6 more.
					intent.putExtra("num", 9 - mUrls.size());
					startActivityForResult(intent, 1002);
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
		switch (requestCode) {
		case 1001:
			// A cancelled camera took no photo: nothing is staged. Otherwise, only when the file is
			// present does this case fall through into default and refresh the grid; when it is
			// null it stops after the toast.
			if (resultCode != RESULT_OK) {
				break;
			}
			ImageUploadUtil.paizhaocreateImagefile(this, imageFile);
			if (imageFile == null) {
				Toast.makeText(this, "图片上传失败，请重试！", Toast.LENGTH_SHORT).show();
				break;
			} else {
				String path = imageFile.getPath();
				Bimp.drr.add(path);
			}
		// Any other request code, including 1002 from the selector, lands here and rebuilds the
		// grid from Bimp.drr whatever the result code.
		default:
			Message msg = new Message();
			msg.what = update_gv;
			mHandler.sendMessage(msg);
			break;
		}
	}

	/**
	 * Uploads the single camera file with Apache HttpClient on a new thread. A 413 status shows a
	 * too-large toast through runOnUiThread. A 200 body is read line by line into one string,
	 * parsed as JSON, and its saveName is appended to mUrls before a grid refresh is queued. Any
	 * other status shuts the client's connection manager down, and exceptions are only printed.
	 */
	public void doSendTread() {// 启动上传图片的线程
		new Thread(new Runnable() {
			@SuppressLint("ShowToast")
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				try {
					HttpPost httppost = new HttpPost(Constants.ServerURL.uploadFile);
					httppost.addHeader("charset", "UTF-8");
					MultipartEntity reqEntity = new MultipartEntity();
					// 图片上传。
					if (imageFile.exists()) {
						FileBody fileBody = new FileBody(imageFile);
						reqEntity.addPart("file", fileBody);
					}
					httppost.setEntity(reqEntity);
					HttpResponse response = httpclient.execute(httppost);
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == 413) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(PublishShareActivity.this, "图片太大无法上传~", Toast.LENGTH_SHORT).show();
							}
						});
					}

					if (statusCode == 200) {
						StringBuilder builder = new StringBuilder();
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity()
								.getContent()));
						for (String s = bufferedReader.readLine(); s != null; s = bufferedReader.readLine()) {
							builder.append(s);
						}
						JSONObject jsonObject = new JSONObject(builder.toString());
						saveFileName = jsonObject.getString("saveName");
						mUrls.add(saveFileName);
						Message msg = new Message();
						msg.what = update_gv;
						mHandler.sendMessage(msg);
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
	 * Shows a progress dialog, then builds one multipart form on a new thread with a "file" part
	 * for each path in Bimp.drr. enqueue returns at once, so the worker thread only assembles the
	 * request. The callbacks run on an OkHttp background thread, which is why the publish step is
	 * handed to mHandler.
	 */
	public void doSendTreadBatch() {
		dialog = ProgressDialog.show(this, null, "上传图片中");
		dialog.show();
		new Thread(new Runnable() {
			@SuppressLint("ShowToast")
			public void run() {
				OkHttpClient okHttpClient = new OkHttpClient();
				// Writes and reads may each stall for 30 seconds, and connecting may take up to
				// 60.
				okHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);// 设置写的超时时间
				okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);// 设置读取超时时间
				okHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);// 设置连接超时时间

				MultipartBuilder builder = new MultipartBuilder();
				builder.type(MultipartBuilder.FORM);

				for (String path : Bimp.drr) {
					// Every file is declared image/png whatever its real format.
					RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), new File(path));
					// The part's file name is the text after the last slash, so
					// "/sdcard/DCIM/a.jpg" gives "a.jpg". A path without a slash keeps its whole
					// text, because lastIndexOf returns -1 and the substring starts at 0.
					builder.addFormDataPart("file", path.substring(path.lastIndexOf("/") + 1), fileBody);
				}
				RequestBody body = builder.build();

				Request request = new Request.Builder().url(Constants.ServerURL.uploadFileBatch).post(body).build();
				okHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
						Log.e("test", "error," + e.getMessage());
						// The selection is kept on failure, so a retry uploads the same pictures.
						dialog.dismiss();
						uploadFailed();
					}

					@Override
					public void onResponse(Response response) throws IOException {

						dialog.dismiss();

						// The body can be read only once, so it is kept here for both the log and
						// the parse.
						final String result = response.body().string();
						Log.e("result", result);

						// An error status or a body without the list is a failed upload: the
						// selection is kept for a retry.
						List<String> names = uploadedNames(response.isSuccessful(), result);
						if (names == null) {
							uploadFailed();
							return;
						}
						// After success the local selection is dropped, and saveNameList holds the
						// server names instead.
						Bimp.drr.clear();
						// The names of this upload replace those of an earlier one, since the grid
						// now shows only these pictures.
						saveNameList.clear();
						// The release message passes this whole list to backGroupRelease.
						saveNameList.addAll(names);

						// Also deletes the FileUtils directory and resets the rest of the shared
						// Bimp state.
						cleanData();

						Message message = new Message();
						message.what = release;
						mHandler.sendMessage(message);
					}
				});
			}
		}).start();
	}

	/**
	 * Resets the shared Bimp state: cached bitmaps and staged paths are emptied and max goes back
	 * to zero, after FileUtils.deleteDir runs. Call it only when the selection is no longer
	 * needed, since drr is what publish uploads.
	 */
	private void cleanData() {
		FileUtils.deleteDir();
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
	}

	/**
	 * 删除图片对话框
	 */
	private void deletePhoto(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否删除该图片？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 删除掉当前选择的图片
				mUrls.remove(position);
				if (position < Bimp.drr.size()) {
					Bimp.drr.remove(position);
				}
				UpdateGv();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Rebuilds mUrls as a copy of Bimp.drr, so drr decides what the grid shows, and anything added
	 * to mUrls alone is replaced at the next refresh.
	 */
	private void UpdateGv() {// 更新GridView
		mUrls.clear();
		if (Bimp.drr.size() > 0) {
			for (String path : Bimp.drr) {
				mUrls.add(path);
			}
		}
		photoPublishAdapter.setUrls(mUrls,false);
		photoPublishAdapter.notifyDataSetChanged();
	}

	/**
	 * Created during construction on the main thread, so its messages are handled there, where
	 * views may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case update_gv:// 更新id为gv的GridView
				UpdateGv();
				break;
			case release:// 发布
				// Passes the field list filled by the batch upload.
				backGroupRelease(saveNameList);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void publish() {
		// A blank post is refused before any picture is uploaded, so the selection is kept.
		if (isNullInfo(contentEdit.getEmojiContent(), "内容不能为空")) {
			return;
		}
		// With nothing left to upload, the post goes out at once with the names an earlier send
		// uploaded; when there are none, no "pic" parameter is sent.
		if (Bimp.drr.size() == 0) {
			backGroupRelease(saveNameList);
		} else {
			doSendTreadBatch();
		}
	}

	final List<String> saveNameList = new ArrayList<String>();

	/**
	 * Sends the post with the content, user id and token. When names exist, it adds "pic" as the
	 * names joined by commas, so ["a.jpg","b.jpg"] gives "a.jpg,b.jpg". On the upload path the
	 * text is read and checked again when the release message arrives. This method shows its own
	 * progress dialog.
	 */
	public void backGroupRelease(final List<String> saveNameList) {
		RequestParams params = new RequestParams();
		final String content = contentEdit.getEmojiContent();
		if (isNullInfo(content, "内容不能为空")) {
			return;
		}
		params.put("content", content);
		params.put("userId", baseLoginUser.getId());
		params.put("token", baseLoginUser.getToken());
		if (saveNameList != null && saveNameList.size() != 0) {
			params.put("pic", StringUtils.join(saveNameList, ","));
		}
		dialog = ProgressDialog.show(this, null, "发送中...");

		ManGoHttpClient.post(Constants.ServerURL.newshare, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				dialog.dismiss();
				// Converts the org.json reply to fastjson to read "success" and "info".
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (!result.getBoolean("success")) {
					Toast.makeText(PublishShareActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
				} else {

					Toast.makeText(PublishShareActivity.this, "发布成功", Toast.LENGTH_SHORT).show();

					Share share = new Share();
					share.setContent(content);
					if (saveNameList!=null&&saveNameList.size()!=0) {
						// Strips the brackets and spaces from the list's text form, so "[a.jpg,
						// b.jpg]" becomes "a.jpg,b.jpg", matching the pic parameter.
						String mPic = saveNameList.toString().replace("[", "").replace("]", "").replace(" ", "");
						share.setPic(mPic);						
					}					
					share.setUserPic(baseLoginUser.getPic());
					share.setUserName(baseLoginUser.getName());
					// The Share is filled from the local user and content, so receivers can show
					// the new post without reloading.
					share.setTimeStr("刚刚");
					share.setUserId(baseLoginUser.getId());

					Intent intent = new Intent();
					// Receivers registered for "updateShare" get the new Share in the "share"
					// extra.
					intent.setAction("updateShare");
					Bundle bundle = new Bundle();
					bundle.putSerializable("share", share);
					intent.putExtras(bundle);
					sendBroadcast(intent);

					finish();
				}

			}

			// The two failure overloads cover a reply reported as text and one reported as JSON.
			// Both close the dialog and show a toast.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dialog.dismiss();
				Toast.makeText(PublishShareActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				dialog.dismiss();
				Toast.makeText(PublishShareActivity.this, "发布失败，网络问题", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Only the send button is handled; it starts publish.
		case R.id.sendBtn:
			publish();
			break;
		}
	}

}

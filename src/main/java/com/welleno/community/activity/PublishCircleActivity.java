/*
 * Composes and sends a circle post: the user types text, stages pictures from the camera or a
 * picker, and on send the staged pictures are uploaded first and the post is released afterwards
 * with the server's names for them. Staged local paths live in the static list Bimp.drr, and the
 * grid's list mUrls is rebuilt from it after each change. Uploads run off the main thread and
 * report back through mHandler. Its release message triggers backGroupRelease on the main thread.
 * saveNameList carries the uploaded names from the batch upload to the release, and to later sends
 * that have no new pictures.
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
import android.widget.EditText;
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
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.adapter.PhotoPublishAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.custom.NoScrollGridView;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.Bimp;
import com.welleno.util.EditLimitUtils;
import com.welleno.util.FileUtils;
import com.welleno.util.ImageUploadUtil;
import com.welleno.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import uk.co.senab.photoview.ImagePagerActivity;

/**
 * 圈子发表帖子
 */
public class PublishCircleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Receives the length feedback from the EditLimitUtils watcher attached to the content box in
     * bind.
     */
    private TextView limit;
    private EditText contentEdit;
    private NoScrollGridView picgv;
    private Button sendBtn;
    /**
     * Local paths of the staged pictures as shown by the grid; UpdateGv rebuilds it from Bimp.drr,
     * so Bimp.drr is the list that decides what a batch upload sends.
     */
    private List<String> mUrls = new ArrayList<>();
    private PhotoPublishAdapter photoPublishAdapter;
    private final static int REQUEST_DELETE_PHOTO = 1;
    private Uri imageUri;
    /**
     * Target file for the camera shot; it is created just before the camera starts and read again
     * when the result returns, so it has to survive until onActivityResult.
     */
    private File imageFile;
    private TextView publish;
    /**
     * Circle the post goes to, read from the "id" extra and sent as circleId.
     */
    private int id;
    private String saveFileName = "";
    /**
     * Message codes handled by mHandler: update_gv refreshes the grid and release publishes the
     * post, so the two values must stay distinct.
     */
    private final int update_gv = 1;
    private final int release = 2;
    /**
     * Server names of the pictures from the last successful batch upload; a failed release leaves
     * them here, so publish can resend them without uploading again.
     */
    final List<String> saveNameList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_share);
        init();
        bind();
    }

    private void init() {
        // The field is still 0 at this point, so a missing "id" extra yields circle 0.
        id = getIntent().getIntExtra("id", id);

        contentEdit = (EditText) findViewById(R.id.contentEdit);
        limit = (TextView) findViewById(R.id.tv_share_limit);
        picgv = (NoScrollGridView) findViewById(R.id.picgv);
        sendBtn = (Button) findViewById(R.id.sendBtn);
        publish = ((TextView) findViewById(R.id.publish));// 发布帖子
        publish.setText("发布帖子");
        photoPublishAdapter = new PhotoPublishAdapter(this, mUrls);
        picgv.setAdapter(photoPublishAdapter);
        // Bimp's lists are static and outlive this screen, so they are emptied here to keep
        // pictures from an earlier post out of this one.
        cleanData();
    }

    private void bind() {
        sendBtn.setOnClickListener(this);
        contentEdit.addTextChangedListener(new EditLimitUtils(limit, contentEdit));
        picgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid shows one cell past the last picture; a tap there, at index
                // mUrls.size(), opens the picture source choice, while a tap on a picture opens
                // the pager viewer at that index.
                if (position == mUrls.size()) {
                    chooseUploadImg();
                } else if (position < mUrls.size()) {
                    ArrayList<String> url = new ArrayList<String>();
                    for (int i = 0; i < mUrls.size(); i++) {
                        // mUrls holds the picked local files, so the viewer loads them from disk.
                        url.add("file://" + mUrls.get(i));
                    }
                    Intent intent = new Intent(PublishCircleActivity.this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", url);
                    intent.putExtra("image_index", position);
                    startActivity(intent);
                }
            }
        });
        picgv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only picture cells can be deleted; a long press on the cell past them is still
                // consumed by returning true but does nothing.
                if (position < mUrls.size()) {
                    deletePhoto(position);
                }
                return true;
            }
        });
    }

    /**
     * Offers camera, picker or cancel; the camera and the picker reply through onActivityResult
     * under request codes 1001 and 1002, and cancel (index 2) falls to the default branch and does
     * nothing.
     */
    public void chooseUploadImg() {
        CharSequence[] items = {"拍照上传", "选择图片", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("上传图片").setCancelable(true).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // 拍照上传
                        imageFile = ImageUploadUtil.createImageFile(ImageUploadUtil.CAMERA_SAVEDIR,
                                ImageUploadUtil.createImageNameNoRepeat());
                        startActivityForResult(ImageUploadUtil.intentImageCapture(imageFile), 1001);
                        break;
                    case 1:
                        // 选择图片
                        Intent intent = new Intent(PublishCircleActivity.this, PhotoSelectorActivity.class);
                        // The picker is told how many more pictures it may return, nine minus
                        // those already staged; with 3 staged it gets 6.
                        intent.putExtra("num", 9 - mUrls.size());
                        startActivityForResult(intent, 1002);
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
        // For 1002 and any other request code, only the grid is refreshed from Bimp.drr.
        switch (requestCode) {
            case 1001:
                // A cancelled camera took no photo: nothing is staged.
                if (resultCode != RESULT_OK) break;
                // The photo is registered through ImageUploadUtil before its path is staged.
                ImageUploadUtil.paizhaocreateImagefile(this, imageFile);
                if (imageFile == null) {
                    Toast.makeText(this, "图片上传失败，请重试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                String path = imageFile.getPath();
                Log.e("paizhao", "onActivityResult: " + path);
                Bimp.drr.add(path);
            // Case 1001 has no break, so after a photo is added it falls through to this grid
            // refresh.
            default:
                Message msg = new Message();
                msg.what = update_gv;
                mHandler.sendMessage(msg);
                break;
        }
    }

    /**
     * Uploads imageFile alone, in a background thread with the Apache client; on status 200 the
     * reply's "saveName" is appended to mUrls and a grid refresh is posted, on 413 a too-large
     * toast is shown on the UI thread, and any exception is only printed.
     */
    public void doSendTread() {
        new Thread(new Runnable()

        {
            @Override
            @SuppressLint("ShowToast")
            public void run() {
                org.apache.http.client.HttpClient httpclient = new DefaultHttpClient();
                try {
                    HttpPost httppost = new HttpPost(
                            Constants.ServerURL.uploadFile);
                    httppost.addHeader("charset", "UTF-8");
                    MultipartEntity reqEntity = new MultipartEntity();

                    // If imageFile no longer exists the request still goes out, with an empty
                    // multipart body.
                    if (imageFile.exists()) {
                        FileBody filebody = new FileBody(imageFile);
                        reqEntity.addPart("file", filebody);
                    }
                    httppost.setEntity(reqEntity);

                    HttpResponse response = httpclient.execute(httppost);
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == 413) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PublishCircleActivity.this,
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
                        JSONObject jsonObject = new JSONObject(builder.toString());
                        saveFileName = jsonObject.getString("saveName");
                        mUrls.add(saveFileName);
                        Message msg = new Message();
                        msg.what = update_gv;
                        mHandler.sendMessage(msg);
                    } else {
                        // A reply other than 200 shuts down the client's connection manager.
                        httpclient.getConnectionManager().shutdown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 后台开通线程上传列表图片
     */
    public void doSendTreadBatch() {
        // The progress dialog is stored in the shared dialog field, so either OkHttp callback can
        // dismiss it.
        dialog = ProgressDialog.show(this, null, "上传图片中");
        dialog.show();
        new Thread(new Runnable() {
            @Override
            @SuppressLint("ShowToast")
            public void run() {
                // A new client per batch, with 30 second write and read timeouts and 60 seconds to
                // connect.
                OkHttpClient client = new OkHttpClient();
                client.setWriteTimeout(30, TimeUnit.SECONDS);
                client.setReadTimeout(30, TimeUnit.SECONDS);
                client.setConnectTimeout(60, TimeUnit.SECONDS);

                MultipartBuilder multipartBuilder = new MultipartBuilder();
                multipartBuilder.type(MultipartBuilder.FORM);
                //多图上传
                for (String imgPath : Bimp.drr) {
                    File file = new File(imgPath);
                    RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
                    multipartBuilder.addFormDataPart("file",
                            imgPath.substring(imgPath.lastIndexOf("/") + 1), fileBody);

                }

                RequestBody requestBody = multipartBuilder.build();
                final Request request = new Request.Builder()
                        .url(Constants.ServerURL.uploadFileBatch)
                        .post(requestBody)
                        .build();
                // enqueue runs the call asynchronously and invokes these callbacks on an OkHttp
                // worker thread, so the release is handed to mHandler instead of being called
                // directly.
                client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, java.io.IOException e) {
                        Log.e("test", "error," + e.getMessage());
                        // A failed upload keeps the picked pictures, so the user can send again.
                        dialog.dismiss();
                        uploadFailed();
                    }

                    @Override
                    public void onResponse(com.squareup.okhttp.Response response) throws java.io.IOException {
                        dialog.dismiss();
                        String result = response.body().string();
                        Log.e("result", result);
                        // The reply must be a JSON object holding a "list" array of objects, each
                        // carrying a "saveName". An error status, a body that is no JSON object or
                        // one without the list keeps the picked pictures.
                        List<String> names = uploadedNames(response.isSuccessful(), result);
                        if (names == null) {
                            uploadFailed();
                            return;
                        }
                        // Bimp.drr is cleared only once the upload gave the names.
                        Bimp.drr.clear();
                        // The new upload's names replace an earlier upload's, since the grid then
                        // shows only the new pictures.
                        saveNameList.clear();
                        saveNameList.addAll(names);

                        // The release message makes mHandler call backGroupRelease on the main
                        // thread with saveNameList.
                        Message msg = new Message();
                        msg.what = release;
                        mHandler.sendMessage(msg);
                    }
                });

            }
        }).start();

    }

    /**
     * Resets the shared staging state so a new post starts with no pictures; init calls it after
     * the adapter is attached to the still empty mUrls.
     */
    private void cleanData() {
        FileUtils.deleteDir();
        Bimp.bmp.clear();
        Bimp.drr.clear();
        Bimp.max = 0;
    }

    /**
     * Built as a field while the activity is created on the main thread, so it is bound to the
     * main looper and every message is handled there; background threads reach the grid and the
     * views only through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case update_gv:
                    UpdateGv();
                    break;
                case release:
                    backGroupRelease(saveNameList);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void deletePhoto(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否删除该图片？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The position comes from the long-pressed cell, which was already checked to be
                // below mUrls.size(). UpdateGv rebuilds mUrls from Bimp.drr, so the photo leaves
                // both.
                mUrls.remove(position);
                // The guard keeps a position past the end of Bimp.drr from throwing.
                if (position < Bimp.drr.size()) {
                    Bimp.drr.remove(position);
                }
                UpdateGv();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Rebuilds the grid's list from Bimp.drr, so anything added to mUrls alone is dropped on the
     * next refresh.
     */
    private void UpdateGv() {
        mUrls.clear();
        if (Bimp.drr.size() > 0) {
            for (String imgPath : Bimp.drr) {
                mUrls.add(imgPath);
            }
        }

        photoPublishAdapter.setUrls(mUrls, false);
        photoPublishAdapter.notifyDataSetChanged();
    }

    /**
     * 发布圈子帖子
     */
    public void backGroupRelease(List<String> saveName) {
        // Sends the trimmed text, the user's id and token, the circle id and, when names exist,
        // the picture names joined with commas into pic; a null or empty list sends no pic at all.
        RequestParams params = new RequestParams();
        String contents = contentEdit.getText().toString().trim();
        // The same check as in publish, needed again because the release is also reached through
        // the upload's release message.
        if (isNullInfo(contents, "内容不能为空"))
            return;
        params.put("descript", contents);
        params.put("userId", baseLoginUser.getId());
        params.put("token", baseLoginUser.getToken());
        if (saveName != null && saveName.size() != 0)
            params.put("pic", StringUtils.join(saveName, ","));
        params.put("circleId", id);
        // The progress dialog replaces the field's earlier one and is dismissed by whichever
        // callback fires.
        dialog = ProgressDialog.show(this, null, "发送中...");
        ManGoHttpClient.post(Constants.ServerURL.circlepublish, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                dialog.dismiss();
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                // A false success shows the server's info text and the screen stays open; true
                // shows a success toast and closes it.
                if (!result.getBoolean("success")) {
                    Toast.makeText(PublishCircleActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PublishCircleActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Toast.makeText(PublishCircleActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                dialog.dismiss();
                Toast.makeText(PublishCircleActivity.this, "发布失败，网络问题", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Only sendBtn is routed; any other view's click is ignored.
        switch (v.getId()) {
            case R.id.sendBtn:
                publish();
                break;
        }
    }

    public void publish() {
        // The release's check runs before any upload, so a refused send loses no pictures.
        if (isNullInfo(contentEdit.getText().toString().trim(), "内容不能为空"))
            return;
        // With no pending pictures, the post is sent directly with the names an earlier send
        // uploaded (none if nothing was picked) and no upload takes place.
        if (Bimp.drr.size() == 0) {
            backGroupRelease(saveNameList);
        } else {
            doSendTreadBatch();
        }
    }
}

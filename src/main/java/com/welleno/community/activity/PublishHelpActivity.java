/*
 * Lets the user write a help post, optionally pick a label and attach up to nine pictures, then
 * sends it to the server. On creation it clears the static Bimp picture state, wires the views and
 * asks the server for labels. A taken photo's path is added to Bimp.drr, and each grid refresh
 * copies Bimp.drr into mUrls, the list the picture adapter shows. Sending checks the content and
 * the label, uploads any staged pictures in one multipart request off the UI thread, and mHandler
 * brings the returned save names back to the UI thread, where backGroupRelease posts the entry.
 * The type field, set by the two state rows, decides whether a label is shown and required.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.photoselector.ui.PhotoSelectorActivity;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.adapter.LabelPublishAdapter;
import com.welleno.community.adapter.PhotoPublishAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.fragment.cloud.HelpFragment;
import com.welleno.community.pojo.Cloud;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

public class PublishHelpActivity extends BaseActivity implements View.OnClickListener {

    private Button sendBtn;
    private NoScrollGridView labelgv;
    private NoScrollGridView picgv;
    private RelativeLayout stateCommon;
    private RelativeLayout stateTousu;
    private ImageView choosedCommonImg;
    private ImageView choosedTousuImg;
    private TextView stateCommontv;
    private TextView stateTousutv;
    private LinearLayout labella;
    private LabelPublishAdapter labelPublishAdapter;//标签适配器
    private PhotoPublishAdapter photoPublishAdapter;
    /**
     * Labels from the server, replaced whole by getServerData and indexed by grid position when a
     * label is tapped, so it must stay in step with the adapter built from it.
     */
    private List<Cloud> labellist = new ArrayList<>();
    private EmojiEditText contentEdit;
    private TextView editLimit;

    /**
     * Paths shown by the picture grid; the adapter gets this same list object in init, and
     * UpdateGv refills it in place from Bimp.drr.
     */
    private List<String> mUrls = new ArrayList<>();
    private Cloud cloud;
    /**
     * Help type sent with the post; it holds the int default of zero until a state row is tapped,
     * and is compared against Constants.HELP_TYPE values.
     */
    private int type;
    private boolean isRequestData = true;
    private int startIndex;
    /**
     * File the camera writes to; set when the camera option is chosen and read back in
     * onActivityResult under request code 1001.
     */
    private File imageFile;
    private String saveFileName = "";
    private static final int REQUEST_DELETE_PHOTO = 1;
    private int isselected = 0;
    /**
     * Message codes for mHandler: update_gv refreshes the picture grid, release sends the post
     * with saveNameList.
     */
    private final int update_gv = 0x01;
    private final int release = 0x02;
    private Uri imageUri;
    /**
     * Id of the tapped label; null until a label is tapped, and a common post is refused while it
     * is null.
     */
    private Integer categoryId;
    private StringBuffer sb = new StringBuffer();
    private Map<Integer, Integer> temp = new HashMap<Integer, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_help);
        // init must run first, since bind and fillData use the views and adapter it sets up;
        // fillData then starts the label request.
        init();
        bind();
        fillData();
    }

    private void init() {
        sendBtn = (Button) findViewById(R.id.sendBtn);
        labelgv = (NoScrollGridView) findViewById(R.id.labelgv);
        picgv = (NoScrollGridView) findViewById(R.id.picgv);
        stateCommon = (RelativeLayout) findViewById(R.id.stateCommon);
        stateTousu = (RelativeLayout) findViewById(R.id.stateTousu);
        choosedCommonImg = (ImageView) findViewById(R.id.choosedCommonImg);
        choosedTousuImg = (ImageView) findViewById(R.id.choosedTousuImg);
        stateCommontv = (TextView) findViewById(R.id.stateCommontv);
        stateTousutv = (TextView) findViewById(R.id.stateTousutv);
        labella = (LinearLayout) findViewById(R.id.labella);
        contentEdit = (EmojiEditText) findViewById(R.id.contentEdit);
        editLimit = (TextView) findViewById(R.id.tv_limit);

        // The adapter holds mUrls itself, which is why UpdateGv refills the list rather than
        // replacing it.
        photoPublishAdapter = new PhotoPublishAdapter(this, mUrls);
        picgv.setAdapter(photoPublishAdapter);

        // Bimp keeps static picture state, so anything left from an earlier screen is cleared
        // before this one starts.
        cleanData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bind() {
        sendBtn.setOnClickListener(this);
        stateCommon.setOnClickListener(this);
        stateTousu.setOnClickListener(this);
        contentEdit.addTextChangedListener(new EditLimitUtils(editLimit, contentEdit));

        //标签gv点击事件
        labelgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // reset runs before setSelectedMap(i) so that only the tapped label is marked, and
                // categoryId takes the id at the same index of labellist.
                labelPublishAdapter.reset();
                categoryId=labellist.get(i).getId();//通过list来获取id
                labelPublishAdapter.setSelectedMap(i);
                labelPublishAdapter.notifyDataSetChanged();
            }
        });

        //添加图片 gv点击事件
        picgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // The position one past the last picture acts as the add cell: with 3 pictures,
                // position 3 opens the upload choice and positions 0 to 2 open the viewer.
                if (position == mUrls.size()) {
                    chooseUploadImg();
                } else if (position < mUrls.size()) {
                    ArrayList<String> url = new ArrayList<String>();
                    for (int i = 0; i < mUrls.size(); i++) {
                        // mUrls holds the picked local files, so the viewer loads them from disk.
                        url.add("file://" + mUrls.get(i));
                    }
                    Intent intent = new Intent(PublishHelpActivity.this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", url);
                    // image_index makes the viewer open at the tapped picture rather than the
                    // first.
                    intent.putExtra("image_index", position);
                    startActivity(intent);

                }
            }
        });
    }

    public void chooseUploadImg() {
        CharSequence[] items = {"拍照上传", "选择图片", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("上传图片").setCancelable(true).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The camera needs its output file created up front; the path is kept in
                        // imageFile so onActivityResult can stage it.
                        imageFile = ImageUploadUtil.createImageFile(ImageUploadUtil.CAMERA_SAVEDIR, ImageUploadUtil.createImageNameNoRepeat());
                        startActivityForResult(ImageUploadUtil.intentImageCapture(imageFile), 1001);
                        break;
                    case 1:
                        Intent intent1 = new Intent(PublishHelpActivity.this, PhotoSelectorActivity.class);
                        // num is how many more pictures may be picked, keeping the total at nine:
                        // with 3 staged, 6 remain.
                        intent1.putExtra("num", 9 - mUrls.size());
                        startActivityForResult(intent1, 1002);
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Created with the activity, so its messages run on the UI thread; the upload code off the UI
     * thread posts here instead of touching views itself.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case update_gv:
                    UpdateGv();
                    break;
                case release:
                    // Sends the post with the save names the batch upload left in saveNameList.
                    backGroupRelease(saveNameList);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 stages the photo path and falls through to default; every other code, such
        // as 1002 from the picker, only refreshes the grid from Bimp.drr.
        switch (requestCode) {
            case 1001:
                // A cancelled camera took no photo: nothing is staged.
                if (resultCode != RESULT_OK) break;
                ImageUploadUtil.paizhaocreateImagefile(this, imageFile);
                if (imageFile == null) {
                    Toast.makeText(this, "图片上传失败，请重试！", Toast.LENGTH_SHORT).show();
                    break;
                }
                String path = imageFile.getPath();
                Log.e("paizhao", "onActivityResult: "+path);
                // Staged in Bimp.drr, the list UpdateGv copies into the grid and doSendTreadBatch
                // uploads.
                Bimp.drr.add(path);
                // 继续执行 default，刷新图片列表
            default:
                Message msg = new Message();
                msg.what = update_gv;
                mHandler.sendMessage(msg);
                break;
        }
    }

    /**
     * Uploads imageFile alone on a new thread with the Apache client; on status 200 the body's
     * saveName is appended to mUrls and a grid refresh is posted. Status 413 shows a size toast on
     * the UI thread, and any exception is only printed.
     */
    public void doSendTread() {
        new Thread(new Runnable() {
            @SuppressLint("ShowToast")
            @Override
            public void run() {
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    HttpPost httppost = new HttpPost(Constants.ServerURL.uploadFile);
                    httppost.addHeader("charset", "UTF-8");
                    MultipartEntity reqEntity = new MultipartEntity();
                    // When the file is gone the request is still sent, with a multipart body that
                    // has no file part.
                    if (imageFile.exists()) {
                        FileBody fileBody = new FileBody((imageFile));
                        reqEntity.addPart("file", fileBody);
                    }
                    httppost.setEntity(reqEntity);
                    HttpResponse response = httpclient.execute(httppost);
                    int status = response.getStatusLine().getStatusCode();
                    if (status == 413) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PublishHelpActivity.this, "图片太大无法上传~", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                    if (status == 200) {
                        StringBuilder builder = new StringBuilder();
                        // The body is read line by line and joined without line breaks before it
                        // is parsed as JSON.
                        BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                        String str = in.readLine();
                        while (str != null) {
                            builder.append(str);
                            str = in.readLine();
                        }
                        JSONObject datas = new JSONObject(builder.toString());
                        saveFileName = datas.getString("saveName");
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
     * 上传多张图片时使用
     */


    final List<String> saveNameList = new ArrayList<String>();
    /**
     * Uploads every path in Bimp.drr in one multipart request. On success the returned save names
     * replace those in saveNameList, and a release message posts the help entry on the UI thread;
     * a failed upload keeps Bimp.drr and tells the user.
     */
    public void doSendTreadBatch() {
         // Shown before the upload starts and dismissed in both OkHttp callbacks, whichever one
         // runs.
         dialog = ProgressDialog.show(this, null, "上传图片中");
        dialog.show();
        new Thread(new Runnable() {
            @SuppressLint("ShowToast")
            @Override
            public void run() {
                // A new client per upload, allowing 60 seconds to connect and 30 each for writing
                // and reading.
                OkHttpClient okHttpClient = new OkHttpClient();
                okHttpClient.setWriteTimeout(30, TimeUnit.SECONDS); // write timeout 写入超时
                okHttpClient.setReadTimeout(30, TimeUnit.SECONDS); // read timeout 读取超时
                okHttpClient.setConnectTimeout(60, TimeUnit.SECONDS); // connect timeout 连接超时

                MultipartBuilder builder=new MultipartBuilder();
                builder.type(MultipartBuilder.FORM);
                // Every staged path becomes one part named file, with the last path segment as its
                // file name: /a/b/c.jpg is sent as c.jpg. A path with no slash is sent whole,
                // since lastIndexOf gives -1 and the cut starts at 0.
                for (String path: Bimp.drr) {
                    // Each part is labelled image/png, whatever the file's real format.
                    RequestBody filebody=RequestBody.create(MediaType.parse("image/png"),new File(path));
                    builder.addFormDataPart("file",path.substring(path.lastIndexOf("/")+1),filebody);
                }
                RequestBody body=builder.build();


                Request request = new Request.Builder().url(Constants.ServerURL.uploadFileBatch).post(body).build();
                Call call = okHttpClient.newCall(request);
                // enqueue returns at once and the callbacks run on OkHttp's own threads, so the
                // outcome reaches the UI through mHandler.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        Log.e("test", "error," + e.getMessage());
                        // A failed upload keeps the staged images, so the user can send again.
                        dialog.dismiss();
                        uploadFailed();
                    }
                    @Override
                    public void onResponse(Response response) throws IOException {
                        dialog.dismiss();
                        // The body is read in full before the status is judged, so it is logged
                        // even for error responses.
                        String result = response.body().string();
                        Log.e("result",result);
                        // 解析json数据
                        List<String> names = uploadedNames(response.isSuccessful(), result);
                        // An error status or a body without the list keeps the staged images.
                        if (names == null) {
                            uploadFailed();
                            return;
                        }
                        // Bimp.drr is cleared only once the upload gave the names.
                        Bimp.drr.clear();
                        // The new upload's names replace an earlier upload's, since the grid
                        // then shows only the new pictures.
                        saveNameList.clear();
                        saveNameList.addAll(names);
                        Message msg = new Message();
                        msg.what = release;
                        // backGroupRelease shows a dialog and toasts, so it is run on the UI
                        // thread through mHandler rather than called here.
                        mHandler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Resets the static Bimp lists and counter and calls FileUtils.deleteDir, so no staged picture
     * carries over into a new post.
     */
    private void cleanData() {
        FileUtils.deleteDir();
        Bimp.bmp.clear();
        Bimp.drr.clear();
        Bimp.max = 0;
    }


    /**
     * 删除图片 ,更新gridview
     */
    private void deletePhoto(final int position) {
        // The entry at position is removed only after the user confirms; cancel just closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否删除该图片？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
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

    private void UpdateGv() {
        // mUrls is emptied and refilled from Bimp.drr in the same order, so Bimp.drr decides what
        // the grid shows after every refresh.
        mUrls.clear();
        if(Bimp.drr.size()>0){
            for(String item:Bimp.drr){
                mUrls.add(item);
            }
        }
        photoPublishAdapter.setUrls(mUrls, false);
        photoPublishAdapter.notifyDataSetChanged();
    }

    private void chooseCommon() {
        // Marks the common row and shows the label area; if no labels have arrived yet, for
        // example after a failed first request, it asks the server again instead.
        stateCommontv.setTextColor(getResources().getColor(R.color.black));
        stateTousutv.setTextColor(getResources().getColor(R.color.gray_txt));
        choosedCommonImg.setVisibility(View.VISIBLE);
        choosedTousuImg.setVisibility(View.GONE);
        type = Constants.HELP_TYPE.COMMON;
        if (labellist.size() == 0) {
            fillData();
        } else {
            labella.setVisibility(View.VISIBLE);
            //每次切换都将点击事件置零
             labelPublishAdapter.reset();
        }

    }

    private void chooseTousu() {

        stateTousutv.setTextColor(getResources().getColor(R.color.black));
        stateCommontv.setTextColor(getResources().getColor(R.color.gray_txt));
        choosedTousuImg.setVisibility(View.VISIBLE);
        choosedCommonImg.setVisibility(View.GONE);
        type = Constants.HELP_TYPE.COMPLAIN;
        // Complaints carry no label, so the label area is hidden and publishCommon skips the label
        // check for this type.
        labella.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.stateCommon) {//一般
            chooseCommon();

        } else if (v.getId() == R.id.stateTousu) {//投诉
            chooseTousu();
        } else if (v.getId() == R.id.sendBtn) {
            publishCommon();
        }
    }



    private void fillData() {
        // Shows the label area only for the common type; the labels are fetched either way.
        if (type == Constants.HELP_TYPE.COMMON) {
            labella.setVisibility(View.VISIBLE);
        } else {
            labella.setVisibility(View.GONE);
        }
        getServerData();
    }

    /**
     * 获取标签
     */
    private void getServerData() {

        RequestParams params = new RequestParams();
        params.put("type", Constants.CATEGORY_TYPE.HELP);//云贴类型
        ManGoHttpClient.post(Constants.ServerURL.categorylist, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The org.json response is parsed again with fastjson to read success, info and
                // list.
                com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                if (!obj.getBoolean("success")) {
                    Toast.makeText(PublishHelpActivity.this, obj.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    labellist = com.alibaba.fastjson.JSONObject.parseArray(obj.getString("list"), Cloud.class);
                    // A new adapter is built for each fetched list, so a label selection shown
                    // before a refetch is not kept in the grid.
                    labelPublishAdapter = new LabelPublishAdapter(PublishHelpActivity.this, labellist);
                    labelgv.setAdapter(labelPublishAdapter);
                    labelPublishAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Two failure overloads: this one gets a body that is not JSON, the next a JSON
                // error body or a network failure.
                Toast.makeText(PublishHelpActivity.this, "获取标签失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(PublishHelpActivity.this, "获取标签失败，请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
    /**
     * 发布云帖
     */
    public void publishCommon() {
        // The release's checks run before any upload, so a refused send loses no pictures.
        if (isNullInfo(contentEdit.getEmojiContent(), "内容不能为空")) return;
        // Only the common type needs a label; a complaint goes on without one.
        if (type == Constants.HELP_TYPE.COMMON && categoryId == null) {
            Toast.makeText(PublishHelpActivity.this, "请选择标签~~", Toast.LENGTH_SHORT).show();
            return;
        }
        //若无照片直接发布，执行下面代码
        if (Bimp.drr.size() == 0) {
            backGroupRelease(saveNameList);
        } else {
            doSendTreadBatch();
        }
    }

    /**
     * Sends the post. Empty content stops here, and for type 0 so does a missing label;
     * publishCommon runs the same checks before any images are uploaded.
     */
    public void backGroupRelease(List<String> saveNameList) {
        RequestParams params = new RequestParams();
        String content = contentEdit.getEmojiContent();
        // A true result from isNullInfo means the content was refused, and nothing is sent.
        if (!isNullInfo(content, "内容不能为空")) {
            params.put("content", content);
            params.put("userId", baseLoginUser.getId());
            params.put("token", baseLoginUser.getToken());
            // HelpFragment's static type is set before the request, whatever its outcome.
            HelpFragment.type = type;
            if(saveNameList!=null&&saveNameList.size()!=0){
                // Save names go as one comma-joined field: [a.png, b.png] becomes a.png,b.png;
                // with none, pic is left out.
                params.put("pic", StringUtils.join(saveNameList, ","));
            }
            params.put("type", type);
            if (type == Constants.HELP_TYPE.COMMON) {//如果是一般消息
                // 需要将选中标签的ID传给后台
                if (categoryId == null) {
                    Toast.makeText(PublishHelpActivity.this, "请选择标签~~", Toast.LENGTH_SHORT).show();
                    return;
                }

                params.put("categoryId", categoryId);
            }

             // This dialog is dismissed in the success handler and in both failure handlers.
             dialog = ProgressDialog.show(this, null, "发送中...");
            ManGoHttpClient.post(Constants.ServerURL.newhelp, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    dialog.dismiss();
                    com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                    if (!obj.getBoolean("success")) {
                        Log.e("PublishHelpActivity", obj.getString("info"));
                        Toast.makeText(PublishHelpActivity.this, obj.getString("info"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PublishHelpActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                        // The screen closes only on success, so after a server refusal the typed
                        // content stays for another try.
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    dialog.dismiss();
                    Toast.makeText(PublishHelpActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    dialog.dismiss();
                    Toast.makeText(PublishHelpActivity.this, "发布失败，网络问题", Toast.LENGTH_SHORT).show();
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }

    }


}

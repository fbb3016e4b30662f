/*
 * Builds a screen for posting a second-hand item: a price, a text, a condition, a category label
 * and up to nine pictures. Pictures picked or taken are staged as local paths in the shared static
 * list Bimp.drr, and the picture grid is always rebuilt from that list. On send, publish()
 * validates the form; if pictures are staged, it uploads them all as one multipart request on a
 * background thread. The saved names from that upload go into saveNameList, and a release message
 * on mHandler returns to the main thread to post the trade. With no staged pictures, the trade is
 * posted at once. Labels are loaded from the server when the screen is created.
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
import com.squareup.okhttp.Response;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.adapter.LabelPublishAdapter;
import com.welleno.community.adapter.NewOldAdapter;
import com.welleno.community.adapter.PhotoPublishAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.fragment.cloud.MarketFragment;
import com.welleno.community.pojo.Cloud;
import com.welleno.custom.NoScrollGridView;
import com.welleno.custom.RangeSeekBar;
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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import uk.co.senab.photoview.ImagePagerActivity;

/**
 * 发表二手商品
 */
public class PublishSecondHandActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in init() around mUrls, so the grid and this list share the same object.
     */
    private PhotoPublishAdapter photoPublishAdapter;
    //标签
    private NoScrollGridView labelgv;
    private LabelPublishAdapter labelPublishAdapter;
    //新旧
    private NewOldAdapter newOldAdapter;
    private NoScrollGridView newoldgv;
    //图片
    private NoScrollGridView picgv;
    //价格
    private EditText mMinText;
    //内容
    private EmojiEditText contentEdit;
    /**
     * Validates the price and starts publish().
     */
    private Button sendBtn;

    //标签
    private List<Cloud> labellist = new ArrayList<>();

    //图片
    private List<String> mUrls = new ArrayList<String>();
    private File imageFile; // 用于拍照上传图片保存的临时文件
    private Uri imageUri;
    private static final int REQUEST_DELETE_PHOTO = 1;
    private List<String> newlist = new ArrayList<>();
    private boolean isRequestData = true;
    private String saveFileName = ""; //单张图片返回的name
    /**
     * Message code that makes mHandler rebuild the picture grid from Bimp.drr.
     */
    private final int update_gv = 1;
    /**
     * Message code that makes mHandler post the trade with saveNameList after a batch upload.
     */
    private final int release = 2;
    private TextView editLimit; //限制输入字数

    private RangeSeekBar<Integer> seekBar;
    private Integer categoryId;
    private int orderType;
    private int startIndex;
    private String level;
    /**
     * Set by the first tap in each grid; fieldMissing() refuses to post until both are true, since
     * categoryId and level stay unset before then.
     */
    private boolean labelClick = false;
    private boolean newClick = false;


    /**
     * Saved names from the last successful batch upload. They are kept after a failed post, so a
     * retry with no newly staged pictures sends them again.
     */
    final List<String> saveNameList = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_secondhand);
        // Order matters: init() creates the adapters and views that bind() attaches listeners to,
        // and fillData() later replaces the label adapter.
        init();
        bind();
        fillData();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {
        mMinText = (EditText) findViewById(R.id.minText);
        contentEdit = (EmojiEditText) findViewById(R.id.contentEdit);
        editLimit = (TextView) findViewById(R.id.tv_secondhand_limit);

        labelgv = (NoScrollGridView) findViewById(R.id.labelgv);
        picgv = (NoScrollGridView) findViewById(R.id.picgv);
        // The picture adapter is still unset here; the adapter made a few lines below is the one
        // the grid keeps.
        picgv.setAdapter(photoPublishAdapter);

        newoldgv = (NoScrollGridView) findViewById(R.id.newoldgv);

        labelPublishAdapter = new LabelPublishAdapter(PublishSecondHandActivity.this, labellist);//标签的
        labelgv.setAdapter(labelPublishAdapter);

        newOldAdapter = new NewOldAdapter(PublishSecondHandActivity.this, Constants.NEW_OLD_LIST()); //新旧的
        newoldgv.setAdapter(newOldAdapter);

        sendBtn = (Button) findViewById(R.id.sendBtn);
        photoPublishAdapter = new PhotoPublishAdapter(PublishSecondHandActivity.this, mUrls);
        picgv.setAdapter(photoPublishAdapter);
        // Clears the static Bimp state left by any earlier screen, so a fresh form starts with no
        // staged pictures.
        cleanData();
    }

    private void bind() {
        mMinText.setOnClickListener(this);
        // Keeps the character-count label in step with the content field as the user types.
        contentEdit.addTextChangedListener(new EditLimitUtils(editLimit, contentEdit));

        labelgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Single choice: every mark is cleared before the tapped one is set. The id is
                // read through the labellist field at tap time, so it follows the list that the
                // server load swaps in.
                labelPublishAdapter.reset();
                labelPublishAdapter.setSelectedMap(i);
                labelPublishAdapter.notifyDataSetChanged();
                categoryId = labellist.get(i).getId();
                labelClick=true;
            }
        });


        newoldgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                newOldAdapter.reset();
                newOldAdapter.setSelectedMap(i);
                newOldAdapter.notifyDataSetChanged();
                // The condition is sent as the tapped position in text, e.g. the third cell gives
                // "2".
                level = i + "";

                newClick=true;
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The price must be a whole number that fits in an int. "12.5" or "99999999999"
                // fails Integer.valueOf and shows an error, while "-3" passes. An empty field is
                // caught first with its own message.
                String minTextStr = mMinText.getText().toString();

                if ("".equals(minTextStr)) {
                    Toast.makeText(PublishSecondHandActivity.this, "价格不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // 价格须为整数
                    try {
                        Integer.valueOf(minTextStr).intValue();
                    } catch (NumberFormatException e) {
                        Toast.makeText(PublishSecondHandActivity.this, "请输入正确的价格", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    publish();
                }
            }
        });


        picgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The grid shows one cell past the pictures for adding, so a tap at index
                // mUrls.size() opens the picker. With two pictures, position 2 is the add cell and
                // positions 0–1 open the viewer at that picture.
                if (position == mUrls.size()) {
                    chooseUploadImg();
                } else if (position < mUrls.size()) {
                    ArrayList<String> url = new ArrayList<String>();
                    for (int i = 0; i < mUrls.size(); i++) {
                        // mUrls holds the picked local files, so the viewer loads them from disk.
                        url.add("file://" + mUrls.get(i));
                    }
                    Intent intent = new Intent(PublishSecondHandActivity.this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", url);
                    intent.putExtra("image_index", position);
                    startActivity(intent);
                }

            }
        });

        picgv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // The add cell cannot be deleted. Returning true consumes the long press, so no
                // normal click follows it.
                if (position < mUrls.size()) {
                    deletePhoto(position);
                }
                return true;
            }
        });

    }

    /**
     * 选择图片对话框
     */
    public void chooseUploadImg() {
        final CharSequence[] items = {"拍照上传", "选择图片", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(PublishSecondHandActivity.this);
        builder.setTitle("上传图片")
                .setCancelable(true)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // The camera writes into a new uniquely named file held in imageFile.
                            // onActivityResult reads it back under request code 1001.
                            case 0:
                                // 拍照
                                imageFile = ImageUploadUtil.createImageFile(
                                        ImageUploadUtil.CAMERA_SAVEDIR,
                                        ImageUploadUtil.createImageNameNoRepeat());
                                startActivityForResult(
                                        ImageUploadUtil.intentImageCapture(imageFile),
                                        1001);
                                break;
                            case 1:
                                Intent photo = new Intent(PublishSecondHandActivity.this, PhotoSelectorActivity.class);	//使用封装的图片选择器
                                // Asks the picker for only the remaining room out of nine, e.g.
                                // three pictures already shown leaves six.
                                photo.putExtra("num", 9 - mUrls.size() );
                                startActivityForResult(photo, 1002);
                                break;
                        }
                    }
                });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Each result is handled by request code: 1001 is the camera and 1002 is the picker.
            case 1001: // 拍照返回
                // A cancelled camera took no photo: nothing is staged.
                if (resultCode != RESULT_OK) {
                    break;
                }
                ImageUploadUtil.paizhaocreateImagefile(this, imageFile);
                // A missing file means no picture to stage, so the grid refresh is skipped.
                if (imageFile == null) {
                    Toast.makeText(this, "图片上传失败，请重试！", Toast.LENGTH_SHORT).show();
                    break;
                }
                String path = imageFile.getPath();
                Bimp.drr.add(path);
                // 继续执行 default，刷新图片列表
            default:
                // Reached for every other request code and for any result, including a cancelled
                // picker. The grid is rebuilt from Bimp.drr through mHandler.
                Message msg = new Message();
                msg.what = update_gv;
                mHandler.sendMessage(msg);
                break;
        }
    }

    /**
     * Uploads imageFile alone on a new thread with the Apache client, as a multipart part named
     * "file".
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
                    if (imageFile.exists()) {
                        FileBody fileBody = new FileBody(imageFile);
                        reqEntity.addPart("file", fileBody);

                    }
                    httppost.setEntity(reqEntity);
                    HttpResponse response = httpclient.execute(httppost);
                    int statusCode = response.getStatusLine().getStatusCode();
                    // A 413 reply is reported on the UI thread, since a toast cannot be shown from
                    // this worker thread.
                    if (statusCode == HttpStatus.SC_REQUEST_TOO_LONG) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PublishSecondHandActivity.this, "图片太大无法上传~", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    if (statusCode == HttpStatus.SC_OK) {
                        //返回结果
                        StringBuilder builder = new StringBuilder();
                        // The body lines are joined without separators before JSON parsing. The
                        // server's "saveName" field is added to mUrls and the grid is refreshed.
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                        String line = bufferedReader.readLine();
                        while (line != null) {
                            builder.append(line);
                            line = bufferedReader.readLine();
                        }
                        JSONObject jsonObject = new JSONObject(builder.toString());
                        saveFileName = jsonObject.getString("saveName");
                        mUrls.add(saveFileName);
                        Message msg = new Message();
                        msg.what = update_gv;
                        mHandler.sendMessage(msg);
                    } else {
                        // Any status other than 200 closes the client's connections; exceptions
                        // are only printed.
                        httpclient.getConnectionManager().shutdown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void doSendTreadBatch() {
        // The progress dialog is shown on the calling thread before the work moves to a background
        // thread. It stays up until the response is handled.
        dialog = ProgressDialog.show(this, null, "上传图片中");
        dialog.show();

        new Thread(new Runnable() {
            @SuppressLint("ShowToast")
            @Override
            public void run() {

                OkHttpClient okHttpClient = new OkHttpClient();
                // Writes and reads may each take 30 seconds and connecting may take 60, to allow
                // for several pictures in one request.
                okHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
                okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
                okHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);

                MultipartBuilder builder = new MultipartBuilder();
                builder.type(MultipartBuilder.FORM);
                for (String path : Bimp.drr) {

                    // Every staged path becomes one "file" part typed image/png, named by the text
                    // after the last slash, e.g. "/sdcard/x/p1.jpg" is sent as "p1.jpg".
                    RequestBody body = RequestBody.create(MediaType.parse("image/png"), new File(path));
                    builder.addFormDataPart("file", path.substring(path.lastIndexOf("/") + 1), body);
                }
                RequestBody body = builder.build();

                Request request = new Request.Builder().url(Constants.ServerURL.uploadFileBatch).post(body).build();
                // enqueue runs these callbacks on an OkHttp worker thread, so the post itself is
                // handed to mHandler instead of being started here.
                okHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        Log.e("test", "error," + e.getMessage());
                        // A failed upload keeps the picked images for a retry and tells the user.
                        uploadFailed();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String result = response.body().string();
                        Log.e("result", result);
                        //返回结果
                        List<String> names = uploadedNames(response.isSuccessful(), result);
                        // An error status or a body without the list keeps the picked images.
                        if (names == null) {
                            uploadFailed();
                            return;
                        }
                        Bimp.drr.clear();
                        dialog.dismiss();
                        // The new upload's names replace an earlier upload's, since the grid now
                        // shows only the new pictures.
                        saveNameList.clear();
                        saveNameList.addAll(names); //返回的saveName

                        // The staged pictures are now uploaded, so the local copies and the shared
                        // lists are reset before the post starts.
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
     * Resets all of the static Bimp state: it deletes the FileUtils directory, empties the bitmap
     * and path lists and sets max to 0.
     */
    private void cleanData() {
        FileUtils.deleteDir();
        Bimp.bmp.clear();
        Bimp.drr.clear();
        Bimp.max = 0;
    }


    private void deletePhoto(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(PublishSecondHandActivity.this);
        builder.setMessage("是否删除该图片？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the removal from Bimp.drr lasts, because UpdateGv() rebuilds mUrls from it.
                // For example, drr [a, b, c] with position 1 becomes [a, c].
                mUrls.remove(position);
                if (position < Bimp.drr.size()) {
                    Bimp.drr.remove(position);
                }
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
     * Built on the main thread, so messages sent from the upload threads are handled there and may
     * touch views.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case update_gv:
                    UpdateGv();
                    break;
                case release:
                    backGroupRelease(saveNameList);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Replaces the grid's contents with the current Bimp.drr paths, in the same order.
     */
    private void UpdateGv() {
        mUrls.clear();
        if (Bimp.drr.size() > 0) {
            for (String path : Bimp.drr) {
                mUrls.add(path);
            }
        }
        photoPublishAdapter.setUrls(mUrls, false);
        photoPublishAdapter.notifyDataSetChanged();
    }

    //二手商品标签数据
    private void fillData() {
        //获取服务器标签数据
        getServerData();
    }

    //获取标签数据
    private void getServerData() {
        RequestParams params = new RequestParams();
        // Asks for the categories of the second-hand type only.
        params.put("type", Constants.CATEGORY_TYPE.SECOND);

        ManGoHttpClient.post(Constants.ServerURL.categorylist, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                // The server reports failure through a "success" flag and gives its message in
                // "info".
                if (!result.getBoolean("success")) {
                    Toast.makeText(PublishSecondHandActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    // A new list and adapter replace the ones made in init(), so earlier selection
                    // marks are dropped.
                    labellist = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Cloud.class);
                    labelPublishAdapter = new LabelPublishAdapter(PublishSecondHandActivity.this, labellist);
                    labelgv.setAdapter(labelPublishAdapter);
                    labelPublishAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                //访问服务器失败
                Toast.makeText(PublishSecondHandActivity.this, "获取标签失败", Toast.LENGTH_SHORT).show();

                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                Toast.makeText(PublishSecondHandActivity.this, "获取标签失败，请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });


    }


    /**
     * Both paths end in backGroupRelease(), either directly or through the release message after
     * the upload.
     */
    public void publish() {
        // The release's checks run before any upload, so a refused send loses no pictures.
        if (fieldMissing()) {
            return;
        }
        // With no images left to upload the post goes out at once with the names an earlier send
        // uploaded; otherwise the images are uploaded first and the post is sent from the release
        // message.
        if (Bimp.drr.size() == 0) {
            backGroupRelease(saveNameList);
        } else {
            doSendTreadBatch();
        }
    }


    /**
     * Posting is refused unless there is content, a condition picked and at least one label
     * picked, checked in that order; the first one missing is told to the user.
     */
    private boolean fieldMissing() {
        if (isNullInfo(contentEdit.getEmojiContent(), "内容不能为空")) {
            return true;
        }

        if (!newClick){
            Toast.makeText(this, "请选择新旧程度", Toast.LENGTH_SHORT).show();
            return true;
        }else if (!labelClick){
            Toast.makeText(this, "请至少选择一个标签", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Also reached from mHandler after a batch upload, so the form is checked again just before
     * posting.
     */
    public void backGroupRelease(List<String> saveNameList) {

        RequestParams params = new RequestParams();
        // Sets the static orderType on MarketFragment to 4 before anything else, even when the
        // checks below stop the post.
        MarketFragment.orderType = 4;

        String content = contentEdit.getEmojiContent();

        if (fieldMissing()) {
            return;
        }


        params.put("content", content);
        params.put("userId", baseLoginUser.getId());
        params.put("token", baseLoginUser.getToken());
        // Pictures are optional. Names are joined with commas, e.g. ["a.jpg", "b.jpg"] is sent as
        // "a.jpg,b.jpg".
        if (saveNameList != null && saveNameList.size() != 0) {
            params.put("pic", StringUtils.join(saveNameList, ","));
        }
        params.put("categoryId", categoryId);

        // The price text was checked as an int in the send handler. Here it is parsed again from
        // the field.
        params.put("minPrice", Integer.parseInt(mMinText.getText().toString()));

        params.put("level", level);
        dialog = ProgressDialog.show(this, null, "发送中...");

        ManGoHttpClient.post(Constants.ServerURL.newtrade, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                dialog.dismiss();

                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                // On success the screen closes. A refusal shows the server's "info" and keeps the
                // form for another try.
                if (!result.getBoolean("success")) {
                    Toast.makeText(PublishSecondHandActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PublishSecondHandActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Each failure path closes the sending dialog before telling the user the post
                // failed.
                dialog.dismiss();
                Toast.makeText(PublishSecondHandActivity.this, "发布失败R", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                dialog.dismiss();
                Toast.makeText(PublishSecondHandActivity.this, "发布失败，网络问题", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });


    }

    @Override
    public void onClick(View view) {

        // Tapping the price field empties it so a new price can be typed.
        if (view.getId() == R.id.minText) {
            mMinText.setText("");//clear
        }
    }

}

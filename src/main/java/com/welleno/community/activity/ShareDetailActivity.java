/*
 * Shows one share as a pull-to-refresh list whose header view holds the post (text, author, time,
 * counts, picture grid), while the rows below show either its comments or its praises, switched by
 * two tabs in that header. onResume resets both page offsets and fires three separate POST
 * requests (detail, praises, comments), and their replies may arrive in any order. Each callback
 * fills a shared list and redraws only when its tab is selected, which ischeck and the list's tag
 * track. Paging keeps a start index and a has-more flag per list, and a failed fetch rolls the
 * index back. Bottom buttons open SendCommentActivity or toggle the user's praise, and only the
 * share's author gets a menu to delete it.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.adapter.CommentAdapter;
import com.welleno.community.adapter.PhotoAdapter;
import com.welleno.community.adapter.PraiseAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.Comment;
import com.welleno.community.pojo.Praise;
import com.welleno.community.pojo.Share;
import com.welleno.custom.CircleImageView;
import com.welleno.custom.NoScrollGridView;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.ImageLoaderUtils;
import com.welleno.util.ShowEmojiTextView;
import com.welleno.util.StringUtils;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 分享详情
 */
public class ShareDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private PhotoAdapter photoAdapter;
    private CommentAdapter commentAdapter;
    private PraiseAdapter praiseAdapter;
    private LinearLayout layout;
    private View headView;
    private NoScrollGridView picgv;
    /**
     * Picture paths of the share, replaced in putData by StringUtils.strToList(share.getPic()) and
     * read by setPics to size and fill the grid.
     */
    private List<String> photolist = new ArrayList<String>();
    /**
     * Comments loaded so far across pages. A fetch from index 0 clears it first and later pages
     * are appended; changeDataComment hands it to commentAdapter.
     */
    private List<Comment> commentlist = new ArrayList<Comment>();
    /**
     * Praises loaded so far, paged like commentlist; goPraise also adds or removes the login
     * user's entry locally after a successful toggle.
     */
    private List<Praise> praiselist = new ArrayList<Praise>();

    private LinearLayout labella;
    private TextView labeltv;
    private TextView title;
    private ShowEmojiTextView contenttv;
    private CircleImageView headImg;
    private TextView name;
    private TextView time;
    private LinearLayout pricela;
    private TextView pricetv;
    private LinearLayout newoldla;
    private TextView newoldtv;
    private TextView commenttv;
    private TextView praisetv;
    private RelativeLayout commendre;
    private RelativeLayout praisere;
    private RelativeLayout transferSend;
    private ImageView praiseimg;
    private ImageView commentImg;
    private RelativeLayout listContentRe;
    private RelativeLayout commendreBt;
    private RelativeLayout praisereBt;
    private ImageView commentImgBt;
    private ImageView praiseimgBt;
    private TextView commentbtn;
    private TextView praisebtn;
    /**
     * Compared with the int literals 0 and 1, which unboxes it, so it must be set before any
     * callback reads it; init does this.
     */
    private Integer ischeck;//当前处于点击评论还是点击赞 0-评论,1-赞
    private View commonBottom;
    /**
     * 显示list
     */
    private PullToRefreshListView listlv;
    /**
     * The ListView inside listlv; headView is added to it as its header, and setSelection calls go
     * to it directly.
     */
    private ListView refreshableView;
    /**
     * Request code used when opening SendCommentActivity; on returning, onResume runs again and
     * reloads comments from index 0, which brings the new comment into the list.
     */
    private final int RESULT_CODE_SEND_COMMENT = 1;
    //当前id
    private int id;
    /**
     * True when the last comment page came back full, so more rows remain; pull-up asks for
     * another page only while it is set.
     */
    private boolean isRequestDataComment;
    /**
     * Starts true, unlike the comment flag; the first praise reply overwrites it either way.
     */
    private boolean isRequestDataPraise = true;
    /**
     * REQUEST_COMMENT and REQUEST_PRAISE are stored as the list's tag to record which list is on
     * screen (the comment list from the start); pull-up and item clicks check it.
     */
    private final Integer REQUEST_COMMENT = 1;
    private final Integer REQUEST_PRAISE = 2;

    /**
     * Offset sent as startIndex for comments. Each pull-up moves it forward by COMMON_PAGESIZE - 1
     * and a failed fetch moves it back by the same; at 0 the next reply replaces commentlist
     * instead of appending.
     */
    private int startIndexComment;
    /**
     * Same role as startIndexComment, for the praise pages.
     */
    private int startIndexPraise;

    private RelativeLayout detailMoreChoose;
    /**
     * Dialog built in showPopWindow, kept as a field so the delete and cancel listeners can
     * dismiss it.
     */
    private Dialog dlg;
    private View view;
    private LinearLayout dialog_solve;

    private boolean isFixed;
    /**
     * Detail from getServerData, null until that reply arrives; share(), goPraise, the comment
     * button and item clicks all return early while it is null.
     */
    private Share share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_detail);
        // init must run before bind, because bind attaches listeners to views that init and
        // initHead look up.
        this.init();
        this.bind();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Praises and comments reload from their first rows.
        this.startIndexPraise = 0;
        this.startIndexComment = 0;
        // Praises and the detail are requested here and comments just below; each reply checks
        // ischeck before redrawing, so their order does not matter.
        this.fillData();
        this.getCommnetsServer();
    }

    /**
     * 设置显示列表，并设置adapter
     */
    private void init() {
        // The share id comes from the launching Intent; the field's current value, 0 on a fresh
        // instance, is the default when the extra is absent.
        id = getIntent().getIntExtra("id", id);
        layout = new LinearLayout(this);
        // The comments tab starts selected, matching the REQUEST_COMMENT tag set below.
        ischeck = 0;
        listlv = (PullToRefreshListView) findViewById(R.id.listlv);
        listContentRe = (RelativeLayout) findViewById(R.id.listContentRe);
        commentImgBt = (ImageView) findViewById(R.id.commentImgBt);
        praiseimgBt = (ImageView) findViewById(R.id.praiseimgBt);
        commentbtn = (TextView) findViewById(R.id.commentbtn);
        praisebtn = (TextView) findViewById(R.id.praisebtn);
        commendreBt = (RelativeLayout) findViewById(R.id.commendreBt);
        praisereBt = (RelativeLayout) findViewById(R.id.praisereBt);

        // initHead inflates headView, which must exist before it is added as the list header below
        // and before bind wires its views.
        this.initHead();

        refreshableView = listlv.getRefreshableView();
        // Added with isSelectable false, so tapping the header gives no item click, though it
        // still takes an item position that the click handler offsets past.
        refreshableView.addHeaderView(headView, null, false);

        // 初始化adapter
        commentAdapter = new CommentAdapter(this, commentlist, commenttv);
        // Built now but put on the list only when the praise tab is chosen or a praise toggle
        // succeeds.
        praiseAdapter = new PraiseAdapter(this, praiselist);
        // Both adapters share this one list; setCommentData, setPraiseData and the changeData
        // methods swap them in as the tab changes.
        listlv.setAdapter(commentAdapter);
        listlv.setTag(REQUEST_COMMENT);
        // BOTH enables pull-down (reload from the top) and pull-up (next page), handled by the
        // refresh listener in bind.
        listlv.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * 初始化头部
     */
    private void initHead() {

        // Inflated with no parent; its layout params come from being added as a list header in
        // init.
        headView = LayoutInflater.from(this).inflate(R.layout.headview, null);
        picgv = (NoScrollGridView) headView.findViewById(R.id.picgv);
        contenttv = (ShowEmojiTextView) headView.findViewById(R.id.contenttv);
        name = (TextView) headView.findViewById(R.id.name);
        time = (TextView) headView.findViewById(R.id.time);
        headImg = (CircleImageView) headView.findViewById(R.id.headImg);
        pricetv = (TextView) headView.findViewById(R.id.pricetv);
        labeltv = (TextView) headView.findViewById(R.id.labeltv);
        newoldtv = (TextView) headView.findViewById(R.id.newoldtv);
        commenttv = (TextView) headView.findViewById(R.id.commenttv);
        praisetv = (TextView) headView.findViewById(R.id.praisetv);
        commendre = (RelativeLayout) headView.findViewById(R.id.commendre);
        praisere = (RelativeLayout) headView.findViewById(R.id.praisere);
        //转发
        transferSend = (RelativeLayout) headView.findViewById(R.id.transferSend);

        commentImg = (ImageView) headView.findViewById(R.id.commentImg);
        praiseimg = (ImageView) headView.findViewById(R.id.praiseimg);
        detailMoreChoose = (RelativeLayout) headView.findViewById(R.id.detail_more_choose);

    }

    /*
     * gridview设置
     */
    private void setPics() {
        // An empty picture list hides the grid; the column and width steps below still run on the
        // hidden grid.
        if (this.photolist.size() == 0) {
            picgv.setVisibility(View.GONE);
        }
        //设置GridView列数
        if (this.photolist.size() == 1) {
            picgv.setNumColumns(2);
        } else if (photolist.size() == 4) {
            picgv.setNumColumns(2);
        } else {
            picgv.setNumColumns(3);
        }

        if (photolist.size() == 4) {
            // Two thirds of the width from getVmWidth, split into two columns, makes each cell a
            // third of it, the same as a three-column row: at 1080 the grid is 720 wide with 360
            // cells, and 1080 / 3 is also 360.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.getVmWidth() * 2 / 3,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            picgv.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            picgv.setLayoutParams(params);
        }

        // A fresh adapter is made on each call over the current photolist, since putData assigns a
        // new list rather than changing the old one.
        PhotoAdapter photoAdapter = new PhotoAdapter(this, photolist);
        picgv.setAdapter(photoAdapter);
    }

    private void bind() {
        // The header tabs, the bottom comment and praise buttons, the share button and the more
        // button all go to this activity's onClick, which dispatches on view id.
        this.commendre.setOnClickListener(this);
        this.praisere.setOnClickListener(this);
        this.transferSend.setOnClickListener(this);
        this.commendreBt.setOnClickListener(this);
        this.praisereBt.setOnClickListener(this);
        this.listlv.setOnScrollListener(this);
        this.detailMoreChoose.setOnClickListener(this);

        //回复
        listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Nothing to reply to before the detail has arrived.
                if (share == null) return;
                // Replies are offered only on the comments tab; when ischeck is 1 the rows are
                // praises and a tap does nothing.
                if (ischeck == 0) {
                    // position counts the rows ahead of the first comment, headView among them, so
                    // 2 is subtracted to index commentlist. Without a login user no comment is one's own.
                    if (MyApp.getInstance().readLoginUser() != null && commentlist.get(position - 2).getUserId().equals(MyApp.getInstance().readLoginUser().getId())) {
                        Toast.makeText(ShareDetailActivity.this, "不能对自己回复！", Toast.LENGTH_LONG).show();
                    } else {
                        // The tag check makes sure the comment adapter is the one on screen before
                        // commentlist is indexed by position.
                        if (listlv.getTag().equals(REQUEST_COMMENT)) {
                            Intent intent = new Intent(
                                    ShareDetailActivity.this,
                                    SendCommentActivity.class);
                            // referId ties the new comment to this share, replyId aims it at the
                            // tapped comment's author, and replyInfo is the reply label built from
                            // that author's name.
                            intent.putExtra("referId", share.getId());
                            intent.putExtra("replyId", commentlist.get(position - 2)
                                    .getUserId());
                            intent.putExtra("type", Constants.COMMENT_TYPE.SHARE);
                            intent.putExtra("replyInfo", "回复 " + commentlist.get(position - 2).getUserName());
                            startActivityForResult(intent, RESULT_CODE_SEND_COMMENT);
                        }
                    }
                }
            }
        });

        //下拉上拉刷新
        listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads comments from index 0, replacing commentlist, and refetches
                // the detail, whose reply selects the comments tab again. The praise offset is
                // left as it is.
                startIndexComment = 0;
                getCommnetsServer();

                listlv.setRefreshing(true);
                getServerData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-up pages whichever list the tag marks as on screen. With a page size of 10,
                // the first request asks for startIndex 0 and gets 10 rows, shows 9 and sets the
                // flag; the next pull-up asks for startIndex 9, so the tenth row that was held
                // back comes first in that page.
                if (listlv.getTag().equals(REQUEST_COMMENT)) {
                    if (isRequestDataComment) {
                        startIndexComment = startIndexComment
                                + (Constants.COMMON_PAGESIZE - 1);
                        listlv.setRefreshing(true);
                        getCommnetsServer();
                        // The return skips the praise check below.
                        return;
                    } else {
                        //延时1s完成
                        new Handler().postDelayed(new Runnable() {// 创建一个Runnable实例对象
                            @Override
                            public void run() {
                                Toast.makeText(ShareDetailActivity.this, "木有数据了~", Toast.LENGTH_SHORT).show();
                                listlv.onRefreshComplete();
                            }
                        }, 1000);
                    }
                }
                // Praise paging mirrors the comment branch, except that here the toast shows at
                // once and only the closing of the indicator waits.
                if (listlv.getTag().equals(REQUEST_PRAISE)) {
                    if (isRequestDataPraise) {
                        startIndexPraise = startIndexPraise
                                + (Constants.COMMON_PAGESIZE - 1);
                        listlv.setRefreshing(true);
                        getPraiseServer();
                    } else {
                        Toast.makeText(ShareDetailActivity.this, "木有数据了~", Toast.LENGTH_SHORT).show();
                        //延时1s完成
                        new Handler().postDelayed(new Runnable() {// 创建一个Runnable实例对象
                            @Override
                            public void run() {
                                listlv.onRefreshComplete();
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    private void fillData() {
        // Praises are requested before the detail, but nothing depends on the replies keeping that
        // order.
        this.getPraiseServer();
        this.getServerData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.commendre) {
            // The tab clicks set ischeck before switching, so replies still in flight redraw the
            // tab just chosen and leave the other list alone.
            this.ischeck = 0;
            this.setCommentData();
        } else if (v.getId() == R.id.praisere) {
            this.ischeck = 1;
            this.setPraiseData();
        } else if (v.getId() == R.id.transferSend) {
            share();
        } else if (v.getId() == R.id.praisereBt) {//点赞
            // Toggles praise; it does nothing before the share is loaded.
            clickPraise();
        } else if (v.getId() == R.id.commendreBt) {//评论
            // Nothing to comment on before the detail has arrived.
            if (share == null) return;
            Intent intent = new Intent(this,
                    SendCommentActivity.class);
            intent.putExtra("referId", share.getId());
            intent.putExtra("type", Constants.COMMENT_TYPE.SHARE);
            startActivityForResult(intent, RESULT_CODE_SEND_COMMENT);

        } else if (v.getId() == R.id.detail_more_choose) {
            // The more button is made visible only for the share's author in putData, and
            // showPopWindow compares the ids again before offering delete.
            showPopWindow(baseLoginUser.getId());
        }
    }

    /**
     * 分享
     */
    private void share() {
        // Nothing to share before the detail has arrived.
        if (share == null) return;

        // ShareSDK is initialised before an OnekeyShare is built and shown on each call.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle("示例社区");
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl("http://download.example/app");
        // text是分享文本，所有平台都需要这个字段
        oks.setText("一键开门，值得拥有！");
        // 取第一张图片作为分享图片 (a share without pictures is shared without an image)
        String[] pics = StringUtils.isNotBlank(share.getPic()) ? share.getPic().split(",") : new String[0];
        // Only the first picture goes into the share; the rest of the list is not used here.
        if (pics.length > 0) {
            oks.setImageUrl(Constants.ServerURL.IMG_ACCESS_URL + pics[0]);
        }
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("评论文本");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("示例社区");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://download.example/app");

        // 启动分享GUI
        oks.show(this);

    }

    /**
     * 点击评论显示评论内容
     */
    private void setCommentData() {
        // Highlights the comments tab in blue and greys the praise tab, the reverse of
        // setPraiseData.
        this.commentImg.setImageResource(R.drawable.detial_pl_icon2_03);
        this.commenttv.setTextColor(getResources().getColor(R.color.blue));
        this.praiseimg.setImageResource(R.drawable.detial_zan_icon_06);
        this.praisetv.setTextColor(getResources().getColor(R.color.cloud_gray_txt));
        // With no comments cached, the (empty) comment list is shown and a fetch is made; the
        // reply fills it. Otherwise the cached list is shown at once.
        if (this.commentlist.size() == 0) {
            this.listlv.setAdapter(this.commentAdapter);
            this.listlv.setTag(REQUEST_COMMENT);
            this.getCommnetsServer();
        } else {
            // The cached branch does not set the tag here; changeDataComment sets it after
            // redrawing.
            this.listlv.setAdapter(this.commentAdapter);
            this.changeDataComment();
        }
    }

    /**
     * 显示点赞数据
     */
    private void setPraiseData() {
        // Mirrors setCommentData for praises: the blue highlight moves to the praise tab, and on
        // the cached branch changeDataPraise sets the tag.
        this.commentImg.setImageResource(R.drawable.detial_pl_icon_03);
        this.commenttv.setTextColor(getResources().getColor(R.color.cloud_gray_txt));
        this.praiseimg.setImageResource(R.drawable.detial_zan_icon2_06);
        this.praisetv.setTextColor(getResources().getColor(R.color.blue));
        if (this.praiselist.size() == 0) {
            this.listlv.setAdapter(this.praiseAdapter);
            this.listlv.setTag(REQUEST_PRAISE);
            this.getPraiseServer();
        } else {
            this.listlv.setAdapter(this.praiseAdapter);
            this.changeDataPraise();
        }
    }

    /**
     * 点击赞
     */
    private void clickPraise() {
        // Only forwards to goPraise, which picks praise or cancel from the share's current
        // hasPraise flag.
        this.goPraise();
    }

    /**
     * 弹出窗口选择
     */
    private void showPopWindow(Integer creatorId) {
        // creatorId is the login user's id; anyone other than the share's author gets a refusal
        // toast and no dialog. Integer.equals compares values, not boxed identity.
        if (!creatorId.equals(share.getUserId())) {
            Toast.makeText(ShareDetailActivity.this, "您没权限操作该动态", Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    ShareDetailActivity.this);
            builder.setTitle("");
            view = LayoutInflater.from(ShareDetailActivity.this).inflate(
                    R.layout.classdialog, null);
            builder.setView(view);

            // The dialog is created and shown before its buttons are looked up; the lookups go
            // through the inflated view, so the order does not affect them.
            dlg = builder.create();

            dlg.show();

            // 完成解决接口
            dialog_solve = (LinearLayout) view
                    .findViewById(R.id.dialog_solve);

            // Only delete and cancel stay visible; the solve option in this shared layout is
            // hidden.
            dialog_solve.setVisibility(View.GONE);

            // 删除解决接口
            LinearLayout dialog_delete = (LinearLayout) view
                    .findViewById(R.id.dialog_delete);
            LinearLayout dialog_cancle = (LinearLayout) view
                    .findViewById(R.id.dialog_cancle);
            dialog_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the delete request is sent; a successful reply then
                    // finishes the activity.
                    dlg.dismiss();
                    deleteShare(share);
                }
            });

            // 取消
            dialog_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });

        }
    }

    /*
     * 删除分享
     */
    private void deleteShare(Share share) {
        RequestParams params = new RequestParams();
        // The share id is always sent, and userId and token only when a user is logged in; the
        // reply's success flag decides between showing the server's info text and closing this
        // screen.
        params.put("id", share.getId());
        if (baseLoginUser != null) {
            params.put("userId", baseLoginUser.getId());
            params.put("token", baseLoginUser.getToken());
        }
        ManGoHttpClient.post(Constants.ServerURL.deleteshare, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The loopj JSONObject is read again through its string form as a fastjson object,
                // the same way every callback here reads success, info, list or share.
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                boolean success = result.getBoolean("success");
                if (success == false) {
                    Toast.makeText(ShareDetailActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ShareDetailActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                    // After a successful delete the activity finishes and the previous screen
                    // shows again.
                    ShareDetailActivity.this.finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {

                // loopj calls this overload when the body cannot be read as JSON, and the
                // JSONObject overload below for network errors or JSON error bodies.
                Toast.makeText(ShareDetailActivity.this, "删除分享失败," + responseString, Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                Toast.makeText(ShareDetailActivity.this, "删除分享失败，请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }


    /**
     * Registered as the list's scroll listener in bind, but both callbacks are empty; paging runs
     * through the pull-to-refresh listener instead.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * 获取服务器数据分享详情
     */
    @SuppressLint("ShowToast")
    public void getServerData() {
        RequestParams params = new RequestParams();
        // Only the share id is required; userId goes along when a user is logged in.
        params.put("id", id);
        if (baseLoginUser != null) {
            params.put("userId", baseLoginUser.getId());
        }
        ManGoHttpClient.post(Constants.ServerURL.sharedetail, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                boolean success = result.getBoolean("success");
                if (success == false) {
                    Toast.makeText(ShareDetailActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    // Replaces share with the reply's object; goPraise later changes its praise
                    // count and flag locally, and they stay in use until the next reload.
                    share = result.getObject("share", Share.class);
                    // Every detail reply resets the selection to the comments tab, so a reload
                    // from onResume or pull-down shows comments even if praises were chosen.
                    ischeck = 0;
                    setCommentData();
                    putData();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {

                Toast.makeText(ShareDetailActivity.this, "获取详情失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                Toast.makeText(ShareDetailActivity.this, "获取详情失败，请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    private void putData() {
        // Fills the header from share, so it needs share non-null; it is only called from the
        // detail's success branch.
        contenttv.setContent(share.getContent());
        name.setText(share.getUserName());
        time.setText(share.getTimeStr());
        commenttv.setText(share.getCommentCount() + "");
        praisetv.setText(share.getPraiseCount() + " ");
        // photolist is replaced rather than appended to, so a reload shows only the share's
        // current pictures.
        photolist = StringUtils.strToList(share.getPic());
        //设置图片
        String imageUrl = Constants.ServerURL.IMG_ACCESS_URL + share.getUserPic() + "@300w_300h_1e_1c_75Q.jpg";
        ImageLoaderUtils.initImage(this, imageUrl, headImg, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher);

        // Only the praised look is set here; the unpraised look is whatever the layout starts
        // with, and goPraise handles later toggles.
        if (share.getHasPraise()) {
            praiseimgBt.setImageResource(R.drawable.detial_zan_icon2_06);
            praisebtn.setText("取消点赞");
            praisebtn.setTextColor(getResources().getColor(R.color.blue));
        }
        // The more-options button is shown only to the share's author; with nobody logged in it
        // stays hidden.
        if (baseLoginUser != null && baseLoginUser.getId().equals(share.getUserId())) {
            detailMoreChoose.setVisibility(View.VISIBLE);
        }
        // setPics runs last, after photolist has been replaced above.
        setPics();
    }

    /**
     * 获取评论
     */
    @SuppressLint("ShowToast")
    public void getCommnetsServer() {
        RequestParams params = new RequestParams();
        // Asks for one page from startIndexComment with COMMON_PAGESIZE rows; the reply decides
        // what is kept and whether pull-up may ask again.
        params.put("id", id);
        params.put("startIndex", startIndexComment);
        params.put("pageSize", Constants.COMMON_PAGESIZE);
        ManGoHttpClient.post(Constants.ServerURL.shareCommentlist, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                boolean success = result.getBoolean("success");
                if (success == false) {
                    listlv.onRefreshComplete();
                    // A failed page moves the index back by the step pull-up added, so the next
                    // pull asks for the same page again; at 0 nothing is subtracted.
                    if (startIndexComment > 0) startIndexComment -= (Constants.COMMON_PAGESIZE - 1);
                    Toast.makeText(ShareDetailActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    List<Comment> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Comment.class);
                    // Index 0 means a first page, so earlier comments are dropped and a reload
                    // does not repeat them.
                    if (startIndexComment == 0) {
                        commentlist.clear();
                    }
                    // A missing or empty list ends paging, and a short page is the last one and is
                    // kept whole. A full page means more remain, so its last row is held back to
                    // come first in the next page, which starts COMMON_PAGESIZE - 1 further on.
                    if (oLists == null || oLists.size() == 0) {
                        isRequestDataComment = false;
                    } else if (oLists.size() < Constants.COMMON_PAGESIZE) {
                        commentlist.addAll(oLists);
                        isRequestDataComment = false;
                    } else {
                        oLists.remove(oLists.size() - 1);
                        commentlist.addAll(oLists);
                        isRequestDataComment = true;
                    }

                    // Runs on every success, even an empty one, so the refresh indicator is always
                    // closed; the list is put on screen only while the comment tab is selected.
                    if (ischeck == 0) {
                        changeDataComment();
                    } else {
                        listlv.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {

                listlv.onRefreshComplete();
                if (startIndexComment > 0) startIndexComment -= (Constants.COMMON_PAGESIZE - 1);
                Toast.makeText(ShareDetailActivity.this, "获取资讯失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                listlv.onRefreshComplete();
                if (startIndexComment > 0) startIndexComment -= (Constants.COMMON_PAGESIZE - 1);
                Toast.makeText(ShareDetailActivity.this, "获取资讯失败，请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * 获取点赞
     */
    @SuppressLint("ShowToast")
    public void getPraiseServer() {
        RequestParams params = new RequestParams();
        // Same paging scheme as getCommnetsServer, with its own offset, flag and list.
        params.put("id", id);
        params.put("startIndex", startIndexPraise);
        params.put("pageSize", Constants.COMMON_PAGESIZE);
        ManGoHttpClient.post(Constants.ServerURL.sharePraiselist, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                boolean success = result.getBoolean("success");
                if (success == false) {
                    listlv.onRefreshComplete();
                    // Rolls the praise offset back on a refused page, as the comment fetch does.
                    if (startIndexPraise > 0) startIndexPraise -= (Constants.COMMON_PAGESIZE - 1);
                    Toast.makeText(ShareDetailActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    List<Praise> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Praise.class);
                    // A first page replaces praiselist, which also drops any entry goPraise added
                    // locally.
                    if (startIndexPraise == 0) {
                        praiselist.clear();
                    }
                    // Same keep-or-hold-back rule as for comments: the last row of a full page is
                    // left for the next page.
                    if (oLists == null || oLists.size() == 0) {
                        isRequestDataPraise = false;
                    } else if (oLists.size() < Constants.COMMON_PAGESIZE) {
                        praiselist.addAll(oLists);
                        isRequestDataPraise = false;
                    } else {
                        oLists.remove(oLists.size() - 1);
                        praiselist.addAll(oLists);
                        isRequestDataPraise = true;
                    }

                    // Put on screen only while the praise tab is selected; otherwise the data is
                    // kept and the refresh closed.
                    if (ischeck == 1) {
                        changeDataPraise();
                    } else {
                        listlv.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {

                listlv.onRefreshComplete();
                if (startIndexPraise > 0) startIndexPraise -= (Constants.COMMON_PAGESIZE - 1);
                Toast.makeText(ShareDetailActivity.this, "获取点赞失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                listlv.onRefreshComplete();
                if (startIndexPraise > 0) startIndexPraise -= (Constants.COMMON_PAGESIZE - 1);
                Toast.makeText(ShareDetailActivity.this, "获取点赞失败，请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * 点赞
     */
    @SuppressLint("ShowToast")
    public void goPraise() {
        // Nothing to praise before the detail has arrived.
        if (share == null) return;
        RequestParams params = new RequestParams();
        params.put("type", Constants.PRAISE_TYPE.SHARE);
        // referId is the share id from the Intent, not share.getId(); both name the same share.
        params.put("referId", id);
        // userId and token are sent only when a user is logged in, as in deleteShare; the server
        // refuses a praise without them.
        if (baseLoginUser != null) {
            params.put("userId", baseLoginUser.getId());
            params.put("token", baseLoginUser.getToken());
        }


        String url;
        // The share's hasPraise flag picks the endpoint, cancel when already praised and new
        // otherwise; the flag is flipped only after a successful reply, so a failed request leaves
        // it unchanged.
        if (share.getHasPraise()) {
            url = Constants.ServerURL.cancelPraise;
        } else {
            url = Constants.ServerURL.newPraise;
        }
        ManGoHttpClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                boolean success = result.getBoolean("success");
                if (success == false) {

                    Toast.makeText(ShareDetailActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    // The toggle selects the praise tab, whose list it shows below.
                    ischeck = 1;
                    commentImg.setImageResource(R.drawable.detial_pl_icon_03);
                    commenttv.setTextColor(getResources().getColor(R.color.cloud_gray_txt));
                    praiseimg.setImageResource(R.drawable.detial_zan_icon2_06);
                    praisetv.setTextColor(getResources().getColor(R.color.blue));
                    // hasPraise still holds the state before the toggle here, since the flip
                    // happens further down.
                    if (share.getHasPraise()) {
                        praisebtn.setTextColor(getResources().getColor(R.color.cloud_gray_txt));
                        for (int i = 0; i < praiselist.size(); i++) {
                            // Removes this user's entry from the loaded praise list.
                            if (praiselist.get(i).getUserId().equals(baseLoginUser.getId())) {
                                praiselist.remove(i);
                            }
                        }
                        // The button and count change even when the entry is not among the
                        // loaded praises.
                        praiseimgBt.setImageResource(R.drawable.detial_zan_icon_06);
                        praisebtn.setText("点赞");
                        // The count is changed locally by one rather than fetched again; the next
                        // detail reply replaces it with the server's value.
                        share.setPraiseCount(share.getPraiseCount() - 1);
                        praisetv.setText("" + share.getPraiseCount());
                    } else {
                        praiseimgBt.setImageResource(R.drawable.detial_zan_icon2_06);
                        praisebtn.setText("取消点赞");
                        praisebtn.setTextColor(getResources().getColor(R.color.blue));
                        // A local Praise built from the login user stands for the new entry until
                        // the praise list is next fetched; it goes at the end, where
                        // changeDataPraise scrolls.
                        Praise pp = new Praise();
                        pp.setUserId(baseLoginUser.getId());
                        pp.setUserName(baseLoginUser.getName());
                        pp.setPic(baseLoginUser.getPic());
                        praiselist.add(pp);
                        share.setPraiseCount(share.getPraiseCount() + 1);
                        praisetv.setText("" + share.getPraiseCount());
                    }
                    praiseAdapter.setData(praiselist);
                    // Flipped only after both branches have read the old value.
                    share.setHasPraise(!share.getHasPraise());
                    // After any toggle the praise list is shown and its tab is selected.
                    changeDataPraise();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                Toast.makeText(ShareDetailActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                Toast.makeText(ShareDetailActivity.this, "点赞失败，请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Counts calls to changeDataComment. During the first two, which find it at 1 and 2, the list
     * scrolls to the end only for a later page; from the third call on, every redraw scrolls to
     * the last comment, or to the top when there are none.
     */
    public int isFirst = 1;

    private void changeDataComment() {
        // Gives commentAdapter the current list, puts it back on the list view, scrolls, closes
        // the refresh indicator and marks the comments as on screen.
        commentAdapter.setData(commentlist);
        listlv.setAdapter(commentAdapter);
        listlv.requestFocusFromTouch();//请求位置响应
        if (isFirst < 3) {
            Log.e("isfasfd", isFirst + "---");
            // At index 0 a first page has just loaded and setAdapter has reset the position, so
            // the view stays at the top.
            if (startIndexComment != 0) {
                listlv.getRefreshableView()
                        .setSelection(commentlist.size() - 1);
            }
            isFirst++;
        } else {
            if (commentlist.size() > 0) {
                listlv.getRefreshableView()
                        .setSelection(commentlist.size() - 1);
            } else {
                listlv.getRefreshableView().setSelection(0);
            }
        }


        // notifyDataSetChanged redraws with the rows that setData just supplied.
        commentAdapter.notifyDataSetChanged();
        listlv.onRefreshComplete();
        // The tag is set last, so pull-up and item clicks treat the comment list as on screen from
        // then on.
        listlv.setTag(REQUEST_COMMENT);

    }

    /**
     * Always scrolls to the end, where goPraise appends the user's new praise, or to the top when
     * the list is empty.
     */
    private void changeDataPraise() {
        praiseAdapter.setData(praiselist);
        listlv.setAdapter(praiseAdapter);
        listlv.requestFocusFromTouch();//请求位置响应

        if (praiselist.size() > 0) {
            listlv.getRefreshableView()
                    .setSelection(praiselist.size() - 1);
        } else {
            listlv.getRefreshableView().setSelection(0);
        }

        praiseAdapter.notifyDataSetChanged();
        listlv.onRefreshComplete();
        // Setting the tag hands pull-up paging to the praise list until a comment redraw sets it
        // back.
        listlv.setTag(REQUEST_PRAISE);

    }
}

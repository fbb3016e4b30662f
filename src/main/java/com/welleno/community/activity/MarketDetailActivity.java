/*
 * Shows one market trade (its text, pictures, price, category, condition level and sold state)
 * above a tabbed list of its comments and praises, and lets the user reply, comment, praise,
 * share, delete it or mark it sold. onResume starts two requests: getServerData fills the header
 * through putData and selects the comment tab, while getCommnetsServer loads comments from the
 * first row. One PullToRefreshListView is shared by commentAdapter and praiseAdapter; ischeck
 * records the chosen tab and the list's tag records which adapter changeDataComment or
 * changeDataPraise last put on screen, and the pull and click handlers read both. Comment and
 * praise pages are fetched one row larger than shown, the extra row only signalling that more
 * exist. The owner dialog leads to deleteTrade, which finishes the activity, or solveOpeTrade,
 * which marks the trade sold through mHandler.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.welleno.community.pojo.Trade;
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

import uk.co.senab.photoview.ImagePagerActivity;

/**
 * One onClick serves every header and bottom-bar button, told apart by view id; the
 * OnScrollListener callbacks are empty.
 */
public class MarketDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * The trade from the latest detail answer; null until that answer arrives, which is why share,
     * clickPraise and the comment button return early while it is null.
     */
    private Trade trade;
    private TextView title;
    private TextView name, time, praisetv, commenttv, pricetv, labeltv, newoldtv;
    private ShowEmojiTextView contenttv;
    private PullToRefreshListView listlv;
    private CircleImageView headImg;
    private NoScrollGridView picgv;
    private ListView refreshableView;
    /**
     * Picture names from trade.getPic() split by StringUtils.strToList; putData replaces this list
     * object on each detail answer.
     */
    private List<String> photolist;
    private PhotoAdapter photoAdapter;
    private CommentAdapter commentAdapter;
    private PraiseAdapter praiseAdapter;
    private List<Comment> commentlist;
    private List<Praise> praiselist;
    private RelativeLayout praisere, commendre, transferSend, commendreBt, praisereBt, listContentRe;
    private ImageView commentImg, praiseimg, commentImgBt, praiseimgBt;
    /**
     * Row offsets sent as startIndex for the next comment and praise pages; 0 means the first page
     * and makes the answer replace the list instead of appending to it.
     */
    private int startIndexComment, startIndexPraise;
    private View headView;
    /**
     * Request code passed to startActivityForResult whenever SendCommentActivity is opened, for a
     * new comment or a reply.
     */
    private final int RESULT_CODE_SEND_COMMENT = 1;
    /**
     * Whether the last page came back full so a pull-up may ask for more; isRequestDataPraise
     * starts true while isRequestDataComment starts false until a comment answer sets it.
     */
    private boolean isRequestDataComment, isRequestDataPraise = true;
    /**
     * Tags that changeDataComment and changeDataPraise put on listlv; they are compared with
     * equals, so the Integer values decide which list the pull-up and item-click handlers treat as
     * showing.
     */
    private final Integer REQUEST_COMMENT = 1;
    private final Integer REQUEST_PRAISE = 2;
    private TextView commentbtn, praisebtn;
    private LinearLayout dialog_solve;
    private LinearLayout newoldla, labella, pricela, marketlabel;
    private boolean isFixed;
    /**
     * ischeck is 0 for comments and 1 for praise. onClick and the detail answer set it; the list
     * click handler and the list answers read it.
     */
    private Integer ischeck;// 0评论／1赞
    /**
     * The owner dialog currently open; its option listeners dismiss it through this field before
     * acting.
     */
    private Dialog dlg;
    private View view;
    /**
     * Trade id from the intent; every request of this screen (detail, comments, praises, praise
     * toggle) sends it.
     */
    private int id;
    private LinearLayout layout;
    private RelativeLayout detailMoreChoose;
    private RelativeLayout detailResultShow;
    private TextView detailShowTv;
    /**
     * Message code that solveOpeTrade sends to mHandler once the server has marked the trade sold.
     */
    private final int update_gv = 1;
    /**
     * Counts changeDataComment calls up to 3; the first two calls follow their own scroll rule
     * there.
     */
    private int isFirst = 1;
    /** Whether a praise page has answered; until then praiselist holds at most the user's own praise. */
    private boolean isPraiseLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_detail);
        init();
        bind();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is fetched again, comments from the first row, on every resume, so a comment posted
        // in SendCommentActivity shows on return.
        fillData();
        // Reset so the comment request below asks for the first page and its answer clears the old
        // rows before adding the new ones.
        startIndexComment = 0;
        getCommnetsServer();
    }

    /**
     * Runs UpdateGv for update_gv messages on the thread that created the activity; any other code
     * is ignored.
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

    /**
     * Sets the local trade to sold and re-renders the header with putData, which switches the
     * status text and hides the mark-sold option; nothing is fetched again.
     */
    private void UpdateGv() {
        trade.setState(Constants.TRADE_STATE.SELLED);
        putData();
    }

    private void init() {
        // The current field value 0 is the default, so a missing "id" extra leaves id at 0.
        id = getIntent().getIntExtra("id", id);
        layout = new LinearLayout(this);
        title = (TextView) findViewById(R.id.title);
        photolist = new ArrayList<String>();
        commentlist = new ArrayList<Comment>();
        praiselist = new ArrayList<Praise>();
        ischeck = 0;
        listlv = (PullToRefreshListView) findViewById(R.id.listlv);
        listContentRe = (RelativeLayout) findViewById(R.id.listContentRe);
        commentImgBt = (ImageView) findViewById(R.id.commentImgBt);
        praiseimgBt = (ImageView) findViewById(R.id.praiseimgBt);
        commentbtn = (TextView) findViewById(R.id.commentbtn);
        praisebtn = (TextView) findViewById(R.id.praisebtn);
        commendreBt = (RelativeLayout) findViewById(R.id.commendreBt);
        praisereBt = (RelativeLayout) findViewById(R.id.praisereBt);
        // initHead must run before the header is added to the list and before commentAdapter is
        // built, because it looks up headView and commenttv, which the adapter receives.
        initHead();
        refreshableView = listlv.getRefreshableView();
        // Added as not selectable, so the header does not act as a row; it still counts in list
        // positions, which the item-click handler allows for.
        refreshableView.addHeaderView(headView, null, false);
        commentAdapter = new CommentAdapter(this, commentlist, commenttv);
        praiseAdapter = new PraiseAdapter(this, praiselist);
        // Comments are the starting list; Mode.BOTH enables pull-down (reload) and pull-up (next
        // page), handled in bind.
        listlv.setAdapter(commentAdapter);
        listlv.setMode(PullToRefreshBase.Mode.BOTH);

    }

    /**
     * Looks up every header widget inside headView rather than the activity layout, so it must
     * finish before any of them is used.
     */
    private void initHead() {
        headView = LayoutInflater.from(this).inflate(R.layout.headview, null);
        picgv = (NoScrollGridView) headView.findViewById(R.id.picgv);
        contenttv = (ShowEmojiTextView) headView.findViewById(R.id.contenttv);
        name = (TextView) headView.findViewById(R.id.name);
        time = (TextView) headView.findViewById(R.id.time);
        headImg = (CircleImageView) headView.findViewById(R.id.headImg);
        newoldla = (LinearLayout) headView.findViewById(R.id.newoldla);
        labella = (LinearLayout) headView.findViewById(R.id.labella);
        pricela = (LinearLayout) headView.findViewById(R.id.pricela);
        marketlabel = (LinearLayout) headView.findViewById(R.id.marketlabel);
        pricetv = (TextView) headView.findViewById(R.id.pricetv);
        labeltv = (TextView) headView.findViewById(R.id.labeltv);
        newoldtv = (TextView) headView.findViewById(R.id.newoldtv);
        commenttv = (TextView) headView.findViewById(R.id.commenttv);
        praisetv = (TextView) headView.findViewById(R.id.praisetv);
        commendre = (RelativeLayout) headView.findViewById(R.id.commendre);
        praisere = (RelativeLayout) headView.findViewById(R.id.praisere);
        transferSend = (RelativeLayout) headView.findViewById(R.id.transferSend);
        commentImg = (ImageView) headView.findViewById(R.id.commentImg);
        praiseimg = (ImageView) headView.findViewById(R.id.praiseimg);
        marketlabel.setVisibility(View.VISIBLE);
        detailMoreChoose = (RelativeLayout) headView.findViewById(R.id.detail_more_choose);
        detailResultShow = (RelativeLayout) headView.findViewById(R.id.detail_result_show);
        detailShowTv = (TextView) headView.findViewById(R.id.result_show);
    }

    private void setPics() {
        // An empty list hides the grid; the column and adapter setup below still runs on it.
        if (photolist.size() == 0 || photolist == null) {
            picgv.setVisibility(View.GONE);
        }

        // Column rules by picture count: one picture uses 2 columns, four pictures make a 2x2 grid
        // two thirds of getVmWidth() wide, and any other count uses 3 columns at full width; 5
        // pictures, for example, fill rows of 3 and 2.
        if (photolist.size() == 1) {
            picgv.setNumColumns(2);
        } else if (photolist.size() == 4) {
            picgv.setNumColumns(2);
        } else {
            picgv.setNumColumns(3);
        }
        if (photolist.size() == 4) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getVmWidth() * 2 / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
            picgv.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            picgv.setLayoutParams(params);
        }
        // A new adapter is built each call because putData hands this method a new photolist
        // object.
        photoAdapter = new PhotoAdapter(this, photolist);
        picgv.setAdapter(photoAdapter);

        // Set after bind has run, this listener takes the place of the one bind installed on
        // picgv; it opens the pager at the tapped index with URLs rebuilt from trade.getPic(), the
        // same source as photolist.
        picgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int i, long arg3) {
                if (photolist.size() > 0) {
                    Intent intent = new Intent(MarketDetailActivity.this, ImagePagerActivity.class);
                    List<String> mUrls = StringUtils.strToList(trade.getPic());
                    ArrayList<String> wholeUrls = new ArrayList<String>();
                    for (String str : mUrls) {
                        String imageUrl = Constants.ServerURL.IMG_ACCESS_URL + str + "@300w_300h_1e_1c_75Q.jpg";
                        wholeUrls.add(imageUrl);
                    }
                    intent.putExtra("image_urls", wholeUrls);
                    intent.putExtra("image_index", i);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Wires the buttons to onClick and installs the list's item, refresh and scroll callbacks; it
     * relies on init having looked up every view.
     */
    private void bind() {
        commendre.setOnClickListener(this);
        praisere.setOnClickListener(this);
        transferSend.setOnClickListener(this);
        commendreBt.setOnClickListener(this);
        praisereBt.setOnClickListener(this);
        listlv.setOnScrollListener(this);
        detailMoreChoose.setOnClickListener(this);
        picgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int i,
                                    long arg3) {
                ArrayList<String> url = new ArrayList<String>();
                for (String str : photolist) {
                    url.add(Constants.ServerURL.IMG_ACCESS_URL + str + "@75Q.jpg");
                }
                Intent intent = new Intent(MarketDetailActivity.this,
                        ImagePagerActivity.class);
                intent.putExtra("image_urls", url);
                intent.putExtra("image_index", 0);
                startActivity(intent);
            }
        });

        listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int i, long l) {
                // Only comment rows react. Position i counts the rows ahead of the first comment,
                // headView among them, so i - 2 is its index in commentlist; a tap on the user's
                // own comment only shows a toast.
                if (ischeck == 0) {
                    if (commentlist.get(i - 2).getUserId().equals(MyApp.getInstance().readLoginUser().getId())) {
                        Toast.makeText(MarketDetailActivity.this, "不能对自己回复！", Toast.LENGTH_LONG).show();
                    } else {
                        // The tag check keeps a reply from starting unless the comment adapter is
                        // what the list shows.
                        if (listlv.getTag().equals(REQUEST_COMMENT)) {
                            Intent intent = new Intent(MarketDetailActivity.this, SendCommentActivity.class);
                            intent.putExtra("referId", trade.getId());
                            // replyId and replyInfo tell SendCommentActivity which commenter is
                            // answered; otherwise the intent matches the one for a new comment.
                            intent.putExtra("replyId", commentlist.get(i - 2).getUserId());
                            intent.putExtra("type", Constants.COMMENT_TYPE.MARKET);
                            intent.putExtra("replyInfo", "回复 " + commentlist.get(i - 2).getUserName());
                            startActivityForResult(intent, RESULT_CODE_SEND_COMMENT);
                        }
                    }
                }
            }
        });

        listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads the first comment page and the detail; the detail answer calls
                // setCommentData, so the comment tab becomes selected again even if praises were
                // showing.
                startIndexComment = 0;
                getCommnetsServer();
                // 下拉刷新 重新加载列表
                listlv.setRefreshing(true);
                getServerData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up pages whichever list the tag names. The next offset is start +
                // COMMON_PAGESIZE - 1 because a full page's last row is dropped and only signals
                // more data: with a page size of 10, rows 0..9 are fetched, 0..8 kept, and the
                // next request starts at 9.
                if (listlv.getTag().equals(REQUEST_COMMENT)) {
                    if (isRequestDataComment) {
                        startIndexComment = startIndexComment + Constants.COMMON_PAGESIZE - 1;
                        listlv.setRefreshing(true);
                        getCommnetsServer();
                    } else {
                        // With no further comments the indicator is closed after 1000 ms, from a
                        // newly created Handler.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MarketDetailActivity.this, "木有数据了~", Toast.LENGTH_SHORT).show();
                                listlv.onRefreshComplete();
                            }
                        }, 1000);
                    }
                }
                if (listlv.getTag().equals(REQUEST_PRAISE)) {
                    if (isRequestDataPraise) {
                        startIndexPraise = startIndexPraise + Constants.COMMON_PAGESIZE - 1;
                        listlv.setRefreshing(true);
                        getPraiseServer();
                    } else {
                        // Here the toast shows at once and only the indicator's closing waits 1000
                        // ms.
                        Toast.makeText(MarketDetailActivity.this, "木有评论数据了~", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listlv.onRefreshComplete();
                            }
                        }, 1000);
                    }
                }
            }
        });

        picgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int i,
                                    long arg3) {
                ArrayList<String> wholeUrls = new ArrayList<String>();
                Intent intent = new Intent(MarketDetailActivity.this, ImagePagerActivity.class);
                for (String s : photolist) {
                    String imageUrl = Constants.ServerURL.IMG_ACCESS_URL + photolist.get(i) + "@300w_300h_1e_1c_75Q.jpg";
                    wholeUrls.add(imageUrl);
                }
                intent.putExtra("image_urls", wholeUrls);
                intent.putExtra("image_index", i);
                startActivity(intent);

            }
        });
    }

    /**
     * Only starts the detail request; callers reset comment paging themselves.
     */
    private void fillData() {
        getServerData();
    }

    @Override
    public void onClick(View view) {
        // ischeck is set before the tab setup so that list answers arriving later know which list
        // is selected.
        if (view.getId() == R.id.commendre) {
            ischeck = 0;
            setCommentData();
        } else if (view.getId() == R.id.praisere) {
            ischeck = 1;
            setPraiseData();
        } else if (view.getId() == R.id.transferSend) {
            share();
        } else if (view.getId() == R.id.praisereBt) {
            clickPraise();
        } else if (view.getId() == R.id.commendreBt) {
            // Without a loaded trade there is no referId to send, so the tap does nothing.
            if (trade == null) {
                return;
            }
            Intent intent = new Intent(MarketDetailActivity.this, SendCommentActivity.class);
            intent.putExtra("referId", trade.getId());
            intent.putExtra("type", Constants.COMMENT_TYPE.MARKET);
            startActivityForResult(intent, RESULT_CODE_SEND_COMMENT);
        } else if (view.getId() == R.id.detail_more_choose) {
            // showPopWindow compares the logged-in user's id with the trade owner's and opens the
            // owner dialog only on a match.
            showPopWindow(baseLoginUser.getId());
        }
    }


    private void share() {
        if (trade == null) {
            return;
        }

        // initSDK runs on every share, before the OnekeyShare is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitle("示例社区");
        oks.setTitleUrl("http://download.example/app");
        oks.setText("一键开门，值得拥有！");
        // 使用第一张图片作为分享图片
        // The first entry of the comma-separated pic string becomes the shared image; a trade
        // without pictures (null or empty pic) is shared without one.
        String[] pics = StringUtils.isNotBlank(trade.getPic()) ? trade.getPic().split(",") : new String[0];
        if (pics.length > 0) {
            oks.setImageUrl(Constants.ServerURL.IMG_ACCESS_URL + pics[0]);
        }
        oks.setComment("评论文本");
        oks.setSite("示例社区");
        oks.setSiteUrl("http://download.example/app");

        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Highlights the comment tab and dims the praise tab. With no comments held it requests the
     * page at startIndexComment, and that answer shows the list; otherwise the rows already held
     * are shown at once.
     */
    private void setCommentData() {
        commentImg.setImageResource(R.drawable.detial_pl_icon2_03);
        commenttv.setTextColor(getResources().getColor(R.color.blue));
        praiseimg.setImageResource(R.drawable.detial_zan_icon_06);
        praisetv.setTextColor(getResources().getColor(R.color.cloud_gray_txt));
        if (commentlist.size() == 0) {
            getCommnetsServer();
        } else {
            listlv.setAdapter(commentAdapter);
            changeDataComment();
        }
    }

    private void setPraiseData() {

        commentImg.setImageResource(R.drawable.detial_pl_icon_03);
        commenttv.setTextColor(getResources().getColor(R.color.cloud_gray_txt));
        praiseimg.setImageResource(R.drawable.detial_zan_icon2_06);
        praisetv.setTextColor(getResources().getColor(R.color.blue));
        // Praises are fetched the first time this tab is opened (a praise added before that is only
        // the user's own), then reused from praiselist. goPraise keeps that list up to date.
        if (!isPraiseLoaded || praiselist.size() == 0) {
            getPraiseServer();
        } else {
            listlv.setAdapter(praiseAdapter);
            changeDataPraise();
        }
    }

    /**
     * Ignores the tap until the detail has loaded, since goPraise reads trade.getHasPraise() to
     * choose its endpoint.
     */
    private void clickPraise() {
        if (trade == null) {
            return;
        }
        goPraise();
    }

    private void showPopWindow(Integer creatorId) {
        // Only the owner gets the dialog, which offers delete, cancel and mark-sold; the mark-sold
        // option is hidden once the trade is already sold.
        if (!creatorId.equals(trade.getUserId())) {
            Toast.makeText(MarketDetailActivity.this, "您没权限操作该动态", Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MarketDetailActivity.this);
            builder.setTitle("");
            view = LayoutInflater.from(MarketDetailActivity.this).inflate(R.layout.classdialog, null);
            builder.setView(view);
            dlg = builder.create();
            dlg.show();
            dialog_solve = (LinearLayout) view.findViewById(R.id.dialog_solve);
            // Makes the header's status row visible as soon as the dialog opens.
            detailResultShow.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.operateName)).setText("已出售");
            if (trade.getState() == Constants.TRADE_STATE.SELLED) {
                dialog_solve.setVisibility(View.GONE);
            }
            LinearLayout dialog_delete = (LinearLayout) view.findViewById(R.id.dialog_delete);
            LinearLayout dialog_cancle = (LinearLayout) view.findViewById(R.id.dialog_cancle);
            dialog_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    deleteTrade(trade);
                }
            });
            dialog_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dialog_solve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    solveOpeTrade(trade);
                }
            });
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Posts the trade id, plus userId when someone is logged in. On success the trade field is
     * replaced, the tab resets to comments and putData fills the header; when the success flag is
     * false the server's info text is shown and nothing changes.
     */
    @SuppressLint("ShowToast")
    public void getServerData() {
        RequestParams params = new RequestParams();
        params.put("id", id);
        if (baseLoginUser != null) {
            params.put("userId", baseLoginUser.getId());
        }
        ManGoHttpClient.post(Constants.ServerURL.marketdetail, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The loopj JSONObject is parsed again with fastjson so getObject can map "trade"
                // onto Trade.
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                if (!result.getBoolean("success")) {
                    Toast.makeText(MarketDetailActivity.this,
                            result.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    trade = result.getObject("trade", Trade.class);
                    ischeck = 0;
                    // setCommentData only touches the tab widgets and the comment list, so it can
                    // run before putData has filled the header.
                    setCommentData();
                    putData();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                Toast.makeText(MarketDetailActivity.this, "获取详情失败",
                        Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(MarketDetailActivity.this, "获取详情失败，请检查网络",
                        Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Copies the trade into the header widgets. The praise button only gets its praised look here;
     * putData never sets the unpraised look, which comes from the layout or from goPraise.
     */
    private void putData() {
        contenttv.setContent(trade.getContent());
        name.setText(trade.getUserName());
        time.setText(trade.getTimeStr());
        commenttv.setText(trade.getCommentCount() + "");
        praisetv.setText(trade.getPraiseCount() + "");
        // Replaces photolist with a new list object, which setPics below wraps in a new
        // PhotoAdapter.
        photolist = StringUtils.strToList(trade.getPic());

        String imageUrl = Constants.ServerURL.IMG_ACCESS_URL + trade.getUserPic() + "@300w_300h_1e_1c_75Q.jpg";
        ImageLoaderUtils.initImage(this, imageUrl, headImg, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher);
        if (trade.getHasPraise()) {
            praiseimgBt.setImageResource(R.drawable.detial_zan_icon2_06);
            praisebtn.setText("取消点赞");
            praisebtn.setTextColor(getResources().getColor(R.color.blue));
        }
        // getLevel() is used as an index into Constants.NEW_OLD_LIST(), so it has to lie within
        // that list's range.
        newoldtv.setText(Constants.NEW_OLD_LIST().get(trade.getLevel()));
        pricetv.setText(" ￥" + trade.getMinPrice());
        labeltv.setText(trade.getCategoryName());

        setPics();
        view = LayoutInflater.from(MarketDetailActivity.this).inflate(R.layout.classdialog, null);
        dialog_solve = (LinearLayout) view.findViewById(R.id.dialog_solve);
        if (trade.getState() == Constants.TRADE_STATE.SELLED) {
            dialog_solve.setVisibility(View.GONE);
        }
        // The more-options entry is shown only when the logged-in user owns the trade; putData
        // never hides it again.
        if (baseLoginUser.getId().equals(trade.getUserId())) {
            detailMoreChoose.setVisibility(View.VISIBLE);
        }
        detailResultShow.setVisibility(View.VISIBLE);
        // The status text shows sold or unsold in one of two fixed opaque colours.
        if (trade.getState() == Constants.TRADE_STATE.SELLED) {
            detailShowTv.setText("已出售");
            detailShowTv.setTextColor(0xff46adfa);
        } else {
            detailShowTv.setText("未出售");
            detailShowTv.setTextColor(0xffff0000);
        }
    }


    @SuppressLint("ShowToast")
    public void getCommnetsServer() {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("startIndex", startIndexComment);
        params.put("pageSize", Constants.COMMON_PAGESIZE);
        ManGoHttpClient.post(Constants.ServerURL.tradecommentlist, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                if (!result.getBoolean("success")) {
                    Toast.makeText(MarketDetailActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    List<Comment> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Comment.class);
                    if (startIndexComment == 0) {
                        commentlist.clear();
                    }
                    if (oLists == null || oLists.size() == 0) {
                        isRequestDataComment = false;
                    } else {
                        // 返回满一页时最后一条仅用于判断是否还有更多数据
                        if (oLists.size() < Constants.COMMON_PAGESIZE) {
                            commentlist.addAll(oLists);
                            isRequestDataComment = false;
                        } else {
                            oLists.remove(oLists.size() - 1);
                            commentlist.addAll(oLists);
                            isRequestDataComment = true;
                        }
                    }
                    // The comments go on screen only while their tab is selected.
                    if (ischeck == 0) {
                        changeDataComment();
                    } else {
                        // The indicator is closed here even though the praise tab stays on screen,
                        // so a pull on that tab still ends.
                        listlv.onRefreshComplete();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                Toast.makeText(MarketDetailActivity.this, "获取资讯失败",
                        Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(MarketDetailActivity.this, "获取资讯失败，请检查网络",
                        Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    @SuppressLint("ShowToast")
    public void getPraiseServer() {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("startIndex", startIndexPraise);
        params.put("pageSize", Constants.COMMON_PAGESIZE);
        ManGoHttpClient.post(Constants.ServerURL.tradepraiselist, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                if (!result.getBoolean("success")) {
                    Toast.makeText(MarketDetailActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    List<Praise> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Praise.class);
                    // Set before the list is cleared or filled, so a successful but empty answer
                    // still counts as loaded.
                    isPraiseLoaded = true;
                    if (startIndexPraise == 0) {
                        praiselist.clear();
                    }
                    if (oLists == null || oLists.size() == 0) {
                        Toast.makeText(MarketDetailActivity.this, "木有点赞数据了~", Toast.LENGTH_SHORT).show();
                        isRequestDataPraise = false;
                    } else {
                        if (oLists.size() < Constants.COMMON_PAGESIZE) {
                            praiselist.addAll(oLists);
                            isRequestDataPraise = false;
                        } else {
                            oLists.remove(oLists.size() - 1);
                            praiselist.addAll(oLists);
                            isRequestDataPraise = true;
                        }
                    }

                    // The praises go on screen only while their tab is selected.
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
                Toast.makeText(MarketDetailActivity.this, "获取点赞失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(MarketDetailActivity.this, "获取点赞失败，请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    @SuppressLint("ShowToast")
    public void goPraise() {
        RequestParams params = new RequestParams();
        params.put("type", Constants.PRAISE_TYPE.MARKET);
        params.put("referId", id);
        params.put("userId", baseLoginUser.getId());
        params.put("token", baseLoginUser.getToken());

        // trade is read without a null check; clickPraise only calls this once trade is set.
        ManGoHttpClient.post(trade.getHasPraise() ? Constants.ServerURL.cancelPraise : Constants.ServerURL.newPraise, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                if (!result.getBoolean("success")) {
                    Toast.makeText(MarketDetailActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    if (trade.getHasPraise()) {
                        praisebtn.setTextColor(getResources().getColor(R.color.cloud_gray_txt));
                        // The user's praise is removed from the loaded rows if it is among them;
                        // the button and the count change either way, as the server cancelled it.
                        for (int i = 0; i < praiselist.size(); i++) {
                            if (praiselist.get(i).getUserId().equals(baseLoginUser.getId())) {
                                praiselist.remove(i);
                            }
                        }
                        praiseimgBt.setImageResource(R.drawable.detial_zan_icon_06);
                        praisebtn.setText("点赞");
                        trade.setPraiseCount(trade.getPraiseCount() - 1);
                        praisetv.setText(trade.getPraiseCount() + "");
                    } else {
                        praiseimgBt.setImageResource(R.drawable.detial_zan_icon2_06);
                        praisebtn.setText("取消点赞");
                        praisebtn.setTextColor(getResources().getColor(R.color.blue));
                        // A Praise built from the logged-in user's id, name and picture is
                        // appended, so the praise list shows it without fetching again.
                        Praise pp = new Praise();
                        pp.setUserId(baseLoginUser.getId());
                        pp.setUserName(baseLoginUser.getName());
                        pp.setPic(baseLoginUser.getPic());
                        praiselist.add(pp);
                        trade.setPraiseCount(trade.getPraiseCount() + 1);
                        praisetv.setText(trade.getPraiseCount() + "");
                    }
                    praiseAdapter.setData(praiselist);
                    // hasPraise flips only after the branch above, which reads it to choose
                    // between adding and removing.
                    trade.setHasPraise(!trade.getHasPraise());
                    // The praises go on screen only while their tab is selected.
                    if (ischeck == 1) {
                        changeDataPraise();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                Toast.makeText(MarketDetailActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(MarketDetailActivity.this, "点赞失败，请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Puts the comment adapter on the list and scrolls, then closes the refresh indicator and tags
     * the list as comments, which the pull-up and item-click handlers read.
     */
    private void changeDataComment() {
        commentAdapter.setData(commentlist);
        listlv.setAdapter(commentAdapter);
        listlv.requestFocusFromTouch();
        // During the first two calls the list scrolls to the last comment only when a later page
        // was requested (startIndexComment not 0); from the third call on it jumps to the last
        // comment, or to row 0 when there are none.
        if (isFirst < 3) {
            Log.e("isfasfd", isFirst + "---");
            if (startIndexComment != 0) {
                listlv.getRefreshableView().setSelection(commentlist.size() - 1);
            }
            isFirst++;
        } else {
            if (commentlist.size() > 0) {
                listlv.getRefreshableView().setSelection(commentlist.size() - 1);
            } else {
                listlv.getRefreshableView().setSelection(0);
            }
        }
        commentAdapter.notifyDataSetChanged();
        listlv.onRefreshComplete();
        listlv.setTag(REQUEST_COMMENT);
    }

    /**
     * Always jumps to the last praise, or to row 0 when the list is empty, then closes the refresh
     * indicator and tags the list as praises.
     */
    private void changeDataPraise() {
        praiseAdapter.setData(praiselist);
        listlv.setAdapter(praiseAdapter);
        listlv.requestFocusFromTouch();
        if (praiselist.size() > 0) {
            listlv.getRefreshableView().setSelection(praiselist.size() - 1);
        } else {
            listlv.getRefreshableView().setSelection(0);
        }
        praiseAdapter.notifyDataSetChanged();
        listlv.onRefreshComplete();
        listlv.setTag(REQUEST_PRAISE);
    }

    /**
     * Posts the trade id with the user's id and token when logged in; on success the activity
     * finishes, and on failure the response text is shown in a toast.
     */
    private void deleteTrade(Trade trade) {
        RequestParams params = new RequestParams();
        params.put("id", trade.getId());
        if (baseLoginUser != null) {
            params.put("userId", baseLoginUser.getId());
            params.put("token", baseLoginUser.getToken());
        }
        ManGoHttpClient.post(Constants.ServerURL.delTrade, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
                                .toString());
                        if (!result.getBoolean("success")) {
                            Toast.makeText(MarketDetailActivity.this,
                                    result.getString("info"),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MarketDetailActivity.this,
                                    "删除成功！",
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Toast.makeText(MarketDetailActivity.this,
                                "删除帮帮忙失败," + responseString,
                                Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        Toast.makeText(MarketDetailActivity.this,
                                "删除帮帮忙失败，请检查网络",
                                Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }
                });
    }

    /**
     * Asks the server to set the trade's state to SELLED. The local trade changes only on success,
     * by posting update_gv to mHandler, whose UpdateGv marks it sold and re-renders the header.
     */
    public void solveOpeTrade(Trade trade) {
        RequestParams params = new RequestParams();
        params.put("id", trade.getId());
        if (baseLoginUser != null) {
            params.put("userId", baseLoginUser.getId());
            params.put("token", baseLoginUser.getToken());
        }
        params.put("state", Constants.TRADE_STATE.SELLED);
        ManGoHttpClient.post(Constants.ServerURL.updateTradeState,
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
                                .toString());
                        if (!result.getBoolean("success")) {
                            Toast.makeText(MarketDetailActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MarketDetailActivity.this, "更新状态成功",
                                    Toast.LENGTH_SHORT).show();
                            Message msg = new Message();
                            msg.what = update_gv;
                            mHandler.sendMessage(msg);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Toast.makeText(MarketDetailActivity.this,
                                "删除帮帮忙失败," + responseString,
                                Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        Toast.makeText(MarketDetailActivity.this,
                                "删除帮帮忙失败，请检查网络",
                                Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }
                });
    }
}

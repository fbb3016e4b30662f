/*
 * Shows one news item. init reads the news id and the user id from the intent, and every onResume
 * posts them to the news-detail endpoint. A successful reply sets the title and renders the HTML
 * content into detail, with images resolved through MyImageGetter. A reply with success false, or
 * a failed request, shows a toast instead.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.News;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.MyImageGetter;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity{

	private int id;
	private int userId;
	private TextView name;
	private TextView detail;
	Spanned spanned = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		init();
		bind();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		getServerData();
	}

	private void init() {
		name = (TextView) findViewById(R.id.name);
		detail = (TextView)findViewById(R.id.detail);
		// If an extra is missing, the field's own initial value 0 is used.
		id = getIntent().getIntExtra("id", id);
		userId = getIntent().getIntExtra("userId", userId);
	}

	private void bind() {
	}

	private void fillData() {
		getServerData();
	}

	/**
	 * 访问服务器数据
	 */
	@SuppressLint("ShowToast")
	public void getServerData() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("id", id);
		requestParams.put("userId", userId);
		ManGoHttpClient.post(Constants.ServerURL.newsDetail, requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response
								.toString());
						Log.i("json", response.toString());
						// A reply with success false shows the server's info text and leaves the
						// views as they were.
						if (!jsonObject.getBoolean("success")) {
							Toast.makeText(NewsDetailActivity.this,
									jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
							return;
						}
						News news = jsonObject.getObject("news", News.class);
						name.setText(news.getTitle());
						// Image tags are resolved by MyImageGetter, which is given the detail view
						// and getVmWidth(); the null third argument means there is no custom
						// handler for unknown tags.
						spanned = Html.fromHtml(
                                news.getContent(),
                                new MyImageGetter(NewsDetailActivity.this, detail,
                                        getVmWidth()), null);
                        if (spanned != null) {
                            detail.setText(spanned);
                            
                        }
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(NewsDetailActivity.this, "获取详情失败", Toast.LENGTH_SHORT)
								.show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(NewsDetailActivity.this,
								"获取详情失败，请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
}

/*
 * Base screen that the app's activities extend. On create and resume it reads the logged-in user
 * into baseLoginUser and registers itself with BaseApplication as the current activity, so network
 * changes reach its onConnect and onDisconnect hooks. It plays fixed enter and exit animations,
 * allows all thread operations under StrictMode and keeps the keyboard hidden on open. The
 * remaining helpers check input and login state, show a short toast when a check fails and return
 * a boolean. Two upload helpers turn a picture-upload answer into saved names or report the
 * failure.
 */
package com.welleno.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welleno.community.R;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.User;
import com.welleno.network.BaseNetworkUtils;
import com.welleno.util.RegValidateUtil;
import com.welleno.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * APP基类
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Progress dialog that subclasses show; uploadFailed dismisses it without a null check, so it
	 * must already be set.
	 */
	protected ProgressDialog dialog;
	/**
	 * Refreshed in onCreate and onResume; null when no user is stored.
	 */
	protected User baseLoginUser;

	//进入动画
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets the enter animation pair for the transition into this screen, before the base
		// onCreate runs.
		overridePendingTransition(R.anim.begin_come, R.anim.begin_gone);
		super.onCreate(savedInstanceState);
		baseLoginUser = MyApp.getInstance().readLoginUser();
		BaseApplication.getInstance().setCurrentActivity(this);
		// StrictMode is only configured above SDK level 9; permitAll lets disk and network calls
		// run on the main thread without being flagged.
		if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
		// The keyboard stays hidden when the screen opens, even if an input field has focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	//退出动画
	@Override
	protected void onPause() {
		// The exit animation pair is applied both here and in finish, so leaving by either path
		// uses it.
		overridePendingTransition(R.anim.finish_come,
				 R.anim.finish_gone);
		super.onPause();
	}

	@Override
	public void finish() {
		overridePendingTransition(R.anim.finish_come,
				R.anim.finish_gone);
		super.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		baseLoginUser=MyApp.getInstance().readLoginUser();
		// The screen back on top gets the network events again (another screen may have taken them).
		BaseApplication.getInstance().setCurrentActivity(this);
	}
	
	/**
	 * Only false changes the mode; passing true leaves the current keyboard mode as it is.
	 */
	protected void setSoftInput(boolean isOpen) {
		if(!isOpen){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}
	
	/*
	 * Toast通用方法
	 */
	protected void toast(int duration, String msg, Object... objects) {
		// Formats only when arguments are given, so a message with no arguments is used as
		// written.
		if(objects!=null&&objects.length>0){
			msg=String.format(msg, objects);
		}
	}

	/*
	 * Toast通用方法
	 */
	protected void toast(String msg, Object... objects) {
		// Defaults to Toast.LENGTH_LONG.
		this.toast(Toast.LENGTH_LONG, msg, objects);
	}

	/*
	 * Toast通用方法
	 */
	protected void toast(int duration, int resId, Object... objects) {
		// Resolves the resource with its format arguments, then passes no arguments on, so the
		// resolved text is not formatted a second time.
		this.toast(duration, this.getResources().getString(resId, objects));
	}

	/*
	 * Toast通用方法
	 */
	protected void toast(int resId, Object... objects) {
		this.toast(Toast.LENGTH_LONG, resId, objects);
	}
	
	/**
	 * Empty hook; BaseApplication calls it on the current activity when the network connects, and
	 * subclasses override it.
	 */
	public void onConnect(BaseNetworkUtils.NetType type) {
	}

	/**
	 * Empty hook called by BaseApplication on the current activity when the network drops.
	 */
	public void onDisconnect() {
	}
	
	/**
	 * 返回方法
	 * @param view
	 */
	public void back(View view) {
		// The View parameter lets layouts use this as an onClick handler.
		this.finish();
	}

	public void closeSoftInput(){
		InputMethodManager imm = (InputMethodManager) BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view there is no keyboard to close.
		if (BaseActivity.this.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(BaseActivity.this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The saved names of a picture upload's answer, in its "list" order, or null when the upload
	 * failed: an error status, or a body that is no JSON object holding the list.
	 */
	protected static List<String> uploadedNames(boolean ok, String body) {
		if (!ok) {
			return null;
		}
		JSONArray list;
		try {
			JSONObject answer = JSONObject.parseObject(body);
			// A body that parses to null is treated the same as a missing "list".
			list = answer == null ? null : answer.getJSONArray("list");
		} catch (JSONException e) {
			return null;
		}
		if (list == null) {
			return null;
		}
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			// fastjson's getString gives null for an entry without "saveName", so that position
			// holds null. For example, {"list":[{"saveName":"a"},{"saveName":"b"}]} gives
			// ["a","b"].
			names.add(list.getJSONObject(i).getString("saveName"));
		}
		return names;
	}

	/**
	 * Closes the upload dialog and tells the user on the UI thread that the picture upload failed.
	 */
	protected void uploadFailed() {
		// The dialog and toast must be touched on the UI thread, so this is safe to call from a
		// network callback thread.
		runOnUiThread(new Runnable() {
			public void run() {
				dialog.dismiss();
				Toast.makeText(BaseActivity.this, "图片上传失败，请重试！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/*
	 * 获取地区信息
	 */
	public boolean hasAreaInfo(){
		// True whenever a stored area value exists; nothing about its contents is checked.
		Camera.Area area=MyApp.getInstance().readAreaInfo();
		if(area==null){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 判断用户是否登录
	 * @param user
	 */
	public boolean hasLoginUser(User user){
		// The caller passes the user it holds, usually baseLoginUser.
		if(user==null){
			Toast.makeText(BaseActivity.this, "您还未登陆，请先登录...", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 判断用户是否登录
	 */
	public boolean hasLoginUser(){
		// Reads the stored user again instead of using baseLoginUser, so a login made after the
		// last resume still counts.
		User user=MyApp.getInstance().readLoginUser();
		if(user==null){
			Toast.makeText(BaseActivity.this, "您还未登陆，请先登录...", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			return true;
		}
	}
	
	public int getVmWidth() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric); 
		return metric.widthPixels;
	}
	
	public int getVmHeight() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric); 
		return metric.heightPixels;
	}

	/*
	 * 去掉标点和空格后判断是否含有汉字，含有则提示
	 */
	public boolean hasChinese(String str, String msg){
		// Matches one character in the basic CJK unified ideograph range; a single match is
		// enough.
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern pat = Pattern.compile(regEx);
		boolean flg=false;
		// Blank input returns false without a toast.
		if(StringUtils.isBlank(str)){
			return flg;
		}
		// Removes the listed punctuation, ASCII spaces and the full-width space before searching.
		String newStr= str.replaceAll("[\\ 。 ；  ， ： “ ”（ ） 、 ？ 《 》～｀＄＾＋＝｜＜＞￥×]","").replaceAll("　","");
		Matcher matcher = pat.matcher(newStr);
		if (matcher.find()) flg = true;
		if(flg){
			Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
			return flg;
		}else{
			return flg;
		}

	}



	public boolean isNullInfo(String value, String message){
		boolean flag=false;
		// Null, empty and whitespace-only values all show the message and return true.
		if(StringUtils.isBlank(value)){
			Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
			flag=true;
		}
		return flag;
	}

	public boolean isZeroInfo(String value, String message){
		boolean flag=false;
		// Empty or non-numeric text, for example "" or "abc", counts as zero and shows the message.
		BigDecimal b;
		try {
			b = new BigDecimal(value);
		} catch (NumberFormatException e) {
			b = BigDecimal.ZERO;
		}
		// A comparison result below 1 means zero or negative. So "-3" also shows the message, and
		// "0.00" counts as zero.
		if(b.compareTo(BigDecimal.ZERO)<1){
			Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
			flag=true;
		}
		return flag;
	}

	public boolean isZeroInfo(int value, String message){
		boolean flag=false;
		// Only exactly 0 is rejected; negative values pass, unlike the String overload.
		if(value==0){
			Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
			flag=true;
		}
		return flag;
	}

	/*
	 * 判定数据是否为手机号格式
	 */
	protected boolean isValidPhone(String phone){
		boolean flag=false;
		// A blank number and a badly formed number each get their own message; true only when
		// validatePhone accepts the number.
		if(StringUtils.isBlank(phone)){
			Toast.makeText(BaseActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
		}else{
			if(!RegValidateUtil.validatePhone(phone)){
				Toast.makeText(BaseActivity.this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
			}else{
				flag=true;
			}
		}
		return flag;
	}
	
}

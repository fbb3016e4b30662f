/*
 * Base fragment that reads the stored login user when its view is created and on each resume. It
 * shares a helper for the screen size and offers login checks that toast when no user is stored.
 * It also reads and saves the user through MyApp. The screen-size helpers and toasts use the
 * hosting activity, so they need the fragment to be attached.
 */
package com.welleno.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.User;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {
private LayoutInflater mInflater;
protected View view;
protected ProgressDialog dialog;
protected User baseLoginUser;

/**
 * A single instance reused by both size getters and overwritten on each call.
 */
DisplayMetrics metric = new DisplayMetrics();

	@Override
	public void onResume() {
		super.onResume();
		baseLoginUser=MyApp.getInstance().readLoginUser();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseLoginUser=MyApp.getInstance().readLoginUser();
		return view;
    }

    public int getVmWidth() {
        // getActivity must be non-null here, so the fragment has to be attached.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(
                metric);
        return metric.widthPixels;
    }

    public int getVmHeight() {
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(
                metric);
        return metric.heightPixels;
    }

    /**
	 * 判断用户是否登录
	 * @param user
	 */
	public boolean hasLoginUser(User user){
		if(user==null){
			Toast.makeText(getActivity(), "您还未登陆，请先登录...", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 判断用户是否登录
	 */
	public boolean hasLoginUser(){
		// Reads the stored user fresh rather than using baseLoginUser.
		User user=MyApp.getInstance().readLoginUser();
		if(user==null){
			Toast.makeText(getActivity(), "您还未登陆，请先登录...", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			return true;
		}
	}
	
	public User readLoginUser(){
		return MyApp.getInstance().readLoginUser();
	}
	
	public void SaveUser(User user){
		// Persists the user through MyApp; baseLoginUser changes only on the next resume or view
		// creation.
		MyApp.getInstance().saveUserInfo(user);
	}
	
}

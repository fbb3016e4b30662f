package com.welleno.community.interfacepg;

/***
 * 标签栏切换时的回调接口....
 *
 */
public interface OnTabhostChangedListener
{

	/***
	 * 切换时调用....
	 */
	void onTabhostChanged(int id);
}

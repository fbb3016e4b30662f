package com.welleno.community.adapter;

import android.content.Context;

/**
 * 圈子申请成员Adapter: the pending applications of a circle (circlemember type 1), drawn like the
 * member cells; the owner taps one to see the reason and allow or refuse it.
 */
public class CircleMemberApplyAdapter extends CircleMemberAdapter {

	/**
	 * Adds no behaviour. It needs the same setData-before-use call as the member adapter.
	 */
	public CircleMemberApplyAdapter(Context context) {
		super(context);
	}
}

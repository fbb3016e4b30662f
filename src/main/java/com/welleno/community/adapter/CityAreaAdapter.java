package com.welleno.community.adapter;

import android.content.Context;

import com.welleno.community.pojo.Area;

import java.util.List;

/**
 * 城市列表Adapter: the cities of the location picker, drawn like the area rows (one name per row).
 */
public class CityAreaAdapter extends AreaAdapter {

	/**
	 * Behaves exactly like AreaAdapter, including the non-null list requirement.
	 */
	public CityAreaAdapter(Context context, List<Area> list) {
		super(context, list);
	}
}

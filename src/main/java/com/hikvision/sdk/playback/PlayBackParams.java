/*
 * Bundles public, mutable fields: a URL, name, passwrod, a SurfaceView to draw on, and ABS_TIME
 * start and end times.
 */
package com.hikvision.sdk.playback;

import android.view.SurfaceView;

import com.hik.mcrsdk.rtsp.ABS_TIME;

public class PlayBackParams {
	public String url;
	public String name;
	public String passwrod;
	public SurfaceView surfaceView;
	public ABS_TIME startTime;
	public ABS_TIME endTime;
}

// Stand-in for Hikvision's RtspClient (native RTSP library): a video platform is not rebuilt here.
package com.hik.mcrsdk.rtsp;

public class RtspClient {
	public static void initLib() {
	}
}

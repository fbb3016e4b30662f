// Stand-in for Hikvision's MCRSDK (native video library facade): a video platform is not rebuilt here.
package com.hik.mcrsdk;

public class MCRSDK {
	public static void init() {
	}

	public static void setPrint(int level, String path) {
	}
}

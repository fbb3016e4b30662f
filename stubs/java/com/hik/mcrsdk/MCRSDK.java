// Stand-in for Hikvision's MCRSDK (native video library facade): a video platform is not rebuilt here.
package com.hik.mcrsdk;

public class MCRSDK {
	private static boolean initialized;
	private static int printLevel;

	public static void init() {
		initialized = true;
	}

	public static void setPrint(int level, String path) {
		printLevel = level;
	}
}

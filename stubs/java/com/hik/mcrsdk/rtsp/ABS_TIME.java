// Stand-in for Hikvision's ABS_TIME (native RTSP library time value): no members are used.
package com.hik.mcrsdk.rtsp;

public class ABS_TIME {
}

/*
 * Declares one callback method through which an implementer receives integer message codes.
 */
package com.hikvision.sdk.playback;

public interface PlayBackCallBack {

	void onMessageCallback(int msg);
}

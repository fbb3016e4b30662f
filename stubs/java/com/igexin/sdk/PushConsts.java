// Stand-in for getui's PushConsts (push notification service): the action codes its broadcasts carry.
package com.igexin.sdk;

public class PushConsts {
	public static final int GET_CLIENTID = 10002;
}

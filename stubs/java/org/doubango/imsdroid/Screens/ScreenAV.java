// Stand-in for imsdroid's ScreenAV (SIP audio/video call screen): places the call through the SIP service
// stand-in and shows the remote party of the current call.
package org.doubango.imsdroid.Screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welleno.base.BaseApplication;
import com.welleno.community.R;

import org.doubango.imsdroid.Engine;
import org.doubango.ngn.media.NgnMediaType;

public class ScreenAV extends Activity {

	/** Calls remoteSip through the SIP service and opens the call screen; false when no call was placed. */
	public static boolean makeCall(String remoteSip, NgnMediaType mediaType) {
		if (!Engine.getInstance().getSipService().makeCall(remoteSip, mediaType)) {
			return false;
		}
		Context context = BaseApplication.getInstance();
		context.startActivity(new Intent(context, ScreenAV.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_av);
		TextView remote = new TextView(this);
		remote.setGravity(Gravity.CENTER);
		remote.setText(getString(R.string.string_call_outgoing) + "\n"
				+ Engine.getInstance().getSipService().getCallRemoteParty());
		((RelativeLayout) findViewById(R.id.screen_av_relativeLayout)).addView(remote,
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}

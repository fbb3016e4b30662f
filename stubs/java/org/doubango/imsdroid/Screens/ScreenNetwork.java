// Stand-in for imsdroid's ScreenNetwork (SIP network settings screen): shows the network values kept in
// the configuration service.
package org.doubango.imsdroid.Screens;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welleno.community.R;

import org.doubango.imsdroid.Engine;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.utils.NgnConfigurationEntry;

/**
 * Shows the network entries without saving them, so a box ticked here is lost. imsdroid's
 * ScreenNetwork lets the user edit them and writes the changes back to the configuration service.
 */
public class ScreenNetwork extends Activity {
	private INgnConfigurationService config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_network);
		config = Engine.getInstance().getConfigurationService();
		check(R.id.screen_network_checkBox_wifi, NgnConfigurationEntry.NETWORK_USE_WIFI);
		check(R.id.screen_network_checkBox_3g, NgnConfigurationEntry.NETWORK_USE_3G);
		boolean ipv6 = "ipv6".equalsIgnoreCase(config.getString(NgnConfigurationEntry.NETWORK_IP_VERSION, ""));
		((RadioGroup) findViewById(R.id.screen_network_radioGroup_ipversion))
				.check(ipv6 ? R.id.screen_network_radioButton_ipv6 : R.id.screen_network_radioButton_ipv4);
		show(R.id.screen_network_textView_pcscf_host, "代理服务器", NgnConfigurationEntry.NETWORK_PCSCF_HOST);
		show(R.id.screen_network_textView_pcscf_port, "代理端口", NgnConfigurationEntry.NETWORK_PCSCF_PORT);
		show(R.id.screen_network_textView_transport, "传输方式", NgnConfigurationEntry.NETWORK_TRANSPORT);
		show(R.id.screen_network_textView_pcscf_dicovery, "代理发现", NgnConfigurationEntry.NETWORK_PCSCF_DISCOVERY);
		check(R.id.screen_network_checkBox_sigcomp, NgnConfigurationEntry.NETWORK_USE_SIGCOMP);
	}

	private void show(int viewId, String label, String entry) {
		((TextView) findViewById(viewId)).setText(label + ": " + config.getString(entry, ""));
	}

	private void check(int viewId, String entry) {
		((CheckBox) findViewById(viewId)).setChecked(Boolean.parseBoolean(config.getString(entry, "")));
	}
}

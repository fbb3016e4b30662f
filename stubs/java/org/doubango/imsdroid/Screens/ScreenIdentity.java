// Stand-in for imsdroid's ScreenIdentity (SIP identity settings screen): shows the identity values kept in
// the configuration service.
package org.doubango.imsdroid.Screens;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welleno.community.R;

import org.doubango.imsdroid.Engine;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.utils.NgnConfigurationEntry;

/**
 * Shows the identity entries read-only. imsdroid's ScreenIdentity instead lets the user edit them
 * and writes them back to the configuration service, which this stub never does.
 */
public class ScreenIdentity extends Activity {
	private INgnConfigurationService config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_identity);
		config = Engine.getInstance().getConfigurationService();
		show(R.id.screen_identity_textView_displayname, "显示名称", NgnConfigurationEntry.IDENTITY_DISPLAY_NAME);
		show(R.id.screen_identity_textView_impu, "公有标识(IMPU)", NgnConfigurationEntry.IDENTITY_IMPU);
		show(R.id.screen_identity_textView_impi, "私有标识(IMPI)", NgnConfigurationEntry.IDENTITY_IMPI);
		show(R.id.screen_identity_TextView_realm, "域(Realm)", NgnConfigurationEntry.NETWORK_REALM);
		// The password is shown masked, one star per character.
		String password = config.getString(NgnConfigurationEntry.IDENTITY_PASSWORD, "");
		((TextView) findViewById(R.id.screen_identity_textView_password))
				.setText("密码: " + password.replaceAll(".", "*"));
		((CheckBox) findViewById(R.id.screen_identity_checkBox_earlyIMS))
				.setChecked(Boolean.parseBoolean(config.getString(NgnConfigurationEntry.NETWORK_USE_EARLY_IMS, "")));
	}

	private void show(int viewId, String label, String entry) {
		((TextView) findViewById(viewId)).setText(label + ": " + config.getString(entry, ""));
	}
}

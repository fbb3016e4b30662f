// Stand-in for doubango's NgnApplication (imsdroid SIP library): the app's Application base, over BaseApplication.
// The host starts the SIP engine when the application starts, which sends the engine's "started" state event.
package org.doubango.ngn;

import com.welleno.base.BaseApplication;

import org.doubango.imsdroid.Engine;

public class NgnApplication extends BaseApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		Engine.getInstance().start();
	}
}

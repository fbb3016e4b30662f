// Stand-in for doubango's NgnApplication (imsdroid SIP library): the app's Application base, over BaseApplication.
package org.doubango.ngn;

import com.welleno.base.BaseApplication;

public class NgnApplication extends BaseApplication {
}

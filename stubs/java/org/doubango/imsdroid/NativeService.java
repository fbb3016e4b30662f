// Stand-in for imsdroid's NativeService (SIP library): only the action of its engine state broadcast,
// which Engine sends with the boolean extra "started" when the engine starts or stops.
package org.doubango.imsdroid;

public class NativeService {
	public static final String ACTION_STATE_EVENT = NativeService.class.getName() + ".ACTION_STATE_EVENT";
}

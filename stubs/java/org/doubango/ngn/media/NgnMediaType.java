// Stand-in for doubango's NgnMediaType (imsdroid SIP library): the media of a call.
package org.doubango.ngn.media;

public enum NgnMediaType {
	AudioVideo
}

// Stand-in for ShareSDK's OnekeyShare (social share UI): show() records the share, where a test reads it.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
	private static OnekeyShare lastShown;
	public String title, titleUrl, text, imageUrl, url, comment, site, siteUrl;

	public static OnekeyShare getLastShown() {
		return lastShown;
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	/**
	 * Opens no share panel, unlike ShareSDK's OnekeyShare; it only keeps this share for
	 * getLastShown.
	 */
	public void show(Context context) {
		lastShown = this;
	}
}

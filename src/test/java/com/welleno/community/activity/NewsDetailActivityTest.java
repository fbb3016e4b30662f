/*
 * Runs NewsDetailActivity under Robolectric against StubServer. The first test uploads a generated
 * 40 by 30 PNG through ManGoHttpClient and writes HTML naming the saved file into the news table.
 * It then opens the article and checks the title, the body text, the image's size once loaded, and
 * that the reader was recorded. The second test opens an id with no row and waits for the server's
 * message. open logs a user in before each screen is built.
 */
package com.welleno.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.community.AppTest;
import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.network.ManGoHttpClient;
import com.welleno.stubserver.StubServer;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class NewsDetailActivityTest extends AppTest {
	/**
	 * Logs in before building so the screen's requests carry a session. setup runs create, start
	 * and resume, which starts the article load, and the caller gets the live activity.
	 */
	private static NewsDetailActivity open(int id) {
		logIn("13800000001");
		Intent intent = new Intent().putExtra("id", id).putExtra("userId", 1);
		return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
	}

	@Test
	public void articleShowsTitleAndBodyWithItsImageAndCountsAsRead() throws Exception {
		File png = File.createTempFile("news", ".png");
		png.deleteOnExit();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		RequestParams params = new RequestParams();
		params.put("file", png);
		// A one-slot array lets the anonymous handler pass the saved name back, because locals it
		// captures must be effectively final. waitFor then polls until onSuccess has filled it.
		String[] saved = new String[1];
		ManGoHttpClient.post(Constants.ServerURL.uploadFile, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				saved[0] = response.optString("saveName");
			}
		});
		waitFor(() -> saved[0] != null);
		// The table is changed under StubServer's lock so a server thread never reads it
		// half-written. The row at index 1 is the article opened below with id 2; its body becomes
		// a paragraph plus an img tag pointing at the uploaded file.
		synchronized (StubServer.lock()) {
			StubServer.table("news").getJSONObject(1).put("content", "<p>小区停水</p><img src=\"/app/images/" + saved[0] + "\">");
		}

		NewsDetailActivity detail = open(2);
		TextView body = (TextView) detail.findViewById(R.id.detail);
		// The body arrives asynchronously, so the title is checked only after the paragraph text
		// has appeared.
		waitFor(() -> body.getText().toString().contains("小区停水"));
		assertEquals("西湖花园停水通知", text(detail, R.id.name));
		// The img tag has become the first ImageSpan of the spanned body.
		ImageSpan image = ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class)[0];
		// The drawable reaches width 40 only after the real image has loaded. A height of 30 then
		// shows it kept the uploaded size rather than being scaled.
		waitFor(() -> image.getDrawable().getBounds().width() == 40);
		assertEquals(30, image.getDrawable().getBounds().height());
		// Opening the article recorded user 1, the userId extra, in that row's readBy list.
		assertTrue(StubServer.table("news").getJSONObject(1).getJSONArray("readBy").contains(1));
	}

	@Test
	public void missingArticleShowsTheServersReason() {
		// No news row has id 99, so the server answers with an error, which the screen shows as a
		// toast.
		open(99);
		waitForToast("新闻不存在");
	}
}

package com.welleno.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The app's one HTTP client: every server call posts through it. loopj hands every request the client's one
 * HttpContext, in which a running request keeps its connection, so requests sent at once would take each other's
 * connection and fail ("Adapter is detached"). Each request runs in a context of its own over the shared one.
 */
public class ManGoHttpClient {
	/**
	 * Static: one client and its one shared context serve the whole process.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// BasicHttpContext(parent) reads through to the shared context's attributes, such as
			// cookies. Whatever the request stores stays in its own copy.
			return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	/**
	 * Asynchronous: the call returns at once and the handler gets the result. No Context is passed
	 * to tie the request to a screen.
	 */
	public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.post(url, params, handler);
	}
}

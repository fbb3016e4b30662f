package com.welleno.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.welleno.community.constant.Constants;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the inline images of an HTML text for a TextView. Each image first takes no room; a
 * thread downloads it (a relative src is taken against the server address), then the image is
 * fitted to the screen width and the TextView lays its text out again to show it.
 */
public class MyImageGetter implements Html.ImageGetter {

    private final Context context;
    private final TextView textView;
    private final int screenWidth;

    public MyImageGetter(Context context, TextView textView, int screenWidth) {
        this.context = context;
        this.textView = textView;
        this.screenWidth = screenWidth;
    }

    @Override
    public Drawable getDrawable(final String source) {
        // Returned at once with zero bounds, so the image takes no room until it is loaded.
        final UrlDrawable holder = new UrlDrawable();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // A src that is an absolute URL replaces the server address; a relative one is
                    // resolved against it.
                    InputStream in = new URL(new URL(Constants.Base), source).openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On any failure the holder stays empty and zero-sized.
                if (bitmap == null) {
                    return;
                }
                final Bitmap loaded = bitmap;
                // Views may only be touched on the UI thread, so the sizing and relayout are
                // posted to it.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        int w = loaded.getWidth();
                        int h = loaded.getHeight();
                        // Scaled down keeping the aspect ratio, never up: 1440x900 on a 720 screen
                        // becomes 720x450. A screenWidth of 0 or less turns scaling off.
                        if (screenWidth > 0 && w > screenWidth) {
                            h = h * screenWidth / w;
                            w = screenWidth;
                        }
                        holder.drawable = new BitmapDrawable(context.getResources(), loaded);
                        holder.drawable.setBounds(0, 0, w, h);
                        // The TextView sizes the image by the holder's bounds, so the holder's
                        // bounds are set as well as the inner drawable's.
                        holder.setBounds(0, 0, w, h);
                        // Setting the same text again makes the TextView measure the new size.
                        textView.setText(textView.getText());
                    }
                });
            }
        }).start();
        return holder;
    }

    /** Stands in the text for an image until it is loaded, then draws it. */
    private static class UrlDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}

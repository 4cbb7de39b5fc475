/*
 * Supplies images to Html.fromHtml without blocking. getDrawable returns an empty placeholder at
 * once, and a background thread downloads and decodes the URL. The main thread then fills in the
 * placeholder and re-sets the text.
 */
package com.welvolor.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an &lt;img&gt; of the html in the background and shows it in the text when loaded.
 */
public class HtmlImageGetter implements Html.ImageGetter {
    private final TextView textView;

    public HtmlImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final LevelListDrawable holder = new LevelListDrawable();
        new Thread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                final Bitmap bitmap;
                try (InputStream in = new URL(source).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                // Undecodable data leaves the placeholder empty with zero bounds, and download
                // errors are logged by Worker.
                if (bitmap == null) {
                    return;
                }
                // Drawables and views may only be touched on the UI thread, so the bitmap is
                // handed over with post.
                textView.post(new BRUtils.Worker() {
                    @Override
                    protected void onRunning() {
                        holder.addLevel(1, 1, new BitmapDrawable(textView.getResources(), bitmap));
                        holder.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        holder.setLevel(1);
                        // Setting the same text again makes the TextView lay out the image span
                        // with its new bounds.
                        textView.setText(textView.getText());
                    }
                });
            }
        }).start();
        return holder;
    }
}

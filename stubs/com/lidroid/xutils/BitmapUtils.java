// Small working replacement for the xUtils 2 members this app calls; not the original library.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/** Loads an image from a URL on a background thread and sets it on the view; failures leave the view as it is. */
public class BitmapUtils {

    public BitmapUtils(Context context) {
    }

    public void display(final ImageView imageView, final String url) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    byte[] bytes = HttpUtils.readAll(in);
                    in.close();
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        return;
                    }
                    HttpUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // ignored: the view keeps its current image
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}

// Stand-in for the Eltetec offerwall SDK: loads an image URL on a background thread and sets it
// on the view on the main looper (a failed load leaves the view as it was).
package com.eltetec.offerwall.utils.http.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.eltetec.offerwall.utils.log.Logger;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(final String url, final ImageView view) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(bitmap));
            } catch (Exception e) {
                Logger.error("ImageLoader", url + ": " + e);
            }
        }).start();
    }
}

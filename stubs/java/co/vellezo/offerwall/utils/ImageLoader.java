// Stand-in for the Vellezo offerwall SDK: downloads an image URL on a background thread and sets
// it on the view on the main looper, unless the activity is finishing by then.
package co.vellezo.offerwall.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
    public static void downloadFileAsync(final Activity activity, final String url, final ImageView view) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) activity.runOnUiThread(() -> {
                    if (!activity.isFinishing()) view.setImageBitmap(bitmap);
                });
            } catch (Exception e) {
                Log.e("ImageLoader", url + ": " + e);
            }
        }).start();
    }
}

package carmen.software.carmenapps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * Image helpers: pictures are sent to the web API as Base64 JPEG text and shown in image views as
 * BitmapDrawables.
 */
public class G {

    // Size a photo is scaled to when its view has not been laid out yet.
    private static final int MAX_SIZE = 1024;

    /**
     * The picture shown in the view as Base64 JPEG, or null when it shows none. Only reads the
     * view, so it may run in doInBackground.
     */
    public static String GetJSONImage(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // A null drawable also fails instanceof, so an empty view returns null too, as does any
        // drawable with no bitmap, such as a ColorDrawable.
        if (!(drawable instanceof BitmapDrawable))
            return null;
        return GetJSONBitmap(((BitmapDrawable) drawable).getBitmap());
    }

    public static String GetJSONBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 90; JPEG keeps no alpha channel, so transparent areas do not survive.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        // NO_WRAP keeps the text on one line, so it can go into a JSON string with no line breaks.
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes the photo file scaled down to the view's size and shows it at once.
     */
    public static void setPic(ImageView imageView, String path) {
        // A view not yet laid out reports 0, and dividing by 0 below would throw, so MAX_SIZE is
        // used instead.
        int targetW = imageView.getWidth() > 0 ? imageView.getWidth() : MAX_SIZE;
        int targetH = imageView.getHeight() > 0 ? imageView.getHeight() : MAX_SIZE;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inJustDecodeBounds = false;
        // The smaller whole-number ratio, never below 1. For example, 4000x3000 into 1024x1024
        // gives min(3, 2) = 2, which is half size. BitmapFactory may round the sample size down to
        // a power of two.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / targetW, options.outHeight / targetH));
        setPic(imageView, BitmapFactory.decodeFile(path, options));
    }

    /**
     * Wrapped in a BitmapDrawable so that GetJSONImage can read the bitmap back.
     */
    public static void setPic(ImageView imageView, Bitmap bitmap) {
        imageView.setImageDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
    }
}

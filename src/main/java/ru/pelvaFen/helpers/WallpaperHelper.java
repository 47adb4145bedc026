/*
 * Turns a picture into a wallpaper in four steps: decode it at a reduced size, cut out the part
 * the user framed, scale it to the real screen and hand it to WallpaperManager. A JPEG copy can
 * optionally be kept in the downloads folder. The two public setters only choose fixed or scroll
 * cropping and start run, an AsyncTask that reports success to the listener. For double-screen
 * targets the lock-screen copy goes through applyFilter, whose helpers share one row-major int
 * array of ARGB pixels.
 */
package ru.pelvaFen.helpers;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.pelvaFen.ui.activities.SetWallActivity;

/**
 * Decodes, crops and sets wallpapers. Targets: 0 both screens, 1 home, 2 lock; 11..20 "double
 * screen": the home screen gets the image, the lock screen the image through filter 11..20.
 * Filters work on int pixel arrays only.
 */
public class WallpaperHelper {

    /**
     * The decoded image keeps at least twice the screen size on each side, or the whole image when
     * it is smaller than that.
     */
    private static final int DECODE_FACTOR = 2;
    private static final int BLUR_RADIUS = 10;
    private static final int PIXEL_BLOCK = 16;
    private static final int BAR_WIDTH = 60;

    /**
     * Decodes with the largest power-of-two inSampleSize that keeps the image at least x times
     * reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromResource(Uri uri, Context context, int reqWidth, int reqHeight, int x) throws IOException {
        BitmapFactory.Options options = getBounds(uri, context);
        options.inSampleSize = 1;
        // Example: a 6000x8000 image for a 1080x1920 screen with x=2 gives 3000>=2160 and
        // 4000>=3840, so inSampleSize becomes 2. At 4, 1500<2160 stops the loop, giving a
        // 3000x4000 decode. A zero request skips the loop.
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (options.inSampleSize * 2) >= reqWidth * x
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight * x) {
            options.inSampleSize *= 2;
        }
        // getBounds left inJustDecodeBounds set; without clearing it, decodeStream would return no
        // pixels.
        options.inJustDecodeBounds = false;
        // The bounds pass consumed its own stream, so the uri is opened again. A null from
        // undecodable data surfaces in run as an exception and a false result.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** Fixed mode: zoomedRect (0..1 of the image) is cropped and scaled to the screen; null means the centred screen-shaped part. */
    public static void setWallpaper(Activity activity, Uri uri, int mType, RectF zoomedRect, Matrix matrix, RectF rect, float zoom,
                                    SetWallActivity.IWallpaperListener listener, int type, boolean saveFile) {
        run(activity.getApplicationContext(), uri, zoomedRect, false, listener, type, saveFile);
    }

    /** Scroll mode: the span [left, right] of hintScrollRect (image pixels) over the full height, scaled to the screen height. */
    public static void setWallpaperScroller(Activity activity, Uri uri, int mType, Matrix matrix, RectF hintScrollRect, float zoom, RectF visibleFrame,
                                            SetWallActivity.IWallpaperListener listener, int type, boolean saveFile) {
        run(activity.getApplicationContext(), uri, hintScrollRect, true, listener, type, saveFile);
    }

    /** Downloads the image and sets its centred screen-shaped part on both screens; false on failure. Blocks: call off the main thread. */
    public static boolean setFromUrl(Context context, String url) {
        // Out-of-memory errors on large downloads are caught here as well.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            Bitmap bitmap;
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
            if (bitmap == null) return false;
            setBitmap(context, cropFixed(context, bitmap, null), 0);
            return true;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void run(final Context context, final Uri uri, final RectF frame, final boolean scroll,
                            final SetWallActivity.IWallpaperListener listener, final int type, final boolean saveFile) {
        // doInBackground runs on a worker thread; onPostExecute then calls the listener on the
        // main thread with the result.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    int sw = SettingsPref.getRealScreenWidth(context), sh = SettingsPref.getRealScreenHeight(context);
                    Bitmap full = decodeSampledBitmapFromResource(uri, context, sw, sh, DECODE_FACTOR);
                    Bitmap wall;
                    if (scroll) {
                        // the span is in pixels of the original image, which may have been decoded smaller
                        float k = (float) full.getWidth() / getBounds(uri, context).outWidth;
                        // Clamping keeps left inside the bitmap and right at least one pixel past
                        // it, since createBitmap rejects empty or out-of-range areas.
                        int left = clamp(Math.round(frame.left * k), 0, full.getWidth() - 1);
                        int right = clamp(Math.round(frame.right * k), left + 1, full.getWidth());
                        Bitmap part = Bitmap.createBitmap(full, left, 0, right - left, full.getHeight());
                        // The height becomes the screen height and the width keeps the aspect
                        // ratio: a 1000x1500 part on a 2340-pixel screen becomes 1560x2340.
                        wall = Bitmap.createScaledBitmap(part, Math.max(1, Math.round((float) part.getWidth() * sh / part.getHeight())), sh, true);
                    } else {
                        wall = cropFixed(context, full, frame);
                    }
                    setBitmap(context, wall, type);
                    // Saves the decoded full image rather than the crop, after the wallpaper is
                    // already set; a failed save still makes the result false.
                    if (saveFile) save(full, uri);
                    return true;
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                listener.wallpaperSet(result);
            }
        }.execute();
    }

    /**
     * Crops a 0..1 rectangle of the image and stretches it to exactly screen width by height,
     * which distorts it when the shapes differ.
     */
    private static Bitmap cropFixed(Context context, Bitmap full, RectF zoomedRect) {
        int sw = SettingsPref.getRealScreenWidth(context), sh = SettingsPref.getRealScreenHeight(context);
        int w = full.getWidth(), h = full.getHeight();
        RectF r = zoomedRect;
        if (r == null) {
            // Default crop: the full height and the centred width fraction that matches the
            // screen's shape, capped at the whole width. Example: a 2000x1500 image on a 1080x2340
            // screen gives part 0.346, so left 654 and right 1346, a 692x1500 strip.
            float part = Math.min(1f, (float) h * sw / sh / w);
            r = new RectF((1 - part) / 2, 0, (1 + part) / 2, 1);
        }
        // Left and top are clamped to the last pixel so that right and bottom, clamped to at least
        // one more, always leave a non-empty area.
        int left = clamp(Math.round(r.left * w), 0, w - 1), top = clamp(Math.round(r.top * h), 0, h - 1);
        int right = clamp(Math.round(r.right * w), left + 1, w), bottom = clamp(Math.round(r.bottom * h), top + 1, h);
        return Bitmap.createScaledBitmap(Bitmap.createBitmap(full, left, top, right - left, bottom - top), sw, sh, true);
    }

    private static void setBitmap(Context context, Bitmap wall, int type) throws IOException {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        // Before API 24 there are no home or lock flags, so one call sets the single wallpaper,
        // and the target and filter play no part.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            manager.setBitmap(wall);
        } else if (type >= 11 && type <= 20) {
            manager.setBitmap(wall, null, true, WallpaperManager.FLAG_SYSTEM);
            manager.setBitmap(applyFilter(wall, type), null, true, WallpaperManager.FLAG_LOCK);
        } else {
            // 1 means home only and 2 means lock only; any other value, including 0, sets both.
            int which = type == 1 ? WallpaperManager.FLAG_SYSTEM
                    : type == 2 ? WallpaperManager.FLAG_LOCK : WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
            manager.setBitmap(wall, null, true, which);
        }
    }

    /** A JPEG copy named after the uri's last path segment; an existing file of that name is kept. */
    private static void save(Bitmap bitmap, Uri uri) throws IOException {
        // Example: ".../photo.png" saves as "photo.jpg". A dot at index 0 isn't taken as an
        // extension, so ".x" becomes ".x.jpg". Without a last segment, the current time in
        // milliseconds names the file.
        String name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : String.valueOf(System.currentTimeMillis());
        if (name.lastIndexOf('.') > 0) name = name.substring(0, name.lastIndexOf('.'));
        File file = new File(PathUtils.getDownloadedPath(), name + ".jpg");
        if (file.exists()) return;
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    private static BitmapFactory.Options getBounds(Uri uri, Context context) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * A new bitmap: src through filter 11 grey, 12 sepia, 13 sketch, 14 negative, 15 blur, 16 blur
     * grey, 17 pixel, 18 pixel grey, 19 diagonal lines, 20 convex bars; any other type copies.
     */
    public static Bitmap applyFilter(Bitmap src, int type) {
        int w = src.getWidth(), h = src.getHeight();
        // One int per pixel in row-major order: pixel (x, y) sits at y*w + x, so a 2000x3000 image
        // needs 6 million ints.
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        switch (type) {
            case 11: grey(px); break;
            case 12: sepia(px); break;
            case 13: sketch(px, w, h); break;
            // XOR flips the three colour bytes and leaves alpha alone: 0xFF102030 becomes
            // 0xFFEFDFCF.
            case 14: for (int i = 0; i < px.length; i++) px[i] ^= 0x00FFFFFF; break;
            case 15: boxBlur(px, w, h); break;
            case 16: boxBlur(px, w, h); grey(px); break;
            case 17: pixelate(px, w, h); break;
            case 18: pixelate(px, w, h); grey(px); break;
            case 19: diagonal(px, w); break;
            case 20: bars(px, w); break;
        }
        // The source bitmap is never written; the result is always a new ARGB_8888 bitmap, even
        // for types without a filter.
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Takes alpha from the top byte of its first argument, so callers pass either the original
     * pixel or an alpha shifted into place; colour values above 255 are capped.
     */
    private static int rgb(int alpha, int r, int g, int b) {
        return (alpha & 0xFF000000) | Math.min(255, r) << 16 | Math.min(255, g) << 8 | Math.min(255, b);
    }

    private static void grey(int[] px) {
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            int l = (((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000;
            px[i] = rgb(p, l, l, l);
        }
    }

    private static void sepia(int[] px) {
        for (int i = 0; i < px.length; i++) {
            int p = px[i], r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
            // The sums can pass 255 and are then capped by rgb: white gives a red of 255*1351/1000
            // = 344, stored as 255.
            px[i] = rgb(p, (r * 393 + g * 769 + b * 189) / 1000, (r * 349 + g * 686 + b * 168) / 1000,
                    (r * 272 + g * 534 + b * 131) / 1000);
        }
    }

    /** Grey, then a colour dodge with its blurred negative: flat areas turn white, edges stay dark. */
    private static void sketch(int[] px, int w, int h) {
        grey(px);
        int[] inv = new int[px.length];
        for (int i = 0; i < px.length; i++) inv[i] = px[i] ^ 0x00FFFFFF;
        boxBlur(inv, w, h);
        for (int i = 0; i < px.length; i++) {
            int g = px[i] & 0xFF, b = inv[i] & 0xFF;
            // Colour dodge: in a flat grey-100 area the blurred negative is 155, so 100*255/100 =
            // 255, which is white. b = 255 is handled separately to avoid dividing by zero.
            int v = b == 255 ? 255 : Math.min(255, g * 255 / (255 - b));
            px[i] = rgb(px[i], v, v, v);
        }
    }

    private static void boxBlur(int[] px, int w, int h) {
        int[] tmp = new int[px.length];
        // The horizontal pass writes into tmp: h rows of w pixels, stepping 1 within a row and w
        // between rows; the vertical pass then writes back into px.
        blurLines(px, tmp, w, h, 1, w);
        blurLines(tmp, px, h, w, w, 1);
    }

    /** Averages each pixel with BLUR_RADIUS neighbours either side along `lines` lines of `len` pixels. */
    private static void blurLines(int[] in, int[] out, int len, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Starting at -BLUR_RADIUS fills the running sums before the first output. Each step
            // then adds the pixel entering at i+R and drops the one leaving at i-R-1.
            for (int i = -BLUR_RADIUS; i < len; i++) {
                if (i + BLUR_RADIUS < len) {
                    int p = in[base + (i + BLUR_RADIUS) * step];
                    a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
                }
                if (i - BLUR_RADIUS - 1 >= 0) {
                    int p = in[base + (i - BLUR_RADIUS - 1) * step];
                    a -= p >>> 24; r -= (p >> 16) & 0xFF; g -= (p >> 8) & 0xFF; b -= p & 0xFF;
                }
                if (i >= 0) {
                    // Counts the pixels actually inside the window: 11 at either end of a line
                    // with radius 10, and 21 in the middle.
                    int n = Math.min(len - 1, i + BLUR_RADIUS) - Math.max(0, i - BLUR_RADIUS) + 1;
                    out[base + i * step] = rgb((a / n) << 24, r / n, g / n, b / n);
                }
            }
        }
    }

    private static void pixelate(int[] px, int w, int h) {
        for (int by = 0; by < h; by += PIXEL_BLOCK) {
            for (int bx = 0; bx < w; bx += PIXEL_BLOCK) {
                // Edge blocks are cut to the image: a width of 100 gives blocks starting at 0, 16
                // ... 96, and the last one is 4 wide.
                int ey = Math.min(h, by + PIXEL_BLOCK), ex = Math.min(w, bx + PIXEL_BLOCK);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        int p = px[y * w + x];
                        a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
                    }
                }
                int n = (ey - by) * (ex - bx);
                int c = rgb((int) (a / n) << 24, (int) (r / n), (int) (g / n), (int) (b / n));
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) px[y * w + x] = c;
                }
            }
        }
    }

    /** Halves the brightness of two pixels in every eight along the diagonals. */
    private static void diagonal(int[] px, int w) {
        for (int i = 0; i < px.length; i++) {
            // (x + y) mod 8 selects diagonals 0 and 1 of every 8. Shifting right and masking with
            // 0x7F7F7F halves each channel without bits crossing between channels: colour 0xFF8040
            // becomes 0x7F4020, and alpha is restored from the original.
            if ((i % w + i / w) % 8 < 2) px[i] = (px[i] & 0xFF000000) | ((px[i] >> 1) & 0x7F7F7F);
        }
    }

    /** Vertical bars BAR_WIDTH wide, full brightness in the middle falling by a cosine to 60% at the edges. */
    private static void bars(int[] px, int w) {
        float[] k = new float[w];
        for (int x = 0; x < w; x++) {
            // Within each bar t runs from 0.5/60 to 59.5/60. cos(pi*(t-0.5)) is 1 at the centre
            // and about 0.03 at the edges, giving factors from 1.0 down to about 0.61.
            float t = ((x % BAR_WIDTH) + 0.5f) / BAR_WIDTH;
            k[x] = 0.6f + 0.4f * (float) Math.cos(Math.PI * (t - 0.5f));
        }
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            float f = k[i % w];
            px[i] = rgb(p, (int) (((p >> 16) & 0xFF) * f), (int) (((p >> 8) & 0xFF) * f), (int) ((p & 0xFF) * f));
        }
    }
}

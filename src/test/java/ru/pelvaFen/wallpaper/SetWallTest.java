package ru.pelvaFen.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.android.billingclient.BillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ru.pelvaFen.R;
import ru.pelvaFen.TestServer;
import ru.pelvaFen.helpers.PathUtils;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.WallpaperHelper;
import ru.pelvaFen.ui.activities.SetWallActivity;
import ru.pelvaFen.ui.helpers.AdsHelper;
import ru.pelvaFen.ui.helpers.SubsHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetWallTest {

    /** w x h: colour left up to x = split, colour right after it. */
    static Bitmap bitmap(int w, int h, int split, int left, int right) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(right);
        Paint p = new Paint();
        p.setColor(left);
        c.drawRect(0, 0, split, h, p);
        return b;
    }

    /** The red/blue bitmap as a JPEG file in the app's files. */
    static Uri image(String name, int w, int h, int split) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap(w, h, split, Color.RED, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(f);
    }

    /** Opens SetWallActivity from the intent SetWallActivity.open fires, as the preview does. */
    static SetWallActivity open(Uri uri) throws Exception {
        TestServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        SetWallActivity.open(host, uri, 0, false);
        return Robolectric.buildActivity(SetWallActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    static void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
    }

    static Bitmap wall(int which) {
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(which);
    }

    static void assertColor(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8)
            assertEquals(Integer.toHexString(actual), expected >> shift & 0xFF, actual >> shift & 0xFF, 12);
    }

    static void setAndWait(final SetWallActivity a, int button) throws Exception {
        a.findViewById(R.id.action_bar_title).performClick();
        a.findViewById(button).performClick();
        TestServer.waitUntil(() -> a.isFinishing());
    }

    @Test
    public void framedPartIsSetOnHome() throws Exception {
        SetWallActivity a = open(image("wide.jpg", 2000, 1500, 700));
        // fit to the height the view shows x 24%..76% of the image; dragging right frames 0%..51%
        View iv = a.findViewById(R.id.image);
        touch(iv, MotionEvent.ACTION_DOWN, 10);
        touch(iv, MotionEvent.ACTION_MOVE, 310);
        touch(iv, MotionEvent.ACTION_UP, 310);
        setAndWait(a, R.id.screen_home);
        Bitmap home = wall(WallpaperManager.FLAG_SYSTEM);
        assertNull(wall(WallpaperManager.FLAG_LOCK));
        assertEquals(SettingsPref.getRealScreenWidth(a), home.getWidth());
        assertEquals(SettingsPref.getRealScreenHeight(a), home.getHeight());
        // the red/blue edge (35% of the image) lies at 69% of the framed part
        assertColor(Color.RED, home.getPixel(home.getWidth() * 64 / 100, home.getHeight() / 2));
        assertColor(Color.BLUE, home.getPixel(home.getWidth() * 74 / 100, home.getHeight() / 2));
        assertTrue(new File(PathUtils.getDownloadedPath(), "wide.jpg").exists());
    }

    @Test
    public void filters() {
        int c = Color.rgb(200, 100, 50);
        Bitmap src = bitmap(128, 64, 40, c, Color.WHITE);
        assertColor(Color.rgb(124, 124, 124), WallpaperHelper.applyFilter(src, 11).getPixel(5, 5));
        assertColor(Color.rgb(165, 147, 114), WallpaperHelper.applyFilter(src, 12).getPixel(5, 5));
        Bitmap sketch = WallpaperHelper.applyFilter(src, 13);
        assertColor(Color.WHITE, sketch.getPixel(5, 30));
        assertTrue(Color.red(sketch.getPixel(39, 30)) < 200);
        assertColor(Color.rgb(55, 155, 205), WallpaperHelper.applyFilter(src, 14).getPixel(5, 5));
        for (int type : new int[]{15, 16}) {
            Bitmap blur = WallpaperHelper.applyFilter(src, type);
            assertEquals((type == 15 ? src : WallpaperHelper.applyFilter(src, 11)).getPixel(5, 30), blur.getPixel(5, 30));
            int b = Color.blue(blur.getPixel(40, 30));
            assertTrue(b > 130 && b < 250);
        }
        for (int type : new int[]{17, 18}) {
            Bitmap pixel = WallpaperHelper.applyFilter(src, type);
            int p = pixel.getPixel(32, 32);
            assertEquals(p, pixel.getPixel(47, 47));
            assertTrue(Color.blue(p) > 130 && Color.blue(p) < 250);
            assertEquals(type == 18, Color.red(p) == Color.blue(p));
        }
        Bitmap lines = WallpaperHelper.applyFilter(src, 19);
        int dark = 0;
        for (int x = 60; x < 80; x++)
            if (lines.getPixel(x, 10) != Color.WHITE) {
                dark++;
                assertTrue(lines.getPixel(x - 1, 11) != Color.WHITE || lines.getPixel(x + 1, 11) != Color.WHITE);
            }
        assertTrue(dark > 0 && dark < 20);
        Bitmap bars = WallpaperHelper.applyFilter(src, 20);
        int min = 255, max = 0;
        for (int x = 40; x < 128; x++) {
            assertEquals(bars.getPixel(x, 0), bars.getPixel(x, 63));
            min = Math.min(min, Color.red(bars.getPixel(x, 0)));
            max = Math.max(max, Color.red(bars.getPixel(x, 0)));
        }
        assertTrue(max > min + 50);
    }

    @Test
    public void proFiltersOpenWithAdsOrSubscription() throws Exception {
        Uri uri = image("pro.jpg", 2000, 1500, 700);
        SetWallActivity a = open(uri);
        assertEquals(View.VISIBLE, a.findViewById(R.id.screen_double_grey).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.screen_double_sketch).getVisibility());
        a.findViewById(R.id.screen_double_sketch).performClick();
        assertEquals("market", shadowOf(a).getNextStartedActivity().getData().getScheme());
        try {
            for (int i = 0; i < 3; i++) {
                AdsHelper.handleAdsSettings(a, null, i == 0 ? 1 : 0, i == 1 ? 1 : 0);
                BillingStandIn.setSubscribedForTest(i == 2);
                SubsHelper.fetchSubscritionPro();
                a = open(uri);
                assertEquals(View.GONE, a.findViewById(R.id.screen_double_pro1).getVisibility());
                assertEquals(View.VISIBLE, a.findViewById(R.id.screen_double_sketch).getVisibility());
                // below 1200 px of real height
                assertEquals(View.GONE, a.findViewById(R.id.screen_double_blur_grey).getVisibility());
            }
        } finally {
            BillingStandIn.setSubscribedForTest(false);
        }
        a.findViewById(R.id.screen_double).performClick();
        setAndWait(a, R.id.screen_double_sketch);
        // home: the centred part, red up to 21%; lock: its sketch, white but for the edge
        Bitmap home = wall(WallpaperManager.FLAG_SYSTEM), lock = wall(WallpaperManager.FLAG_LOCK);
        int y = home.getHeight() / 2, x = home.getWidth() / 10;
        assertColor(Color.RED, home.getPixel(x, y));
        assertColor(Color.WHITE, lock.getPixel(x, y));
        assertTrue(Color.red(lock.getPixel(home.getWidth() * 21 / 100, y)) < 200);
    }

    /** Advances the clock: Picasso hands its images over after a batch delay. */
    static boolean tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    @Test
    public void scrollMode() throws Exception {
        for (Uri uri : new Uri[]{image("tall.jpg", 1000, 1500, 500), Uri.fromFile(new File("/nowhere.jpg"))}) {
            ShadowToast.reset();
            SetWallActivity a = open(uri);
            a.findViewById(R.id.set_wall_notfix).performClick();
            assertEquals(a.getString(R.string.not_scroll_wall), ShadowToast.getTextOfLatestToast());
            assertTrue(a.findViewById(R.id.set_wall_fix).isSelected());
        }
        SetWallActivity a = open(image("long.jpg", 3000, 1000, 1500));
        a.findViewById(R.id.set_wall_notfix).performClick();
        final View frame = a.findViewById(R.id.frame);
        TestServer.waitUntil(() -> tick() && frame.getWidth() > 0);
        // the frame, two screens wide (144 of 320 px), dragged to 120 spans x 1125..2475 of the image
        touch(frame, MotionEvent.ACTION_DOWN, 10);
        touch(frame, MotionEvent.ACTION_MOVE, 130);
        TestServer.waitUntil(() -> frame.getLeft() == 120);
        setAndWait(a, R.id.screen_both);
        Bitmap home = wall(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wall(WallpaperManager.FLAG_LOCK));
        assertEquals(SettingsPref.getRealScreenHeight(a), home.getHeight());
        // the red/blue edge (x 1500) lies at 28% of the span
        assertColor(Color.RED, home.getPixel(home.getWidth() * 24 / 100, 100));
        assertColor(Color.BLUE, home.getPixel(home.getWidth() * 32 / 100, 100));
    }
}

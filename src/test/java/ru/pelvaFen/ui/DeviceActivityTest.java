/*
 * Drives the device screen under Robolectric against the server that TestServer starts. One test
 * reads the detected model and size, picks another resolution from the dialog, checks that
 * RequestHelper's search parameters carry the pick, and then moves on to MainActivity. The other
 * test skips in landscape and waits for the main screen's message that all wallpaper sizes are
 * shown. The helpers openDialog and shows read state only from the view tree, through layout ids
 * and row colors, never from activity fields.
 */
package ru.pelvaFen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.Map;

import ru.pelvaFen.R;
import ru.pelvaFen.TestServer;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.ui.activities.DeviceActivity;
import ru.pelvaFen.ui.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

    /** Taps the resolution row; the dialog's rows from the stand-in, the highlighted one marked "*". */
    private static String openDialog(Activity device) throws Exception {
        device.findViewById(R.id.tvResolution).performClick();
        final RecyclerView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rv_dialog_device_resolution);
        // Rows are bound asynchronously, so the list is polled until at least one child exists.
        // Only rows laid out as children are read, not the adapter's full item count.
        TestServer.waitUntil(() -> list.getChildCount() > 0);
        // Each row's background must be a ColorDrawable. A row counts as highlighted when that
        // drawable's color equals this pressed color.
        int pressed = ContextCompat.getColor(device, R.color.bg_menu_dark_pressed);
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A highlighted 720x1280 row adds " 720x1280*". The leading space of the first row is
            // removed by trim.
            rows += " " + ((TextView) row.findViewById(R.id.title)).getText()
                    + (((ColorDrawable) row.getBackground()).getColor() == pressed ? "*" : "");
        }
        return rows.trim();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickResolutionThenNext() throws Exception {
        TestServer.start();
        ShadowBuild.setBrand("Lenovo");
        ShadowBuild.setModel("Lenovo P2");
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        assertEquals("Lenovo P2", text(device, R.id.tvDevice));
        // With nothing chosen, tvSize shows Robolectric's default screen size.
        assertEquals("320x470", text(device, R.id.tvSize));
        // shorter first, then alphabetical; no row equals the shown size, so the first is highlighted
        assertEquals("720x1280* 1080x1920 1080x2340 1200x1920 1440x2560 2160x3840", openDialog(device));
        RecyclerView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rv_dialog_device_resolution);
        // Child 3 is the fourth row, 1200x1920 in the order asserted above. Tapping it closes the
        // dialog and stores that size.
        list.getChildAt(3).performClick();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("1200x1920", text(device, R.id.tvSize));
        // The pick must also reach the search request. The map's wd and hd entries carry width and
        // height, so they join to 1200x1920.
        Map<String, String> search = RequestHelper.getSearchData("sch", 0, "sky", 0, "", "", 0, "0", "0", "0");
        assertEquals("1200x1920", search.get("wd") + "x" + search.get("hd"));
        // now the row equal to the shown size is highlighted
        assertEquals("720x1280 1080x1920 1080x2340 1200x1920* 1440x2560 2160x3840", openDialog(device));

        device.findViewById(R.id.btnNext).performClick();
        Intent next = shadowOf(device).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Next starts MainActivity with no snackbar extra.
        assertNull(next.getStringExtra(DeviceActivity.EXTRA_SNACKBAR));
    }

    @Test
    @Config(qualifiers = "land")
    public void skipShowsAllSizesMessage() throws Exception {
        TestServer.start();
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        // Even under the land qualifier the size reads 320x470, shorter side first.
        assertEquals("320x470", text(device, R.id.tvSize));
        device.findViewById(R.id.btnSkip).performClick();
        // The Intent that Skip started is replayed into a real MainActivity, so its extras drive
        // what that activity shows.
        final Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(device).getNextStartedActivity()).setup().get();
        TestServer.waitUntil(() -> shows(main.findViewById(R.id.root_view), main.getString(R.string.displays_all_sizes_of_wallpaper)));
    }

    /**
     * Depth-first search for a TextView with exactly this text. isShown also requires every
     * ancestor to be visible, so text inside a hidden container does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
            return true;
        // The loop condition doubles as the ViewGroup check, so leaf views skip the loop and the
        // search falls through to false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }
}

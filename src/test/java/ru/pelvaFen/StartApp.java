/*
 * Drives the first two screens end to end: it starts TestServer, opens DeviceActivity, follows its
 * next button into MainActivity and prints every visible non-empty text of each window.
 */
package ru.pelvaFen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelvaFen.ui.activities.DeviceActivity;
import ru.pelvaFen.ui.activities.MainActivity;

/**
 * The README's start command: opens the launcher activity as the app's host would, against the
 * server stand-in, and prints the texts each screen shows. Run with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("server: " + TestServer.start());
        final Activity device = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        print(device);
        // Next rather than skip, so this run takes the device screen's main path.
        device.findViewById(R.id.btnNext).performClick();
        Intent next = shadowOf(device).getNextStartedActivity();
        final Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // More than two items means the sections list has arrived from the server.
        TestServer.waitUntil(() -> ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 2);
        // A condition that is already true still idles the main looper once, flushing tasks queued
        // behind the list.
        TestServer.waitUntil(() -> true);
        print(main);
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        // Walks depth-first in child order, so texts print in the order of the view hierarchy.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}

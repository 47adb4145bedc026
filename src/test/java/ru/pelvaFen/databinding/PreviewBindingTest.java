/*
 * Inflates both preview layouts through their generated bindings and checks, by reflection, that
 * every public View field matches the view with that id, plus the panel structure and the settings
 * variable.
 */
package ru.pelvaFen.databinding;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import ru.pelvaFen.BR;
import ru.pelvaFen.SettingApp;
import ru.pelvaFen.ui.activities.FeedbackActivity;

@RunWith(RobolectricTestRunner.class)
public class PreviewBindingTest {

    @Test
    public void bothLayoutsBindEveryView() throws Exception {
        // The activity only supplies a themed LayoutInflater.
        Activity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        check(ActivityPreviewImageBinding.inflate(inflater), 24);
        check(ActivityPreviewImageLeftBinding.inflate(inflater), 23);
    }

    private static void check(ViewDataBinding binding, int views) throws Exception {
        ViewGroup root = (ViewGroup) binding.getRoot();
        // Starts at 1, so each expected count above is one more than the number of View fields
        // found.
        int count = 1;
        for (Field f : binding.getClass().getFields()) {
            if (!View.class.isAssignableFrom(f.getType())) continue;
            count++;
            // Field names map back to ids by snake-casing, so btnSend becomes btn_send;
            // fabInstruction is kept as written.
            String name = f.getName().equals("fabInstruction") ? "fabInstruction" : f.getName().replaceAll("([A-Z])", "_$1").toLowerCase();
            View view = (View) f.get(binding);
            if (view.getId() == View.NO_ID) continue; // the panel and the container, below
            assertEquals(name, root.getResources().getResourceEntryName(view.getId()));
            // The field must be the very view the root finds by that id, not just another view
            // with the same id.
            assertSame(view, root.findViewById(view.getId()));
        }
        assertEquals(views, count);
        ViewGroup panel = (ViewGroup) binding.getClass().getField("slidingLayout").get(binding);
        // slidingLayout must be the root's first child, and container the panel's first child.
        assertSame(root.getChildAt(0), panel);
        assertSame(panel.getChildAt(0), binding.getClass().getField("container").get(binding));
        SettingApp settings = new SettingApp();
        assertTrue(binding.setVariable(BR.settings, settings));
        // setVariable returns true only for a variable the layout declares, and BR._all is not
        // one.
        assertFalse(binding.setVariable(BR._all, settings));
        assertSame(settings, binding.getClass().getMethod("getSettings").invoke(binding));
    }
}

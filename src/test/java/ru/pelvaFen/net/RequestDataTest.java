/*
 * Checks the request maps that RequestHelper builds for searches, and how server section answers
 * and warnings are parsed and shown.
 */
package ru.pelvaFen.net;

import static org.junit.Assert.*;
import static ru.pelvaFen.TestServer.waitUntil;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.net.entities.Warning;
import ru.pelvaFen.net.responses.SectionRes;

@RunWith(RobolectricTestRunner.class)
public class RequestDataTest {

    @Test
    public void searchDataFields() throws Exception {
        FonApplication app = FonApplication.getInstance();
        // getSearchData reads the install id, so the test waits for startup to set it.
        waitUntil(() -> app.getIdentificator() != null);
        // The arguments are positional: the third goes out as sch, the fourth as spn and the ninth
        // as sort, while lang, v and dev come from the app.
        Map<String, String> d = RequestHelper.getSearchData("sch", 0, "cat", 40, "x", "", 0, "0", "2", "0");
        assertEquals("sch cat 40 2 " + app.getIdentificator() + " en 297 tel", d.get("tip") + " " + d.get("sch") + " "
                + d.get("spn") + " " + d.get("sort") + " " + d.get("user") + " " + d.get("lang") + " " + d.get("v") + " " + d.get("dev"));
        // With no size chosen and nobody signed in, these keys are left out rather than sent
        // empty.
        assertFalse(d.containsKey("email") || d.containsKey("size") || d.containsKey("rate") || d.containsKey("wd"));

        // the resolution the user picked, and a signed-in user
        SettingsPref.setScreenWidth(app, 1080);
        SettingsPref.setScreenHeight(app, 1920);
        PrefHelper prefs = new PrefHelper(app, "main");
        prefs.saveString("auth", "a1b2");
        prefs.saveString("email", "anna@example.com");
        // User.init reads the saved auth and email, after which searches carry email and auch.
        app.setUser(User.init(app));
        d = RequestHelper.getSearchData("sch", 0, "cat", 0, "x", "", 0, "0", "0", "0");
        // The saved width and height go out as wd and hd.
        assertEquals("1080x1920 anna@example.com a1b2", d.get("wd") + "x" + d.get("hd") + " " + d.get("email") + " " + d.get("auch"));

        d = RequestHelper.getSearchData("new", 3, "", 0, "space", "", 5, "0", "0", "0");
        // Type "new" with mode 3 goes out as tip "rand", with the section as rzr, the seventh
        // argument as nrzr and no top key.
        assertEquals("rand space 5 null", d.get("tip") + " " + d.get("rzr") + " " + d.get("nrzr") + " " + d.get("top"));
        d = RequestHelper.getSearchData("rzr", 2, "", 0, "space", "", 5, "0", "0", "0");
        // Type "rzr" keeps its tip and sends the mode, here 2, as top.
        assertEquals("rzr space 5 2", d.get("tip") + " " + d.get("rzr") + " " + d.get("nrzr") + " " + d.get("top"));
    }

    @Test
    public void sectionAnswerAndWarning() {
        Gson gson = new Gson();
        SectionRes res = gson.fromJson("{\"new\":7,\"adMob\":{\"full\":{\"id\":\"ad-1\",\"show\":1}},"
                + "\"domain\":{\"api\":\"http://h\"},\"res\":[\"720x1280\"]}", SectionRes.class);
        // Fields missing from the JSON keep -1, while fields that are present, such as "new" and
        // the adMob map, are filled.
        assertEquals(-1, res.getMax());
        assertEquals(-1, res.nice);
        assertEquals(7, res.getNewCountItem());
        assertEquals("ad-1", res.getAdMob().get("full").getId());
        assertEquals("http://h", res.domain.get("api"));
        assertEquals("720x1280", res.getRes().get(0));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).get();
        LinearLayout box = new LinearLayout(activity);
        TextView text = new TextView(activity);
        text.setId(R.id.error_text);
        box.addView(text);
        Warning warning = gson.fromJson("{\"en\":\"Hi\",\"ua\":\"Привіт\",\"bg-color\":\"#00ff00\"}", Warning.class);
        // Language "uk" picks the warning's "ua" entry.
        FonApplication.Lang = "uk";
        warning.updateUI(activity, box);
        assertEquals("Привіт", text.getText().toString());
        assertEquals(Color.GREEN, ((ColorDrawable) box.getBackground()).getColor());
        // Without font-color the text is white; bg-color sets the box background.
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        FonApplication.Lang = "ru";
        warning.updateUI(activity, box);
        // The warning has no "ru" entry, so the English text is shown.
        assertEquals("Hi", text.getText().toString());
        assertEquals(View.VISIBLE, box.getVisibility());
        gson.fromJson("{\"font-color\":\"#000000\"}", Warning.class).updateUI(activity, box);
        // A warning with no text hides the box and falls back to the bg_error_red background,
        // while its font-color is still applied.
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(activity.getColor(R.color.bg_error_red), ((ColorDrawable) box.getBackground()).getColor());
        assertEquals(Color.BLACK, text.getCurrentTextColor());
    }
}

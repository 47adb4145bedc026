/*
 * Covers the feedback screen, the forgot-password fragment and the rate dialog under Robolectric,
 * each against a stub HTTP server registered through TestServer. Static helpers build MainActivity
 * and FeedbackActivity, type into fields and search the view tree for text. They also read the
 * fragment's captcha answer by reflection, so either the correct value or a wrong one can be
 * typed. Some tests start their own StubServer from a data file, altered or stopped on purpose,
 * and hand it to TestServer.use before the request goes out.
 */
package ru.pelvaFen.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.FutureTask;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.TestServer;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.ui.activities.FeedbackActivity;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.fragments.ForgotPasswordFragment;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackForgotTest {

    /**
     * The default server is started before MainActivity, so its first requests have somewhere to
     * go.
     */
    static MainActivity main() throws Exception {
        TestServer.start();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static FeedbackActivity feedback(Intent started) {
        // The target is checked before setup, so a wrong navigation fails on this assertion
        // instead of inside the build.
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
    }

    /**
     * String.valueOf lets the int captcha answers be typed directly.
     */
    static void type(View root, int id, Object text) {
        ((EditText) root.findViewById(id)).setText(String.valueOf(text));
    }

    /**
     * This search does not check visibility: any TextView with exactly this text matches, shown or
     * not.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void feedbackFromMenuReachesServer() throws Exception {
        // a signed-in user, once the app's start-up task has read the preferences
        PrefHelper prefs = new PrefHelper(RuntimeEnvironment.getApplication(), "main");
        prefs.saveString("auth", "a1b2c3d4");
        prefs.saveString("email", "anna@example.com");
        prefs.saveString("name", "Anna");
        // An empty task is queued on AsyncTask's serial executor and awaited. That executor runs
        // tasks one at a time in order, so get returns only after every earlier task has finished.
        FutureTask<Void> started = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(started);
        started.get();
        // Rebuilds the user from the preferences just written.
        FonApplication.getInstance().setUser(User.init(RuntimeEnvironment.getApplication()));
        MainActivity main = main();
        main.findViewById(R.id.btn_feedback).performClick();
        final FeedbackActivity f = feedback(shadowOf(main).getNextStartedActivity());
        assertEquals("Anna", ((EditText) f.findViewById(R.id.et_name)).getText().toString());
        StubServer.lastFeedback = null;
        f.findViewById(R.id.btn_send).performClick();
        // Sending with no message is refused with the input-error toast, and the activity stays
        // open.
        assertEquals(f.getString(R.string.error_input_message), ShadowToast.getTextOfLatestToast());
        type(f.getWindow().getDecorView(), R.id.et_msg, "Great wallpapers");
        f.findViewById(R.id.btn_send).performClick();
        // The send completes asynchronously. The activity finishing marks the server's answer.
        TestServer.waitUntil(() -> f.isFinishing());
        assertEquals(f.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = StubServer.lastFeedback;
        assertEquals("Great wallpapers", sent.get("text"));
        assertEquals("anna@example.com", sent.get("from"));
        assertEquals("Anna", sent.get("name"));
        // The token is sent under the key auch.
        assertEquals("a1b2c3d4", sent.get("auch"));
        assertEquals("5.5.64", sent.get("vers"));
        assertEquals("297", sent.get("vr"));
        assertEquals("ru.pelvaFen", sent.get("app"));
        // os, md, res and user only have to be present, since their values depend on the
        // environment.
        assertTrue(sent.keySet().containsAll(Arrays.asList("os", "md", "res", "user")));
        assertNull(sent.get("pro"));
        // what the user wrote and who they are stay out of the device log
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertFalse(item.msg, item.msg.contains("Great wallpapers") || item.msg.contains("a1b2c3d4"));
    }

    static ForgotPasswordFragment forgot(MainActivity main) {
        main.findViewById(R.id.btn_forgot).performClick();
        // Idling the main looper commits the fragment transaction before the fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return (ForgotPasswordFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static int captcha(ForgotPasswordFragment fragment) throws Exception {
        // mCaptchaValue holds the answer the captcha image shows. Reading it lets the test type a
        // right or a deliberately wrong answer.
        Field value = ForgotPasswordFragment.class.getDeclaredField("mCaptchaValue");
        value.setAccessible(true);
        return value.getInt(fragment);
    }

    @Test
    public void forgotPasswordForKnownEmail() throws Exception {
        final MainActivity main = main();
        ForgotPasswordFragment fragment = forgot(main);
        View v = fragment.getView();
        assertNotNull(((ImageView) v.findViewById(R.id.im_captcha)).getDrawable());
        type(v, R.id.et_email, "anna@example.com");
        type(v, R.id.et_captcha, captcha(fragment));
        v.findViewById(R.id.btn_forgot_password).performClick();
        final String success = main.getString(R.string.forgot_password_success);
        TestServer.waitUntil(() -> shows(main.getWindow().getDecorView(), success));
        // On success the fragment is removed, so the content pane holds something else.
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ForgotPasswordFragment);
    }

    @Test
    public void forgotPasswordErrors() throws Exception {
        MainActivity main = main();
        ForgotPasswordFragment fragment = forgot(main);
        View v = fragment.getView();
        ImageView image = v.findViewById(R.id.im_captcha);
        TextInputLayout captchaLayout = v.findViewById(R.id.et_captcha_input_layout);
        // A malformed address is rejected on the spot with the email error.
        type(v, R.id.et_email, "nobody");
        v.findViewById(R.id.btn_forgot_password).performClick();
        assertEquals(main.getString(R.string.error_invalid_email),
                ((TextInputLayout) v.findViewById(R.id.et_email_input_layout)).getError().toString());
        type(v, R.id.et_email, "nobody@example.com");
        Drawable old = image.getDrawable();
        // The right value plus one is wrong. It sets the captcha error and draws a new captcha,
        // seen as a different drawable. captcha() then reads the new answer.
        type(v, R.id.et_captcha, captcha(fragment) + 1);
        v.findViewById(R.id.btn_forgot_password).performClick();
        assertEquals(main.getString(R.string.error_wrong_captcha), captchaLayout.getError().toString());
        assertNotSame(old, image.getDrawable());
        type(v, R.id.et_captcha, captcha(fragment));
        v.findViewById(R.id.btn_forgot_password).performClick();
        // A correct captcha with an unknown email reaches the server, whose error text is toasted,
        // and the fragment stays.
        TestServer.waitUntil(() -> "No account with this email".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ForgotPasswordFragment);
    }

    @Test
    public void forgotPasswordFailingAfterTheUserLeft() throws Exception {
        MainActivity main = main();
        ForgotPasswordFragment fragment = forgot(main);
        View v = fragment.getView();
        // A server on a free port, started and stopped at once, leaves an address that refuses
        // connections.
        HttpServer gone = StubServer.start(0, Paths.get("stubs/server/data.txt"));
        TestServer.use(gone);
        gone.stop(0);
        type(v, R.id.et_email, "anna@example.com");
        type(v, R.id.et_captcha, captcha(fragment));
        v.findViewById(R.id.btn_forgot_password).performClick();
        // The user leaves while the request is pending.
        main.onBackPressed();
        // the refused connection's failure reaches the main looper within these 2 s
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A null host shows the fragment is detached. The test ends without an exception, so the
        // late failure arrived while it was detached.
        assertNull(fragment.getHost());
    }

    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateDialogFromSectionsAnswerLikeOpensMarketDislikeFeedback() throws Exception {
        Path data = Files.copy(Paths.get("stubs/server/data.txt"), Paths.get("target/rate-data.txt"),
                StandardCopyOption.REPLACE_EXISTING);
        // Appends a rate setting to a copy of the data, so this server's answer makes MainActivity
        // show the rate dialog, as the wait below checks.
        Files.write(data, "set|rate|1\n".getBytes(), StandardOpenOption.APPEND);
        HttpServer server = StubServer.start(0, data);
        TestServer.use(server);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The server is stopped once the dialog is up. The presses below need no network.
        server.stop(0);
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the market page for the app's package.
        assertEquals("market://details?id=ru.pelvaFen", shadowOf(main).getNextStartedActivity().getDataString());
        // showRateApp reopens the dialog directly. The negative button must then lead to
        // FeedbackActivity, which feedback() asserts.
        main.showRateApp();
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_NEGATIVE);
        feedback(shadowOf(main).getNextStartedActivity());
    }
}

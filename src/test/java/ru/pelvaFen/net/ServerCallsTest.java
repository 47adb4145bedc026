/*
 * Exercises the app's own Retrofit HttpService against TestServer: asynchronous section and
 * password calls, the feedback screen's send path, synchronous search paging, favourite sync and
 * an image download.
 */
package ru.pelvaFen.net;

import static org.junit.Assert.*;
import static ru.pelvaFen.TestServer.waitUntil;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.imageio.ImageIO;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.TestServer;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.responses.LoginRes;
import ru.pelvaFen.net.responses.SectionRes;
import ru.pelvaFen.ui.activities.FeedbackActivity;

/** The app's calls, through its own HttpService, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    /**
     * Holds an asynchronous answer for waitUntil to poll; a failure rethrows the RetrofitError,
     * which is unchecked.
     */
    static class Box<T> implements Callback<T> {
        T value;

        public void success(T t, Response response) { value = t; }

        public void failure(RetrofitError error) { throw error; }
    }

    @Test
    public void sectionsForgotAndFeedback() throws Exception {
        String url = TestServer.start();
        HttpService api = HttpHelper.getInstance().getHttpService();
        final Box<SectionRes> sections = new Box<>();
        final Box<LoginRes> unknown = new Box<>(), known = new Box<>();
        FonApplication.Lang = "ru"; // the app's language, which every request sends
        api.getSections(RequestHelper.getSectionData("ru", "ru"), sections);
        api.forgotPassword(HttpHelper.PASS, "nobody@example.com", 1, "u", "ru", unknown);
        api.forgotPassword(HttpHelper.PASS, "Anna@example.com", 1, "u", "ru", known);
        // waitUntil idles the main looper, where these asynchronous answers are delivered.
        waitUntil(() -> sections.value != null && unknown.value != null && known.value != null);
        assertEquals("Природа", sections.value.getSort()[0].getTitle());
        assertEquals(6, sections.value.getRes().size());
        // The answer's api domain is the address TestServer wrote, so the app keeps talking to the
        // same server.
        assertEquals(url, sections.value.domain.get("api"));
        // An unknown address fails with the server's message, and a known one succeeds.
        assertFalse(unknown.value.isSuccess());
        assertEquals("Пользователь с таким email не найден", unknown.value.getMass());
        assertTrue(known.value.isSuccess());

        // Deleted first so the checks below see only this test's posts.
        Files.deleteIfExists(Paths.get("target/feedback.log"));
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_msg)).setText("  ");
        feedback.findViewById(R.id.btn_send).performClick();
        ((EditText) feedback.findViewById(R.id.et_msg)).setText("Nice app " + url);
        feedback.findViewById(R.id.btn_send).performClick();
        // A successful send finishes the activity.
        waitUntil(feedback::isFinishing);
        String log = new String(Files.readAllBytes(Paths.get("target/feedback.log")), "UTF-8");
        assertTrue(log.contains("text=Nice app " + url));
        assertFalse(log.contains("text=  "));
    }

    @Test
    public void searchPagesFavouritesAndImages() throws Exception {
        TestServer.start();
        waitUntil(() -> FonApplication.getInstance().getIdentificator() != null);
        HttpService api = HttpHelper.getInstance().getHttpService();
        List<ImgObj> page = api.getSearchSync(RequestHelper.getSearchData("new", 0, "", 5, "new", "", 0, "0", "0", "0"));
        // New is the 10 newest of the 30 images, paged from offset 5
        assertEquals(5, page.size());
        assertEquals("1025", page.get(0).getSid());
        // A section search returns that section's page, here six nature images led by 1026.
        page = api.getSearchSync(RequestHelper.getSearchData("rzr", 1, "", 0, "nature", "", 0, "0", "0", "0"));
        assertEquals("1026", page.get(0).getSid());
        assertEquals(6, page.size());
        // A text search for "red" matches three images.
        page = api.getSearchSync(RequestHelper.getSearchData("sch", 0, "red", 0, "", "", 0, "0", "0", "0"));
        assertEquals(3, page.size());
        page = api.getSearchSync(RequestHelper.getSearchData("rzr", 3, "", 0, "space", "", 0, "0", "0", "0"));
        assertEquals(6, page.size());

        // Sending two sids returns two liked images.
        assertEquals(2, api.favoritSyncSync(RequestHelper.favoritSyncData("1001,1002")).size());
        // Likes build up on the server across calls: after the earlier call, sending 1003 returns
        // three, with 1001 first.
        List<ImgObj> likes = api.favoritSyncSync(RequestHelper.favoritSyncData("1003"));
        assertEquals("1001", likes.get(0).getSid());
        assertEquals(3, likes.size());

        // The preview URL is fetched over plain HTTP from the same server.
        BufferedImage image = ImageIO.read(new URL(likes.get(2).getPreview()));
        assertEquals(300, image.getWidth());
        // Masking with 0xffffff drops the alpha byte; the third argument is a numeric tolerance on
        // the whole packed value, not on each channel.
        assertEquals(0x708090, image.getRGB(150, 100) & 0xffffff, 0x0a0a0a);
    }
}

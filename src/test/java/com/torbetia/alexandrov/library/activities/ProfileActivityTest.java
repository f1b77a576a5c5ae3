/*
 * Drives the Profile, Login and Register screens under Robolectric against a live local REST
 * server and checks what they show and store. Before each test, setUp gives the test an email and
 * nick suffix that no earlier test used, because registered users stay on the server. Tests then
 * either go through the screens by hand, or call logIn, which runs the register, login and
 * get-user API calls in order and waits for each. The small helpers fill and read EditWidget and
 * TextView fields, fetch files from the server, and find which file an image view's bitmap was
 * drawn from.
 */
package com.torbetia.alexandrov.library.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import java.util.List;
import com.torbetia.alexandrov.testing.ShownViews;
import com.torbetia.alexandrov.library.model.Statistics;
import com.torbetia.alexandrov.library.db.StatisticsDbHelper;
import com.torbetia.alexandrov.library.activities.authorization.LoginActivity;
import com.torbetia.alexandrov.library.activities.authorization.RegisterActivity;
import com.torbetia.alexandrov.library.api.call.GetUserApiCall;
import com.torbetia.alexandrov.library.api.call.LoginApiCall;
import com.torbetia.alexandrov.library.api.call.RegisterApiCall;
import com.torbetia.alexandrov.library.api.model.User;
import com.torbetia.alexandrov.library.utils.UserUtils;
import com.torbetia.alexandrov.library.widget.EditWidget;
import com.torbetia.alexandrov.testing.AppTestSupport;
import com.torbetia.alexandrov.testing.ResultShadowActivity;
import com.torbetia.alexandrov.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Profile, Login and Register jobs (side panel command 8) against the REST API of the
 * stand-in server (stubs/server/Server.java), whose users live as long as it runs: each test
 * registers a user of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResultShadowActivity.class)
public class ProfileActivityTest {

    /**
     * Base URL used only by read(); the avatar test fetches its picked image and the uploaded
     * avatar from the server's files path under it.
     */
    private static final String SERVER = "http://127.0.0.1:8089/";
    /**
     * Upper bound, in milliseconds, for each wait on a network round trip; when a wait runs out,
     * the assertTrue around it fails the test.
     */
    private static final long TIMEOUT_MS = 10000;

    /** Makes the email and the nick of this test's user unique on the server. */
    private String m_suffix;
    /**
     * Built from m_suffix in setUp and shared by registration and login, so both steps name the
     * same account.
     */
    private String m_email;

    @Before
    public void setUp() {
        Screens.startApp();
        // The nanosecond clock written in base 36 (for example 1,000,000 becomes "lfls"), so each
        // run gets an email and nick the server has not seen.
        m_suffix = Long.toString(System.nanoTime(), 36);
        m_email = "reader" + m_suffix + "@mail.example";
    }

    @Test
    public void registerThenLoginShowsTheUserInProfile() {
        ProfileActivity profile = Screens.openFromMain(8, ProfileActivity.class).get();
        assertEquals(profile.getString(R.string.anonymous_user), text(profile, R.id.tv_name));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_login).getVisibility());

        profile.findViewById(R.id.btn_login).performClick();
        // Peeking leaves the start request in place for openStarted to take; the intent is kept so
        // deliverResult can match the login's result to it.
        Intent loginIntent = shadowOf(profile).peekNextStartedActivityForResult().intent;
        LoginActivity login = Screens.openStarted(profile, LoginActivity.class).get();
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = Screens.openStarted(login, RegisterActivity.class).get();
        value(register, R.id.w_name, "Anna");
        value(register, R.id.w_nick, "anna" + m_suffix);
        value(register, R.id.w_email, m_email);
        value(register, R.id.w_password, "secret-42");
        register.findViewById(R.id.btn_register).performClick();
        // The Register screen finishes only after the server has answered, so this wait covers the
        // network call.
        assertTrue("registering did not end", AppTestSupport.idleMainLooperUntil(register::isFinishing, TIMEOUT_MS));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        value(login, R.id.w_email, m_email);
        value(login, R.id.w_password, "secret-42");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue("logging in did not end", AppTestSupport.idleMainLooperUntil(login::isFinishing, TIMEOUT_MS));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Hands the login result back to Profile as Android would; Profile only shows the user
        // after this.
        Screens.deliverResult(login, profile, loginIntent);

        assertEquals("Anna", text(profile, R.id.tv_name));
        assertEquals("anna" + m_suffix, text(profile, R.id.tv_nick));
        assertEquals(View.GONE, profile.findViewById(R.id.btn_login).getVisibility());
    }

    @Test
    public void emailTypedOnTheKeyboardKeepsItsDots() {
        ProfileActivity profile = Screens.openFromMain(8, ProfileActivity.class).get();
        profile.findViewById(R.id.btn_login).performClick();
        LoginActivity login = Screens.openStarted(profile, LoginActivity.class).get();
        EditWidget email = login.findViewById(R.id.w_email);
        EditText field = email.findViewById(R.id.et_value);
        // the soft keyboard commits the typed text through the field's input connection
        field.onCreateInputConnection(new EditorInfo()).commitText(m_email, 1);
        // The email must come back exactly as committed, dots included, through the widget's
        // getValue.
        assertEquals(m_email, email.getValue());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void readingTimeOfMoreThanADayIsShownInHours() {
        // Read as seconds, 90061 is 25 h (90000 s) plus 61 s, so the expected text "25 h 1 min"
        // drops the last second and does not roll over into days; the taller screen configured
        // above gives the list more room for its rows.
        Statistics statistics = new Statistics();
        statistics.readTime = 90061;
        new StatisticsDbHelper().set(statistics);

        ProfileActivity profile = Screens.openFromMain(8, ProfileActivity.class).get();
        List<String> values = ShownViews.texts(profile.findViewById(R.id.rv_list), R.id.tv_value);
        assertTrue(values.toString(), values.contains("25 h 1 min"));
    }

    @Test
    public void loginWithWrongPasswordKeepsTheUserOut() {
        logIn("Boris", "boris");
        // The account now exists on the server, but the app is logged out again, so only the wrong
        // password can be the cause of the refusal.
        UserUtils.resetUser();

        ProfileActivity profile = Screens.openFromMain(8, ProfileActivity.class).get();
        profile.findViewById(R.id.btn_login).performClick();
        LoginActivity login = Screens.openStarted(profile, LoginActivity.class).get();
        value(login, R.id.w_email, m_email);
        value(login, R.id.w_password, "not-the-password");
        login.findViewById(R.id.btn_login).performClick();

        // the server's refusal ends the login; the screen stays for another try
        assertTrue("the login was not answered", AppTestSupport.idleMainLooperUntil(
                () -> ShadowToast.getLatestToast() != null, TIMEOUT_MS));
        // The toast shows the server's own refusal message word for word.
        assertEquals("No active account found with the given credentials", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(UserUtils.isLoggedIn());
    }

    @Test
    public void avatarUploadReachesTheServerAndShows() throws Exception {
        logIn("Clara", "clara");
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // The server's image is copied into the cache dir so the gallery result below can point at
        // a local file.
        Files.write(picked.toPath(), read(SERVER + "files/app_notes.png"));

        ProfileActivity profile = Screens.openFromMain(8, ProfileActivity.class).get();
        ImageView ivAvatar = profile.findViewById(R.id.iv_avatar);
        profile.findViewById(R.id.iv_edit).performClick();

        // Android asks the user for the permission and hands the answer back
        ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
        // Tapping edit asks for storage permission first; Robolectric does not call the callback
        // itself, so the test grants the permission and calls onRequestPermissionsResult by hand.
        assertArrayEquals(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });

        // the gallery picks the image
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery's answer carries the file URI of the copied image.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The upload counts as done once the stored user has an avatarUrl.
        assertTrue("the upload did not end", AppTestSupport.idleMainLooperUntil(
                () -> UserUtils.getUser().avatarUrl != null, TIMEOUT_MS));
        // The bytes the server now serves for the avatar must equal the picked file.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), read(SERVER + "files/" + UserUtils.getUser().avatarUrl));
        // the avatar drawn is the image the server serves for the user (Robolectric's canvas records
        // the file a bitmap was drawn from)
        assertTrue("the avatar is not shown", AppTestSupport.idleMainLooperUntil(
                () -> drawnFrom(ivAvatar) != null, TIMEOUT_MS));
        // The bitmap shown must come from a file with the same bytes as the picked one.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(drawnFrom(ivAvatar).toPath()));
    }

    /** A user registered and logged in through the API calls the Register screen makes. */
    private void logIn(String name, String nick) {
        AtomicBoolean registered = new AtomicBoolean();
        // end() calls super first, so the call's usual handling runs before the flag tells the
        // wait to stop.
        new RegisterApiCall(m_email, "secret-42", name, nick + m_suffix) {
            @Override
            protected void end() {
                super.end();
                registered.set(true);
            }
        }.execute();
        assertTrue(AppTestSupport.idleMainLooperUntil(registered::get, TIMEOUT_MS));
        AtomicBoolean loggedIn = new AtomicBoolean();
        new LoginApiCall(m_email, "secret-42") {
            @Override
            protected void end() {
                super.end();
                // The user is fetched only from inside the login's end(), after the login has
                // finished, and the flag is set only when that fetch ends too.
                new GetUserApiCall() {
                    @Override
                    protected void end() {
                        super.end();
                        loggedIn.set(true);
                    }
                }.execute();
            }
        }.execute();
        assertTrue(AppTestSupport.idleMainLooperUntil(loggedIn::get, TIMEOUT_MS));
        // The name check shows that the get-user call stored the account just registered.
        User user = UserUtils.getUser();
        assertNotNull(user);
        assertEquals(name, user.name);
    }

    /** The image file drawn into the image view's bitmap, or null. */
    private static File drawnFrom(ImageView imageView) {
        // Returns null while the view holds no bitmap drawable, such as before the avatar has
        // loaded, so the caller's wait keeps polling.
        if (!(imageView.getDrawable() instanceof BitmapDrawable))
            return null;
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // Robolectric's bitmap description holds "Bitmap for file:" and then the path; the path is
        // taken up to the first whitespace.
        Matcher matcher = Pattern.compile("Bitmap for file:(\\S+)").matcher(shadowOf(bitmap).getDescription());
        return matcher.find() ? new File(matcher.group(1)) : null;
    }

    private static byte[] read(String url) throws IOException {
        // Reads the whole response body; try-with-resources closes the stream even when reading
        // fails.
        try (InputStream input = new URL(url).openStream()) {
            return input.readAllBytes();
        }
    }

    /**
     * The id must name an EditWidget; any other view fails the cast.
     */
    private static void value(Activity activity, int id, String value) {
        ((EditWidget) activity.findViewById(id)).setValue(value);
    }

    /**
     * Reads the text as shown, for comparison with expected strings.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Signs in through the sign-in screen under Robolectric against a running server and reads that
 * server's mail outbox directory. It covers online and offline sign-in, error snackbars, a
 * password reset by mailed link, the up arrow, the EULA and the debug toggle. Each test types into
 * the screen, taps a button, then waits until landed sees the landing screen started or
 * snackbarText finds a message. landed drains the screen's started intents, and snackbarText idles
 * the main looper, so both are polled inside waits. UserData and the AccountManager carry the
 * signed-in state that later assertions read.
 */
package com.zenlatix.ghlskippers.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.web.HttpHelper;
import com.zenlatix.ghlskippers.Waits;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.activities.AuthenticatorActivity;
import com.zenlatix.ghlskippers.activities.LandingActivity;
import com.zenlatix.ghlskippers.activities.SpeciesIdentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sign-in from the launcher against the server stand-in (stubs/server, started by .ci/run).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * These credentials belong to an account the server accepts; after sign-in, one account of the
     * app's type is expected under this email.
     */
    static final String EMAIL = "skipper.one@example.com";
    static final String PASSWORD = "halibut1";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before each test so the sign-in screen may read and add accounts through the
        // AccountManager.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls the condition for up to 20 s; every sign-in, reset and mail check in this class
        // waits through it.
        Waits.until(20000, condition);
    }

    /** Types the credentials on the sign-in screen and taps "Sign in". */
    static AuthenticatorActivity signIn(Intent intent, String email, String password) {
        // setup runs the screen to resumed, so its views exist before the credentials are typed.
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.txt_account_name)).setText(email);
        ((TextView) activity.findViewById(R.id.account_password)).setText(password);
        // The method returns right after the click while the request is still running, so callers
        // wait with landed or snackbarText.
        activity.findViewById(R.id.btn_sign_in).performClick();
        return activity;
    }

    /**
     * Whether sign-in finished and started the landing screen (other started intents are skipped).
     */
    static boolean landed(AuthenticatorActivity activity) {
        // A screen that is not finishing returns false at once and leaves its started intents
        // queued.
        if (!activity.isFinishing()) return false;
        // Each getNextStartedActivity call consumes one intent, so a landing intent found once is
        // not found by a later call.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && LandingActivity.class.getName().equals(next.getComponent().getClassName()))
                return true;
        }
        return false;
    }

    static String snackbarText(AuthenticatorActivity activity) {
        // Idles first, so a snackbar posted to the main looper is on screen before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The text view is null while no snackbar shows, and that null is what the waits poll on.
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private Intent launcher() {
        return new Intent(app, AuthenticatorActivity.class);
    }

    @Test
    public void signsInOnlineThenAgainWithTheStoredTokenAndOffline() {
        AuthenticatorActivity first = signIn(launcher(), EMAIL, PASSWORD);
        waitFor(() -> landed(first));
        // The result intent carries the account type the account was stored under.
        assertEquals("com.zenlatix.ghlskippers", shadowOf(first).getResultIntent().getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));

        Account[] accounts = AccountManager.get(app).getAccountsByType("com.zenlatix.ghlskippers");
        assertEquals(1, accounts.length);
        assertEquals(EMAIL, accounts[0].name);
        // The token is kept to compare with the one held after the second online sign-in.
        String token = UserData.getAuthToken();
        assertNotNull(token);
        assertEquals(UserData.ProfileType.Skipper, UserData.getProfileType());

        // Online again: /checkAuth accepts the stored token, so no new one is issued.
        AuthenticatorActivity second = signIn(launcher(), EMAIL, PASSWORD);
        waitFor(() -> landed(second));
        // An unchanged token shows that the second sign-in reused the stored one.
        assertEquals(token, UserData.getAuthToken());

        // Offline (Wi-Fi off): the password is checked against the stored account.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, the right password still lands, so the check runs against the account
        // stored on the device.
        wifi.setWifiEnabled(false);
        AuthenticatorActivity offline = signIn(launcher(), EMAIL, PASSWORD);
        waitFor(() -> landed(offline));

        wifi.setWifiEnabled(false);
        // Waits until any earlier snackbar is gone, so the wait below sees only this wrong
        // password's message.
        Waits.untilNoSnackbarStands();
        AuthenticatorActivity wrongOffline = signIn(launcher(), EMAIL, "wrong");
        waitFor(() -> snackbarText(wrongOffline) != null);
        assertEquals(app.getString(R.string.err_auth), snackbarText(wrongOffline));
    }

    @Test
    public void aStoredProfilePasswordStaysOutOfTheUrl() {
        UserData.setProfilePassword("secret");
        // Even with a stored profile password, the built URL has no "pass" query parameter.
        assertNull(HttpHelper.buildUrl("/checkAuth").build().getQueryParameter("pass"));
    }

    @Test
    public void wrongPasswordAndEmptyEmailShowTheirErrors() {
        Waits.untilNoSnackbarStands();
        AuthenticatorActivity wrong = signIn(launcher(), EMAIL, "not-the-password");
        waitFor(() -> snackbarText(wrong) != null);
        // The server's wrong-password message is shown as is.
        assertEquals("Incorrect login information", snackbarText(wrong));
        assertTrue(!landed(wrong));
        // A failed sign-in leaves no account stored.
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.zenlatix.ghlskippers").length);

        AuthenticatorActivity empty = Robolectric.buildActivity(AuthenticatorActivity.class, launcher()).setup().get();
        Waits.untilNoSnackbarStands();
        // With no email typed, "Forgot password" shows err_account_name at once: the text is read
        // right after the click, with no wait.
        empty.findViewById(R.id.btn_forgot_password).performClick();
        assertEquals(app.getString(R.string.err_account_name), snackbarText(empty));
    }

    @Test
    public void resetRequestThenTheLinkSetsANewPassword() throws Exception {
        String email = "sampler@example.com";
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, launcher()).setup().get();
        ((TextView) activity.findViewById(R.id.txt_account_name)).setText(email);
        // Start time for judging the mail's age, with the 2 s margin used below.
        long before = System.currentTimeMillis();
        Waits.untilNoSnackbarStands();
        activity.findViewById(R.id.btn_forgot_password).performClick();
        waitFor(() -> snackbarText(activity) != null);
        assertEquals("An email has been sent with a reset request", snackbarText(activity));

        // The stand-in's outbox holds the mail with the reset link.
        File[] mails = new File("stubs/server/run/outbox").listFiles((dir, name) -> name.contains("reset-IPH-0001"));
        // listFiles returns null when the outbox directory is missing, so this fails before the
        // stream below.
        assertNotNull(mails);
        // The newest matching mail by modification time is the one from this request.
        File mail = Arrays.stream(mails).max(Comparator.comparingLong(File::lastModified)).get();
        // The mail may be at most 2 s older than the click: with before = 10000, 8000 passes and
        // 7999 fails.
        assertTrue(mail.lastModified() >= before - 2000);
        // The first https URL in the mail body is the reset link.
        Matcher link = Pattern.compile("https://\\S+").matcher(new String(Files.readAllBytes(mail.toPath())));
        assertTrue(link.find());

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group())).addCategory(Intent.CATEGORY_BROWSABLE);
        // The link resolves through the app's intent filters to the sign-in screen.
        assertEquals(AuthenticatorActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        AuthenticatorActivity reset = Robolectric.buildActivity(AuthenticatorActivity.class, open).setup().get();
        TextView typed = reset.findViewById(R.id.txt_account_name);
        // The screen opened from the link fills in the email itself.
        assertEquals(email, typed.getText().toString());
        // The email sits below its label, in the box padding the password fields have.
        assertEquals(reset.findViewById(R.id.account_password).getPaddingTop(), typed.getPaddingTop());
        ((TextView) reset.findViewById(R.id.account_password)).setText("sampler3");
        ((TextView) reset.findViewById(R.id.account_password_confirm)).setText("sampler4");
        Waits.untilNoSnackbarStands();
        reset.findViewById(R.id.btn_change_password).performClick();
        // Mismatched passwords fail at once, with no request sent.
        assertEquals(app.getString(R.string.err_change_pass_match), snackbarText(reset));

        ((TextView) reset.findViewById(R.id.account_password_confirm)).setText("sampler3");
        reset.findViewById(R.id.btn_change_password).performClick();
        // With matching passwords the change is sent and the screen lands as after a sign-in.
        waitFor(() -> landed(reset));
        assertEquals(email, UserData.getLoginName());
    }

    @Test
    public void theUpArrowLeavesTheSpeciesDocumentsAndTheLandingScreen() {
        AuthenticatorActivity signedIn = signIn(launcher(), EMAIL, PASSWORD);
        waitFor(() -> landed(signedIn));
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.btn_species_documents).performClick();
        SpeciesIdentActivity species = Robolectric.buildActivity(SpeciesIdentActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
        // Home on the species screen finishes it, and the check below does the same for the
        // landing screen.
        shadowOf(species).clickMenuItem(android.R.id.home);
        assertTrue(species.isFinishing());

        shadowOf(landing).clickMenuItem(android.R.id.home);
        assertTrue(landing.isFinishing());
    }

    @Test
    public void eulaShowsOnceAgreedAndTenTapsToggleDebugMode() {
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, launcher()).setup().get();
        // Calls the permission callback directly with empty arrays; after idling, the EULA dialog
        // is showing.
        activity.onRequestPermissionsResult(11, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());
        eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Agreeing stores the EULA_Shown flag.
        assertTrue(UserData.getBoolThing("EULA_Shown"));

        activity.findViewById(R.id.btn_view_eula).performClick();
        // "View EULA" opens a new dialog rather than the one agreed to.
        assertNotEquals(eula, ShadowDialog.getLatestDialog());

        boolean debug = UserData.getIsDebugMode();
        // Nine taps leave debug mode unchanged and the tenth flips it: false stays false after
        // nine and becomes true after ten.
        for (int i = 0; i < 9; i++) activity.findViewById(R.id.app_icon).performClick();
        assertEquals(debug, UserData.getIsDebugMode());
        activity.findViewById(R.id.app_icon).performClick();
        assertEquals(!debug, UserData.getIsDebugMode());
    }

    // ---- The sign-in screen left while its request runs; a new password on a device that has the account.

    /**
     * skipper.two, signed in here, asks for a reset link and leaves the screen, which is collected
     * before the request's answer comes; the link then sets the password again, and the token it
     * brings is the one kept.
     */
    @Test
    public void aResetAskedOnALeftScreenThenTheLinkKeepsItsNewToken() throws Exception {
        String email = "skipper.two@example.com";
        AuthenticatorActivity first = signIn(launcher(), email, "halibut2");
        waitFor(() -> landed(first));
        // The old token is kept to show that the reset link brings a new one.
        String oldToken = UserData.getAuthToken();

        long before = System.currentTimeMillis();
        CountDownLatch busy = new CountDownLatch(1);
        // Blocks the serial executor until busy is counted down, so the reset request queued by
        // askResetOn cannot run before its screen is destroyed.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> awaitQuietly(busy));
        WeakReference<AuthenticatorActivity> left = askResetOn(email);
        // Frees the executor, so the queued request runs only now, with its screen already gone.
        busy.countDown();
        CountDownLatch asked = new CountDownLatch(1);
        // The serial executor runs one task at a time in order, so this marker counts down only
        // after the reset task has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(asked::countDown);
        assertTrue(asked.await(20, TimeUnit.SECONDS));
        // Up to 50 collections; a cleared reference shows the pending request did not keep the
        // screen alive.
        for (int i = 0; i < 50 && left.get() != null; i++) System.gc();
        assertNull(left.get());
        // A one-element array lets the lambda store the mail it finds.
        File[] mails = {null};
        waitFor(() -> (mails[0] = newestMail("reset-SKP-0002", before)) != null);

        Matcher link = Pattern.compile("https://\\S+").matcher(new String(Files.readAllBytes(mails[0].toPath())));
        assertTrue(link.find());
        // The link's intent is built straight into the sign-in screen, without resolving through
        // intent filters.
        AuthenticatorActivity reset = Robolectric.buildActivity(AuthenticatorActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link.group()))).setup().get();
        ((TextView) reset.findViewById(R.id.account_password)).setText("halibut2");
        ((TextView) reset.findViewById(R.id.account_password_confirm)).setText("halibut2");
        reset.findViewById(R.id.btn_change_password).performClick();
        waitFor(() -> landed(reset));
        Account account = AccountManager.get(app).getAccountsByType("com.zenlatix.ghlskippers")[0];
        assertNotEquals(oldToken, UserData.getAuthToken());
        // The AccountManager's "Full access" token equals the one in UserData, so the token the
        // link brought is the one both keep.
        assertEquals(UserData.getAuthToken(), AccountManager.get(app).peekAuthToken(account, "Full access"));
    }

    /** Taps "Forgot password" for the email, then closes the screen (its request waits its turn). */
    private WeakReference<AuthenticatorActivity> askResetOn(String email) {
        // setup reaches resumed, so the button below is live.
        ActivityController<AuthenticatorActivity> controller = Robolectric.buildActivity(AuthenticatorActivity.class, launcher()).setup();
        ((TextView) controller.get().findViewById(R.id.txt_account_name)).setText(email);
        controller.get().findViewById(R.id.btn_forgot_password).performClick();
        // Advancing the main looper a second runs the click's posted work, which queues the
        // request behind the blocked executor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The screen is taken through pause, stop and destroy and then held only weakly, so a
        // collection can reclaim it.
        return new WeakReference<>(controller.pause().stop().destroy().get());
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            // Waits up to 20 s; a timeout or interrupt returns quietly, so the executor is freed
            // either way.
            latch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    private static File newestMail(String name, long since) {
        // The name up to its first '-' is parsed as a number and compared with since: with since =
        // 1200, "1234-reset-…" is kept. A matching name with no '-' or no leading number throws.
        File[] mails = new File("stubs/server/run/outbox").listFiles((dir, file) -> file.contains(name)
                && Long.parseLong(file.substring(0, file.indexOf('-'))) >= since);
        // Null when the outbox is missing or nothing matches; otherwise the greatest name, which
        // for number prefixes of equal length is the newest mail.
        return mails == null || mails.length == 0 ? null : Arrays.stream(mails).max(Comparator.comparing(File::getName)).get();
    }
}

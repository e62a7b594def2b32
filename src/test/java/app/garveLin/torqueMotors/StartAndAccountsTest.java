/*
 * Covers splash routing, logging in and out, and creating accounts against the backend server,
 * with the login kept in the shared preferences file named temp. The splash chooses the login
 * screen or one of the two home pages from the login and acctype keys. A successful login writes
 * those keys and logout clears the login key. Each screen is built directly and the intent it
 * started is read, rather than followed. Preference edits persist from one step of a test to the
 * next.
 */
package app.garveLin.torqueMotors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

/** Jobs 1 and 2: the start, log in and out, new account. */
public class StartAndAccountsTest extends ServerTestBase {

    /**
     * The preferences file the tests use to set up and check the saved login.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("temp", Context.MODE_PRIVATE);
    }

    /**
     * Grants storage first so the splash is not held by a permission request. It then lets 2.5
     * seconds of looper time pass and reports which screen was started.
     */
    private Class<?> splashRoutesTo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return nextStarted(splash);
    }

    /**
     * Unlike the helper in CustomersTest, this returns null when nothing was started, so a test
     * can assert that a screen stayed put. A class name that cannot be loaded fails the test.
     */
    private static Class<?> nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) return null;
        try {
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void splashSendsByTheSavedLogin() {
        // With no saved login the splash routes to LoginAccountActivity.
        assertEquals(LoginAccountActivity.class, splashRoutesTo());
        prefs().edit().putString("login", "yes").putString("acctype", "Partners")
                .putString("username", "boss").putString("password", "pw").commit();
        assertEquals(HomePageActivity.class, splashRoutesTo());
        // Only acctype changes here; login yes and the credentials stay from the step before. The
        // splash now goes to the worker home page. Setting login to no then sends it back to the
        // login screen.
        prefs().edit().putString("acctype", "Workers").commit();
        assertEquals(WorkerHomePageActivity.class, splashRoutesTo());
        prefs().edit().putString("login", "no").commit();
        assertEquals(LoginAccountActivity.class, splashRoutesTo());
    }

    @Test
    public void splashRoutesWhenStorageIsRefused() {
        // Storage is not granted, so after the delay the splash is waiting on its request. A
        // refusal delivered with its own permission_id must still route to the login screen.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // the system answers the storage request with a refusal, as recent versions do
        splash.onRequestPermissionsResult(splash.permission_id, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(LoginAccountActivity.class, nextStarted(splash));
    }

    /**
     * Fills both fields, presses login and returns at once. The server's answer arrives later on
     * the main looper, so callers wait on the progress text or on isFinishing.
     */
    private Activity logIn(String username, String password) {
        LoginAccountActivity login = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.username_txt)).setText(username);
        ((TextView) login.findViewById(R.id.password_txt)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    private static String progress(Activity activity) {
        return ((TextView) activity.findViewById(R.id.progs_txt)).getText().toString();
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        addAccount("Partners", "boss", "secret");
        Activity empty = logIn("", "");
        // Empty fields are refused without the server: the message is checked right after the
        // click, with no wait.
        assertEquals("fill columns correctly", progress(empty));
        assertNull(nextStarted(empty));

        // A wrong password is refused after the server answers. No screen is started and no login
        // key is saved.
        Activity wrong = logIn("boss", "nope");
        waitFor(() -> progress(wrong).equals("invalid username and password"));
        assertNull(nextStarted(wrong));
        assertNull(prefs().getString("login", null));
    }

    @Test
    public void partnersAndWorkersLogInToTheirHomePages() throws Exception {
        addAccount("Partners", "boss", "secret");
        addAccount("Workers", "hand", "spanner");
        Activity partner = logIn("boss", "secret");
        // The login screen finishing marks success; only after that are the started home page and
        // the saved keys checked.
        waitFor(partner::isFinishing);
        assertEquals(HomePageActivity.class, nextStarted(partner));
        assertEquals("Partners", prefs().getString("acctype", null));

        Activity worker = logIn("hand", "spanner");
        waitFor(worker::isFinishing);
        assertEquals(WorkerHomePageActivity.class, nextStarted(worker));
        assertEquals("yes", prefs().getString("login", null));
    }

    @Test
    public void aNameWithAnApostropheLogsIn() throws Exception {
        // Apostrophes in both the username and the password must survive the lookup and still log
        // in.
        addAccount("Partners", "O'Neil", "it's me");
        Activity login = logIn("O'Neil", "it's me");
        waitFor(login::isFinishing);
        assertEquals(HomePageActivity.class, nextStarted(login));
    }

    /**
     * Saves a logged-in Partners state, taps logout and answers the dialog with its negative
     * button. That must start the login screen and remove the login key.
     */
    private void logOutFrom(Class<? extends Activity> home) {
        prefs().edit().putString("login", "yes").putString("acctype", "Partners").commit();
        Activity activity = Robolectric.buildActivity(home).setup().get();
        activity.findViewById(R.id.logout_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        afterAFrame();
        assertEquals(LoginAccountActivity.class, nextStarted(activity));
        assertNull(prefs().getString("login", null));
    }

    @Test
    public void logoutFromEitherHomePageClearsTheLogin() {
        logOutFrom(HomePageActivity.class);
        logOutFrom(WorkerHomePageActivity.class);
    }

    /**
     * Sets the confirmation equal to the password and picks Workers by its index in account_types,
     * so the test does not depend on the spinner's order.
     */
    private Activity createAccount(String username, String password) {
        Activity account = Robolectric.buildActivity(NewAccountActivity.class).setup().get();
        ((TextView) account.findViewById(R.id.acc_name_txt)).setText("Ravi");
        ((TextView) account.findViewById(R.id.acc_contact_txt)).setText("9876543210");
        ((TextView) account.findViewById(R.id.acc_username_txt)).setText(username);
        ((TextView) account.findViewById(R.id.acc_password_txt)).setText(password);
        ((TextView) account.findViewById(R.id.acc_confirm_txt)).setText(password);
        Spinner type = account.findViewById(R.id.acc_type);
        String[] types = account.getResources().getStringArray(R.array.account_types);
        type.setSelection(Arrays.asList(types).indexOf("Workers"));
        account.findViewById(R.id.save_btn).performClick();
        return account;
    }

    @Test
    public void newAccountFromTheHomePageAndTheSameOneRefused() throws Exception {
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.new_account).performClick();
        assertEquals(NewAccountActivity.class, nextStarted(home));

        createAccount("ravi", "pw1");
        // Polls the account table directly. Checked exceptions from the query become assertion
        // errors because a BooleanSupplier cannot throw them.
        waitFor(() -> {
            try {
                return column("SELECT ACC_TYPE FROM account WHERE ACC_USERNAME = ?", "ravi").size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Workers", column("SELECT ACC_TYPE FROM account").get(0));

        // Saving the same username and password again is refused with the two-line message and
        // adds no second row.
        Activity again = createAccount("ravi", "pw1");
        waitFor(() -> progress(again).equals("username and password\nnot available"));
        assertEquals(1, column("SELECT ACC_ID FROM account").size());
    }

    @Test
    public void newAccountShowsAFailedLookUp() throws Exception {
        // With the account table renamed, the server's check fails and the screen shows its
        // generic error. The table is renamed back even if the wait times out.
        withoutTable("account", () -> {
            Activity account = createAccount("ravi", "pw1");
            waitFor(() -> progress(account).equals("Something went wrong"));
        });
    }
}

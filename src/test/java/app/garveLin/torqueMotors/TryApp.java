package app.garveLin.torqueMotors;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Not part of the test run: starts the app at its launcher activity under Robolectric against the
 * backend stand-in already serving at DatabaseHelper.SERVER, logs in with -Dtry.user and
 * -Dtry.password and prints each screen it reaches (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class TryApp {

    @Test
    public void run() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash -> " + next.getComponent().getShortClassName());

        LoginAccountActivity login = Robolectric.buildActivity(LoginAccountActivity.class, next).setup().get();
        ((TextView) login.findViewById(R.id.username_txt)).setText(System.getProperty("try.user", ""));
        ((TextView) login.findViewById(R.id.password_txt)).setText(System.getProperty("try.password", ""));
        login.findViewById(R.id.login_btn).performClick();
        ServerTestBase.waitFor(() -> login.isFinishing()
                || !((TextView) login.findViewById(R.id.progs_txt)).getText().toString().startsWith("Please"));
        Intent home = shadowOf(login).getNextStartedActivity();
        System.out.println("login -> " + (home != null ? home.getComponent().getShortClassName()
                : ((TextView) login.findViewById(R.id.progs_txt)).getText()));
    }
}

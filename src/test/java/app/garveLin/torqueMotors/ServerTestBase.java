package app.garveLin.torqueMotors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

/**
 * Runs the app's screens under Robolectric against the backend stand-in (stubs/server) on a free
 * port of this machine and its own database (garage_test, or -Dgarage.test.db), with empty
 * customer, vehicle, work, enquiry and account tables.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    static final String DB = "jdbc:mariadb://localhost:3306/" + System.getProperty("garage.test.db", "garage_test");
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            // a test class in another Robolectric sandbox (native graphics) loads the driver anew
            Class.forName("org.mariadb.jdbc.Driver");
            System.setProperty("garage.port", "0");
            System.setProperty("garage.db.url", DB);
            server = BackendServer.start();
            System.setProperty("garage.server", "http://127.0.0.1:" + server.port() + "/");
        }
    }

    @Before
    public void emptyTables() throws Exception {
        try (Connection c = connect(); Statement st = c.createStatement()) {
            for (String table : new String[]{"customer", "vehicles", "work", "enquiry", "account"}) {
                st.execute("DELETE FROM " + table);
            }
        }
    }

    static Connection connect() throws Exception {
        return DriverManager.getConnection(DB, "garage", "garage");
    }

    /** Runs an INSERT/UPDATE/DELETE with its values as parameters. */
    static void execute(String sql, Object... values) throws Exception {
        try (Connection c = connect(); PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) st.setObject(i + 1, values[i]);
            st.executeUpdate();
        }
    }

    /** The first column of every row the query gives, as text. */
    static List<String> column(String sql, Object... values) throws Exception {
        List<String> out = new ArrayList<>();
        try (Connection c = connect(); PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) st.setObject(i + 1, values[i]);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) out.add(rs.getString(1));
            }
        }
        return out;
    }

    static void addAccount(String type, String username, String password) throws Exception {
        execute("INSERT INTO account (ACC_NAME, ACC_CONTACT, ACC_TYPE, ACC_USERNAME, ACC_PASSWORD) VALUES (?,?,?,?,?)",
                "Test " + type, "9000000000", type, username, password);
    }

    /**
     * Lets the main looper run (Volley answers arrive there) until the condition holds, 10 ms of
     * the looper's clock a turn: the animations run frame by frame, so a message that a screen
     * shows for 2 seconds can be seen.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        Instant end = Instant.now().plusSeconds(10);
        ShadowChoreographer.setPaused(true);
        try {
            while (!condition.getAsBoolean()) {
                if (Instant.now().isAfter(end)) throw new AssertionError("timed out waiting");
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        } finally {
            ShadowChoreographer.setPaused(false);
        }
    }

    interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the table renamed away, so that the server answers its SQL with an error. */
    static void withoutTable(String table, Steps steps) throws Exception {
        execute("RENAME TABLE " + table + " TO " + table + "_away");
        try {
            steps.run();
        } finally {
            execute("RENAME TABLE " + table + "_away TO " + table);
        }
    }

    /** Rows in a table of the stand-in's database. */
    static int count(String table) {
        try {
            return Integer.parseInt(column("SELECT COUNT(*) FROM " + table).get(0));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that the activity started, checked to be the given one, and set up. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that a Partners home page button opens, set up. */
    static <T extends Activity> T fromHome(int button, Class<T> screen) {
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(button).performClick();
        return next(home, screen);
    }

    /**
     * Runs the main looper past the next frame: a layout waiting for it holds back a dialog's
     * button messages and a spinner's selection.
     */
    static void afterAFrame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void installWhatsApp() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
    }

    /** The files in a folder of the shared storage, none when it is not there. */
    static File[] pdfs(String folder) {
        File[] files = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
        return files == null ? new File[0] : files;
    }

    static void assertPdf(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertTrue(file.getName(), bytes.length > 1000 && new String(bytes, 0, 5, StandardCharsets.US_ASCII).equals("%PDF-"));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

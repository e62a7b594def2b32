/*
 * Drives the customer list, the invoice screen and two layout-only screens under Robolectric. Rows
 * are seeded through ServerTestBase, and results are read from started intents, toasts, dialogs
 * and files on shared storage. customersFrom opens the list from a home page and waits until
 * nothing covers it before any row is read. askingForStorage leaves an invoice screen that has
 * asked for storage. The two invoice tests then either grant storage before a fresh launch or
 * answer the same screen through onRequestPermissionsResult.
 */
package app.garveLin.torqueMotors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 13 and 15: the customers, the invoice screen and the screens that only show a layout. */
public class CustomersTest extends ServerTestBase {

    /**
     * Pops the next intent the activity started and returns its target class name. When nothing
     * was started this throws a NullPointerException, so a missing navigation fails the test
     * instead of passing quietly.
     */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Works from either home page: checks that the invoice button starts CustomerListActivity,
     * then builds that screen separately, because Robolectric records the intent but does not
     * launch it.
     */
    private static CustomerListActivity customersFrom(Class<? extends Activity> home) throws Exception {
        Activity page = Robolectric.buildActivity(home).setup().get();
        page.findViewById(R.id.invoice).performClick();
        assertEquals(CustomerListActivity.class.getName(), nextStarted(page));
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
        ViewGroup flipper = list.findViewById(R.id.flipper);
        // An empty flipper means no progress or message is shown over the list, which callers take
        // as loading being done before they read the adapter.
        waitFor(() -> flipper.getChildCount() == 0);
        return list;
    }

    @Test
    public void customersCallWhatsAppAndOpenTheInvoice() throws Exception {
        // The call and WhatsApp numbers differ, so the dial and chat intents below prove that each
        // button reads its own column.
        execute("INSERT INTO customer (CUST_NAME, CUST_CONTACT, CUST_WHATSAPP, CUST_ADDRESS) VALUES (?,?,?,?)",
                "Anil", "9876543210", "9123456789", "Kochi");
        CustomerListActivity list = customersFrom(HomePageActivity.class);
        RecyclerView recycler = list.findViewById(R.id.customer_recycler);
        waitFor(() -> recycler.getChildCount() == 1);
        View row = recycler.getChildAt(0);
        assertEquals("Anil", text(row, R.id.customer_name_txt));

        // The call button opens the dialer with the contact number rather than placing a call.
        row.findViewById(R.id.imageButton2).performClick();
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876543210", dial.getDataString());

        // With no package named com.whatsapp only a toast appears. After installWhatsApp the same
        // button starts a chat link built from +91, the WhatsApp number and an empty text.
        row.findViewById(R.id.whatsapp_btn).performClick();
        assertEquals("WhatsApp not installed on your Device", ShadowToast.getTextOfLatestToast());
        installWhatsApp();
        row.findViewById(R.id.whatsapp_btn).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=+919123456789&text=",
                shadowOf(list).getNextStartedActivity().getDataString());

        // Tapping the row itself, not one of its buttons, opens the invoice screen.
        row.performClick();
        assertEquals(InvoiceActivity.class.getName(), nextStarted(list));
    }

    @Test
    public void anEmptyCustomerTableShowsAnEmptyList() throws Exception {
        // This time the list is reached from the worker home page. With no customer rows the
        // adapter reports 0 items once loading ends.
        CustomerListActivity list = customersFrom(WorkerHomePageActivity.class);
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.customer_recycler)).getAdapter().getItemCount());
    }

    /** The invoice screen without storage, its "allow access" dialog answered OK. */
    private static InvoiceActivity askingForStorage() {
        // Built without storage, the screen shows a dialog. Its positive button leads to the
        // permission request, and afterAFrame lets the button's message run.
        InvoiceActivity asking = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        afterAFrame();
        return asking;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void invoiceAsksForStorageThenWritesIntoTestfile() throws Exception {
        InvoiceActivity asking = askingForStorage();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);

        // Storage is granted and an activity is registered for ACTION_VIEW of application/pdf, so
        // the view intent the next screen starts has something to resolve to.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "pdf.viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(asking.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
        // The fresh screen already holds the permission. It writes testfile/invoice.pdf, shows the
        // creating toast and opens the file through a content URI of the app's provider.
        InvoiceActivity writing = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        assertPdf(new File(Environment.getExternalStorageDirectory(), "testfile/invoice.pdf"));
        assertEquals("creating", ShadowToast.getTextOfLatestToast());
        Intent shown = shadowOf(writing).getNextStartedActivity();
        assertEquals("content://app.garveLin.torqueMotors.provider/external_files/testfile/invoice.pdf application/pdf",
                shown.getDataString() + " " + shown.getType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void grantingStorageOnFirstLaunchWritesTheInvoice() throws Exception {
        InvoiceActivity asking = askingForStorage();
        // the user allows it: the system grants it and answers the request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The screen that asked receives the grant through its own request code and must write the
        // PDF without being launched again.
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        afterAFrame();
        assertPdf(new File(Environment.getExternalStorageDirectory(), "testfile/invoice.pdf"));
    }

    /**
     * Assumes the layout's root is a ViewGroup whose first child is a TextView; any other layout
     * fails with a ClassCastException.
     */
    private static String shownText(Class<? extends Activity> screen) {
        ViewGroup content = Robolectric.buildActivity(screen).setup().get().findViewById(android.R.id.content);
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void jobcardListAndTestScreensShowTheirLayouts() {
        assertEquals("Job cards", shownText(JobcardListActivity.class));
        assertEquals("Test", shownText(TESTActivity.class));
    }
}

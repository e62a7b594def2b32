/*
 * Takes a work through its statuses on the app's screens. It is listed as WAITING or PENDING,
 * started through the job card, completed, paid, and then printed or shared as an invoice. The
 * work helper seeds a linked customer, vehicle and work row; the list helpers wait on the flipper
 * and adapter, open rows through activate_work and follow the started intent with next. Results
 * are checked in the work table, in PDFs under the Torque file folder of shared storage, and in
 * started intents. The PDF tests run with native graphics so that drawing really happens.
 */
package app.garveLin.torqueMotors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfImageObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Jobs 5 to 8: the work from waiting (new work) through the job card, pending, completed and paid. */
public class WorkFlowTest extends ServerTestBase {

    /**
     * Adds a customer, a vehicle and a work row linked by contact and registration. The customer
     * name contains the registration, rate and advance feed the bill, and the status decides which
     * list shows the work.
     */
    private static void work(String contact, String reg, String status, int rate, int advance) throws Exception {
        execute("INSERT INTO customer (CUST_NAME, CUST_CONTACT, CUST_WHATSAPP, CUST_EMAIL, CUST_ADDRESS) VALUES (?,?,?,?,?)",
                "Anu " + reg, contact, contact, "anu@example.com", "MG Road");
        execute("INSERT INTO vehicles (CUST_CONTACT, VEH_REG_NO, VEH_COMPANY, VEH_MODEL, VEH_YEAR, VEH_COLOR, VEH_FUEL) VALUES (?,?,?,?,?,?,?)",
                contact, reg, "Maruti", "Swift", "5/2015", "Red", "Petrol");
        execute("INSERT INTO work (CUST_CONTACT, VEH_REG_NO, VEH_REMARK, COMPLAINT, STAGE_1, RATE, KM, PICKUP_TYPE, W_STATUS, ADVANCE)"
                + " VALUES (?,?,?,?,?,?,?,?,?,?)", contact, reg, "dent on the door", "engine knocks", "YES", rate, "42000", "NO", status, advance);
    }

    /**
     * Every work list screen in this file uses the same recycler id.
     */
    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.new_work_recycler);
    }

    /** Waits for the list to show n rows with no progress or message over it. */
    private static void waitForRows(Activity a, int n) throws InterruptedException {
        ViewFlipper flipper = a.findViewById(R.id.viewFlipper);
        // All three conditions are needed. Nothing may cover the list, the count must match, and
        // no adapter update may be pending, so the rows are laid out for
        // findViewHolderForAdapterPosition.
        waitFor(() -> flipper.getChildCount() == 0 && list(a).getAdapter().getItemCount() == n && !list(a).hasPendingAdapterUpdates());
    }

    private static View row(Activity a, int position) {
        // Only works for a laid-out position; an unbound one gives a NullPointerException, which
        // is why callers wait with waitForRows first.
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The search button reloads the list filtered by the text. An empty text brings back every
     * work of the screen's status.
     */
    private static void search(Activity a, String text, int rows) throws InterruptedException {
        ((TextView) a.findViewById(R.id.editText)).setText(text);
        a.findViewById(R.id.imageButton).performClick();
        waitForRows(a, rows);
    }

    /** A row tapped while its list reloads opens nothing: the emptied list is shown at once. */
    private static void tapWhileReloading(Activity a, int rows) throws InterruptedException {
        // Keeps the old first row's button, starts a reload, then taps that button. Since the list
        // empties at once, the stale row must start nothing before the rows come back.
        View open = row(a, 0).findViewById(R.id.activate_work);
        a.findViewById(R.id.imageButton).performClick();
        open.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        waitForRows(a, rows);
    }

    private static List<String> works() throws Exception {
        // Registration and status of every work, sorted by registration so that comparisons with a
        // fixed list are stable.
        return column("SELECT CONCAT(VEH_REG_NO, ' ', W_STATUS) FROM work ORDER BY VEH_REG_NO");
    }

    /** New work and pending work: the list of one status, search by contact or registration, cancel, delete. */
    private void listSearchCancelDelete(int button, Class<? extends Activity> screen, String status) throws Exception {
        // Two works have the screen's status and one is COMPLETE, so the counts prove the status
        // filter. A search by contact or by registration finds one row, and the COMPLETE
        // registration finds none.
        work("9000000001", "KA01AB1234", status, 3000, 0);
        work("9000000002", "KA02CD5678", status, 2000, 0);
        work("9000000003", "KA03EF9012", "COMPLETE", 1000, 0);
        Activity a = fromHome(button, screen);
        waitForRows(a, 2);
        tapWhileReloading(a, 2);
        search(a, "9000000002", 1);
        assertEquals("KA02CD5678", text(row(a, 0), R.id.car_reg_txt));
        search(a, "KA01AB1234", 1);
        search(a, "KA03EF9012", 0);
        search(a, "", 2);

        // The on-screen order is not asserted, so the first row's registration is remembered and
        // the cancel is checked against it.
        String first = text(row(a, 0), R.id.car_reg_txt);
        row(a, 0).findViewById(R.id.button).performClick();
        // The temporary delete shows the progress in place of the options, then marks the work
        // CANCELLED. That drops it from the list but keeps its row in the table.
        a.findViewById(R.id.temp_delete_img).performClick();
        // the progress takes the options' place
        assertNotNull(((ViewFlipper) a.findViewById(R.id.viewFlipper)).getCurrentView().findViewById(R.id.progs));
        waitForRows(a, 1);
        assertTrue(works().contains(first + " CANCELLED"));

        row(a, 0).findViewById(R.id.button).performClick();
        // The permanent delete needs the dialog's positive button and removes the other listed
        // work from the table. Only the cancelled and the COMPLETE rows remain.
        a.findViewById(R.id.per_delete_img).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        afterAFrame();
        waitForRows(a, 0);
        assertEquals(List.of(first + " CANCELLED", "KA03EF9012 COMPLETE"), works());
    }

    @Test
    public void newWorkListsSearchesCancelsAndDeletes() throws Exception {
        listSearchCancelDelete(R.id.new_works, NewWorkActivity.class, "WAITING");
    }

    @Test
    public void pendingWorkListsSearchesCancelsAndDeletes() throws Exception {
        // Same flow for pending work, with the status taken from DatabaseHelper.PENDING.
        listSearchCancelDelete(R.id.pending_work, PendingWorkActivity.class, DatabaseHelper.PENDING);
    }

    private static void fill(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theJobCardStartsTheWorkAndWritesTheCard() throws Exception {
        work("9000000001", "KA01AB1234", "WAITING", 3000, 0);
        Activity waiting = fromHome(R.id.new_works, NewWorkActivity.class);
        waitForRows(waiting, 1);
        row(waiting, 0).findViewById(R.id.activate_work).performClick();
        Activity card = next(waiting, JobCardActivity.class);
        // The job card opens filled from the selected work, shown by its complaint text.
        assertEquals("engine knocks", text(card.getWindow().getDecorView(), R.id.car_complaint_txt));

        // Submitting with the fields blank only shows a toast. After filling, the table is checked
        // unchanged, which shows that filling alone saves nothing.
        card.findViewById(R.id.submit_btn).performClick();
        assertEquals("Please fill columns", ShadowToast.getTextOfLatestToast());
        fill(card, R.id.car_kilometer_txt, "43500");
        // Dates are entered without leading zeros, for example 2025-3-1, and come back from the
        // table as 2025-03-01.
        fill(card, R.id.car_insurence_txt, "2025-3-1");
        fill(card, R.id.car_polution_txt, "2025-6-1");
        fill(card, R.id.car_delivery_date_txt, "2025-1-10");
        fill(card, R.id.car_delivery_time_txt, "17:30");
        fill(card, R.id.advance_txt, "500");
        assertEquals("KA01AB1234 WAITING", works().get(0));
        assertNull(column("SELECT W_START_DATE FROM work").get(0));

        card.findViewById(R.id.submit_btn).performClick();
        // Submitting writes one PDF under Torque file/jobcard. It also sets PENDING, a start date
        // of today (the comparison gives 1), the new kilometres, the dates, the delivery time and
        // an advance of 500.00.
        waitFor(() -> pdfs("Torque file/jobcard").length == 1);
        assertPdf(pdfs("Torque file/jobcard")[0]);
        assertEquals("PENDING|1|43500|2025-03-01|2025-06-01|2025-01-10|17:30|500.00", column(
                "SELECT CONCAT_WS('|', W_STATUS, W_START_DATE = CURDATE(), KM, INSURANCE_DATE, POLLUTION_DATE, W_END_DATE, W_END_TIME, ADVANCE) FROM work").get(0));
        waitForRows(fromHome(R.id.pending_work, PendingWorkActivity.class), 1);

        // a card that can't be written (its folder is not there) is not reported as written
        Bitmap picture = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // createPdf returns 0 when the target folder is missing. It is called here with the static
        // items JobCardActivity holds and a 10 by 10 bitmap for both pictures.
        assertEquals(0, new PrintJobCard().createPdf(new File(card.getFilesDir(), "missing/card.pdf"), card,
                JobCardActivity.customer_item, JobCardActivity.vehicle_item, JobCardActivity.work_item, picture, picture));
    }

    @Test
    public void aPendingWorkIsCompleted() throws Exception {
        // A PENDING work opens from the pending list showing its registration. Completing it hides
        // the complete button, which the test waits on, and stores COMPLETE with today's date and
        // a non-empty time.
        work("9000000001", "KA01AB1234", DatabaseHelper.PENDING, 3000, 500);
        Activity pending = fromHome(R.id.pending_work, PendingWorkActivity.class);
        waitForRows(pending, 1);
        row(pending, 0).findViewById(R.id.activate_work).performClick();
        Activity single = next(pending, PendingWorkSingleActivity.class);
        assertEquals("KA01AB1234", text(single.getWindow().getDecorView(), R.id.car_number_txt));

        single.findViewById(R.id.complete_btn).performClick();
        waitFor(() -> single.findViewById(R.id.complete_btn).getVisibility() == View.GONE);
        assertEquals("COMPLETE|1|1", column("SELECT CONCAT_WS('|', W_STATUS, W_COMPLETE_DATE = CURDATE(), W_COMPLETE_TIME <> '') FROM work").get(0));
        // The completed work now appears in the completed list.
        waitForRows(fromHome(R.id.completed_work, CompleteWorkActivity.class), 1);
    }

    /**
     * Opens the completed list, checks the reload guard, narrows the list to KA01AB1234 and opens
     * that row, so callers must seed that registration. rows is the unfiltered count.
     */
    private static Activity openCompleted(int rows) throws InterruptedException {
        Activity done = fromHome(R.id.completed_work, CompleteWorkActivity.class);
        waitForRows(done, rows);
        tapWhileReloading(done, rows);
        search(done, "KA01AB1234", 1);
        row(done, 0).findViewById(R.id.activate_work).performClick();
        return next(done, CompleteWorkSingleActivity.class);
    }

    @Test
    public void aCompletedWorkIsPaidLessItsAdvance() throws Exception {
        work("9000000001", "KA01AB1234", DatabaseHelper.COMPLETE, 3000, 500);
        // A second completed work gives the list two rows, so the search has one to filter out.
        work("9000000002", "KA02CD5678", DatabaseHelper.COMPLETE, 2000, 0);
        Activity bill = openCompleted(2);
        // A rate of 3000 less the 500 advance gives 2500, shown on the button with one decimal.
        assertEquals("Pay ₹2500.0", text(bill.getWindow().getDecorView(), R.id.submit_btn));
        bill.findViewById(R.id.submit_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        afterAFrame();
        // Once paid, the button turns into Print invoice and PAYMENT holds 2500.00.
        waitFor(() -> text(bill.getWindow().getDecorView(), R.id.submit_btn).equals("Print invoice"));
        assertEquals("2500.00", column("SELECT PAYMENT FROM work WHERE VEH_REG_NO = 'KA01AB1234'").get(0));

        // opened again, the paid bill offers its invoice rather than a second payment
        assertEquals("Print invoice", text(openCompleted(2).getWindow().getDecorView(), R.id.submit_btn));
    }

    @Test
    public void aPaymentTheServerRefusesSaysSo() throws Exception {
        work("9000000001", "KA01AB1234", DatabaseHelper.COMPLETE, 3000, 500);
        Activity bill = openCompleted(1);
        // The payment is tried with the work table renamed. text would throw while no view with
        // progs_txt is in the window, hence the null check inside the wait.
        withoutTable("work", () -> {
            bill.findViewById(R.id.submit_btn).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> bill.findViewById(R.id.progs_txt) != null
                    && text(bill.getWindow().getDecorView(), R.id.progs_txt).equals("Something went wrong"));
        });
    }

    @Test
    public void aCompletedListOpensItsOwnRows() throws Exception {
        // Two completed lists are opened in turn, both empty. After a work is added, a search
        // reloads the first list, and its row must open CompleteWorkSingleActivity from that first
        // screen.
        Activity first = fromHome(R.id.completed_work, CompleteWorkActivity.class);
        waitForRows(first, 0);
        waitForRows(fromHome(R.id.completed_work, CompleteWorkActivity.class), 0);
        work("9000000001", "KA01AB1234", DatabaseHelper.COMPLETE, 3000, 0);
        search(first, "", 1);
        row(first, 0).findViewById(R.id.activate_work).performClick();
        next(first, CompleteWorkSingleActivity.class);
    }

    /**
     * Grants storage and seeds a completed work whose PAYMENT already equals its rate. It then
     * presses submit on the opened bill; callers press print or share next.
     */
    private static Activity paidBill() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        work("9000000001", "KA01AB1234", DatabaseHelper.COMPLETE, 3000, 0);
        execute("UPDATE work SET PAYMENT = 3000");
        Activity bill = openCompleted(1);
        bill.findViewById(R.id.submit_btn).performClick();
        return bill;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void printingAPaidInvoiceHandsItsPdfToThePrinter() throws Exception {
        Activity bill = paidBill();
        bill.findViewById(R.id.print_img).performClick();
        // Printing first writes the invoice under Torque file/invoice, and the test takes the
        // first file there.
        File invoice = pdfs("Torque file/invoice")[0];
        assertPdf(invoice);

        // Robolectric has no print spooler: do its part with the adapter that the app hands to print()
        PdfDocumentAdapter adapter = new PdfDocumentAdapter(bill, invoice.getAbsolutePath());
        // Layout and write are driven by hand, with null old attributes and null extras.
        PrintAttributes attributes = new PrintAttributes.Builder().build();
        // Flags set by the callbacks: index 0 when layout finishes, index 1 when write finishes.
        boolean[] done = new boolean[2];
        adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                done[0] = true;
            }
        }, null);
        // A temp file opened read-write serves as the output descriptor. The try closes it before
        // the bytes are compared with the invoice.
        File printed = File.createTempFile("printed", ".pdf");
        try (ParcelFileDescriptor out = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_READ_WRITE)) {
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                @Override
                public void onWriteFinished(PageRange[] pages) {
                    done[1] = true;
                }
            });
        }
        assertTrue(done[0] && done[1]);
        assertArrayEquals(Files.readAllBytes(invoice.toPath()), Files.readAllBytes(printed.toPath()));
    }

    /** The first page of a PDF that the PdfDocument stand-in wrote: the image that was drawn (img0 is its alpha). */
    private static Bitmap page(File pdf) throws Exception {
        // Reads page 1's XObject resources with iText and decodes the image named img1 into a
        // Bitmap for pixel checks.
        PdfDictionary images = new PdfReader(pdf.getAbsolutePath()).getPageResources(1).getAsDict(PdfName.XOBJECT);
        byte[] png = new PdfImageObject((PRStream) images.getAsStream(new PdfName("img1"))).getImageAsBytes();
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theInvoiceGivesEachCleanedPartALine() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        work("9000000001", "KA01AB1234", DatabaseHelper.COMPLETE, 3000, 0);
        // STAGE_1 is turned off and EGR on, for a Mahindra XUV500 diesel. Waiting for
        // priceListItem means the price list is loaded before submit and print.
        execute("UPDATE work SET PAYMENT = 3000, STAGE_1 = 'NO', EGR = 'YES'");
        execute("UPDATE vehicles SET VEH_COMPANY = 'Mahindra', VEH_MODEL = 'XUV500', VEH_FUEL = 'Diesel'");
        CompleteWorkSingleActivity bill = (CompleteWorkSingleActivity) openCompleted(1);
        waitFor(() -> bill.priceListItem != null);
        bill.findViewById(R.id.submit_btn).performClick();
        bill.findViewById(R.id.print_img).performClick();
        // "EGR valve, EGR cooler, intake manifold": a line a part from y 2020, a line being 52 high
        Bitmap invoice = page(pdfs("Torque file/invoice")[0]);
        int[] inked = new int[3];
        for (int line = 0; line < 3; line++)
            for (int x = 980; x < 1900; x++)
                for (int y = 2020 + 52 * line - 30; y < 2020 + 52 * line; y++)
                    if (Color.green(invoice.getPixel(x, y)) < 100) inked[line]++; // black text on the teal page
        // Every band needs some ink, so a part without its own line leaves a count of 0 and fails
        // with the counts shown.
        assertTrue(Arrays.toString(inked), inked[0] > 0 && inked[1] > 0 && inked[2] > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharingAPaidInvoiceUploadsItAndSendsItsLink() throws Exception {
        // The package is installed so that sharing can start the chat.
        installWhatsApp();
        Activity bill = paidBill();
        bill.findViewById(R.id.share_img).performClick();
        // Sharing uploads the invoice and stores its link in INVOICE; the test waits until one
        // work row has it.
        waitFor(() -> count("work WHERE INVOICE IS NOT NULL") == 1);

        String link = column("SELECT INVOICE FROM work").get(0);
        assertTrue(link.startsWith(DatabaseHelper.PDF_URL + "/"));
        // The link is fetched over HTTP and must return the same bytes as the invoice file on
        // storage.
        try (InputStream served = new URL(link).openStream()) {
            assertArrayEquals(Files.readAllBytes(pdfs("Torque file/invoice")[0].toPath()), served.readAllBytes());
        }
        String chat = shadowOf(bill).getNextStartedActivity().getDataString();
        // The chat goes to +91 and the customer's contact. Its text begins with a greeting naming
        // the customer, which the work helper built from the registration, and ends with the link.
        assertTrue(chat, chat.startsWith("https://api.whatsapp.com/send?phone=+919000000001&text=Dear Anu KA01AB1234"));
        assertTrue(chat, chat.endsWith(link));
    }
}

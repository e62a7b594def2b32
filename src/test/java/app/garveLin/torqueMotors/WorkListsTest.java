/*
 * Robolectric tests that seed the test server's tables with execute, open the cancelled-work,
 * schedule-pickup, history and monthly-revenue screens, and read their rows back. Rows are read
 * from whichever RecyclerView the screen holds, after waiting for the adapter to reach the
 * expected count and forcing a tall layout so that every position has a view holder. Shared
 * helpers type a search, confirm a row button's AlertDialog and pick dates through the
 * DatePickerDialog, so that each test only sets up data and compares the text shown.
 */
package app.garveLin.torqueMotors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Jobs 9 to 12: cancelled work, schedule pickup, history, monthly revenue. */
public class WorkListsTest extends ServerTestBase {
    /**
     * Phone numbers serve as both contact and WhatsApp number, and are what searches and dial
     * intents are checked against.
     */
    private static final String ANIL = "9876543210", BINA = "9123456780";
    private static final String SWIFT = "KL07AB1234", INNOVA = "KL01CD5678";

    /** Anil with a petrol Swift and Bina with a diesel Innova, as bookings leave them. */
    private static void customers() throws Exception {
        // Each customer gets exactly one vehicle. Only the contact, registration and fuel differ
        // between the two, and the fuel later drives the petrol and diesel counts on the revenue
        // screen.
        for (String[] c : new String[][]{{"Anil", ANIL, SWIFT, "Petrol"}, {"Bina", BINA, INNOVA, "Diesel"}}) {
            execute("INSERT INTO customer (CUST_NAME, CUST_CONTACT, CUST_WHATSAPP) VALUES (?,?,?)", c[0], c[1], c[1]);
            execute("INSERT INTO vehicles (CUST_CONTACT, VEH_REG_NO, VEH_COMPANY, VEH_MODEL, VEH_FUEL) VALUES (?,?,?,?,?)",
                    c[1], c[2], "Maruti", "Swift", c[3]);
        }
    }

    /**
     * PICKUP_TYPE follows the vehicle status: "YES" when V_STATUS is OUT, otherwise "NO". A row
     * with V_STATUS IN shows as already taken on the schedule screen.
     */
    private static void work(String contact, String reg, String status, String pickupDate, String pickupTime, String vStatus) throws Exception {
        execute("INSERT INTO work (CUST_CONTACT, VEH_REG_NO, W_STATUS, PICKUP_DATE, PICKUP_TIME, V_STATUS, PICKUP_TYPE) VALUES (?,?,?,?,?,?,?)",
                contact, reg, status, pickupDate, pickupTime, vStatus, "OUT".equals(vStatus) ? "YES" : "NO");
    }

    /**
     * Returns the first of the three list ids that the activity has. If none is found, the test
     * fails with an AssertionError instead of a null view.
     */
    private static RecyclerView list(Activity activity) {
        for (int id : new int[]{R.id.new_work_recycler, R.id.schedule_recycler, R.id.revenue_recycler}) {
            if (activity.findViewById(id) != null) return activity.findViewById(id);
        }
        throw new AssertionError("no list");
    }

    /** Waits for the given number of rows, then the text of view id in each, "" where hidden. */
    private static List<String> rows(Activity activity, int count, int id) throws InterruptedException {
        RecyclerView list = list(activity);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        // A 20000 px exact height lays out every row at once. With a short list, rows off screen
        // would have no view holder, and findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            TextView view = list.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
            out.add(view.getVisibility() == View.VISIBLE ? view.getText().toString() : "");
        }
        return out;
    }

    /**
     * Sets the search box text and presses the search button. With empty text this reloads the
     * whole list, and the tests use it that way.
     */
    private static void search(Activity activity, String text) {
        ((TextView) activity.findViewById(R.id.editText)).setText(text);
        activity.findViewById(R.id.imageButton).performClick();
    }

    private static void clickInRow(Activity activity, int row, int id, String dialogButton) {
        list(activity).findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Checking the positive button's label confirms that the expected dialog opened before it
        // is accepted. Labels differ in case between screens ("Yes" and "yes").
        assertEquals(dialogButton, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // afterAFrame lets the work posted by the dialog's click run before the caller asserts.
        afterAFrame();
    }

    @Test
    public void cancelledWorkListsAndSearches() throws Exception {
        customers();
        // Two of the three rows are CANCELLED. Bina's WAITING row must stay off this screen and
        // out of her search result.
        work(ANIL, SWIFT, "CANCELLED", "2024-3-5", "10:30", "OUT");
        work(BINA, INNOVA, "CANCELLED", "2024-3-6", "11:00", "OUT");
        work(BINA, INNOVA, "WAITING", "2024-3-7", "11:00", "OUT");
        CancelledWorkActivity cancelled = fromHome(R.id.cancelled_work, CancelledWorkActivity.class);
        assertEquals(Arrays.asList(SWIFT, INNOVA), rows(cancelled, 2, R.id.car_reg_txt));
        assertEquals(Arrays.asList("Owner :Anil", "Owner :Bina"), rows(cancelled, 2, R.id.textView5));
        // a row tapped while the list reloads opens nothing: the emptied list is shown at once
        View open = list(cancelled).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.activate_work);
        search(cancelled, "");
        open.performClick();
        assertNull(shadowOf(cancelled).getNextStartedActivity());
        // After the tapped row is dropped, the reload must still bring both cancelled rows back.
        rows(cancelled, 2, R.id.car_reg_txt);

        // Searching by Bina's contact number leaves only her cancelled Innova and not her WAITING
        // one.
        search(cancelled, BINA);
        assertEquals(Arrays.asList(INNOVA), rows(cancelled, 1, R.id.car_reg_txt));
    }

    @Test
    public void schedulePickupMarksAVehiclePickedUp() throws Exception {
        customers();
        work(ANIL, SWIFT, "WAITING", "2024-3-5", "14:05", "OUT");
        work(BINA, INNOVA, "WAITING", "2024-3-5", "9:30", "IN");
        // The PENDING row is not WAITING and is expected not to appear, which is why only two rows
        // are awaited.
        work(BINA, INNOVA, "PENDING", "2024-3-4", "9:00", "OUT");
        SchedulePickUpActivity schedule = fromHome(R.id.schedule_work, SchedulePickUpActivity.class);
        // On the same date, Bina's 9:30 comes before Anil's 14:05, so rows are ordered by time.
        // The stored "9:30" and "14:05" are shown in 12-hour form with a leading zero.
        assertEquals(Arrays.asList("Bina", "Anil"), rows(schedule, 2, R.id.textView8));
        assertEquals(Arrays.asList("09:30 AM", "02:05 PM"), rows(schedule, 2, R.id.pick_time));
        assertEquals(Arrays.asList("TOOK", "Pick up"), rows(schedule, 2, R.id.pick_btn));

        // Row 1 is Anil's OUT vehicle, which still shows "Pick up". Confirming with YES saves it
        // through the server.
        clickInRow(schedule, 1, R.id.pick_btn, "YES");
        // Waits until the flipper's progress text reports the save. The null check covers the time
        // before the overlay is added.
        waitFor(() -> schedule.findViewById(R.id.progs_txt) != null
                && text(schedule.findViewById(R.id.flipper), R.id.progs_txt).equals("successfully Saved to Cloud"));
        // Ordered by W_ID, Anil's row becomes IN, Bina's stays IN, and the PENDING row keeps OUT.
        // Only the picked row changed.
        assertEquals(Arrays.asList("IN", "IN", "OUT"), column("SELECT V_STATUS FROM work ORDER BY W_ID"));
        assertEquals(Arrays.asList("TOOK", "TOOK"), rows(schedule, 2, R.id.pick_btn));
        // Once marked, the button is disabled, so the same vehicle cannot be picked twice.
        assertFalse(list(schedule).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.pick_btn).isEnabled());
    }

    @Test
    public void aReusedPickupRowShowsItsOwnMark() throws Exception {
        customers();
        work(BINA, INNOVA, "WAITING", "2024-3-5", "9:30", "IN");
        work(ANIL, SWIFT, "WAITING", "2024-3-5", "14:05", "OUT");
        SchedulePickUpActivity schedule = Robolectric.buildActivity(SchedulePickUpActivity.class).setup().get();
        // Position 0 first shows Bina's taken row. After the search it shows Anil's OUT row, so
        // the label and enabled state must be set for each row rather than left from the row shown
        // before.
        assertEquals(Arrays.asList("TOOK", "Pick up"), rows(schedule, 2, R.id.pick_btn));
        search(schedule, SWIFT);
        assertEquals(Arrays.asList("Pick up"), rows(schedule, 1, R.id.pick_btn));
        assertTrue(list(schedule).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pick_btn).isEnabled());
    }

    @Test
    public void aFailedScheduleLoadOrSearchStopsItsSpinnerAndOverlay() throws Exception {
        // With the vehicles table gone, both the initial load and the search get an error back
        // from the server.
        withoutTable("vehicles", () -> {
            SchedulePickUpActivity schedule = Robolectric.buildActivity(SchedulePickUpActivity.class).setup().get();
            SwipeRefreshLayout refresh = schedule.findViewById(R.id.refresh_layout);
            shadowOf(Looper.getMainLooper()).idle(); // sends the load
            waitFor(() -> !refresh.isRefreshing());
            search(schedule, SWIFT);
            // The search adds one overlay to the flipper at once, and the next line waits for the
            // failure to remove it.
            assertEquals(1, ((ViewGroup) schedule.findViewById(R.id.flipper)).getChildCount());
            waitFor(() -> ((ViewGroup) schedule.findViewById(R.id.flipper)).getChildCount() == 0);
        });
    }

    /**
     * The month argument counts from 1 while DatePickerDialog counts from 0, so pickDate(…, 2024,
     * 3, 6) calls updateDate(2024, 2, 6) for 6 March.
     */
    private static void pickDate(Activity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        afterAFrame();
    }

    @Test
    public void scheduleGroupsByDateAndNarrowsByDateRangeAndSearch() throws Exception {
        customers();
        work(ANIL, SWIFT, "WAITING", "2024-3-5", "14:05", "OUT");
        work(BINA, INNOVA, "WAITING", "2024-3-5", "9:30", "OUT");
        work(BINA, INNOVA, "WAITING", "2024-3-12", "11:00", "OUT");
        work(ANIL, SWIFT, "WAITING", "2024-4-2", "10:00", "OUT");
        SchedulePickUpActivity schedule = Robolectric.buildActivity(SchedulePickUpActivity.class).setup().get();
        // A date header shows only on the first row of each date, so the second 5 March row is "".
        // Stored dates such as "2024-3-5" are shown zero-padded.
        assertEquals(Arrays.asList("2024-03-05", "", "2024-03-12", "2024-04-02"), rows(schedule, 4, R.id.pick_date));

        schedule.findViewById(R.id.picker_mover).performClick();
        pickDate(schedule, R.id.start_date_picker, 2024, 3, 6);
        pickDate(schedule, R.id.end_date_picker, 2024, 3, 31);
        search(schedule, "");
        // The range 6 to 31 March keeps only 12 March, leaving out both 5 March rows and the April
        // one.
        assertEquals(Arrays.asList("2024-03-12"), rows(schedule, 1, R.id.pick_date));

        schedule.findViewById(R.id.clear_all).performClick();
        pickDate(schedule, R.id.start_date_picker, 2024, 3, 12);
        search(schedule, "");
        // With only a start date, the range is open-ended and includes the start day itself: 12
        // March and 2 April.
        assertEquals(Arrays.asList("2024-03-12", "2024-04-02"), rows(schedule, 2, R.id.pick_date));
        search(schedule, ANIL);
        // The date range and the text search combine. Of those two rows, only 2 April belongs to
        // Anil.
        assertEquals(Arrays.asList("2024-04-02"), rows(schedule, 1, R.id.pick_date));

        schedule.findViewById(R.id.clear_all).performClick();
        pickDate(schedule, R.id.end_date_picker, 2024, 3, 5);
        search(schedule, INNOVA);
        // An end date alone of 5 March keeps the 5 March rows, and the Innova search narrows them
        // to Bina's.
        assertEquals(Arrays.asList("Bina"), rows(schedule, 1, R.id.textView8));
    }

    @Test
    public void aDateRangeMayCrossAYearAndIsCheckedInsideAnyYear() throws Exception {
        // Dates are built from the current year, so the checks hold whenever the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        SchedulePickUpActivity schedule = Robolectric.buildActivity(SchedulePickUpActivity.class).setup().get();
        View screen = schedule.getWindow().getDecorView();
        schedule.findViewById(R.id.picker_mover).performClick();
        pickDate(schedule, R.id.end_date_picker, year + 1, 1, 10);
        // Setting the end date first and then a start date in the previous year is accepted. The
        // picker field shows the date without zero-padding.
        pickDate(schedule, R.id.start_date_picker, year, 11, 20);
        assertEquals(year + "-11-20", text(screen, R.id.start_date_picker));
        schedule.findViewById(R.id.clear_all).performClick();
        pickDate(schedule, R.id.start_date_picker, year - 1, 11, 20);
        pickDate(schedule, R.id.end_date_picker, year, 1, 10);
        assertEquals(year + "-1-10", text(screen, R.id.end_date_picker));
        schedule.findViewById(R.id.clear_all).performClick();
        pickDate(schedule, R.id.start_date_picker, year + 1, 5, 10);
        pickDate(schedule, R.id.end_date_picker, year + 1, 3, 1);
        // An end date before the start date in the same year is refused, and the end field stays
        // empty.
        assertEquals("", text(screen, R.id.end_date_picker));
    }

    @Test
    public void scheduleCallsAndWhatsAppsTheCustomer() throws Exception {
        customers();
        work(ANIL, SWIFT, "WAITING", "2024-3-5", "14:05", "OUT");
        SchedulePickUpActivity schedule = Robolectric.buildActivity(SchedulePickUpActivity.class).setup().get();
        rows(schedule, 1, R.id.car_reg_txt);

        // The call button's confirmed dialog starts ACTION_DIAL with a tel: URI for the row's
        // contact number.
        clickInRow(schedule, 0, R.id.imageButton3, "Yes");
        Intent call = shadowOf(schedule).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + ANIL, call.getDataString());

        clickInRow(schedule, 0, R.id.imageButton4, "yes");
        // Without WhatsApp, only a toast appears and no activity is started.
        assertEquals("WhatsApp not installed on your Device", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(schedule).getNextStartedActivity());
        installWhatsApp();
        clickInRow(schedule, 0, R.id.imageButton4, "yes");
        // Once WhatsApp is installed, the link uses the number with a +91 prefix and an empty text
        // parameter.
        assertEquals("https://api.whatsapp.com/send?phone=+91" + ANIL + "&text=",
                shadowOf(schedule).getNextStartedActivity().getDataString());
    }

    /** The header of the top row after scrolling to the end of the list and back. */
    private static String topHeaderAfterScrollingBack(Activity activity, int count) throws InterruptedException {
        RecyclerView list = list(activity);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        // Idles once so that the first layout is done before scrolling.
        shadowOf(Looper.getMainLooper()).idle();
        // Sixty steps of 100 px down, then sixty back up, idling after each step so that rows
        // leave the screen and have their views rebound on the way back.
        for (int step : new int[]{100, -100}) {
            for (int i = 0; i < 60; i++) {
                list.scrollBy(0, step);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Child 0 is the topmost row on screen after scrolling back.
        TextView date = list.getChildAt(0).findViewById(R.id.pick_date);
        return date.getVisibility() == View.VISIBLE ? date.getText().toString() : "";
    }

    @Test
    public void dateHeaderStaysOnTheFirstRowOfADateAfterScrolling() throws Exception {
        customers();
        // Four rows at 10:00 to 13:00 on 5 March, then four at 14:00 to 17:00 on 6 March. This is
        // enough rows to scroll, and the top row must carry the 5 March header again.
        for (int i = 0; i < 8; i++) work(ANIL, SWIFT, "WAITING", i < 4 ? "2024-3-5" : "2024-3-6", "1" + i + ":00", "OUT");
        Activity schedule = Robolectric.buildActivity(SchedulePickUpActivity.class).setup().get();
        assertEquals("2024-03-05", topHeaderAfterScrollingBack(schedule, 8));
        Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals("2024-03-05", topHeaderAfterScrollingBack(history, 8));
    }

    @Test
    public void historyListsEveryWorkByPickupDateAndSearches() throws Exception {
        customers();
        // A COMPLETE, a CANCELLED and a WAITING row. History lists every status, ordered by pickup
        // date (5 March, 12 March, 2 April), not by insertion order.
        work(BINA, INNOVA, "COMPLETE", "2024-3-12", "11:00", "IN");
        work(ANIL, SWIFT, "CANCELLED", "2024-3-5", "10:30", "OUT");
        work(ANIL, SWIFT, "WAITING", "2024-4-2", "9:00", "OUT");
        execute("UPDATE work SET RATE = 2500, PAYMENT = 2500 WHERE W_STATUS = 'COMPLETE'");
        HistoryActivity history = fromHome(R.id.history, HistoryActivity.class);
        assertEquals(Arrays.asList("Anil", "Bina", "Anil"), rows(history, 3, R.id.textView8));
        assertEquals(Arrays.asList("CANCELLED", "COMPLETE", "WAITING"), rows(history, 3, R.id.textView12));
        // PAYMENT 2500 is shown with two decimals on the COMPLETE row, which is at position 1.
        assertEquals("Paid :2500.00", rows(history, 3, R.id.textView13).get(1));

        search(history, SWIFT);
        // Searching the Swift registration leaves Anil's two rows, still in date order.
        assertEquals(Arrays.asList("2024-03-05", "2024-04-02"), rows(history, 2, R.id.pick_date));
    }

    @Test
    public void historyRowsReportTheirTapsToTheListener() throws Exception {
        customers();
        work(ANIL, SWIFT, "WAITING", "2024-4-2", "9:00", "OUT");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        List<String> taps = new ArrayList<>();
        // The listener is swapped in after setup, so it only reaches rows created after the next
        // line.
        history.historyAdapter.setOnItemClickListener(new HistoryAdapter.OnItemClickListener() {
            public void onItemClick(int position) { taps.add("row " + position); }
            public void onCallClick(int position) { taps.add("call " + position); }
            public void onWhatsappClick(int position) { taps.add("whatsapp " + position); }
        });
        list(history).setAdapter(history.historyAdapter); // rows made anew, with the listener
        rows(history, 1, R.id.car_reg_txt);
        View row = list(history).findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        // textView9 reports as a call and textView11 as WhatsApp. Each tap, including the row
        // itself, passes the adapter position 0.
        row.findViewById(R.id.textView9).performClick();
        row.findViewById(R.id.textView11).performClick();
        assertEquals(Arrays.asList("row 0", "call 0", "whatsapp 0"), taps);
    }

    @Test
    public void monthlyRevenueCountsAndSumsEachMonth() throws Exception {
        customers();
        String insert = "INSERT INTO work (CUST_CONTACT, VEH_REG_NO, W_STATUS, W_START_DATE, RATE, ADVANCE, PAYMENT,"
                + " STAGE_1, EGR, STAGE_2_PETROL, STAGE_2_DIESEL) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        execute(insert, ANIL, SWIFT, "COMPLETE", "2024-3-5", 2000, 500, 2000, "YES", "YES", "NO", "NO");
        execute(insert, BINA, INNOVA, "PENDING", "2024-3-20", 3000, 1000, 0, "NO", "NO", "NO", "YES");
        execute(insert, ANIL, SWIFT, "CANCELLED", "2024-3-25", 1500, 200, 0, "YES", "NO", "NO", "NO");
        execute(insert, ANIL, SWIFT, "COMPLETE", "2024-4-2", 1000, 0, 1000, "NO", "NO", "YES", "NO");
        MonthlyRevenueActivity revenue = fromHome(R.id.revenue, MonthlyRevenueActivity.class);
        // Months are grouped by W_START_DATE and labelled month/year without padding.
        assertEquals(Arrays.asList("3/2024", "4/2024"), rows(revenue, 2, R.id.dateers));
        int[] ids = {R.id.total_work, R.id.total_petrol, R.id.total_diesel, R.id.total_revenue, R.id.total_work_rate,
                R.id.total_advance, R.id.total_stage1, R.id.total_egr, R.id.total_throttle, R.id.total_spark};
        List<String> march = new ArrayList<>(), april = new ArrayList<>();
        // Each id is read across both month rows, then split into the March and April columns.
        for (int id : ids) {
            List<String> months = rows(revenue, 2, id);
            march.add(months.get(0));
            april.add(months.get(1));
        }
        // In the expected March totals, the work rate 5000 is 2000 + 3000 and the advance 1500 is
        // 500 + 1000, so the cancelled row's 1500 and 200 are left out. Revenue 2000 sums PAYMENT.
        // Stage 1 counts 2, which takes in the cancelled row's YES.
        assertEquals(Arrays.asList("Total work :2", "Total petrol vehicles :1", "Total diesel vehicles :1",
                "Total revenue :₹2000.00", "Total work rate :₹5000.00", "Total advance :₹1500.00",
                "Total stage 1 cleaning :2", "Total EGR cleaning :1", "Total Throttle body cleaning :0",
                "Total spark change :1"), march);
        // April's one row shows STAGE_2_PETROL counted as throttle body cleaning. In March, Bina's
        // STAGE_2_DIESEL gave the spark change count of 1.
        assertEquals(Arrays.asList("Total work :1", "Total petrol vehicles :1", "Total diesel vehicles :0",
                "Total revenue :₹1000.00", "Total work rate :₹1000.00", "Total advance :₹0.00",
                "Total stage 1 cleaning :0", "Total EGR cleaning :0", "Total Throttle body cleaning :1",
                "Total spark change :0"), april);
    }

    @Test
    public void monthlyRevenueRefreshThatFails() throws Exception {
        customers();
        for (String date : new String[]{"2024-3-5", "2024-4-2"}) {
            execute("INSERT INTO work (CUST_CONTACT, VEH_REG_NO, W_STATUS, W_START_DATE) VALUES (?,?,?,?)", ANIL, SWIFT, "COMPLETE", date);
        }
        MonthlyRevenueActivity revenue = fromHome(R.id.revenue, MonthlyRevenueActivity.class);
        rows(revenue, 2, R.id.dateers);
        RecyclerView list = list(revenue); // 100 px high: only March is laid out
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100);
        SwipeRefreshLayout refresh = revenue.findViewById(R.id.refresh_layout);
        withoutTable("work", () -> {
            // the user swipes to refresh, scrolls while it loads, and the server answers an error
            refresh.setRefreshing(true);
            // setRefreshing(true) alone does not call the refresh listener, so the private
            // listener is read by reflection and called as a user swipe would.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
            // Scrolling 1000 px while the refresh fails brings April's row into view. The test
            // only requires that the spinner then stops.
            list.scrollBy(0, 1000);
            waitFor(() -> !refresh.isRefreshing());
        });
    }
}

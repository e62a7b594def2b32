/*
 * Drives the new-booking and enquiry screens through Robolectric and checks the rows that end up
 * on the server or, offline, in the local database. The helpers fill a form in the order the
 * screens need: open waits for the start-up overlays and, online, for both price maps; customer
 * types the contact and waits for its look-up; details fills the vehicle text fields and picks the
 * year; vehicle chooses fuel, then make, then model, each after the previous choice has reloaded
 * the next list, and ticks the boxes before the price is read. offline clears the active network
 * so that the screens take their local paths. The tests then read the server with count and column
 * and the local database with selectData.
 */
package app.garveLin.torqueMotors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Jobs 3 and 4: new booking and enquiry, online and offline, and the price they rest on. */
public class BookingsTest extends ServerTestBase {

    /**
     * Keeps only the first twelve price rows, the number the offline test waits for after the home
     * page copies the list, so makes added by other tests do not carry over.
     */
    @Before
    public void dropAddedMakes() throws Exception {
        execute("DELETE FROM price_list WHERE SLNO > 12");
    }

    static void choose(Spinner spinner, String item) {
        // Items are matched with equals, in list order; an item not in the list fails the test
        // instead of leaving the spinner where it was.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(item)) {
                // Robolectric's setSelection(int) calls the listener itself and again after the
                // layout; setSelection(int, boolean) leaves it to the layout, as on a device
                spinner.setSelection(i, false);
                // The selection listener runs in the layout pass, so the frame must pass before
                // the caller waits on what the choice loads.
                afterAFrame();
                return;
            }
        }
        throw new AssertionError(item + " not in the list");
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int overlays(Activity activity) {
        // A flipper with no children means no progress or result view is up.
        return ((ViewGroup) activity.findViewById(R.id.flipper)).getChildCount();
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the screens take their offline paths, and open returns
        // without waiting for prices.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Online, a booking or enquiry screen also waits for both price lists, whose replies empty the overlay. */
    static <T extends Activity> T open(Class<T> screen) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Start-up overlays must clear first, both online and offline.
        waitFor(() -> overlays(activity) == 0);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null) return activity;
        if (activity instanceof NewBookingActivity) {
            NewBookingActivity booking = (NewBookingActivity) activity;
            // Online, the screen is ready only when kmPriceMapper holds three entries and
            // PetrolMapper two, the sizes the server's price list fills them to.
            waitFor(() -> booking.kmPriceMapper.size() == 3 && booking.PetrolMapper.size() == 2);
        } else if (activity instanceof EnquiryActivity) {
            EnquiryActivity enquiry = (EnquiryActivity) activity;
            waitFor(() -> enquiry.kmPriceMapper.size() == 3 && enquiry.PetrolMapper.size() == 2);
        }
        return activity;
    }

    /** Picks fuel, make and model and ticks the given boxes; the price follows. */
    static void vehicle(Activity a, String fuel, String make, String model, int... boxes) throws Exception {
        Spinner makes = a.findViewById(R.id.car_name_spinner);
        choose(a.findViewById(R.id.car_fuel_spinner), fuel);
        // Choosing a fuel reloads the makes; more than two items means the fetched makes have
        // arrived beside the list's fixed entries, and no overlay means the request has ended.
        waitFor(() -> makes.getAdapter().getCount() > 2 && overlays(a) == 0);
        choose(makes, make);
        Spinner models = a.findViewById(R.id.car_model_txt);
        // The model list is reloaded for the chosen make the same way; with one model the list
        // holds three items, the model at position 1.
        waitFor(() -> models.getAdapter().getCount() > 2 && overlays(a) == 0);
        choose(models, model);
        // Boxes are ticked last, once the model is chosen, so each tick adds a price for that
        // model.
        for (int box : boxes) ((CheckBox) a.findViewById(box)).setChecked(true);
    }

    /** The month/year picker, OK on this month. */
    static void pickYear(AppCompatActivity a) {
        a.findViewById(R.id.car_year_txt).performClick();
        // Runs the pending transaction so that the picker fragment exists; it is taken to be the
        // only fragment.
        a.getSupportFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().getFragments().get(0);
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        afterAFrame();
    }

    /** Types the contact and waits for its look-up: a known customer's vehicles, or nothing found. */
    static void lookUp(Activity a, String contact, boolean known) throws Exception {
        type(a, R.id.user_mobile_txt, contact);
        // A known contact is done when the vehicle list appears, an unknown one when the look-up
        // overlay has cleared.
        waitFor(() -> known ? a.findViewById(R.id.list_vehicle) != null : overlays(a) == 0);
    }

    /** Lays the list out and taps its first row. */
    static void tapFirstRow(RecyclerView list) {
        // A RecyclerView has no child rows until it is measured and laid out; 0 is an unspecified
        // measure spec, and the 1000 by 1000 layout leaves room for the first row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
    }

    static void customer(Activity a, String contact, boolean known) throws Exception {
        lookUp(a, contact, known);
        type(a, R.id.user_name_txt, "Anil Kumar");
        type(a, R.id.user_whatsapp_txt, contact);
        type(a, R.id.user_email_txt, "anil@mail.com");
        type(a, R.id.user_address_txt, "12 MG Road");
    }

    static void details(AppCompatActivity a, String reg, String km) {
        type(a, R.id.car_number_txt, reg);
        type(a, R.id.car_color_txt, "White");
        type(a, R.id.kilometerreading, km);
        type(a, R.id.car_complaint_txt, "Smoke");
        type(a, R.id.car_additional_txt, "None");
        pickYear(a);
    }

    static void submitBooking(Activity a) {
        a.findViewById(R.id.pickup_no).performClick();
        a.findViewById(R.id.submit_btn).performClick();
        // One second of the main looper runs the delayed work that the submit queues.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void newBookingForANewCustomerLandsOnTheServer() throws Exception {
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.new_work).performClick();
        assertEquals(NewBookingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        NewBookingActivity booking = open(NewBookingActivity.class);
        customer(booking, "9811122233", false);
        details(booking, "KA01AB1234", "60000");
        vehicle(booking, "Diesel", "Mahindra", "XUV500", R.id.car_stage1_txt, R.id.car_egr_txt);
        // The price must show before submitting, since the rate saved on the server is checked
        // below as 5500.00.
        assertEquals("5500.0", text(booking, R.id.car_price_txt));
        submitBooking(booking);
        waitFor(() -> text(booking, R.id.progs_txt).equals("successfully Saved to Cloud"));

        assertEquals(Arrays.asList("Anil Kumar"), column("SELECT CUST_NAME FROM customer WHERE CUST_CONTACT = ?", "9811122233"));
        assertEquals(Arrays.asList("Diesel"), column("SELECT VEH_FUEL FROM vehicles WHERE VEH_REG_NO = ?", "KA01AB1234"));
        assertEquals(Arrays.asList("WAITING YES YES 5500.00 IN"),
                column("SELECT CONCAT_WS(' ', W_STATUS, STAGE_1, EGR, RATE, V_STATUS) FROM work WHERE VEH_REG_NO = ?", "KA01AB1234"));
    }

    /** The kilometres are saved without stage 1, and an e-mail off .com is taken. */
    @Test
    public void aBookingKeepsItsKilometresAndAnEmailOffDotCom() throws Exception {
        NewBookingActivity booking = open(NewBookingActivity.class);
        customer(booking, "9811122244", false);
        type(booking, R.id.user_email_txt, "anil@garage.co.in");
        details(booking, "KA01AB4321", "60000");
        vehicle(booking, "Diesel", "Mahindra", "XUV500", R.id.car_egr_txt);
        submitBooking(booking);
        waitFor(() -> count("work") == 1);
        // The kilometre reading is saved as typed even with stage 1 unticked, and the e-mail
        // ending in .co.in passes the check.
        assertEquals(Arrays.asList("60000 anil@garage.co.in"),
                column("SELECT CONCAT_WS(' ', KM, CUST_EMAIL) FROM work JOIN customer USING (CUST_CONTACT)"));
    }

    @Test
    public void stageOnePriceFollowsTheKilometreBand() throws Exception {
        NewBookingActivity booking = open(NewBookingActivity.class);
        CheckBox stage1 = booking.findViewById(R.id.car_stage1_txt);
        stage1.setChecked(true);
        // With no reading the stage 1 price is 1500; 99999 km gives 2000 and 100000 km gives 2500,
        // so 100000 is the first reading of the top band.
        assertEquals("1500.0", text(booking, R.id.car_price_txt));
        type(booking, R.id.kilometerreading, "99999");
        assertEquals("2000.0", text(booking, R.id.car_price_txt));
        type(booking, R.id.kilometerreading, "100000");
        assertEquals("2500.0", text(booking, R.id.car_price_txt));
        ((CheckBox) booking.findViewById(R.id.car_stage2_txt)).setChecked(true);
        ((CheckBox) booking.findViewById(R.id.car_stage3_txt)).setChecked(true);
        // Stage 2 and stage 3 together add 1800 to the 2500, which is all that is left once stage
        // 1 is unticked.
        assertEquals("4300.0", text(booking, R.id.car_price_txt));
        stage1.setChecked(false);
        assertEquals("1800.0", text(booking, R.id.car_price_txt));
    }

    @Test
    public void anIncompleteFormOrABadEmailIsRefused() throws Exception {
        NewBookingActivity booking = open(NewBookingActivity.class);
        customer(booking, "9811122233", false);
        type(booking, R.id.user_email_txt, "anil at mail");
        type(booking, R.id.user_name_txt, "");
        submitBooking(booking);
        assertNotNull(((TextView) booking.findViewById(R.id.user_email_txt)).getError());
        assertNotNull(((TextView) booking.findViewById(R.id.user_name_txt)).getError());
        // The registration was never typed, so it is flagged too, and nothing is sent: no overlay
        // appears and the server has no rows.
        assertNotNull(((TextView) booking.findViewById(R.id.car_number_txt)).getError());
        assertEquals(0, overlays(booking));
        assertEquals(0, count("customer") + count("work"));
    }

    /** A contact written with a dash is found online and offline, and offline without looping. */
    @Test
    public void aContactWithADashIsFoundOnlineAndOffline() throws Exception {
        execute("INSERT INTO customer (CUST_NAME, CUST_CONTACT) VALUES ('Meena', '0832-23456')");
        execute("INSERT INTO vehicles (CUST_CONTACT, VEH_REG_NO, VEH_FUEL) VALUES ('0832-23456', 'GA01MM5555', 'Diesel')");
        NewBookingActivity booking = open(NewBookingActivity.class);
        lookUp(booking, "0832-23456", true);
        assertEquals("Meena", text(booking, R.id.user_name_txt));
        assertEquals(1, ((RecyclerView) booking.findViewById(R.id.list_vehicle)).getAdapter().getItemCount());

        offline();
        DatabaseHelper local = new DatabaseHelper(RuntimeEnvironment.getApplication());
        CUSTOMER_Item customer = new CUSTOMER_Item();
        customer.setCUST_NAME("Ravi");
        customer.setCUST_CONTACT("0832-23457");
        local.insertIntoCustomer(customer);
        VEHICLE_Item car = new VEHICLE_Item();
        car.setCUST_CONTACT("0832-23457");
        car.setVEH_REG_NO("GA02RR1234");
        local.insertIntoVehicle(car);
        // A new screen opened offline must find Ravi in the local database, where only this copy
        // exists.
        NewBookingActivity offline = open(NewBookingActivity.class);
        lookUp(offline, "0832-23457", true);
        assertEquals("Ravi", text(offline, R.id.user_name_txt));
        RecyclerView vehicles = offline.findViewById(R.id.list_vehicle);
        // Tapping the vehicle row fills the registration from the local vehicle.
        tapFirstRow(vehicles);
        assertEquals("GA02RR1234", text(offline, R.id.car_number_txt));
    }

    /** A price missing from the list adds nothing, and unticking takes nothing off. */
    @Test
    public void aMissingPriceLeavesTheTotalAsItWas() throws Exception {
        offline();
        // The only price row here is inserted into the local table the offline screen reads prices
        // from.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO price_list (SLNO, FUEL_TYPES, COMPANY, PARTS_CLEANED, EGR) VALUES (5, 'PETROLS', 'PETROL', 'TROTTLE', 1000)");
        NewBookingActivity booking = open(NewBookingActivity.class);
        CheckBox stage1 = booking.findViewById(R.id.car_stage1_txt), spark = booking.findViewById(R.id.car_stage3_txt);
        stage1.setChecked(true);
        ((CheckBox) booking.findViewById(R.id.car_stage2_txt)).setChecked(true);
        spark.setChecked(true);
        // With three boxes ticked the total is 1000, and it stays 1000 once two of them are
        // unticked.
        assertEquals("1000.0", text(booking, R.id.car_price_txt));
        spark.setChecked(false);
        stage1.setChecked(false);
        assertEquals("1000.0", text(booking, R.id.car_price_txt));
    }

    /** A make with an apostrophe lists its models. */
    @Test
    public void aMakeWithAnApostropheListsItsModels() throws Exception {
        // The doubled quote is the SQL escape, so the make is stored as D'Souza.
        execute("INSERT INTO price_list (FUEL_TYPES, COMPANY, MODEL, EGR) VALUES ('Diesel', 'D''Souza', 'Rover', 2900)");
        NewBookingActivity booking = open(NewBookingActivity.class);
        Spinner makes = booking.findViewById(R.id.car_name_spinner);
        choose(booking.findViewById(R.id.car_fuel_spinner), "Diesel");
        waitFor(() -> makes.getAdapter().getCount() > 2 && overlays(booking) == 0);
        choose(makes, "D'Souza");
        Spinner models = booking.findViewById(R.id.car_model_txt);
        waitFor(() -> models.getAdapter().getCount() == 3);
        assertEquals("Rover", models.getAdapter().getItem(1));
    }

    @Test
    public void anExistingCustomerIsFoundWithTheirVehicleAndItsHistory() throws Exception {
        execute("INSERT INTO customer (CUST_NAME, CUST_CONTACT, CUST_WHATSAPP, CUST_EMAIL, CUST_ADDRESS) VALUES ('Meena', '9822233344', '9822233344', 'meena@mail.com', 'Hill St')");
        execute("INSERT INTO vehicles (CUST_CONTACT, VEH_REG_NO, VEH_COMPANY, VEH_MODEL, VEH_YEAR, VEH_COLOR, VEH_FUEL) VALUES ('9822233344', 'KA05MM5555', 'Toyota', 'Innova', '3/2015', 'Grey', 'Diesel')");
        execute("INSERT INTO enquiry (J_DATE, VEH_REG_NO, CUST_CONTACT, COMPLAINT, VEH_REMARK, KM, STAGE_1, EGR) VALUES ('2026-1-5', 'KA05MM5555', '9822233344', 'Pickup slow', 'Asked', '45000', 'YES', 'YES')");
        // An earlier work with a completion date, for the vehicle history list.
        execute("INSERT INTO work (VEH_REG_NO, CUST_CONTACT, COMPLAINT, RATE, PICKUP_DATE, W_STATUS, W_COMPLETE_DATE) VALUES ('KA05MM5555', '9822233344', 'Old', 3000, '2025-6-1', 'PAYMENT', '2025-6-2')");

        NewBookingActivity booking = open(NewBookingActivity.class);
        lookUp(booking, "9822233344", true);
        RecyclerView vehicles = booking.findViewById(R.id.list_vehicle);
        assertEquals("Meena", text(booking, R.id.user_name_txt));
        assertEquals(1, vehicles.getAdapter().getItemCount());
        tapFirstRow(vehicles);
        RecyclerView history = booking.findViewById(R.id.vehicle_history_recycler);
        // The complaint comes from the enquiry row, and the one history row comes from the earlier
        // work.
        waitFor(() -> text(booking, R.id.car_complaint_txt).equals("Pickup slow") && history.getAdapter().getItemCount() == 1);
        assertEquals("KA05MM5555 3/2015 45000", text(booking, R.id.car_number_txt) + " " + text(booking, R.id.car_year_txt) + " " + text(booking, R.id.kilometerreading));
        afterAFrame();
        vehicle(booking, "Diesel", "Toyota", "Innova", R.id.car_stage1_txt, R.id.car_egr_txt);
        // Stage 1 with EGR for this model at 45000 km comes to 5300.
        assertEquals("5300.0", text(booking, R.id.car_price_txt));

        submitBooking(booking);
        waitFor(() -> count("work") == 2);
        // The second booking reuses the customer and the vehicle, so only the work count grows, to
        // 2.
        assertEquals(1, count("customer"));
        assertEquals(1, count("vehicles"));
    }

    @Test
    public void aTappedVehicleHistoryRowReachesTheListener() throws Exception {
        execute("INSERT INTO customer (CUST_NAME, CUST_CONTACT, CUST_WHATSAPP) VALUES ('Meena', '9822233344', '9822233344')");
        execute("INSERT INTO vehicles (CUST_CONTACT, VEH_REG_NO, VEH_COMPANY, VEH_MODEL, VEH_FUEL) VALUES ('9822233344', 'KA05MM5555', 'Toyota', 'Innova', 'Diesel')");
        execute("INSERT INTO work (VEH_REG_NO, CUST_CONTACT, W_STATUS, W_COMPLETE_DATE) VALUES ('KA05MM5555', '9822233344', 'PAYMENT', '2025-6-2')");
        NewBookingActivity booking = open(NewBookingActivity.class);
        lookUp(booking, "9822233344", true);
        RecyclerView vehicles = booking.findViewById(R.id.list_vehicle);
        tapFirstRow(vehicles);
        RecyclerView history = booking.findViewById(R.id.vehicle_history_recycler);
        waitFor(() -> history.getAdapter().getItemCount() == 1);
        List<Integer> taps = new java.util.ArrayList<>();
        booking.vehicleHistoryAdapter.setOnItemClickListener(taps::add);
        // Rows made before the listener was set do not report taps, so setting the adapter again
        // rebinds them; a tap on the first row reports position 0.
        history.setAdapter(booking.vehicleHistoryAdapter); // rows made anew, with the listener
        tapFirstRow(history);
        assertEquals(Arrays.asList(0), taps);
    }

    @Test
    public void addMakeAddsAPriceListRowThatTheListShows() throws Exception {
        NewBookingActivity booking = open(NewBookingActivity.class);
        Spinner makes = booking.findViewById(R.id.car_name_spinner);
        choose(booking.findViewById(R.id.car_fuel_spinner), "Diesel");
        waitFor(() -> makes.getAdapter().getCount() > 2 && overlays(booking) == 0);
        choose(makes, "Add Make");
        type(booking, R.id.vehicle_company_txt, "Force");
        type(booking, R.id.vehicle_model_txt, "Gurkha");
        choose(booking.findViewById(R.id.vehicle_fuel_spinner), "Diesel");
        type(booking, R.id.vehicle_part_cleaning_txt, "EGR valve");
        type(booking, R.id.vehicle_egr_rate_txt, "2900");
        booking.findViewById(R.id.save_new_vehicle).performClick();
        // More than five items means the list has reloaded with the new make.
        waitFor(() -> makes.getAdapter().getCount() > 5 && overlays(booking) == 0);
        // ROUND turns the stored rate into the integer 2900, whatever form the column keeps.
        assertEquals(Arrays.asList("2900"), column("SELECT ROUND(EGR) FROM price_list WHERE COMPANY = 'Force' AND MODEL = 'Gurkha'"));
        choose(makes, "Force");
        Spinner models = booking.findViewById(R.id.car_model_txt);
        waitFor(() -> models.getAdapter().getCount() == 3);
        assertEquals("Gurkha", models.getAdapter().getItem(1));
    }

    /** The home page copies the server's price list; offline, bookings and enquiries use it and stay local. */
    @Test
    public void offlineBookingAndEnquiryAreSavedLocallyWithLocalPrices() throws Exception {
        Robolectric.buildActivity(HomePageActivity.class).setup();
        DatabaseHelper local = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The home page copies the server's price list to the local table; all twelve rows must be
        // there before going offline.
        waitFor(() -> {
            try (Cursor c = local.selectData("COUNT(*)", DatabaseHelper.price_list_table, "1")) {
                return c.moveToNext() && c.getInt(0) == 12;
            }
        });
        offline();

        NewBookingActivity booking = open(NewBookingActivity.class);
        customer(booking, "9833344455", false);
        details(booking, "KA09ZZ0009", "20000");
        vehicle(booking, "Petrol", "Honda", "City", R.id.car_stage1_txt, R.id.car_stage2_txt);
        // Stage 1 and stage 2 for this petrol model with no kilometre reading come to 2500 from
        // the local prices.
        assertEquals("2500.0", text(booking, R.id.car_price_txt));
        submitBooking(booking);
        // Offline the result shows at once, with no wait for a reply.
        assertEquals("successfully Saved to Local database", text(booking, R.id.progs_txt));

        EnquiryActivity enquiry = open(EnquiryActivity.class);
        lookUp(enquiry, "9833344455", true);
        assertEquals("Anil Kumar", text(enquiry, R.id.user_name_txt));
        assertEquals(1, ((RecyclerView) enquiry.findViewById(R.id.list_vehicle)).getAdapter().getItemCount());
        // The new-car button lets a different registration be entered instead of the listed
        // vehicle.
        enquiry.findViewById(R.id.user_new_car_txt).performClick();
        details(enquiry, "KA09ZZ0010", "20000");
        vehicle(enquiry, "Petrol", "Honda", "City", R.id.car_egr_txt);
        enquiry.findViewById(R.id.submit_btn).performClick();
        assertEquals("successfully Saved to Local database", text(enquiry, R.id.progs_txt));
        try (Cursor saved = local.selectData("J_UPLOAD_STATUS", DatabaseHelper.enquiry_table, "VEH_REG_NO = 'KA09ZZ0010'")) {
            assertTrue(saved.moveToNext());
            // NO keeps the enquiry for the backup upload.
            assertEquals("NO", saved.getString(0));
        }

        try (Cursor work = local.selectData("RATE, UPLOAD_STATUS, W_STATUS", DatabaseHelper.work_table, "VEH_REG_NO = 'KA09ZZ0009'")) {
            assertTrue(work.moveToNext());
            // The rate is kept as typed text, "2500.0", and the server has no work row at all.
            assertEquals("2500.0 NO WAITING", work.getString(0) + " " + work.getString(1) + " " + work.getString(2));
        }
        assertEquals(0, count("work"));
    }

    @Test
    public void enquiryOnlineGoesToTheEnquiryTableForANewOrKnownCustomer() throws Exception {
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.enquiry).performClick();
        assertEquals(EnquiryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The first pass saves a new customer; the second finds the same contact as known and adds
        // a new car.
        for (int i = 0; i < 2; i++) {
            EnquiryActivity enquiry = open(EnquiryActivity.class);
            customer(enquiry, "9844455566", i == 1);
            if (i == 1) {
                enquiry.findViewById(R.id.user_new_car_txt).performClick();
            }
            details(enquiry, "KA02CD2222", "30000");
            vehicle(enquiry, "Diesel", "Tata", "Nexon", R.id.car_stage1_txt, R.id.car_egr_txt);
            enquiry.findViewById(R.id.submit_btn).performClick();
            waitFor(() -> text(enquiry, R.id.progs_txt).equals("successfully Saved to Cloud"));
        }
        // Two enquiries for the same contact and registration leave one customer and one vehicle
        // on the server.
        assertEquals(1, count("vehicles"));
        assertEquals(1, count("customer"));
        List<String> enquiries = column("SELECT CONCAT_WS(' ', VEH_REG_NO, EGR, RATE, KM) FROM enquiry ORDER BY J_ID");
        // Stage 1 with EGR for this model at 30000 km comes to 4100.00 on both enquiries.
        assertEquals(Arrays.asList("KA02CD2222 YES 4100.00 30000", "KA02CD2222 YES 4100.00 30000"), enquiries);
        assertEquals(0, count("work"));
    }

    /** Enquiry: a contact typed with a dash is found online and offline; the registration, the km reading and the email are saved as typed. */
    @Test
    public void enquiryFindsAContactWithADashAndSavesWhatWasTyped() throws Exception {
        execute("INSERT INTO customer (CUST_NAME, CUST_CONTACT, CUST_WHATSAPP, CUST_EMAIL, CUST_ADDRESS) VALUES ('Meena', '080-223344', '9822233344', 'meena@mail.co.in', 'Hill St')");
        EnquiryActivity enquiry = open(EnquiryActivity.class);
        lookUp(enquiry, "080-223344", true);
        assertEquals("Meena", text(enquiry, R.id.user_name_txt));
        enquiry.findViewById(R.id.user_new_car_txt).performClick();
        // A registration with a space and an apostrophe must reach the server unchanged.
        details(enquiry, "KA05 O'NEIL", "30000");
        vehicle(enquiry, "Diesel", "Tata", "Nexon", R.id.car_egr_txt);
        enquiry.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> text(enquiry, R.id.progs_txt).equals("successfully Saved to Cloud"));
        assertEquals(Arrays.asList("KA05 O'NEIL 30000"), column("SELECT CONCAT_WS(' ', VEH_REG_NO, KM) FROM enquiry"));

        CUSTOMER_Item meena = new CUSTOMER_Item();
        meena.setCUST_NAME("Meena");
        meena.setCUST_CONTACT("080-223344");
        // Offline, the look-up can only find the copy written to the local database here.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertIntoCustomer(meena);
        offline();
        EnquiryActivity local = open(EnquiryActivity.class);
        lookUp(local, "080-223344", true);
        assertEquals("Meena", text(local, R.id.user_name_txt));
    }

    /** Enquiry: ticking a box whose price is missing adds nothing, and unticking it takes nothing off. */
    @Test
    public void enquiryBoxWithoutAPriceLeavesTheTotal() throws Exception {
        EnquiryActivity enquiry = open(EnquiryActivity.class);
        vehicle(enquiry, "Diesel", "Tata", "Nexon", R.id.car_stage1_txt, R.id.car_egr_txt);
        CheckBox egr = enquiry.findViewById(R.id.car_egr_txt);
        egr.setChecked(false);
        // Going back to the placeholder "Model" leaves no EGR price, so ticking and unticking EGR
        // keeps the total at 1500.
        choose(enquiry.findViewById(R.id.car_model_txt), "Model");
        egr.setChecked(true);
        egr.setChecked(false);
        assertEquals("1500.0", text(enquiry, R.id.car_price_txt));
        // With no SPARK entry, ticking and unticking stage 3 keeps the total at 1500 as well.
        enquiry.PetrolMapper.remove("SPARK");
        CheckBox spark = enquiry.findViewById(R.id.car_stage3_txt);
        spark.setChecked(true);
        spark.setChecked(false);
        assertEquals("1500.0", text(enquiry, R.id.car_price_txt));
        enquiry.kmPriceMapper.clear();
        type(enquiry, R.id.kilometerreading, "20000");
        // With kmPriceMapper empty, a new reading prices stage 1 at nothing, so the total drops to
        // 0.0.
        assertEquals("0.0", text(enquiry, R.id.car_price_txt));
    }

    /** New booking and enquiry: a customer or vehicle look-up that the server answers with an error says so. */
    @Test
    public void aLookUpTheServerRefusesSaysSo() throws Exception {
        execute("INSERT INTO customer (CUST_NAME, CUST_CONTACT) VALUES ('Meena', '9822233344')");
        for (String table : new String[]{"customer", "vehicles"}) {
            // withoutTable makes the server reply with an error for that table; both screens must
            // then show "Try again later" for the contact's look-up.
            withoutTable(table, () -> {
                NewBookingActivity booking = open(NewBookingActivity.class);
                type(booking, R.id.user_mobile_txt, "9822233344");
                waitFor(() -> text(booking, R.id.progs_txt).equals("Try again later"));
                EnquiryActivity enquiry = open(EnquiryActivity.class);
                type(enquiry, R.id.user_mobile_txt, "9822233344");
                waitFor(() -> text(enquiry, R.id.progs_txt).equals("Try again later"));
            });
        }
    }

    /** Enquiry: a known customer's vehicle look-up that fails says so and takes the progress view down. */
    @Test
    public void enquiryShowsAFailedVehicleLookUp() throws Exception {
        execute("INSERT INTO customer (CUST_NAME, CUST_CONTACT) VALUES ('Meena', '9822233344')");
        // The real HTTP stack handles every request except one whose body names the vehicles
        // table.
        com.android.volley.toolbox.HurlStack stack = new com.android.volley.toolbox.HurlStack();
        ReflectionHelpers.setField(AppController.getInstances(), "requestQueue", com.android.volley.toolbox.Volley.newRequestQueue(RuntimeEnvironment.getApplication(),
                new com.android.volley.toolbox.BaseHttpStack() {
                    @Override
                    public com.android.volley.toolbox.HttpResponse executeRequest(com.android.volley.Request<?> request, java.util.Map<String, String> headers)
                            throws java.io.IOException, com.android.volley.AuthFailureError {
                        // the vehicle look-up is lost on the way
                        if (new String(request.getBody()).contains("\"vehicles\"")) throw new java.io.IOException("connection lost");
                        return stack.executeRequest(request, headers);
                    }
                }));
        EnquiryActivity enquiry = open(EnquiryActivity.class);
        type(enquiry, R.id.user_mobile_txt, "9822233344");
        // The lost request shows "Unable to connect", and the progress view must then come down.
        waitFor(() -> text(enquiry, R.id.progs_txt).equals("Unable to connect"));
        waitFor(() -> overlays(enquiry) == 0);
    }
}

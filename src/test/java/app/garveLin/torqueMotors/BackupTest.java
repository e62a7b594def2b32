/*
 * Checks that works and enquiries saved only on the device reach the server exactly once, whether
 * sent by the upload button on either home page or by DataBackupJobService. saveLocally writes one
 * customer, vehicle, work and enquiry to the local database with their upload flags at NO, and
 * unsent counts the rows still at NO, so an upload counts as done when it reaches zero. count and
 * column read the server tables. One test swaps the app's request queue for one that always fails,
 * to show that nothing is marked as sent and that both home pages report it.
 */
package app.garveLin.torqueMotors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Job 14: local works and enquiries go to the server once, by the upload button or the job service. */
public class BackupTest extends ServerTestBase {
    private final DatabaseHelper local = new DatabaseHelper(RuntimeEnvironment.getApplication());

    private void saveLocally(String contact, String reg) {
        // The contact is used as both phone and WhatsApp number and ties the four rows together.
        CUSTOMER_Item customer = new CUSTOMER_Item(0, "Suresh", contact, contact, "s@mail.com", "Fort");
        local.insertIntoCustomer(customer);
        VEHICLE_Item vehicle = new VEHICLE_Item();
        vehicle.setCUST_CONTACT(contact);
        vehicle.setVEH_REG_NO(reg);
        vehicle.setVEH_COMPANY("Tata");
        vehicle.setVEH_MODEL("Nexon");
        vehicle.setVEH_FUEL("Diesel");
        local.insertIntoVehicle(vehicle);
        WORK_Item work = new WORK_Item();
        work.setCUST_CONTACT(contact);
        work.setVEH_REG_NO(reg);
        work.setSTAGE_1("NO");
        work.setSTAGE_2_PETROL("NO");
        work.setSTAGE_2_DIESEL("NO");
        work.setEGR("YES");
        work.setRATE("2600.0");
        work.setPICKUP_TYPE("NO");
        work.setPICKUP_DATE("2026-12-20");
        work.setV_STATUS("IN");
        work.setW_STATUS("WAITING");
        local.insertIntoWork(work);
        EnquiryItem enquiry = new EnquiryItem();
        enquiry.setCUST_CONTACT(contact);
        enquiry.setVEH_REG_NO(reg);
        enquiry.setJ_DATE("2026-12-17");
        enquiry.setSTAGE_1("YES");
        enquiry.setSTAGE_2_PETROL("NO");
        enquiry.setSTAGE_2_DIESEL("NO");
        enquiry.setEGR("NO");
        local.insertIntoEnquiry(enquiry);
    }

    private int unsent() {
        // Both cursors close when the try ends; right after one saveLocally call the sum is 2, one
        // work and one enquiry.
        try (Cursor work = local.selectData("*", DatabaseHelper.work_table, "UPLOAD_STATUS = 'NO'");
             Cursor enquiry = local.selectData("*", DatabaseHelper.enquiry_table, "J_UPLOAD_STATUS = 'NO'")) {
            return work.getCount() + enquiry.getCount();
        }
    }

    private Activity startUpload(Class<? extends Activity> home) throws Exception {
        Activity activity = Robolectric.buildActivity(home).setup().get();
        // The upload button asks for confirmation first; the positive button of the latest dialog
        // starts the upload.
        activity.findViewById(R.id.upload_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits only for the progress view to appear, so the failure test can go on watching that
        // view for the result.
        waitFor(() -> activity.findViewById(R.id.progs) != null);
        return activity;
    }

    private void upload(Class<? extends Activity> home) throws Exception {
        startUpload(home);
        // The upload counts as finished once every local row is flagged as sent.
        waitFor(() -> unsent() == 0);
    }

    @Test
    public void eitherHomePageUploadsWhatIsUnsentOnce() throws Exception {
        saveLocally("9855566677", "KA07GH7777");
        upload(HomePageActivity.class);
        assertEquals(1, count("work"));
        assertEquals(1, count("enquiry"));
        assertEquals("YES", column("SELECT STAGE_1 FROM enquiry").get(0));

        saveLocally("9866677788", "KA08JK8888");
        // A second upload from the other home page: the server totals become 2 and not 3, so the
        // first set was not sent again.
        upload(WorkerHomePageActivity.class);
        assertEquals(2, count("customer"));
        assertEquals(2, count("work"));
        assertEquals(2, count("enquiry"));
        // The rate saved locally as "2600.0" comes back from the server with two decimals.
        assertEquals("WAITING 2600.00", column("SELECT CONCAT_WS(' ', W_STATUS, RATE) FROM work WHERE VEH_REG_NO = 'KA08JK8888'").get(0));
    }

    @Test
    public void theJobServiceIsScheduledInTheBackgroundAndUploads() throws Exception {
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        // The pending job is looked up only after the home page has paused and stopped, where this
        // test expects it to be scheduled.
        home.pause().stop();
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(HomePageActivity.JID);
        assertEquals(DataBackupJobService.class.getName(), job.getService().getClassName());

        saveLocally("9877788899", "KA04LM4444");
        // onStartJob is called directly with no JobParameters, as the scheduler would start it.
        Robolectric.setupService(DataBackupJobService.class).onStartJob(null);
        waitFor(() -> unsent() == 0);
        assertEquals(1, count("work"));
        assertEquals(1, count("enquiry"));
    }

    @Test
    public void theJobFinishesWhenTheUploadsHaveLanded() throws Exception {
        saveLocally("9811122233", "KA02CD2222");
        DataBackupJobService job = Robolectric.setupService(DataBackupJobService.class);
        // true tells the scheduler the work goes on in the background; the test then waits for the
        // shadow to see jobFinished.
        assertTrue(job.onStartJob(null));
        waitFor(() -> shadowOf(job).getIsJobFinished());
        assertEquals(0, unsent());
    }

    @Test
    public void eitherHomePageTellsOfTheBackupOnlyWhenTheServerHasTakenIt() throws Exception {
        // the network is down: every request fails as Volley reports it then
        RequestQueue down = new RequestQueue(new NoCache(), request -> { throw new NoConnectionError(); });
        down.start();
        // Reflection puts the failing queue in the AppController singleton's requestQueue field,
        // so every request a screen makes goes through it.
        ReflectionHelpers.setField(AppController.getInstances(), "requestQueue", down);
        saveLocally("9844455566", "KA03EF3333");
        // Both home pages try the same unsent rows in turn.
        for (Class<? extends Activity> home : List.of(HomePageActivity.class, WorkerHomePageActivity.class)) {
            Activity activity = startUpload(home);
            waitFor(() -> activity.findViewById(R.id.progs).getVisibility() != View.VISIBLE);
            assertEquals("Not saved to Cloud \n try again later", text(activity.findViewById(R.id.flipper), R.id.progs_txt));
        }
        // One work and one enquiry are still flagged NO after both failed attempts.
        assertEquals(2, unsent());
        // Stops the dispatcher threads that start began.
        down.stop();
    }
}

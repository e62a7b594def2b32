/*
 * Serves as a worker's home screen: its buttons open the other screens, log out by clearing the
 * "temp" preferences, and start a manual backup of local rows to the server. The backup reads
 * unsent work rows, then unsent enquiry rows, each joined with its customer and vehicle. For each
 * row it posts the customer, then on success the vehicle, then on success the work or enquiry
 * entry, all through AppController's shared Volley queue. The pending counter and failed flag,
 * shared by every reply callback, decide when the progress overlay in the flipper turns to success
 * or failure. Each resume refreshes the local price list when a network is up, and a periodic
 * backup job is scheduled when AppController reports the app went to the background.
 */
package app.garveLin.torqueMotors;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkerHomePageActivity extends AppCompatActivity {

    ImageButton pending_work, schedule_work, completed_work, history, LogoutBtn, uploadBtn, new_work, invoice, new_booking, new_user, cancelled_work;
    /**
     * Opened on the "temp" file in onCreate; the logout handler clears every key in it through
     * editor.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * These three views are assigned by popProgress from the inflated overlay and read by
     * ifSucessfull, ifError and ifFailed, so they stay null until the first backup has started.
     */
    ProgressBar progressBar;
    ImageView progs_sucess;
    /**
     * Holds the progress overlay that popProgress adds; the delayed removeAllViews calls empty it
     * again.
     */
    ViewFlipper flipper;
    TextView progstxt;
    /**
     * The id that scheduleJob gives the backup job and cancelJob cancels by.
     */
    public static int JID = 123;
    private static int JOB = 0;
    private static String TAG = "tagger";
    // The backup's requests not yet answered (plus one until every row has been queued), and
    // whether any of them failed.
    private int pending;
    private boolean failed;

    /**
     * Static and reassigned on every onCreate; the price-list thread started in
     * insertPriceIntoLoacal reads it.
     */
    static DatabaseHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_home_page);
        // Registers the background/foreground listener before the views are bound; the listener
        // captures this instance, so this instance's scheduleJob runs when the app is
        // backgrounded.
        checkApplication();

        helper = new DatabaseHelper(this);
        flipper = findViewById(R.id.flipper);

        uploadBtn = findViewById(R.id.upload_btn);
        // new_work is bound to R.id.new_works and new_booking to R.id.new_work; the listeners
        // below go by these fields, so new_booking opens NewBookingActivity and new_work opens
        // NewWorkActivity.
        new_work = findViewById(R.id.new_works);
        new_booking = findViewById(R.id.new_work);
        invoice = findViewById(R.id.invoice);
        new_user = findViewById(R.id.enquiry);


        // MODE_PRIVATE keeps the "temp" file readable only by this app; the same file is what
        // logout empties.
        sharedPreferences = getSharedPreferences("temp", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        schedule_work = findViewById(R.id.schedule_work);
        pending_work = findViewById(R.id.pending_work);
        completed_work = findViewById(R.id.completed_work);
        LogoutBtn = findViewById(R.id.logout_btn);
        LogoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Yes" is placed on the negative button and "No" on the positive one, so the
                // logout steps live in the negative handler.
                new AlertDialog.Builder(WorkerHomePageActivity.this)
                        .setTitle("Logout")
                        .setMessage("Do you want to logout..?")
                        .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Removes every key in "temp"; apply writes to disk
                                // asynchronously, while the in-memory preferences change at once,
                                // before the login screen starts.
                                editor.clear().apply();
                                startActivity(new Intent(getApplicationContext(), LoginAccountActivity.class));
                                // Finishing removes the home page from the back stack, so Back
                                // from the login screen does not return to it.
                                finish();
                                dialogInterface.dismiss();

                            }
                        })
                        .setPositiveButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();

                            }
                        }).create().show();
            }
        });
        history = findViewById(R.id.history);
        cancelled_work = findViewById(R.id.cancelled_work);


        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(WorkerHomePageActivity.this).setTitle("Backup").setMessage("Do you want to backup").setIcon(R.drawable.uploadsmall)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Starts the backup on the main thread; the dialog closes by
                                // itself when a button is tapped, so only "No" dismisses
                                // explicitly.
                                BackUpAllDataFromLocal();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
            }
        });
        new_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), EnquiryActivity.class));
            }
        });
        new_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), NewBookingActivity.class));
            }
        });
        invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), CustomerListActivity.class));
            }
        });
        new_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), NewWorkActivity.class));
            }
        });
        pending_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), PendingWorkActivity.class));
            }
        });
        schedule_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SchedulePickUpActivity.class));
            }
        });
        completed_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), CompleteWorkActivity.class));
            }
        });
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), HistoryActivity.class));
            }
        });
        cancelled_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), CancelledWorkActivity.class));
            }
        });

    }

    /**
     * Schedules DataBackupJobService under JID to run once any network is available, repeating
     * every 900000 ms (15 × 60 × 1000, that is 15 minutes, the shortest period JobScheduler
     * accepts). setPersisted keeps the job across device reboots. Scheduling again with the same
     * JID replaces the earlier job rather than adding a second one, so calling this on every
     * background switch leaves a single job.
     */
    public void scheduleJob(Context context) {
        ComponentName componentName = new ComponentName(this, DataBackupJobService.class);
        JobInfo info = new JobInfo.Builder(JID, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true).setPeriodic(900000)
                .build();

        JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);

        // The result is only logged; a failed schedule is not retried here.
        int resultCode = scheduler.schedule(info);
        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "Job scheduled");
        } else {
            Log.d(TAG, "Job scheduling failed");
        }
    }

    /**
     * Cancels whatever job is registered under JID, the same id scheduleJob uses; the log line is
     * written whether or not such a job existed.
     */
    public void cancelJob() {
        JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        scheduler.cancel(JID);

        Log.d(TAG, "Job cancelled");
    }

    /**
     * Hooks this screen into AppController's visibility listener: the value true (app went to the
     * background) schedules the periodic backup job, while false only logs. Nothing here cancels
     * the job when the app returns to the foreground.
     */
    public void checkApplication() {
        AppController.getInstances().setOnVisibilityChangeListener(new AppController.ValueChangeListener() {
            @Override
            public void onChanged(Boolean isAppInBackground) {
                Log.d("isAppInBackground", String.valueOf(isAppInBackground));
                if (isAppInBackground) {
                    scheduleJob(WorkerHomePageActivity.this);
                    Log.d("BACKGROUND TAG", "background :" + isAppInBackground);
                } else {
                    Log.d("BACKGROUND TAG", "background :" + isAppInBackground);
                }
            }
        });
    }

    /**
     * Replaces the uploaded part of the local price list with the server's copy. It runs only when
     * isNetworkAvailable reports a connected network; otherwise the local table is left untouched.
     */
    private void insertPriceIntoLoacal() {
        if (isNetworkAvailable()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Deletes only rows whose UPLOAD_STATUS is 'YES', so local rows not yet marked
                    // uploaded survive the refresh; the deletion runs on this background thread
                    // before the request is queued.
                    helper.deleteDataFromTAble(DatabaseHelper.price_list_table, "UPLOAD_STATUS= 'YES'");
                    RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("API_KEY", DatabaseHelper.API_KEY);
                    params.put(DatabaseHelper.TableName, DatabaseHelper.price_list_table);
                    params.put(DatabaseHelper.Action, DatabaseHelper.SELECT);
                    params.put(DatabaseHelper.Fields, "*");
                    // Together with Action SELECT and Fields "*", this asks the endpoint at
                    // INSERT_URL for the whole price-list table.
                    params.put(DatabaseHelper.Conditions, "1");

                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String error = response.getString("error");
                                // Here success needs error to equal "0" exactly, whereas the
                                // backup callbacks accept any error string containing "0".
                                if (error.equals("0")) {
                                    JSONObject data = response.getJSONObject("data");
                                    // data is an object whose values are rows; each key's child
                                    // object is mapped onto PriceLIstItem by Gson, so its field
                                    // names must match the JSON keys.
                                    Iterator<String> iterator = data.keys();
                                    while (iterator.hasNext()) {
                                        String key = (iterator.next());
                                        JSONObject jsonChild = data.getJSONObject(key);
                                        Gson gson = new Gson();
                                        PriceLIstItem item = gson.fromJson(jsonChild.toString(), PriceLIstItem.class);

                                        // The insert result is only logged; a failed row is
                                        // skipped and the loop goes on with the next key.
                                        Boolean isInserted = helper.insertDataintoPricelist(item);
                                        if (isInserted) {
                                            Log.e("PRICELIST", "BACKUP :" + isInserted);
                                        } else {
                                            Log.e("PRICELIST", "BACKUP :" + isInserted);
                                        }
                                    }
                                } else {
                                    Log.e("fffff", "w responce :" + error);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("fffff", "werror1 :" + e);
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("fffff", "werror2 :" + error);
                        }
                    });
                    requestQueue.add(request);
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from any screen opened here refreshes the price
        // list again.
        insertPriceIntoLoacal();
    }

    /**
     * True only when an active network exists and reports itself connected; with no active
     * network, getActiveNetworkInfo gives null and the result is false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Runs the manual backup: shows the overlay, resets the counter, queues one request chain per
     * unsent work row, then hands over to selectEnquiryFromLocal for enquiry rows. The overlay's
     * outcome is shown by answered, not here, except when reading the cursor throws, where ifError
     * shows the failure at once.
     */
    private void BackUpAllDataFromLocal() {
        try {
            // Must come first: ifError and ifSucessfull use the views popProgress assigns, and
            // either may run in the catch blocks below.
            popProgress();
            // The extra 1 stands for "rows still being queued" and is released by the
            // answered(true) call in selectEnquiryFromLocal. Example with one work row and no
            // enquiries: 1; the customer request makes it 2; the enquiry pass answers, giving 1;
            // the customer reply queues the vehicle (2) then answers (1); the vehicle reply queues
            // the work entry (2) then answers (1); the work reply answers, giving 0, and success
            // shows.
            pending = 1;
            failed = false;

            DatabaseHelper helper = new DatabaseHelper(this);
            // Picks unsent work rows and joins them to their customer and vehicle: the work,
            // customer and vehicle must share CUST_contact and the vehicle must share VEH_REG with
            // the work. A work row lacking a matching customer or vehicle is not selected.
            String conditions = DatabaseHelper.work_table + "." + DatabaseHelper.UPLOAD_STATUS + "= 'NO' AND " +
                    DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.work_table + "." + DatabaseHelper.CUST_contact + " AND " +
                    DatabaseHelper.vehicle_table + "." + DatabaseHelper.VEH_REG + " = " + DatabaseHelper.work_table + "." + DatabaseHelper.VEH_REG + " AND " +
                    DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.vehicle_table + "." + DatabaseHelper.CUST_contact;

            Cursor cursor = helper.selectData("*", DatabaseHelper.customer_table + "," + DatabaseHelper.vehicle_table + "," + DatabaseHelper.work_table, conditions);
            // On a fresh cursor moveToNext moves to the first row and returns false when the query
            // found none, which sends control to the else branch.
            if (cursor.moveToNext()) {
                try {
                    do {
                        VEHICLE_Item v_item = new VEHICLE_Item();
                        CUSTOMER_Item c_item = new CUSTOMER_Item();
                        WORK_Item w_item = new WORK_Item();

                        // With "*" over three tables, CUST_contact and VEH_REG appear more than
                        // once, but the join conditions make the copies equal, so whichever column
                        // getColumnIndex picks yields the same value.
                        c_item.setCUST_NAME(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_name)));
                        c_item.setCUST_CONTACT(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_contact)));
                        c_item.setCUST_WHATSAPP(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_whatsapp)));
                        c_item.setCUST_EMAIL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_email)));
                        c_item.setCUST_ADDRESS(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_address)));

                        v_item.setCUST_CONTACT(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_contact)));
                        v_item.setVEH_COMPANY(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_COMPANY)));
                        v_item.setVEH_MODEL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_MODEL)));
                        v_item.setVEH_YEAR(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_YEAR)));
                        v_item.setVEH_REG_NO(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_REG)));
                        v_item.setVEH_COLOR(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_COLOR)));
                        v_item.setVEH_FUEL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_FUEL)));

                        w_item.setW_ID(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.WORK_ID)));
                        w_item.setVEH_REMARK(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_REMARK)));
                        w_item.setVEH_REG_NO(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_REG)));
                        w_item.setCUST_CONTACT(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_contact)));
                        w_item.setCOMPLAINT(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COMPLAINT)));
                        w_item.setSTAGE_1(cursor.getString(cursor.getColumnIndex(DatabaseHelper.STAGE_1)));
                        // The THROTTLE column feeds the PETROL field and the SPARK column the
                        // DIESEL field; the upload methods send these back under the same column
                        // names, so each value returns to its original column.
                        w_item.setSTAGE_2_PETROL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.STAGE_2_THROTTLE)));
                        w_item.setSTAGE_2_DIESEL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.STAGE_2_SPARK)));
                        w_item.setEGR(cursor.getString(cursor.getColumnIndex(DatabaseHelper.EGR)));
                        w_item.setRATE(cursor.getString(cursor.getColumnIndex(DatabaseHelper.RATE)));
                        w_item.setPICKUP_TYPE(cursor.getString(cursor.getColumnIndex(DatabaseHelper.PICKUP_TYPE)));
                        w_item.setPICKUP_ADDRESS(cursor.getString(cursor.getColumnIndex(DatabaseHelper.PICKUP_ADDRESS)));
                        w_item.setPICKUP_DATE(cursor.getString(cursor.getColumnIndex(DatabaseHelper.PICKUP_DATE)));
                        w_item.setPICKUP_TIME(cursor.getString(cursor.getColumnIndex(DatabaseHelper.PICKUP_TIME)));
                        w_item.setV_STATUS(cursor.getString(cursor.getColumnIndex(DatabaseHelper.V_STATUS)));

                        // Job 1 with a null enquiry tells the chain to finish with
                        // insertDataintoVollyWork.
                        insertDataIntoCustomer(c_item, v_item, w_item, null, 1);
                    } while (cursor.moveToNext());
                    cursor.close();
                    // Enquiries are queued whatever the work replies turn out to be; replies
                    // already received only adjust pending and failed.
                    selectEnquiryFromLocal();


                } catch (Exception e) {
                    cursor.close();
                    ifError("Something went wrong \n try again later");
                }
            } else {
                cursor.close();
                Log.d(TAG, "Already backed up1");
                selectEnquiryFromLocal();

            }
        } catch (Exception e) {
            ifError("Something went wrong \n try again later");
        }
    }

    /**
     * Queues one request chain per unsent enquiry row, using the same three-table join as the work
     * pass but keyed on J_UPLOAD_STATUS, then releases the extra count set in
     * BackUpAllDataFromLocal so the overlay can resolve once every reply is in.
     */
    private void selectEnquiryFromLocal() {
        DatabaseHelper helper = new DatabaseHelper(this);
        String conditions = DatabaseHelper.enquiry_table + "." + DatabaseHelper.J_UPLOAD_STATUS + "= 'NO' AND " +
                DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.enquiry_table + "." + DatabaseHelper.CUST_contact + " AND " +
                DatabaseHelper.vehicle_table + "." + DatabaseHelper.VEH_REG + " = " + DatabaseHelper.enquiry_table + "." + DatabaseHelper.VEH_REG + " AND " +
                DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.vehicle_table + "." + DatabaseHelper.CUST_contact;

        Cursor cursor = helper.selectData("*", DatabaseHelper.customer_table + "," + DatabaseHelper.vehicle_table + "," + DatabaseHelper.enquiry_table, conditions);
        if (cursor.moveToNext()) {
            try {
                do {
                    VEHICLE_Item v_item = new VEHICLE_Item();
                    CUSTOMER_Item c_item = new CUSTOMER_Item();
                    EnquiryItem e_item = new EnquiryItem();

                    c_item.setCUST_NAME(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_name)));
                    c_item.setCUST_CONTACT(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_contact)));
                    c_item.setCUST_WHATSAPP(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_whatsapp)));
                    c_item.setCUST_EMAIL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_email)));
                    c_item.setCUST_ADDRESS(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_address)));

                    v_item.setCUST_CONTACT(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_contact)));
                    v_item.setVEH_COMPANY(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_COMPANY)));
                    v_item.setVEH_MODEL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_MODEL)));
                    v_item.setVEH_YEAR(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_YEAR)));
                    v_item.setVEH_REG_NO(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_REG)));
                    v_item.setVEH_COLOR(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_COLOR)));
                    v_item.setVEH_FUEL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_FUEL)));

                    // J_ID is kept so insertIntoEnquiry can mark this exact local row after the
                    // server accepts it.
                    e_item.setJ_ID(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.J_ID)));
                    e_item.setJ_DATE(cursor.getString(cursor.getColumnIndex(DatabaseHelper.J_DATE)));
                    e_item.setVEH_REMARK(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_REMARK)));
                    e_item.setVEH_REG_NO(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_REG)));
                    e_item.setCUST_CONTACT(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_contact)));
                    e_item.setCOMPLAINT(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COMPLAINT)));
                    e_item.setSTAGE_1(cursor.getString(cursor.getColumnIndex(DatabaseHelper.STAGE_1)));
                    e_item.setSTAGE_2_PETROL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.STAGE_2_THROTTLE)));
                    e_item.setSTAGE_2_DIESEL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.STAGE_2_SPARK)));
                    e_item.setEGR(cursor.getString(cursor.getColumnIndex(DatabaseHelper.EGR)));
                    e_item.setRATE(cursor.getString(cursor.getColumnIndex(DatabaseHelper.RATE)));

                    // Job 2 with a null work item tells the chain to finish with
                    // insertIntoEnquiry.
                    insertDataIntoCustomer(c_item, v_item, null, e_item, 2);
                } while (cursor.moveToNext());
                cursor.close();
                Log.d(TAG, "live backup finished");
                // Every row has been queued; the success or failure overlay appears when the last
                // reply is in.
                answered(true);

            } catch (Exception e) {
                ifError("Something went wrong \n try again later");
                cursor.close();
            }
        } else {
            // With no pending enquiries the overlay still appears once the work rows' replies are in.
            answered(true);
            cursor.close();
            Log.d(TAG, "Already backed up2");
        }
    }

    // Called for each answered request (sent: its row went on or was saved) and once when every
    // row has been queued; the last call shows whether the backup reached the server.
    private void answered(boolean sent) {
        // failed is sticky: once any request has failed, later successes cannot clear it for this
        // backup.
        failed = failed || !sent;
        // Only the call that brings pending to zero shows a result. Example: pending 3, replies
        // true, false, true give 2, 1, 0 with failed set by the second, so the last reply shows
        // "Not saved to Cloud".
        if (--pending == 0) {
            if (failed) {
                ifError("Not saved to Cloud \n try again later");
            } else {
                ifSucessfull(2);
            }
        }
    }

    // Uploads the customer first, then the vehicle, then the work (job 1) or enquiry (job 2) entry.
    private void insertDataIntoCustomer(CUSTOMER_Item cuItem, VEHICLE_Item v_item, WORK_Item w_item, EnquiryItem e_item, int job) {


        // Sends the customer with action SELECTINSERT; only an accepted reply lets the vehicle
        // request go out, and the work or enquiry item plus job are passed along unchanged for the
        // last step.
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.TableName, DatabaseHelper.customer_table);
        params.put(DatabaseHelper.Action, "SELECTINSERT");
        params.put(DatabaseHelper.CUST_name, cuItem.getCUST_NAME());
        params.put(DatabaseHelper.CUST_contact, cuItem.getCUST_CONTACT());
        params.put(DatabaseHelper.CUST_whatsapp, cuItem.getCUST_WHATSAPP());
        params.put(DatabaseHelper.CUST_email, cuItem.getCUST_EMAIL());
        params.put(DatabaseHelper.CUST_address, cuItem.getCUST_ADDRESS());


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String error = response.getString("error");
                    // A reply counts as accepted when its error string contains "0"; a reply
                    // without an "error" key throws JSONException and is counted as failed.
                    if (error.contains("0")) {
                        // The next request is queued, raising pending, before this reply is
                        // answered, so the counter cannot reach zero while the chain still has
                        // steps left.
                        requestVollyVehicle(v_item, w_item, e_item, job);
                    }
                    Log.e("fffff", "c responce :" + error);
                    answered(error.contains("0"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("fffff", "cerrorsk :" + e);
                    answered(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("fffff", "cerror :" + error);
                answered(false);
            }
        });
        // pending is raised before the request is queued, so the count already includes it when
        // its reply comes.
        pending++;
        requestQueue.add(request);
    }

    /**
     * Sends the vehicle with action SELECTINSERT after its customer was accepted; an accepted
     * reply queues the final step, chosen by job.
     */
    private void requestVollyVehicle(VEHICLE_Item vItem, WORK_Item w_item, EnquiryItem e_item, int job) {
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.TableName, DatabaseHelper.vehicle_table);
        params.put(DatabaseHelper.Action, "SELECTINSERT");
        params.put(DatabaseHelper.CUST_contact, vItem.getCUST_CONTACT());
        params.put(DatabaseHelper.VEH_COMPANY, vItem.getVEH_COMPANY());
        params.put(DatabaseHelper.VEH_MODEL, vItem.getVEH_MODEL());
        params.put(DatabaseHelper.VEH_REG, vItem.getVEH_REG_NO());
        params.put(DatabaseHelper.VEH_YEAR, vItem.getVEH_YEAR());
        params.put(DatabaseHelper.VEH_COLOR, vItem.getVEH_COLOR());
        params.put(DatabaseHelper.VEH_FUEL, vItem.getVEH_FUEL());


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String error = response.getString("error");
                    if (error.contains("0")) {
                        // Job 1 ends the chain with the work entry; any other value, 2 from the
                        // enquiry pass, ends it with the enquiry entry.
                        if (job == 1) {
                            insertDataintoVollyWork(w_item);
                        } else {
                            insertIntoEnquiry(e_item);
                        }

                    }
                    Log.e("fffff", "v responce :" + error);
                    // Answered after the final step is queued, for the same counter reason as in
                    // the customer callback.
                    answered(error.contains("0"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("fffff", "verrorsk :" + e);
                    answered(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("fffff", "verror :" + error);
                answered(false);
            }
        });
        pending++;
        requestQueue.add(request);
    }

    /**
     * The enquiry is posted with TableName set to enquiry_table. It carries J_DATE but no pickup or
     * status fields. Only the local enquiry row is marked afterwards, by J_ID.
     */
    private void insertIntoEnquiry(EnquiryItem eItem) {
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.TableName, DatabaseHelper.enquiry_table);
        params.put(DatabaseHelper.Action, "INSERT");
        params.put(DatabaseHelper.J_DATE, eItem.getJ_DATE());
        params.put(DatabaseHelper.COMPLAINT, eItem.getCOMPLAINT());
        params.put(DatabaseHelper.VEH_REMARK, eItem.getVEH_REMARK());
        params.put(DatabaseHelper.VEH_REG, eItem.getVEH_REG_NO());
        params.put(DatabaseHelper.CUST_contact, eItem.getCUST_CONTACT());
        params.put(DatabaseHelper.EGR, eItem.getEGR());
        params.put(DatabaseHelper.STAGE_1, eItem.getSTAGE_1());
        // SPARK takes the DIESEL field and THROTTLE the PETROL field, mirroring how
        // selectEnquiryFromLocal filled them.
        params.put(DatabaseHelper.STAGE_2_SPARK, eItem.getSTAGE_2_DIESEL());
        params.put(DatabaseHelper.STAGE_2_THROTTLE, eItem.getSTAGE_2_PETROL());
        params.put(DatabaseHelper.RATE, eItem.getRATE());


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // error stays null when the reply has no "error" field, and then the local row is
                // left unmarked.
                String error = null;
                try {
                    error = response.getString("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (error != null && error.contains("0")) {
                    Log.e("DATABASE", "SAVED SUCESSFUL");
                    // A fresh DatabaseHelper on this activity performs the local update; a failed
                    // update is only logged, and the server reply still counts as accepted.
                    Boolean isUpdated = new DatabaseHelper(WorkerHomePageActivity.this).UpdateEnquiryUploadStatus(eItem.getJ_ID());
                    if (isUpdated) {
                        Log.e("DATABASE", "Local database Updated");

                    } else {
                        Log.e("DATABASE", "Unable to update local database");
                    }
                }
                Log.e("fffff", "w responce :" + error);
                answered(error != null && error.contains("0"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error counts as failed without being logged.
                answered(false);
            }
        });
        pending++;
        requestQueue.add(request);
    }

    /**
     * Final step for a work row: posts the work entry with action INSERT, including the pickup and
     * status fields that enquiries lack, and on an accepted reply updates the local work row found
     * by its W_ID.
     */
    private void insertDataintoVollyWork(WORK_Item w_item) {


        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.TableName, DatabaseHelper.work_table);
        params.put(DatabaseHelper.Action, "INSERT");
        params.put(DatabaseHelper.COMPLAINT, w_item.getCOMPLAINT());
        params.put(DatabaseHelper.VEH_REMARK, w_item.getVEH_REMARK());
        params.put(DatabaseHelper.VEH_REG, w_item.getVEH_REG_NO());
        params.put(DatabaseHelper.CUST_contact, w_item.getCUST_CONTACT());
        params.put(DatabaseHelper.EGR, w_item.getEGR());
        params.put(DatabaseHelper.STAGE_1, w_item.getSTAGE_1());
        // Same crossed mapping as for enquiries: SPARK carries the DIESEL field and THROTTLE the
        // PETROL field.
        params.put(DatabaseHelper.STAGE_2_SPARK, w_item.getSTAGE_2_DIESEL());
        params.put(DatabaseHelper.STAGE_2_THROTTLE, w_item.getSTAGE_2_PETROL());
        params.put(DatabaseHelper.RATE, w_item.getRATE());
        params.put(DatabaseHelper.PICKUP_TYPE, w_item.getPICKUP_TYPE());
        params.put(DatabaseHelper.PICKUP_ADDRESS, w_item.getPICKUP_ADDRESS());
        params.put(DatabaseHelper.PICKUP_DATE, w_item.getPICKUP_DATE());
        params.put(DatabaseHelper.PICKUP_TIME, w_item.getPICKUP_TIME());
        params.put(DatabaseHelper.V_STATUS, w_item.getV_STATUS());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String error = response.getString("error");
                    if (error.contains("0")) {
                        Log.e("DATABASE", "SAVED SUCESSFUL");
                        // A failed local update is only logged; the reply still counts as
                        // accepted.
                        Boolean isUpdated = new DatabaseHelper(WorkerHomePageActivity.this).UpdateUploadStatus(w_item.getW_ID());
                        if (isUpdated) {
                            Log.e("DATABASE", "Local database Updated");

                        } else {
                            Log.e("DATABASE", "Unable to update local database");
                        }
                    }
                    Log.e("fffff", "w responce :" + error);
                    answered(error.contains("0"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("fffff", "werrorsk :" + e);
                    answered(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("fffff", "werror :" + error);
                answered(false);
            }
        });
        pending++;
        requestQueue.add(request);
    }

    /**
     * Builds a fresh overlay on each backup and adds it to the flipper, pointing the progress
     * fields at its views. It is inflated without a parent; addView attaches it. Every later
     * result method relies on these fields.
     */
    private void popProgress() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View progressLayout = inflater.inflate(R.layout.progress_layout, null, false);
        progressBar = progressLayout.findViewById(R.id.progs);
        progs_sucess = progressLayout.findViewById(R.id.progs_sucess_img);
        progstxt = progressLayout.findViewById(R.id.progs_txt);
        flipper.addView(progressLayout);
    }

    private void ifSucessfull(int job) {
        // Hides the spinner and reveals the image, keeping the image the overlay layout already
        // has.
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setVisibility(View.VISIBLE);
        // Job 2 gives the cloud message; job 1 the local one; any other value leaves the text as
        // the layout set it.
        if (job == 1) {
            progstxt.setText("successfully Saved to Local database");
        } else if (job == 2) {
            progstxt.setText("successfully Saved to Cloud");
        }
        // A Handler built with no arguments posts to the current thread's looper, so this must run
        // on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removes every child of the flipper, not just this overlay, two seconds after the
                // result appears.
                flipper.removeAllViews();
            }
        }, 2000);
    }

    /**
     * Shows a failure: swaps the image for the failed cross, lifts it with a two-second
     * translationZ animation, sets the given message and clears the flipper after 2000 ms.
     */
    private void ifError(String s) {
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        progs_sucess.animate().setDuration(2000).translationZ(10).start();
        Handler handler = new Handler();
        progstxt.setText(s);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        }, 2000);
    }

    /**
     * Performs the same steps as ifError with the given text: cross image, translationZ animation,
     * message, then removal of all flipper children after 2000 ms.
     */
    private void ifFailed(String responce) {
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        progs_sucess.animate().setDuration(2000).translationZ(10).start();
        Handler handler = new Handler();
        progstxt.setText(responce);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        }, 2000);
    }


}

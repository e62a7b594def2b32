/*
 * Dashboard activity whose buttons each open another screen, with a logout dialog and a backup
 * dialog. The backup reads local work and enquiry rows still marked 'NO' for upload, each joined
 * with its customer and vehicle. For each row it chains POSTs to DatabaseHelper.INSERT_URL:
 * customer first, then vehicle, then the work or enquiry record, and finally marks the local row
 * as uploaded. The pending and failed fields carry that chain across Volley callbacks, and
 * answered turns the last callback into one success or error message in the view popProgress adds
 * to the flipper. Each resume also refreshes the local price list from the server, and a periodic
 * backup job is scheduled when the app controller's listener reports true.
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

public class HomePageActivity extends AppCompatActivity {

    /**
     * Each button is wired in onCreate to start one activity, except uploadBtn and logoutBtn,
     * which first open a confirmation dialog.
     */
    ImageButton cancelled_work, uploadBtn, new_work, new_booking, invoice, new_user, newAccount, pending_work, schedule_work, completed_work, revenue, history, logoutBtn;
    SharedPreferences sharedPreferences;
    /**
     * Editor over the "temp" preferences; logout clears every key through it.
     */
    SharedPreferences.Editor editor;

    /**
     * These three views are null until popProgress inflates the progress layout, and ifSucessfull,
     * ifError and ifFailed dereference them, so popProgress has to run first.
     */
    ProgressBar progressBar;
    ImageView progs_sucess;
    TextView progstxt;
    ViewFlipper flipper;

    /**
     * Static, and reassigned on every onCreate; only the price-list refresh uses it, because the
     * backup methods each build their own local DatabaseHelper.
     */
    static DatabaseHelper helper;

    private static String TAG = "tagger";
    /**
     * The same id is used to schedule and to cancel the backup job, and scheduling again under
     * that id replaces the existing job instead of adding a second one.
     */
    public static int JID = 123;
    private static int JOB;
    // The backup's requests not yet answered (plus one until every row has been queued), and
    // whether any of them failed.
    private int pending;
    private boolean failed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        // The listener is registered before any view is looked up, which is safe because its
        // callback only schedules a job and touches no view.
        checkApplication();

        helper = new DatabaseHelper(HomePageActivity.this);
        flipper = findViewById(R.id.flipper);

        uploadBtn = findViewById(R.id.upload_btn);

        new_work = findViewById(R.id.new_works);
        new_booking = findViewById(R.id.new_work);
        invoice = findViewById(R.id.invoice);
        new_user = findViewById(R.id.enquiry);
        // Private to this app; the logout handler relies on clearing this file to sign the user
        // out.
        sharedPreferences = getSharedPreferences("temp", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        newAccount = findViewById(R.id.new_account);
        schedule_work = findViewById(R.id.schedule_work);
        pending_work = findViewById(R.id.pending_work);
        completed_work = findViewById(R.id.completed_work);
        revenue = findViewById(R.id.revenue);
        history = findViewById(R.id.history);
        logoutBtn = findViewById(R.id.logout_btn);
        cancelled_work = findViewById(R.id.cancelled_work);


        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "Yes" label sits on the negative button and "No" on the positive one, so the
                // logout work is attached to the negative listener.
                AlertDialog alertDialog = new AlertDialog.Builder(HomePageActivity.this).setTitle("Logout")
                        .setMessage("Do you want to logout..?")
                        .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // apply writes the cleared preferences asynchronously; finish
                                // removes this screen so Back from the login screen cannot return
                                // to the dashboard.
                                editor.clear().apply();
                                startActivity(new Intent(getApplicationContext(), LoginAccountActivity.class));
                                finish();
                                dialogInterface.dismiss();
                            }
                        }).setPositiveButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
                alertDialog.show();
            }
        });

        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only "Yes" starts a backup; AlertDialog buttons dismiss the dialog on their own
                // after the listener runs.
                AlertDialog alertDialog = new AlertDialog.Builder(HomePageActivity.this).setTitle("Backup")
                        .setMessage("Do you want to backup")
                        .setIcon(R.drawable.uploadsmall)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Runs on the UI thread, so the local queries and the queuing of
                                // every request happen before this click handler returns.
                                BackUpAllDataFromLocal();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
                alertDialog.show();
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


        newAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), NewAccountActivity.class));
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
            public void onClick(View view) {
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
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SchedulePickUpActivity.class));
            }
        });

        completed_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), CompleteWorkActivity.class));
            }
        });

        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), HistoryActivity.class));
            }
        });

        revenue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), MonthlyRevenueActivity.class));
            }
        });

        cancelled_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), CancelledWorkActivity.class));
            }
        });

    }

    /**
     * Builds a persisted periodic job for DataBackupJobService that may run on any network type.
     */
    public void scheduleJob(Context context) {
        ComponentName componentName = new ComponentName(this, DataBackupJobService.class);

        // 15 * 60 * 1000 = 900,000 ms, which equals the platform's minimum periodic interval.
        // setPersisted only keeps the job across reboots if the app holds the
        // RECEIVE_BOOT_COMPLETED permission.
        JobInfo jobInfo = new JobInfo.Builder(JID, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)//persist on reboot
                .setPeriodic(15 * 60 * 1000)//job runs every 15 minute

                .build();

        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);

        // RESULT_SUCCESS means the job was accepted; the outcome is only logged and never shown to
        // the user.
        int result = jobScheduler.schedule(jobInfo);
        if (result == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "Job scheduled");
        } else {
            Log.d(TAG, "Job scheduling failed");
        }

    }

    /**
     * Cancels whatever job is registered under JID; nothing happens if none is scheduled.
     */
    public void cancelJob() {
        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(JID);
        Log.d(TAG, "Job cancelled");
    }

    public void checkApplication() {

        // A true value schedules the backup job. Because JID is fixed, repeated true values
        // reschedule one job instead of piling up several, and false only logs.
        AppController.getInstances().setOnVisibilityChangeListener(new AppController.ValueChangeListener() {
            @Override
            public void onChanged(Boolean value) {
                Log.d("isAppInBackground", String.valueOf(value));
                if (value) {
                    scheduleJob(HomePageActivity.this);
                    Log.d("BACKGROUND TAG", "background :" + value);
                } else {
                    Log.d("BACKGROUND TAG", "background :" + value);
                }
            }
        });
    }

    /**
     * Clears the already-uploaded price rows and reloads the whole price list from the server, but
     * only while a network is connected.
     */
    private void insertPriceIntoLoacal() {

        if (isNetworkAvailable()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Deletes the rows marked 'YES' before the fetch, so the reinserted server
                    // rows do not duplicate them; rows with any other status are kept. If the
                    // request then fails, the deleted rows stay gone until a later resume
                    // succeeds.
                    helper.deleteDataFromTAble(DatabaseHelper.price_list_table, "UPLOAD_STATUS= 'YES'");
                    RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
                    Map<String, String> params = new HashMap<>();
                    params.put("API_KEY", DatabaseHelper.API_KEY);
                    params.put(DatabaseHelper.TableName, DatabaseHelper.price_list_table);
                    params.put(DatabaseHelper.Action, DatabaseHelper.SELECT);
                    params.put(DatabaseHelper.Fields, "*");
                    // A condition of "1" together with fields "*" asks the server for every
                    // price-list row.
                    params.put(DatabaseHelper.Conditions, "1");

                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                            DatabaseHelper.INSERT_URL,
                            new JSONObject(params),
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {

                                        String error = response.getString("error");
                                        // Requires error to be exactly "0"; any other value is
                                        // logged and nothing is inserted.
                                        if (error.equals("0")) {
                                            JSONObject data_Object = response.getJSONObject("data");
                                            // Each key of the data object holds one row as a
                                            // nested JSON object.
                                            Iterator<String> keys = data_Object.keys();
                                            while (keys.hasNext()) {
                                                String key = keys.next();
                                                JSONObject object = data_Object.getJSONObject(key);

                                                // Gson fills PriceLIstItem from the row by matching
                                                // JSON field names to its fields.
                                                PriceLIstItem item = new Gson().fromJson(object.toString(), PriceLIstItem.class);

                                                // The insert result is only logged; a failed insert
                                                // does not stop the remaining rows.
                                                boolean backupStatus = helper.insertDataintoPricelist(item);

                                                if (backupStatus) {
                                                    Log.e("PRICELIST", "BACKUP :" + backupStatus);
                                                } else {
                                                    Log.e("PRICELIST", "BACKUP :" + backupStatus);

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

                    // The worker thread ends right after queuing, and the response is handled
                    // later by the Volley listeners, not on this thread.
                    requestQueue.add(jsonObjectRequest);
                }
            }).start();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on first display and again on every return from another screen, so the
        // price list is refreshed each time.
        insertPriceIntoLoacal();
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, and that counts as
     * offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Starts a backup: shows the progress view, resets the counters, queues the customer request
     * for every pending work row, then hands over to selectEnquiryFromLocal for enquiries.
     */
    private void BackUpAllDataFromLocal() {
        try {
            popProgress();
            // Starts at 1 instead of 0 so that requests answered while rows are still being queued
            // cannot bring the count to zero early. The enquiry pass releases this extra hold with
            // answered(true).
            pending = 1;
            failed = false;
            DatabaseHelper helper = new DatabaseHelper(HomePageActivity.this);
            // Joins customer, vehicle and work rows on contact number and registration, keeping
            // only work rows whose upload status is 'NO'.
            String conditions = DatabaseHelper.work_table + "." + DatabaseHelper.UPLOAD_STATUS + "= 'NO' AND " +
                    DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.work_table + "." + DatabaseHelper.CUST_contact + " AND " +
                    DatabaseHelper.vehicle_table + "." + DatabaseHelper.VEH_REG + " = " + DatabaseHelper.work_table + "." + DatabaseHelper.VEH_REG + " AND " +
                    DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.vehicle_table + "." + DatabaseHelper.CUST_contact;
            // With "*" over three tables, CUST_contact and VEH_REG appear more than once. The join
            // condition makes those duplicates equal, so whichever column getColumnIndex picks
            // gives the same value.
            Cursor cursor = helper.selectData("*", DatabaseHelper.customer_table + "," + DatabaseHelper.vehicle_table + "," + DatabaseHelper.work_table, conditions);


            // On a fresh cursor, moveToNext moves to the first row, so false means there are no
            // rows and the do-while never runs.
            if (cursor.moveToNext()) {
                try {
                    do {

                        VEHICLE_Item vehicle_item = new VEHICLE_Item();
                        CUSTOMER_Item customer_item = new CUSTOMER_Item();
                        WORK_Item work_item = new WORK_Item();

                        customer_item.setCUST_NAME(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_name)));
                        customer_item.setCUST_CONTACT(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_contact)));
                        customer_item.setCUST_WHATSAPP(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_whatsapp)));
                        customer_item.setCUST_EMAIL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_email)));
                        customer_item.setCUST_ADDRESS(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_address)));

                        vehicle_item.setCUST_CONTACT(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_contact)));
                        vehicle_item.setVEH_COMPANY(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_COMPANY)));
                        vehicle_item.setVEH_MODEL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_MODEL)));
                        vehicle_item.setVEH_YEAR(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_YEAR)));
                        vehicle_item.setVEH_REG_NO(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_REG)));
                        vehicle_item.setVEH_COLOR(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_COLOR)));
                        vehicle_item.setVEH_FUEL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_FUEL)));

                        // W_ID is kept only so insertDataintoVollyWork can mark this local row as
                        // uploaded once the server accepts it.
                        work_item.setW_ID(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.WORK_ID)));
                        work_item.setVEH_REMARK(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_REMARK)));
                        work_item.setVEH_REG_NO(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_REG)));
                        work_item.setCUST_CONTACT(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_contact)));
                        work_item.setCOMPLAINT(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COMPLAINT)));
                        work_item.setSTAGE_1(cursor.getString(cursor.getColumnIndex(DatabaseHelper.STAGE_1)));
                        // STAGE_2_THROTTLE is read into the PETROL field and STAGE_2_SPARK into
                        // the DIESEL field; insertDataintoVollyWork sends them back under the same
                        // column names, so each value goes out under the column it came from.
                        work_item.setSTAGE_2_PETROL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.STAGE_2_THROTTLE)));
                        work_item.setSTAGE_2_DIESEL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.STAGE_2_SPARK)));
                        work_item.setEGR(cursor.getString(cursor.getColumnIndex(DatabaseHelper.EGR)));
                        work_item.setRATE(cursor.getString(cursor.getColumnIndex(DatabaseHelper.RATE)));
                        work_item.setPICKUP_TYPE(cursor.getString(cursor.getColumnIndex(DatabaseHelper.PICKUP_TYPE)));
                        work_item.setPICKUP_ADDRESS(cursor.getString(cursor.getColumnIndex(DatabaseHelper.PICKUP_ADDRESS)));
                        work_item.setPICKUP_DATE(cursor.getString(cursor.getColumnIndex(DatabaseHelper.PICKUP_DATE)));
                        work_item.setPICKUP_TIME(cursor.getString(cursor.getColumnIndex(DatabaseHelper.PICKUP_TIME)));
                        work_item.setV_STATUS(cursor.getString(cursor.getColumnIndex(DatabaseHelper.V_STATUS)));

                        // Mode 1 sends the chain down the work branch, which is why the enquiry
                        // argument can be null here.
                        insertDataIntoCustomer(customer_item, vehicle_item, work_item, null, 1);
                    } while (cursor.moveToNext());
                    cursor.close();

                    // Enquiries are processed only after every work row has been queued, and
                    // pending is not reset, so both passes count toward one final result.
                    selectEnquiryFromLocal();

                } catch (Exception e) {
                    cursor.close();
                    // Any exception while reading rows closes the cursor and shows an error;
                    // requests already queued still report back through answered.
                    ifError("Something went wrong \n try again later");
                }

            } else {
                // No pending work rows is not an error, so the enquiry pass still runs.
                cursor.close();
                Log.d(TAG, "Already backed up1");
                selectEnquiryFromLocal();
            }

        } catch (Exception e) {
            ifError("Something went wrong \n try again later");
        }

    }

    /**
     * Second half of the backup: queues the customer request for every enquiry row still marked
     * 'NO', then releases the initial hold on pending.
     */
    private void selectEnquiryFromLocal() {
        DatabaseHelper helper = new DatabaseHelper(HomePageActivity.this);
        // Same three-table join as the work pass, with the enquiry table and its J_UPLOAD_STATUS
        // flag in place of the work table.
        String conditions = DatabaseHelper.enquiry_table + "." + DatabaseHelper.J_UPLOAD_STATUS + "= 'NO' AND " +
                DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.enquiry_table + "." + DatabaseHelper.CUST_contact + " AND " +
                DatabaseHelper.vehicle_table + "." + DatabaseHelper.VEH_REG + " = " + DatabaseHelper.enquiry_table + "." + DatabaseHelper.VEH_REG + " AND " +
                DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.vehicle_table + "." + DatabaseHelper.CUST_contact;
        Cursor cursor = helper.selectData("*", DatabaseHelper.customer_table + "," + DatabaseHelper.vehicle_table + "," + DatabaseHelper.enquiry_table, conditions);


        if (cursor.moveToNext()) {
            try {
                do {

                    VEHICLE_Item vehicle_item = new VEHICLE_Item();
                    CUSTOMER_Item customer_item = new CUSTOMER_Item();
                    EnquiryItem enquiry_item = new EnquiryItem();

                    customer_item.setCUST_NAME(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_name)));
                    customer_item.setCUST_CONTACT(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_contact)));
                    customer_item.setCUST_WHATSAPP(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_whatsapp)));
                    customer_item.setCUST_EMAIL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_email)));
                    customer_item.setCUST_ADDRESS(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_address)));

                    vehicle_item.setCUST_CONTACT(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_contact)));
                    vehicle_item.setVEH_COMPANY(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_COMPANY)));
                    vehicle_item.setVEH_MODEL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_MODEL)));
                    vehicle_item.setVEH_YEAR(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_YEAR)));
                    vehicle_item.setVEH_REG_NO(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_REG)));
                    vehicle_item.setVEH_COLOR(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_COLOR)));
                    vehicle_item.setVEH_FUEL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_FUEL)));

                    // J_ID is what insertIntoEnquiry later uses to mark this local enquiry as
                    // uploaded.
                    enquiry_item.setJ_ID(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.J_ID)));
                    enquiry_item.setJ_DATE(cursor.getString(cursor.getColumnIndex(DatabaseHelper.J_DATE)));
                    enquiry_item.setVEH_REMARK(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_REMARK)));
                    enquiry_item.setVEH_REG_NO(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_REG)));
                    enquiry_item.setCUST_CONTACT(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_contact)));
                    enquiry_item.setCOMPLAINT(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COMPLAINT)));
                    enquiry_item.setSTAGE_1(cursor.getString(cursor.getColumnIndex(DatabaseHelper.STAGE_1)));
                    enquiry_item.setSTAGE_2_PETROL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.STAGE_2_THROTTLE)));
                    enquiry_item.setSTAGE_2_DIESEL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.STAGE_2_SPARK)));
                    enquiry_item.setEGR(cursor.getString(cursor.getColumnIndex(DatabaseHelper.EGR)));
                    enquiry_item.setRATE(cursor.getString(cursor.getColumnIndex(DatabaseHelper.RATE)));

                    // Mode 2, or any value other than 1, sends the chain down the enquiry branch.
                    insertDataIntoCustomer(customer_item, vehicle_item, null, enquiry_item, 2);
                } while (cursor.moveToNext());
                cursor.close();
                Log.d(TAG, "live backup finished");
                // Releases the hold of 1 set in BackUpAllDataFromLocal, so pending now equals the
                // number of requests still waiting for an answer.
                answered(true);
            } catch (Exception e) {
                ifError("Something went wrong \n try again later");
                cursor.close();
            }


        } else {
            // With neither work nor enquiry rows, pending goes from 1 to 0 here and "successfully
            // Saved to Cloud" appears at once, with no request made.
            answered(true);
            cursor.close();
            Log.d(TAG, "Already backed up2");

        }


    }

    // Called for each answered request (sent: its row went on or was saved) and once when every
    // row has been queued; the last call shows whether the backup reached the server.
    private void answered(boolean sent) {
        // Once any answer is false, failed stays true for the rest of this backup.
        failed = failed || !sent;
        // Example with one work row: the count goes 1, then 2 after the customer request is
        // queued, then back to 1 after the enquiry pass. Vehicle and work each go 2 and then 1,
        // and the work answer brings it to 0, which shows success.
        if (--pending == 0) {
            if (failed) {
                ifError("Not saved to Cloud \n try again later");
            } else {
                ifSucessfull(2);
            }
        }
    }

    /**
     * First link of the upload chain: sends the customer, and only when that succeeds does it move
     * on to the vehicle. i selects whether the chain ends in a work or an enquiry insert.
     */
    private void insertDataIntoCustomer(CUSTOMER_Item item, VEHICLE_Item vehicle_item, WORK_Item work_item, EnquiryItem enquiryItem, int i) {

        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map<String, String> params = new HashMap<>();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.TableName, DatabaseHelper.customer_table);
        // Sends the server action "SELECTINSERT" against the customer table, with the customer's
        // fields as parameters.
        params.put(DatabaseHelper.Action, "SELECTINSERT");
        params.put(DatabaseHelper.CUST_name, item.getCUST_NAME());
        params.put(DatabaseHelper.CUST_contact, item.getCUST_CONTACT());
        params.put(DatabaseHelper.CUST_whatsapp, item.getCUST_WHATSAPP());
        params.put(DatabaseHelper.CUST_email, item.getCUST_EMAIL());
        params.put(DatabaseHelper.CUST_address, item.getCUST_ADDRESS());


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                DatabaseHelper.INSERT_URL,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String error = response.getString("error");
                            // Any error value that contains the digit 0 is treated as success
                            // here, unlike the exact "0" check in the price-list fetch.
                            if (error.contains("0")) {
                                // The vehicle request increments pending before the answered call
                                // below decrements it, so the count never passes through zero
                                // between two links of a chain.
                                requestVollyVehicle(vehicle_item, work_item, enquiryItem, i);

                            }
                            Log.e("fffff", "c responce :" + error);
                            answered(error.contains("0"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("fffff", "cerrorsk :" + e);
                            // A response without an "error" key counts as a failed request, and no
                            // vehicle request is sent.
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

        // The count is raised before the request is added, so every queued request is always
        // counted before any callback for it can run.
        pending++;
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Second link: sends the vehicle, and on success continues to the work insert when i is 1 or
     * the enquiry insert otherwise.
     */
    private void requestVollyVehicle(VEHICLE_Item vehicle_item, WORK_Item work_item, EnquiryItem enquiryItem, int i) {
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map<String, String> params = new HashMap<>();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.TableName, DatabaseHelper.vehicle_table);
        params.put(DatabaseHelper.Action, "SELECTINSERT");
        params.put(DatabaseHelper.CUST_contact, vehicle_item.getCUST_CONTACT());
        params.put(DatabaseHelper.VEH_COMPANY, vehicle_item.getVEH_COMPANY());
        params.put(DatabaseHelper.VEH_MODEL, vehicle_item.getVEH_MODEL());
        params.put(DatabaseHelper.VEH_REG, vehicle_item.getVEH_REG_NO());
        params.put(DatabaseHelper.VEH_YEAR, vehicle_item.getVEH_YEAR());
        params.put(DatabaseHelper.VEH_COLOR, vehicle_item.getVEH_COLOR());
        params.put(DatabaseHelper.VEH_FUEL, vehicle_item.getVEH_FUEL());


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                DatabaseHelper.INSERT_URL,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String error = response.getString("error");
                            if (error.contains("0")) {
                                // Only 1 selects the work branch; every other mode goes to the
                                // enquiry branch.
                                if (i == 1) {
                                    insertDataintoVollyWork(work_item);
                                } else {
                                    insertIntoEnquiry(enquiryItem);
                                }
                            }
                            Log.e("fffff", "v responce :" + error);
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
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Last link for an enquiry: inserts it on the server and, on success, marks the local enquiry
     * as uploaded.
     */
    private void insertIntoEnquiry(EnquiryItem item) {
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map<String, String> params = new HashMap<>();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.TableName, DatabaseHelper.enquiry_table);
        params.put(DatabaseHelper.Action, "INSERT");
        params.put(DatabaseHelper.J_DATE, item.getJ_DATE());
        params.put(DatabaseHelper.COMPLAINT, item.getCOMPLAINT());
        params.put(DatabaseHelper.VEH_REMARK, item.getVEH_REMARK());
        params.put(DatabaseHelper.VEH_REG, item.getVEH_REG_NO());
        params.put(DatabaseHelper.CUST_contact, item.getCUST_CONTACT());
        params.put(DatabaseHelper.EGR, item.getEGR());
        params.put(DatabaseHelper.STAGE_1, item.getSTAGE_1());
        // The DIESEL field goes out under STAGE_2_SPARK and the PETROL field under
        // STAGE_2_THROTTLE, which reverses the mapping used when the row was read.
        params.put(DatabaseHelper.STAGE_2_SPARK, item.getSTAGE_2_DIESEL());
        params.put(DatabaseHelper.STAGE_2_THROTTLE, item.getSTAGE_2_PETROL());
        params.put(DatabaseHelper.RATE, item.getRATE());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                DatabaseHelper.INSERT_URL,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // If the "error" key is missing, data stays null and the response is
                        // counted as a failure below.
                        String data = null;

                        try {
                            data = response.getString("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (data != null && data.contains("0")) {
                            Log.e("DATABASE", "SAVED SUCESSFUL");
                            // Marking the row keeps the 'NO' filter from picking it up on the next
                            // backup. If the local update fails, the request still counts as sent,
                            // and the row will be uploaded again next time.
                            boolean updateLocalDbStatus = new DatabaseHelper(HomePageActivity.this).UpdateEnquiryUploadStatus(item.getJ_ID());
                            if (updateLocalDbStatus) {
                                Log.e("DATABASE", "Local database Updated");
                            } else {
                                Log.e("DATABASE", "Unable to update local database");
                            }
                        }

                        Log.e("fffff", "w responce :" + data);
                        answered(data != null && data.contains("0"));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error counts as a failure, and the local row keeps its 'NO'
                // status.
                answered(false);
            }
        });

        pending++;
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Last link for a work row: inserts it on the server and, on success, marks the local row as
     * uploaded by its W_ID.
     */
    private void insertDataintoVollyWork(WORK_Item work_item) {
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map<String, String> params = new HashMap<>();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.TableName, DatabaseHelper.work_table);
        params.put(DatabaseHelper.Action, "INSERT");
        params.put(DatabaseHelper.COMPLAINT, work_item.getCOMPLAINT());
        params.put(DatabaseHelper.VEH_REMARK, work_item.getVEH_REMARK());
        params.put(DatabaseHelper.VEH_REG, work_item.getVEH_REG_NO());
        params.put(DatabaseHelper.CUST_contact, work_item.getCUST_CONTACT());
        params.put(DatabaseHelper.EGR, work_item.getEGR());
        params.put(DatabaseHelper.STAGE_1, work_item.getSTAGE_1());
        params.put(DatabaseHelper.STAGE_2_SPARK, work_item.getSTAGE_2_DIESEL());
        params.put(DatabaseHelper.STAGE_2_THROTTLE, work_item.getSTAGE_2_PETROL());
        params.put(DatabaseHelper.RATE, work_item.getRATE());
        params.put(DatabaseHelper.PICKUP_TYPE, work_item.getPICKUP_TYPE());
        params.put(DatabaseHelper.PICKUP_ADDRESS, work_item.getPICKUP_ADDRESS());
        params.put(DatabaseHelper.PICKUP_DATE, work_item.getPICKUP_DATE());
        params.put(DatabaseHelper.PICKUP_TIME, work_item.getPICKUP_TIME());
        params.put(DatabaseHelper.V_STATUS, work_item.getV_STATUS());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                DatabaseHelper.INSERT_URL,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String error = response.getString("error");
                            if (error.contains("0")) {
                                Log.e("DATABASE", "SAVED SUCESSFUL");
                                // After this update, the work row no longer matches the upload
                                // status 'NO' condition in BackUpAllDataFromLocal. The answer
                                // below reports only the server result, not this update.
                                boolean updateLocalDbStatus = new DatabaseHelper(HomePageActivity.this).UpdateUploadStatus(work_item.getW_ID());
                                if (updateLocalDbStatus) {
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
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Inflates a new progress view for every backup and adds it to the flipper, which also resets
     * any failure icon left from an earlier run.
     */
    private void popProgress() {

        // The view is inflated with no parent and not attached, so it gets default layout
        // parameters when the flipper adds it.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.progress_layout, null, false);
        progressBar = view.findViewById(R.id.progs);
        progs_sucess = view.findViewById(R.id.progs_sucess_img);
        progstxt = view.findViewById(R.id.progs_txt);

        flipper.addView(view);

    }

    /**
     * Swaps the spinner for the success image. Mode 1 shows the local-save text, mode 2 the cloud
     * text, and any other value leaves the layout's default text.
     */
    private void ifSucessfull(int i) {

        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setVisibility(View.VISIBLE);
        if (i == 1) {
            progstxt.setText("successfully Saved to Local database");
        } else if (i == 2) {
            progstxt.setText("successfully Saved to Cloud");
        }

        // A Handler built with no arguments uses the current thread's Looper, so this must be
        // called on the UI thread.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Two seconds later, removes every child of the flipper, including this progress
                // view.
                flipper.removeAllViews();

            }
        }, 2000);
    }

    /**
     * Shows the failure cross with the given message, raises it along Z over two seconds, and
     * removes the progress view after two seconds.
     */
    private void ifError(String string) {

        progressBar.setVisibility(View.INVISIBLE);
        // The cross replaces the layout's success image on this view only, because the next backup
        // inflates a new view.
        progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        progs_sucess.animate().setDuration(2000).translationZ(10).start();
        Handler handler = new Handler();
        progstxt.setText(string);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();

            }
        }, 2000);
    }

    /**
     * Does the same as ifError: failure cross, message, Z animation and removal after two seconds.
     */
    private void ifFailed(String string) {

        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        progs_sucess.animate().setDuration(2000).translationZ(10).start();
        Handler handler = new Handler();
        progstxt.setText(string);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();

            }
        }, 2000);
    }

}

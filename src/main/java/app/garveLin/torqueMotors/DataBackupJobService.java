/*
 * Backs up local records that have not been uploaded yet to a server, as a scheduled background
 * job. A worker thread joins the customer, vehicle and work tables for rows whose upload status is
 * 'NO'. For each row it starts a chain of POST requests: customer, then vehicle, then the work
 * record, with each step sent only after the previous one reports success. Once every work row is
 * queued, a second thread does the same for pending enquiries, ending with an enquiry request. The
 * shared pending counter tracks the requests still outstanding, and the final answer calls
 * jobFinished; only a successful last step marks the local row as uploaded.
 */
package app.garveLin.torqueMotors;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.database.Cursor;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBackupJobService extends JobService {
    ArrayList< VEHICLE_Item> vehicleItems;
    ArrayList< CUSTOMER_Item> customerItems;
    ArrayList< WORK_Item> workItems;
    private static final String TAG = "JobService";
    private boolean jobCancelled = false;
    // The job's requests not yet answered, plus one until the enquiry pass has queued its rows; the
    // job is reported finished when this drops to 0.
    private final AtomicInteger pending = new AtomicInteger();
    /**
     * Kept so that answered(), which is reached from request callbacks with no access to the
     * params, can pass it to jobFinished.
     */
    private JobParameters jobParameters;

            @Override
            public boolean onStartJob(JobParameters params) {
                Log.d(TAG, "Job started");
                jobParameters = params;
                // The count starts at 1 and stands for the enquiry pass, so answers that arrive
                // while rows are still being queued cannot bring it to 0.
                pending.set(1);

        try {
                doBackgroundWork(params);
        }catch (Exception e){

        }
        // Returning true keeps the job active after this method returns; it ends only when
        // answered() calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "Job cancelled before completion");
        jobCancelled = true;
        // Returning true asks the system to reschedule the job.
        return true;
    }

    /**
     * The query and the cursor loop run on a new thread, because onStartJob is called on the main
     * thread.
     */
    private void doBackgroundWork(final JobParameters params) {
       try {
           new Thread(new Runnable() {
               @Override
               public void run() {
                   DatabaseHelper helper3 = new DatabaseHelper(DataBackupJobService.this);
        String selection;

                   // Only work rows still marked 'NO' are selected, and each is joined to its
                   // customer by contact number and to its vehicle by registration. A work row
                   // whose customer or vehicle row is missing matches nothing and is not sent.
                   selection = DatabaseHelper.work_table + "." + DatabaseHelper.UPLOAD_STATUS + "= 'NO'"
                           + " AND " + DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.work_table + "." + DatabaseHelper.CUST_contact
                           + " AND " + DatabaseHelper.vehicle_table + "." + DatabaseHelper.VEH_REG + " = " + DatabaseHelper.work_table + "." + DatabaseHelper.VEH_REG
                           + " AND " + DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.vehicle_table + "." + DatabaseHelper.CUST_contact;

        // With "*" over three tables, the result repeats column names such as CUST_contact and
        // VEH_REG. getColumnIndex picks one copy, and the join conditions make all copies equal,
        // so the choice does not change the value read.
        Cursor date = helper3.selectData("*", DatabaseHelper.customer_table + "," + DatabaseHelper.vehicle_table +
            "," +
            DatabaseHelper.work_table, selection);

         // On a fresh cursor, moveToNext moves to the first row; false means no work row is
         // pending, which the else branch handles.
         if (date.moveToNext()){

        try {

            do {
                VEHICLE_Item v = new VEHICLE_Item();
                CUSTOMER_Item c = new CUSTOMER_Item();
               WORK_Item w = new WORK_Item();
                c.setCUST_NAME(date.getString(date.getColumnIndex(DatabaseHelper.CUST_name)));
                c.setCUST_CONTACT(date.getString(date.getColumnIndex(DatabaseHelper.CUST_contact)));
                c.setCUST_WHATSAPP(date.getString(date.getColumnIndex(DatabaseHelper.CUST_whatsapp)));
                c.setCUST_EMAIL(date.getString(date.getColumnIndex(DatabaseHelper.CUST_email)));
                c.setCUST_ADDRESS(date.getString(date.getColumnIndex(DatabaseHelper.CUST_address)));
                v.setCUST_CONTACT(date.getString(date.getColumnIndex(DatabaseHelper.CUST_contact)));
                v.setVEH_COMPANY(date.getString(date.getColumnIndex(DatabaseHelper.VEH_COMPANY)));
                v.setVEH_MODEL(date.getString(date.getColumnIndex(DatabaseHelper.VEH_MODEL)));
                v.setVEH_YEAR(date.getString(date.getColumnIndex(DatabaseHelper.VEH_YEAR)));
                v.setVEH_REG_NO(date.getString(date.getColumnIndex(DatabaseHelper.VEH_REG)));
                v.setVEH_COLOR(date.getString(date.getColumnIndex(DatabaseHelper.VEH_COLOR)));
                v.setVEH_FUEL(date.getString(date.getColumnIndex(DatabaseHelper.VEH_FUEL)));
                w.setW_ID(date.getLong(date.getColumnIndex(DatabaseHelper.WORK_ID)));
                w.setVEH_REMARK(date.getString(date.getColumnIndex(DatabaseHelper.VEH_REMARK)));
                w.setVEH_REG_NO(date.getString(date.getColumnIndex(DatabaseHelper.VEH_REG)));
                w.setCUST_CONTACT(date.getString(date.getColumnIndex(DatabaseHelper.CUST_contact)));
                w.setCOMPLAINT(date.getString(date.getColumnIndex(DatabaseHelper.COMPLAINT)));
                w.setSTAGE_1(date.getString(date.getColumnIndex(DatabaseHelper.STAGE_1)));
                // The stage 2 throttle column is stored in the petrol field and the spark column
                // in the diesel field. insertDataintoVollyWork sends them back under the same
                // column names, so each value reaches the server under the column it came from.
                w.setSTAGE_2_PETROL(date.getString(date.getColumnIndex(DatabaseHelper.STAGE_2_THROTTLE)));
                w.setSTAGE_2_DIESEL(date.getString(date.getColumnIndex(DatabaseHelper.STAGE_2_SPARK)));
                w.setEGR(date.getString(date.getColumnIndex(DatabaseHelper.EGR)));
                w.setRATE(date.getString(date.getColumnIndex(DatabaseHelper.RATE)));
                w.setPICKUP_TYPE(date.getString(date.getColumnIndex(DatabaseHelper.PICKUP_TYPE)));
                w.setPICKUP_ADDRESS(date.getString(date.getColumnIndex(DatabaseHelper.PICKUP_ADDRESS)));
                w.setPICKUP_DATE(date.getString(date.getColumnIndex(DatabaseHelper.PICKUP_DATE)));
                w.setPICKUP_TIME(date.getString(date.getColumnIndex(DatabaseHelper.PICKUP_TIME)));
                w.setV_STATUS(date.getString(date.getColumnIndex(DatabaseHelper.V_STATUS)));
               
                // n = 1 selects the work chain, so the enquiry argument is null here.
                insertDataIntoCustomer(c,v,w,null,1);
            }   while (date.moveToNext());
            date.close();
            // The enquiry pass starts only after every work row has been queued. It runs on its
            // own thread, and the job finishes when the last answer is in.
            selectEnquiryFromLocal(params);

        }catch (Exception e){
            date.close();
        }

    }else {
            date.close();
    Log.d(TAG, "Already backed up1");
            // With no pending work rows, enquiries are still backed up.
            selectEnquiryFromLocal(params);

        }
    }
           }).start();
       }catch (Exception e){

       }
    }

    /**
     * Runs the same join as the work pass, but against the enquiry table and its J_UPLOAD_STATUS
     * flag, and sends each row down the enquiry chain. Its closing answered() call releases the
     * count set in onStartJob. For example, with no pending rows of either kind, pending goes from
     * 1 to 0 right there and the job finishes without sending a request.
     */
    private void selectEnquiryFromLocal(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper helper3 = new DatabaseHelper(DataBackupJobService.this);
                String selection;

                selection = DatabaseHelper.enquiry_table + "." + DatabaseHelper.J_UPLOAD_STATUS + "= 'NO'"
                        + " AND " + DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.enquiry_table + "." + DatabaseHelper.CUST_contact
                        + " AND " + DatabaseHelper.vehicle_table + "." + DatabaseHelper.VEH_REG + " = " + DatabaseHelper.enquiry_table + "." + DatabaseHelper.VEH_REG
                        + " AND " + DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.vehicle_table + "." + DatabaseHelper.CUST_contact;

                Cursor date = helper3.selectData("*", DatabaseHelper.customer_table + "," + DatabaseHelper.vehicle_table +
                                "," +
                                DatabaseHelper.enquiry_table, selection);

                if (date.moveToNext()){

                    try {

                        do {
                            VEHICLE_Item v = new VEHICLE_Item();
                            CUSTOMER_Item c = new CUSTOMER_Item();
                            EnquiryItem w = new EnquiryItem();
                            c.setCUST_NAME(date.getString(date.getColumnIndex(DatabaseHelper.CUST_name)));
                            c.setCUST_CONTACT(date.getString(date.getColumnIndex(DatabaseHelper.CUST_contact)));
                            c.setCUST_WHATSAPP(date.getString(date.getColumnIndex(DatabaseHelper.CUST_whatsapp)));
                            c.setCUST_EMAIL(date.getString(date.getColumnIndex(DatabaseHelper.CUST_email)));
                            c.setCUST_ADDRESS(date.getString(date.getColumnIndex(DatabaseHelper.CUST_address)));
                            v.setCUST_CONTACT(date.getString(date.getColumnIndex(DatabaseHelper.CUST_contact)));
                            v.setVEH_COMPANY(date.getString(date.getColumnIndex(DatabaseHelper.VEH_COMPANY)));
                            v.setVEH_MODEL(date.getString(date.getColumnIndex(DatabaseHelper.VEH_MODEL)));
                            v.setVEH_YEAR(date.getString(date.getColumnIndex(DatabaseHelper.VEH_YEAR)));
                            v.setVEH_REG_NO(date.getString(date.getColumnIndex(DatabaseHelper.VEH_REG)));
                            v.setVEH_COLOR(date.getString(date.getColumnIndex(DatabaseHelper.VEH_COLOR)));
                            v.setVEH_FUEL(date.getString(date.getColumnIndex(DatabaseHelper.VEH_FUEL)));
                            // J_ID is the local key that is later passed to
                            // UpdateEnquiryUploadStatus once the server accepts the enquiry.
                            w.setJ_ID(date.getLong(date.getColumnIndex(DatabaseHelper.J_ID)));
                            w.setJ_DATE(date.getString(date.getColumnIndex(DatabaseHelper.J_DATE)));
                            w.setVEH_REMARK(date.getString(date.getColumnIndex(DatabaseHelper.VEH_REMARK)));
                            w.setVEH_REG_NO(date.getString(date.getColumnIndex(DatabaseHelper.VEH_REG)));
                            w.setCUST_CONTACT(date.getString(date.getColumnIndex(DatabaseHelper.CUST_contact)));
                            w.setCOMPLAINT(date.getString(date.getColumnIndex(DatabaseHelper.COMPLAINT)));
                            w.setSTAGE_1(date.getString(date.getColumnIndex(DatabaseHelper.STAGE_1)));
                            w.setSTAGE_2_PETROL(date.getString(date.getColumnIndex(DatabaseHelper.STAGE_2_THROTTLE)));
                            w.setSTAGE_2_DIESEL(date.getString(date.getColumnIndex(DatabaseHelper.STAGE_2_SPARK)));
                            w.setEGR(date.getString(date.getColumnIndex(DatabaseHelper.EGR)));
                            w.setRATE(date.getString(date.getColumnIndex(DatabaseHelper.RATE)));

                            // n = 2 with a null work item sends this row down the enquiry chain.
                            insertDataIntoCustomer(c,v,null,w,2);
                        }   while (date.moveToNext());
                        date.close();
                        // Reached only after every enquiry row is queued, so each row's increment
                        // happens before the starting count is dropped.
                        answered();

                    }catch (Exception e){
                        date.close();
                    }

                }else {
                    date.close();
                    Log.d(TAG, "Already backed up2");
                    // No enquiry is pending; the job ends when the work rows' answers are in.
                    answered();
                }
            }
        }).start();

    }

    /**
     * Called once for each answered request and once when the enquiry pass has queued its rows. The
     * last call reports the job finished; false requests no reschedule, as rows that are still
     * unsent are found again on the next scheduled run.
     */
    private void answered() {
        // Example with one work row and no enquiries: the start sets 1, queuing the customer makes
        // 2, and the empty enquiry pass brings it to 1. The customer reply queues the vehicle (2)
        // and releases itself (1). The vehicle reply queues the work request (2) and releases
        // itself (1). The work reply releases itself (0), and the job finishes.
        if (pending.decrementAndGet() == 0) {
            Log.d(TAG, "Job finished");
            jobFinished(jobParameters, false);
        }
    }

    /**
     * First step of each chain: posts the customer with action SELECTINSERT. c is read only here.
     * v, w and enquiryItem are carried into the callback for the later steps, and n decides, after
     * the vehicle step, whether the work or the enquiry request follows.
     */
    private void insertDataIntoCustomer(CUSTOMER_Item c ,final VEHICLE_Item v ,final  WORK_Item w,final EnquiryItem enquiryItem,final int n){
        // This only queues the request and returns before the server answers. The cursor loop
        // therefore sends every row without waiting, and the chains for different rows run
        // concurrently; the job counts the requests until they are answered.
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        // Every request carries API_KEY, the target table name and an action alongside the column
        // values, and every request goes to the same INSERT_URL.
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.TableName, DatabaseHelper.customer_table);
        params.put(DatabaseHelper.Action, "SELECTINSERT");
        params.put(DatabaseHelper.CUST_name, c.getCUST_NAME());
        params.put(DatabaseHelper.CUST_contact, c.getCUST_CONTACT());
        params.put(DatabaseHelper.CUST_whatsapp, c.getCUST_WHATSAPP());
        params.put(DatabaseHelper.CUST_email, c.getCUST_EMAIL());
        params.put(DatabaseHelper.CUST_address, c.getCUST_ADDRESS());
        int method = Request.Method.POST;
        // Map the values to a JSONObject
        JSONObject parameters = new JSONObject(params);
        // Construct a JsonObjectRequest to send a POST request via Volley.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, DatabaseHelper.INSERT_URL, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {

                try {
                    // An "error" value containing "0" means the server accepted the data
                    String responeCode = response.getString("error");
                    if (responeCode.contains("0")) {
                        // The next request is queued and counted before answered() below releases
                        // this one, so the counter never reaches 0 between two steps of a chain.
                        requestVollyVehicle( v,w,enquiryItem,n);
                    }
                    Log.e("fffff", "c responce :" + responeCode);
                }
                catch (JSONException jEx)
                {
                    // A reply without an "error" key lands here. The chain stops for this row,
                    // which keeps its 'NO' status and is selected again on a later run.
                    jEx.printStackTrace();
                    Log.e("fffff", "cerrorsk :" + jEx);
                }
                // Reached whether or not the chain continues, so each counted request is released
                // once, by exactly one of its two callbacks.
                answered();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("fffff", "cerror :" + error);
                // A network or server error ends the chain for this row; nothing is retried in
                // this run.
                answered();
            }
        });
        // The count is raised before the request is added, so its answer can never be released
        // against a count that was not yet raised.
        pending.incrementAndGet();
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Second step: posts the vehicle with action SELECTINSERT, keyed by contact and registration.
     * On success it goes on to the work step when n is 1 and to the enquiry step for any other n.
     */
    private void requestVollyVehicle(final VEHICLE_Item v ,final  WORK_Item w,final EnquiryItem enquiryItem,final int n) {
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        // Define a new Map object with the values to be sent as a JSON object
        Map<String, String> params = new HashMap<String, String>();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.TableName, DatabaseHelper.vehicle_table);
        params.put(DatabaseHelper.Action,"SELECTINSERT");
        params.put(DatabaseHelper.CUST_contact,v.getCUST_CONTACT());
        params.put(DatabaseHelper.VEH_COMPANY, v.getVEH_COMPANY());
        params.put(DatabaseHelper.VEH_MODEL,v.getVEH_MODEL());
        params.put(DatabaseHelper.VEH_REG,v.getVEH_REG_NO());
        params.put(DatabaseHelper.VEH_YEAR,v.getVEH_YEAR());
        params.put(DatabaseHelper.VEH_COLOR,v.getVEH_COLOR());
        params.put(DatabaseHelper.VEH_FUEL,v.getVEH_FUEL());
        int method = Request.Method.POST;
        // Map the values to a JSONObject
        JSONObject parameters = new JSONObject(params);
        // Construct a JsonObjectRequest to send a POST request via Volley.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, DatabaseHelper.INSERT_URL, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                try {
                    String responeCode = response.getString("error");
                    if (responeCode.contains("0")) {
                       if (n ==1){
                           insertDataintoVollyWork(w);

                       }else {
                           insertIntoEnquiry(enquiryItem);
                       }

                    }
                    Log.e("fffff", "v responce :" + responeCode);
                }
                catch (JSONException jEx)
                {
                    jEx.printStackTrace();
                    Log.e("fffff", "verrorsk :" + jEx);
                }
                answered();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("fffff", "verror :" + error);

                answered();
            }
        });
        pending.incrementAndGet();
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Last step of an enquiry chain: posts the enquiry with action INSERT, then flags the local
     * row as uploaded once the server accepts it.
     */
    private void insertIntoEnquiry( final EnquiryItem w) {
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        // Define a new Map object with the values to be sent as a JSON object
        Map<String, String> params = new HashMap<String, String>();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        // Enquiries are posted to the enquiry table, together with J_DATE. They carry no
        // pickup fields and no V_STATUS.
        params.put(DatabaseHelper.TableName, DatabaseHelper.enquiry_table);
        params.put(DatabaseHelper.Action, "INSERT");
        params.put(DatabaseHelper.J_DATE,w.getJ_DATE());
        params.put(DatabaseHelper.COMPLAINT, w.getCOMPLAINT());
        params.put(DatabaseHelper.VEH_REMARK,w.getVEH_REMARK());
        params.put(DatabaseHelper.VEH_REG,w.getVEH_REG_NO());
        params.put(DatabaseHelper.CUST_contact,w.getCUST_CONTACT());
        params.put(DatabaseHelper.EGR,w.getEGR());
        params.put(DatabaseHelper.STAGE_1,w.getSTAGE_1());
        // The diesel getter holds the spark value and the petrol getter the throttle value, as
        // read in selectEnquiryFromLocal, so each column gets back its own value.
        params.put(DatabaseHelper.STAGE_2_SPARK,w.getSTAGE_2_DIESEL());
        params.put(DatabaseHelper.STAGE_2_THROTTLE,w.getSTAGE_2_PETROL());
        params.put(DatabaseHelper.RATE,w.getRATE());

        int method = Request.Method.POST;
        // Map the values to a JSONObject
        JSONObject parameters = new JSONObject(params);
        // Construct a JsonObjectRequest to send a POST request via Volley.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, DatabaseHelper.INSERT_URL, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                try {
                    String responeCode = response.getString("error");
                    if (responeCode.contains("0")) {
                        Log.e("DATABASE","SAVED SUCESSFUL");
                        //Marking the enquiry as uploaded in the local database
                        DatabaseHelper helper2 = new DatabaseHelper(DataBackupJobService.this);
                        // Only here is the enquiry flagged as uploaded. If the flag update fails,
                        // the row stays 'NO', and the next run sends the whole chain again,
                        // customer and vehicle included.
                        if(helper2.UpdateEnquiryUploadStatus(w.getJ_ID())){
                            Log.e("DATABASE","Local database Updated");
                        }else {
                            Log.e("DATABASE","Unable to update local database");
                        }
                    }
                    Log.e("fffff", "w responce :" + responeCode);
                }
                catch (JSONException jEx)
                {
                    jEx.printStackTrace();
                }
                answered();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On error the enquiry keeps its 'NO' status and is picked up again by the next
                // scheduled run.
                answered();
            }
        });
        pending.incrementAndGet();
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Last step of a work chain: posts the work record with action INSERT, including the pickup
     * fields and V_STATUS, then flags the local row by its W_ID once the server accepts it.
     */
    private void insertDataintoVollyWork( final WORK_Item w) {
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        // Define a new Map object with the values to be sent as a JSON object
        Map<String, String> params = new HashMap<String, String>();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.TableName, DatabaseHelper.work_table);
        params.put(DatabaseHelper.Action, "INSERT");
        params.put(DatabaseHelper.COMPLAINT, w.getCOMPLAINT());
        params.put(DatabaseHelper.VEH_REMARK,w.getVEH_REMARK());
        params.put(DatabaseHelper.VEH_REG,w.getVEH_REG_NO());
        params.put(DatabaseHelper.CUST_contact,w.getCUST_CONTACT());
        params.put(DatabaseHelper.EGR,w.getEGR());
        params.put(DatabaseHelper.STAGE_1,w.getSTAGE_1());
        // As with enquiries, the diesel getter carries the spark column and the petrol getter the
        // throttle column, matching how doBackgroundWork filled them.
        params.put(DatabaseHelper.STAGE_2_SPARK,w.getSTAGE_2_DIESEL());
        params.put(DatabaseHelper.STAGE_2_THROTTLE,w.getSTAGE_2_PETROL());
        params.put(DatabaseHelper.RATE,w.getRATE());
        params.put(DatabaseHelper.PICKUP_TYPE,w.getPICKUP_TYPE());
        params.put(DatabaseHelper.PICKUP_ADDRESS,w.getPICKUP_ADDRESS());
        params.put(DatabaseHelper.PICKUP_DATE,w.getPICKUP_DATE());
        params.put(DatabaseHelper.PICKUP_TIME,w.getPICKUP_TIME());
        params.put(DatabaseHelper.V_STATUS,w.getV_STATUS());


        int method = Request.Method.POST;
        // Map the values to a JSONObject
        JSONObject parameters = new JSONObject(params);
        // Construct a JsonObjectRequest to send a POST request via Volley.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, DatabaseHelper.INSERT_URL, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                try {
                    String responeCode = response.getString("error");
                    if (responeCode.contains("0")) {
                        Log.e("DATABASE","SAVED SUCESSFUL");
                        //Marking the work as uploaded in the local database
                        DatabaseHelper helper2 = new DatabaseHelper(DataBackupJobService.this);
                        // W_ID comes from the WORK_ID column read in doBackgroundWork. A false
                        // result leaves the row marked 'NO', so it is selected and sent again on
                        // the next run.
                        if(helper2.UpdateUploadStatus(w.getW_ID())){
                            Log.e("DATABASE","Local database Updated");
                        }else {
                            Log.e("DATABASE","Unable to update local database");
                        }
                    }
                    Log.e("fffff", "w responce :" + responeCode);
                }
                catch (JSONException jEx)
                {
                    jEx.printStackTrace();
                    Log.e("fffff", "werrorsk :" + jEx);
                }
                answered();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
             Log.e("fffff", "werror :" + error);
                answered();
            }
        });
        // Same count-then-queue order as in insertDataIntoCustomer; this request's callbacks end
        // the chain without queuing another.
        pending.incrementAndGet();
        requestQueue.add(jsonObjectRequest);

    }

}

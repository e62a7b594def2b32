/*
 * Shows one started work and lets the user mark it complete on the server. The three items reach
 * the screen through static fields set by the three-argument constructor, and onCreate reads them
 * in the instance the system creates with the no-argument constructor. onCreate draws the work
 * through JobCardActivity.showWork and swaps the submit button for the complete button.
 * completeWork then posts an UPDATE on the work table, keyed by the work's id, with status
 * COMPLETE and the current date and time, and the reply puts a result on the flipper.
 */
package app.garveLin.torqueMotors;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A started work: shows it and completes it (COMPLETE, with the completion date and time). */
public class PendingWorkSingleActivity extends AppCompatActivity {
    /**
     * Static so that an instance built by the framework sees what the other constructor stored;
     * each call of that constructor replaces all three, so the last list tap wins.
     */
    static CUSTOMER_Item customer_item;
    static WORK_Item work_item;
    static VEHICLE_Item vehicle_item;
    Button completeBtn;
    ViewFlipper flipper;

    /**
     * The framework needs this constructor to create the activity; it leaves the static items as
     * they are.
     */
    public PendingWorkSingleActivity() {
    }

    /**
     * Called by the list screen just before it starts this activity: the items are kept for the
     * instance that the system then creates.
     */
    public PendingWorkSingleActivity(VEHICLE_Item vehicle_item, CUSTOMER_Item customer_item, WORK_Item work_item) {
        PendingWorkSingleActivity.vehicle_item = vehicle_item;
        PendingWorkSingleActivity.customer_item = customer_item;
        PendingWorkSingleActivity.work_item = work_item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_work_single);
        JobCardActivity.showWork(this, customer_item, vehicle_item, work_item);
        flipper = findViewById(R.id.flipper);
        // The layout carries a submit button too; hiding it leaves completion as the only action
        // on this screen.
        findViewById(R.id.submit_btn).setVisibility(View.GONE);
        completeBtn = findViewById(R.id.complete_btn);
        completeBtn.setVisibility(View.VISIBLE);
        completeBtn.setOnClickListener(view -> completeWork());
    }

    private void completeWork() {
        Calendar now = Calendar.getInstance();
        // Hour and minute are not zero-padded, so 9:05 in the morning is sent as "9:5".
        String completionTime = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
        // The same flipper is handed to showResult in every reply path below, so whatever
        // popProgress puts on it is followed by a success or failure result.
        JobCardActivity.popProgress(flipper);
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map<String, String> params = new HashMap<>();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.TableName, DatabaseHelper.work_table);
        params.put(DatabaseHelper.Action, "UPDATE");
        params.put(DatabaseHelper.W_STATUS, DatabaseHelper.COMPLETE);
        params.put("W_COMPLETE_DATE", JobCardActivity.today());
        params.put("W_COMPLETE_TIME", completionTime);
        // The condition goes to the server as text with the id in quotes: for an id of 42 it reads
        // as the work id column name followed by = '42'.
        params.put(DatabaseHelper.Conditions, DatabaseHelper.WORK_ID + " = '" + work_item.getW_ID() + "'");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success is an "error" value of "0"; any other value, a reply without that
                    // key or a network error shows the same failure text and leaves the button so
                    // the user can try again.
                    if (response.getString("error").equals("0")) {
                        // Hidden only after success, so the same work cannot be completed twice
                        // from this screen.
                        completeBtn.setVisibility(View.GONE);
                        JobCardActivity.showResult(flipper, "Work completed", true);
                    } else {
                        JobCardActivity.showResult(flipper, "Something went wrong", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    JobCardActivity.showResult(flipper, "Something went wrong", false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ERROR", "volly error =" + error);
                JobCardActivity.showResult(flipper, "Something went wrong", false);
            }
        });
        requestQueue.add(jsonObjectRequest);
    }
}

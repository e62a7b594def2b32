/*
 * Shows work records whose status equals the cancel value, each joined with its customer and
 * vehicle, and lets the user narrow them by one customer contact or vehicle registration. Both
 * loads post a SELECT with a hand-built join condition to the shared Volley queue, then turn each
 * row of the reply into three parallel list entries that the adapter reads by index. The sent flag
 * is set before a request goes out and cleared in the success, parse-failure and error paths. The
 * button, text, refresh and resume triggers all check the flag, so no new load starts while one is
 * pending. Full loads show progress with the swipe spinner, and searches show it with a view added
 * to the flipper.
 */
package app.garveLin.torqueMotors;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelledWorkActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    CancelledWorkAdapter workAdapter;
    ProgressBar progressBar;
    TextView progstxt;
    ImageView progs_sucess,tempDelete,permanentDelete;
    ViewFlipper flipper;
    Button cancelDelete;
    EditText searchContent;
    ImageButton search;
    /**
     * The three lists below stay index-aligned: entry i of each comes from the same joined row.
     * The adapter holds these same list objects, so they are cleared and filled in place, never
     * replaced.
     */
    ArrayList<VEHICLE_Item> vehicle_items;
    ArrayList<CUSTOMER_Item> customer_items;
    ArrayList<WORK_Item> work_items;
    ArrayList<AllDataItem> allDataItems;
    SwipeRefreshLayout refreshLayout;
    SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * True while a load request is in flight. Every trigger that starts a load checks it, and the
     * reply handlers reset it.
     */
    Boolean sent=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelled_work);

        recyclerView = findViewById(R.id.new_work_recycler);
        searchContent = findViewById(R.id.editText);
        search = findViewById(R.id.imageButton);
        flipper = findViewById(R.id.viewFlipper);
        work_items = new ArrayList<>();
        vehicle_items = new ArrayList<>();
        customer_items = new ArrayList<>();
        refreshLayout = findViewById(R.id.refreshlayout);

        // The adapter gets references to the lists, not copies, so later add and clear calls show
        // on screen after notifyDataSetChanged.
        workAdapter = new CancelledWorkAdapter(work_items,vehicle_items,customer_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(workAdapter);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                // Length is checked on the untrimmed text, so a field holding only spaces still
                // runs a search, and its word trims to empty.
                if (searchContent.getText().toString().length()>0){
                    if (!sent) {
                        SearchDatafromTable();
                    }
                }else {
                    // An empty field reloads the full cancelled list through the same listener the
                    // swipe gesture uses.
                    if (!sent){
                        refreshListener.onRefresh();
                    }
                }
            }
        });


        searchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, but acts only when the field becomes empty, so deleting the
                // search text restores the full list without a button press.
                if (s.toString().length() == 0) {
                    closeKeyboard();
                    searchContent.clearFocus();
                    if (!sent){
                        refreshListener.onRefresh();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        workAdapter.setOnItemClickListener(new CancelledWorkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position comes from the adapter, and because the lists are index-aligned,
                // the same index picks the matching vehicle, customer and work.
                VEHICLE_Item v=vehicle_items.get(position);
                CUSTOMER_Item c=customer_items.get(position);
                WORK_Item w=work_items.get(position);
                JobCardActivity jobCardActivity=new JobCardActivity(v,c,w);
                startActivity(new Intent(getApplicationContext(),JobCardActivity.class));
            }
        });


        // Kept in a field because the search button and text watcher call onRefresh directly.
        // Those callbacks only run after onCreate returns, by which time this field is set.
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!sent){
                    SelectAllCancelledWork();
                }
            }
        };
        refreshLayout.setOnRefreshListener(refreshListener);

        // Posting defers the first load until the layout is attached. setRefreshing(true) is
        // needed because calling onRefresh directly does not show the spinner.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshListener.onRefresh();
            }
        });


    }

    /**
     * Clears the lists and the shown rows first, then requests every cancelled work row joined to
     * its customer by contact and to its vehicle by registration. The vehicle-to-customer contact
     * test keeps only vehicles owned by that same customer.
     */
    private void SelectAllCancelledWork() {
        sent=true;
        work_items.clear();
        customer_items.clear();
        vehicle_items.clear();
        workAdapter.notifyDataSetChanged();
        RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.Action, "SELECT");
        params.put(DatabaseHelper.Fields, "*");
        // The tables go in as a comma-separated list, which the condition below narrows to
        // matching rows.
        params.put(DatabaseHelper.TableName, DatabaseHelper.customer_table+","+DatabaseHelper.vehicle_table+","+DatabaseHelper.work_table+"");

        String query = DatabaseHelper.work_table+"."+DatabaseHelper.W_STATUS+"= '"+DatabaseHelper.CANCEL+"' AND "
                +DatabaseHelper.customer_table+"."+DatabaseHelper.CUST_contact+"="+ DatabaseHelper.work_table+"."+DatabaseHelper.CUST_contact+" AND "
                + DatabaseHelper.vehicle_table+"."+DatabaseHelper.VEH_REG+" = "+ DatabaseHelper.work_table+"."+DatabaseHelper.VEH_REG +" AND "
                +DatabaseHelper.customer_table+"."+DatabaseHelper.CUST_contact+"="+ DatabaseHelper.vehicle_table+"."+DatabaseHelper.CUST_contact;
        params.put(DatabaseHelper.Conditions, query);

        // The parameters are sent as a JSON body by POST. Volley delivers both callbacks on the
        // main thread, which is why they update the lists and views directly.
        JsonObjectRequest jsonObjectRequest1 = new JsonObjectRequest(
                Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws JSONException when the key is absent, which jumps
                            // to the catch. The error code is only logged and never used to reject
                            // the reply.
                            String error_code = response.getString("error");
                            Log.e("ERROR", "error code :" + error_code);
                            // data is read twice, once as text for the log and once as an object.
                            // If it is not a JSON object, getJSONObject throws and the catch ends
                            // the load.
                            String result = response.getString("data");
                            Log.e("DATA", "DATA = " + result);
                            JSONObject data = response.getJSONObject("data");
                            // Each key names one joined row, and rows are shown in the order the
                            // keys are iterated.
                            Iterator<String> it = data.keys();

                            while (it.hasNext()) {
                                String key = it.next();
                                JSONObject item = data.getJSONObject(key);
                                Gson gson = new Gson();

                                // The same row object is read three times, once per model class.
                                // Gson fills the fields of each class that match row keys and
                                // skips the rest, so one flat row yields a customer, a vehicle and
                                // a work entry.
                                CUSTOMER_Item customer = gson.fromJson(item.toString(), CUSTOMER_Item.class);
                                VEHICLE_Item vehicle = gson.fromJson(item.toString(), VEHICLE_Item.class);
                                WORK_Item work = gson.fromJson(item.toString(), WORK_Item.class);

                                // All three are appended only after every parse for the row
                                // succeeds, so a row that throws adds nothing and the lists stay
                                // aligned.
                                work_items.add(work);
                                vehicle_items.add(vehicle);
                                customer_items.add(customer);

                                Log.e("DATA", "veh = " + vehicle_items.get(vehicle_items.size() - 1).getVEH_REG_NO());
                                Log.e("DATA", "cust = " + customer_items.get(customer_items.size() - 1).getCUST_NAME());
                                Log.e("DATA", "work = " + work_items.get(work_items.size() - 1).getCOMPLAINT());

                            }
                            Log.e("ADAPTER", "size:" + vehicle_items.size());
                            // The adapter is notified once, after the loop. The spinner is stopped
                            // only if it is showing, as a load from onResume or the search button
                            // may not have started it.
                            workAdapter.notifyDataSetChanged();
                            sent = false;
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }

                        } catch (JSONException e) {
                            // A parse failure clears the flag and spinner just as success does, so
                            // a later trigger can start a new load.
                            e.printStackTrace();
                            sent = false;
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            Log.e("ERROR", "cerrorsk :" + e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failure: the lists stay as they were cleared before the
                        // request, so the screen shows no rows.
                        sent = false;
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        Log.e("ERROR", "ERROR :" + error);

                    }
                });
        queue.add(jsonObjectRequest1);
    }

    /**
     * Runs the same join as the full load plus a filter on the typed word, and shows progress in
     * the flipper instead of the swipe spinner.
     */
    private void SearchDatafromTable() {
        sent=true;
        openProgress();
        work_items.clear();
        customer_items.clear();
        vehicle_items.clear();
        workAdapter.notifyDataSetChanged();
        // escape the search word before it goes into the SQL condition
        String searchWord = searchContent.getText().toString().trim().toUpperCase()
                .replace("\\", "\\\\").replace("'", "''");
        RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.Action, "SELECT");
        params.put(DatabaseHelper.Fields, "*");
        params.put(DatabaseHelper.TableName, DatabaseHelper.customer_table+","+DatabaseHelper.vehicle_table+","+DatabaseHelper.work_table+"");

        // Example: input " ka-01'x " becomes KA-01''X after trimming, upper-casing and quote
        // doubling. The filter then reads contact = 'KA-01''X' OR registration = 'KA-01''X', so
        // one field matches either column. Because the word is upper-cased, stored values in lower
        // case do not match.
        String query = DatabaseHelper.work_table+"."+DatabaseHelper.W_STATUS+"= '"+DatabaseHelper.CANCEL+"' AND "
                +"("+DatabaseHelper.customer_table+"."+DatabaseHelper.CUST_contact+"='"+searchWord+"' OR "+ DatabaseHelper.vehicle_table+"."+DatabaseHelper.VEH_REG+" = '"+searchWord+"') AND "
                +DatabaseHelper.work_table+"."+DatabaseHelper.CUST_contact+"="+ DatabaseHelper.customer_table+"."+DatabaseHelper.CUST_contact+" AND "
                + DatabaseHelper.work_table+"."+DatabaseHelper.VEH_REG+" = "+ DatabaseHelper.vehicle_table+"."+DatabaseHelper.VEH_REG +" AND "
                + DatabaseHelper.vehicle_table+"."+DatabaseHelper.CUST_contact+"="+ DatabaseHelper.customer_table+"."+DatabaseHelper.CUST_contact;
        // Logs the full condition text that goes to the server.
        Log.e("SQL","query ="+query);
        params.put(DatabaseHelper.Conditions, query);

        JsonObjectRequest jsonObjectRequest2 = new JsonObjectRequest(
                Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String error_code = response.getString("error");
                            Log.e("ERROR", "error code :" + error_code);
                            String result = response.getString("data");
                            Log.e("DATA", "DATA = " + result);
                            JSONObject data = response.getJSONObject("data");
                            Iterator<String> it = data.keys();

                            while (it.hasNext()) {
                                String key = it.next();
                                JSONObject item = data.getJSONObject(key);
                                Gson gson = new Gson();

                                CUSTOMER_Item customer = gson.fromJson(item.toString(), CUSTOMER_Item.class);
                                VEHICLE_Item vehicle = gson.fromJson(item.toString(), VEHICLE_Item.class);
                                WORK_Item work = gson.fromJson(item.toString(), WORK_Item.class);

                                work_items.add(work);
                                vehicle_items.add(vehicle);
                                customer_items.add(customer);

                                Log.e("DATA", "veh = " + vehicle_items.get(vehicle_items.size() - 1).getVEH_REG_NO());
                                Log.e("DATA", "cust = " + customer_items.get(customer_items.size() - 1).getCUST_NAME());
                                Log.e("DATA", "work = " + work_items.get(work_items.size() - 1).getCOMPLAINT());

                            }
                            Log.e("ADAPTER", "size:" + vehicle_items.size());
                            // Clearing the flag and removing the progress view happen on success,
                            // parse failure and network error alike.
                            sent=false;
                            workAdapter.notifyDataSetChanged();
                            closeProgress();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            sent=false;
                            closeProgress();
                            Log.e("ERROR", "cerrorsk :" + e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sent=false;
                        closeProgress();
                        Log.e("ERROR", "ERROR :" + error);

                    }
                });
        queue.add(jsonObjectRequest2);
    }

    /**
     * Inflates with the flipper as parent so the layout params resolve, but without attaching,
     * then adds the view explicitly. Each call adds another child, and the sent guard keeps a
     * second search from stacking one while the first is pending.
     */
    private void openProgress() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View old = inflater.inflate(R.layout.progress_layout, flipper, false);
        flipper.addView(old);
    }

    private void closeProgress() {
        // Removes every child of the flipper, so it ends empty whatever it held before.
        flipper.removeAllViews();
    }

    private void closeKeyboard() {
        // this will give us the view
        // which is currently focus
        // in this layout
        View view = this.getCurrentFocus();

        // if nothing is currently
        // focus then this will protect
        // the app from crash
        if (view != null) {

            // now assign the system
            // service to InputMethodManager
            InputMethodManager manager
                    = (InputMethodManager)
                    getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            // Flag 0 hides the keyboard with no extra conditions.
            manager
                    .hideSoftInputFromWindow(
                            view.getWindowToken(), 0);
        }
    }

    /**
     * Reloads the full list each time the screen returns to the foreground unless a request is
     * pending. On first launch this and the refresh posted in onCreate both try to load, and
     * whichever runs while the other is pending does nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!sent) {
            SelectAllCancelledWork();
        }
    }
}

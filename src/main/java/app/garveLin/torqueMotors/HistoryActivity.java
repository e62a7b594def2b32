/*
 * Shows a list of workshop jobs, each joined with its customer and its vehicle, fetched from a
 * remote database service through Volley. SelectAllWork loads every job, and SearchDatafromTable
 * loads only the jobs whose customer contact or vehicle registration matches the typed text. Both
 * methods fill three parallel lists that the adapter reads by index, so position i in each list
 * describes the same row. A shared sent flag stops a new request from starting while one is still
 * in flight, and each response path clears it again.
 */
package app.garveLin.torqueMotors;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class HistoryActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * These three lists are the same objects the adapter holds, so clearing or appending here
     * changes what the RecyclerView shows once notifyDataSetChanged is called.
     */
    ArrayList<WORK_Item> work_items;
    ArrayList<CUSTOMER_Item> customer_items;

    ArrayList<VEHICLE_Item> vehicle_items;

    HistoryAdapter historyAdapter;

    EditText searchContent;
    ImageButton search;
    ViewFlipper flipper;
    /**
     * Set to true when a request is queued and reset in every success, parse-failure and
     * network-error callback; each trigger checks it so only one request runs at a time.
     */
    Boolean sent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        recyclerView = findViewById(R.id.new_work_recycler);
        searchContent = findViewById(R.id.editText);
        search = findViewById(R.id.imageButton);
        flipper = findViewById(R.id.viewFlipper);

        // The lists must exist before the adapter is built, because the adapter keeps these
        // references rather than its own copies.
        work_items = new ArrayList<>();
        vehicle_items = new ArrayList<>();
        customer_items = new ArrayList<>();
        refreshLayout = findViewById(R.id.refreshlayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new HistoryAdapter(work_items, customer_items, vehicle_items);

        recyclerView.setAdapter(historyAdapter);

        // A non-empty search box runs a filtered search, while an empty one reloads the full list
        // through the same listener that swipe-to-refresh uses.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                if (searchContent.getText().toString().length() > 0) {
                    if (!sent) {
                        SearchDatafromTable();
                    }

                } else {
                    if (!sent) {
                        refreshListener.onRefresh();
                    }
                }
            }
        });

        // When the box is emptied, the full list comes back without a button press; nothing
        // happens for other edits until search is tapped.
        searchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().length() == 0) {
                    closeKeyboard();
                    searchContent.clearFocus();
                    if (!sent) {
                        refreshListener.onRefresh();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The listeners above read this field only when a click or edit occurs after onCreate has
        // returned, so it is assigned by then.
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!sent) {
                    SelectAllWork();
                }
            }
        };
        refreshLayout.setOnRefreshListener(refreshListener);
        // Posting defers the call until the layout is attached, so the spinner is visible while
        // the first load runs; if onResume has already started a request, the sent check skips
        // this one.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshListener.onRefresh();
            }
        });

    }

    SwipeRefreshLayout.OnRefreshListener refreshListener;
    SwipeRefreshLayout refreshLayout;

    /**
     * Clears all three lists and then requests every job joined to its customer and vehicle,
     * sorted by pickup date, and refills the lists in the callback.
     */
    private void SelectAllWork() {
        sent = true;
        work_items.clear();
        customer_items.clear();
        vehicle_items.clear();
        RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.Action, "SELECT");
        params.put(DatabaseHelper.Fields, "*");
        params.put(DatabaseHelper.TableName, DatabaseHelper.customer_table + "," + DatabaseHelper.vehicle_table + "," + DatabaseHelper.work_table);
        // Joins work to customer on contact, work to vehicle on registration, and vehicle to
        // customer on contact, then orders by pickup date; the adapter depends on this ordering to
        // group rows under one date header.
        params.put(DatabaseHelper.Conditions, DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.work_table + "." + DatabaseHelper.CUST_contact + " AND " + DatabaseHelper.vehicle_table + "." + DatabaseHelper.VEH_REG + " = " + DatabaseHelper.work_table + "." + DatabaseHelper.VEH_REG + " AND " + DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.vehicle_table + "." + DatabaseHelper.CUST_contact + " ORDER BY " + DatabaseHelper.work_table + "." + DatabaseHelper.PICKUP_DATE);

        // The params map is sent as a JSON body; the reply is expected to hold an "error" field
        // and a "data" object with one child per row.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws JSONException when "error" or "data" is absent,
                            // which sends control to the catch block below and leaves the lists
                            // empty.
                            Log.e("ERROR", "error code :" + response.getString("error"));
                            Log.e("DATA", "DATA = " + response.getString("data"));
                            JSONObject data = response.getJSONObject("data");
                            Iterator<?> it = data.keys();
                            while (it.hasNext()) {
                                // Rows are appended in the order data.keys() returns them, which
                                // sets their order on screen.
                                String key = (String) it.next();
                                JSONObject jsonChild = data.getJSONObject(key);
                                Gson gsonObj = new Gson();
                                CUSTOMER_Item customer_item;
                                // The same joined JSON row is parsed three times, once per model
                                // class, and Gson fills only the fields each class declares, which
                                // keeps the three lists aligned.
                                customer_item = gsonObj.fromJson(jsonChild.toString(), CUSTOMER_Item.class);
                                VEHICLE_Item vehicle_item;
                                vehicle_item = gsonObj.fromJson(jsonChild.toString(), VEHICLE_Item.class);
                                WORK_Item work_item;
                                work_item = gsonObj.fromJson(jsonChild.toString(), WORK_Item.class);
                                work_items.add(work_item);
                                vehicle_items.add(vehicle_item);
                                customer_items.add(customer_item);

                                Log.e("DATA", "veh = " + vehicle_items.get(vehicle_items.size() - 1).getVEH_REG_NO());
                                Log.e("DATA", "cust = " + customer_items.get(customer_items.size() - 1).getCUST_NAME());
                                Log.e("DATA", "work = " + work_items.get(work_items.size() - 1).getCOMPLAINT());

                            }
                            Log.e("ADAPTER", "size:" + vehicle_items.size());
                            // ClearAll only resets the adapter's date marker; notifyDataSetChanged
                            // is what redraws the rows from the refilled lists.
                            sent = false;
                            historyAdapter.ClearAll();
                            historyAdapter.notifyDataSetChanged();

                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a malformed reply the flag and spinner are still reset so a later
                            // refresh can run.
                            sent = false;
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            Log.e("ERROR", "cerrorsk :" + e);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors end the same way, clearing sent and stopping the
                // spinner.
                sent = false;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                Log.e("ERROR", "ERROR :" + error);
            }
        });
        queue.add(request);

    }

    /**
     * Same flow as SelectAllWork but with a progress view instead of the swipe spinner; the text
     * is trimmed, upper-cased and escaped, so "o'neil" becomes "O''NEIL" and a backslash is
     * doubled before it is placed in quotes.
     */
    private void SearchDatafromTable() {
        sent = true;
        openProgress();
        work_items.clear();
        customer_items.clear();
        vehicle_items.clear();
        // escape the user text before it goes into the SQL condition
        String search_txt = searchContent.getText().toString().trim().toUpperCase()
                .replace("\\", "\\\\").replace("'", "''");

        RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.Action, "SELECT");
        params.put(DatabaseHelper.Fields, "*");
        params.put(DatabaseHelper.TableName, DatabaseHelper.customer_table + "," + DatabaseHelper.vehicle_table + "," + DatabaseHelper.work_table);

        // A row matches when either the customer contact or the vehicle registration equals the
        // text exactly; the same three join conditions and date ordering as the full load follow.
        String condition = "(" + DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + "=" + "'" + search_txt + "'" + " OR " + DatabaseHelper.vehicle_table + "." + DatabaseHelper.VEH_REG + " = '" + search_txt + "') AND " + DatabaseHelper.work_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + " AND " + DatabaseHelper.work_table + "." + DatabaseHelper.VEH_REG + " = " + DatabaseHelper.vehicle_table + "." + DatabaseHelper.VEH_REG + " AND " + DatabaseHelper.vehicle_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + " ORDER BY " + DatabaseHelper.work_table + "." + DatabaseHelper.PICKUP_DATE;
        Log.e("SQL", "query =" + condition);
        params.put(DatabaseHelper.Conditions, condition);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("ERROR", "error code :" + response.getString("error"));
                            Log.e("DATA", "DATA = " + response.getString("data"));
                            JSONObject data = response.getJSONObject("data");
                            Iterator<?> it = data.keys();
                            while (it.hasNext()) {
                                String key = (String) it.next();
                                JSONObject jsonChild = data.getJSONObject(key);
                                Gson gsonObj = new Gson();
                                CUSTOMER_Item customer_item;
                                customer_item = gsonObj.fromJson(jsonChild.toString(), CUSTOMER_Item.class);
                                VEHICLE_Item vehicle_item;
                                vehicle_item = gsonObj.fromJson(jsonChild.toString(), VEHICLE_Item.class);
                                WORK_Item work_item;
                                work_item = gsonObj.fromJson(jsonChild.toString(), WORK_Item.class);
                                work_items.add(work_item);
                                vehicle_items.add(vehicle_item);
                                customer_items.add(customer_item);

                                Log.e("DATA", "veh = " + vehicle_items.get(vehicle_items.size() - 1).getVEH_REG_NO());
                                Log.e("DATA", "cust = " + customer_items.get(customer_items.size() - 1).getCUST_NAME());
                                Log.e("DATA", "work = " + work_items.get(work_items.size() - 1).getCOMPLAINT());

                            }
                            Log.e("ADAPTER", "size:" + vehicle_items.size());
                            historyAdapter.ClearAll();
                            historyAdapter.notifyDataSetChanged();
                            // The progress view is removed before sent is cleared, on this path
                            // and on both failure paths.
                            closeProgress();
                            sent = false;

                        } catch (JSONException e) {
                            e.printStackTrace();
                            closeProgress();
                            sent = false;
                            Log.e("ERROR", "cerrorsk :" + e);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgress();
                sent = false;
                Log.e("ERROR", "ERROR :" + error);
            }
        });
        queue.add(request);
    }

    /**
     * Inflates the progress layout into the flipper, which shows it over the list until
     * closeProgress runs.
     */
    private void openProgress() {
        View view = LayoutInflater.from(this).inflate(R.layout.progress_layout, flipper, false);
        flipper.addView(view);
    }

    /**
     * Removes every child of the flipper, not only the view added by openProgress.
     */
    private void closeProgress() {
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
            InputMethodManager manager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hiding by the focused view's window token closes the soft keyboard regardless of
            // which field opened it.
            manager
                    .hideSoftInputFromWindow(
                            view.getWindowToken(), 0);
        }
    }

    /**
     * Reloads the full list each time the screen returns to the foreground, unless a request is
     * already in flight.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!sent) {
            SelectAllWork();
        }
    }
}

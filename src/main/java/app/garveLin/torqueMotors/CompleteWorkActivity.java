/*
 * Shows the list of work records whose status is COMPLETE, each joined with its customer and
 * vehicle, and lets the user narrow that list to one customer contact or one vehicle registration.
 * Each load clears three parallel lists, posts a SELECT description as JSON through the shared
 * Volley queue, and refills the lists from the reply so that index i in each list belongs to the
 * same joined row. The adapter holds these same list objects, so notifyDataSetChanged is enough to
 * redraw them. The sent flag marks a request in flight, and a progress view sits in the
 * ViewFlipper until a callback removes it. The start call in onCreate runs unconditionally and
 * sets the flag, so the onResume that follows skips its own load while that request is pending.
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

public class CompleteWorkActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    EditText searchContent;
    ImageButton search;
    ViewFlipper flipper;

    /**
     * These three lists run in parallel: entry i of each comes from the same server row, so they
     * must always be cleared and appended together.
     */
    ArrayList<WORK_Item> work_items;
    ArrayList<VEHICLE_Item> vehicle_items;
    ArrayList<CUSTOMER_Item> customer_items;
    ArrayList<AllDataItem> allDataItems;

    CompleteWorkAdapter workAdapter;
    /**
     * True from the moment a load starts until its response or error callback finishes; the search
     * button, the emptied text box, swipe refresh and onResume skip loading while it is set.
     */
    Boolean sent = false;
    SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_work);


        recyclerView = findViewById(R.id.new_work_recycler);
        searchContent = findViewById(R.id.editText);
        search = findViewById(R.id.imageButton);
        flipper = findViewById(R.id.viewFlipper);
        closeKeyboard();


        // The lists are created before the adapter because the adapter keeps these exact
        // references; later code must mutate them with clear and add, never reassign them.
        work_items = new ArrayList<>();
        vehicle_items = new ArrayList<>();
        customer_items = new ArrayList<>();

        refreshLayout = findViewById(R.id.refreshlayout);

        workAdapter = new CompleteWorkAdapter(work_items, vehicle_items, customer_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(workAdapter);


        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                // Non-empty text runs a search and empty text reloads everything. Whitespace-only
                // text such as two spaces has length 2, so it searches, and trimming then turns it
                // into an empty match value.
                if (searchContent.getText().toString().length()>0){

                    if (!sent){
                        SearchDatafromTable();
                    }
                }else {
                    if (!sent){
                        SelectAllCompleteWork();
                    }
                }

            }
        });

        searchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Fires when the box becomes empty, for example when the last character is
                // deleted, so clearing the search brings back the full list without pressing the
                // button.
                if (charSequence.toString().length()==0){
                    closeKeyboard();
                    searchContent.clearFocus();

                    if (!sent){
                        SelectAllCompleteWork();
                    }


                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        workAdapter.setOnItemClickListener(new CompleteWorkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped position indexes all three lists, which works only because they
                // always hold the same number of entries.
                VEHICLE_Item vehicle_item = vehicle_items.get(position);
                CUSTOMER_Item customer_item = customer_items.get(position);
                WORK_Item work_item = work_items.get(position);

                // Hands the three items to a CompleteWorkSingleActivity constructor, then starts
                // that activity by class with an Intent that carries no extras.
                new CompleteWorkSingleActivity(vehicle_item,customer_item,work_item);
                startActivity(new Intent(getApplicationContext(), CompleteWorkSingleActivity.class));
            }
        });


        // A swipe reloads only when no request is pending; the spinner is switched off in the
        // callbacks of SelectAllCompleteWork.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (!sent){
                    SelectAllCompleteWork();
                }

            }
        });


        // Initial load, not guarded by sent; it sets the flag itself.
        SelectAllCompleteWork();
    }

    /**
     * Loads every completed work record joined with its customer and vehicle, replacing whatever
     * the lists held.
     */
    private void SelectAllCompleteWork(){
        sent = true;
        openProgress();

        // The old rows are cleared and the adapter notified before the request is sent, so the
        // list shows empty while waiting and never shows stale rows mixed with new ones.
        work_items.clear();
        customer_items.clear();
        vehicle_items.clear();
        workAdapter.notifyDataSetChanged();

        RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("API_KEY", DatabaseHelper.API_KEY);
        stringMap.put(DatabaseHelper.Action, "SELECT");
        stringMap.put(DatabaseHelper.Fields, "*");
        // Three tables listed with commas form an implicit join whose matching rules live entirely
        // in the Conditions string below.
        stringMap.put(DatabaseHelper.TableName, DatabaseHelper.customer_table + "," + DatabaseHelper.vehicle_table +
                "," + DatabaseHelper.work_table);
        // A row comes back only when the work status is COMPLETE and all three tables agree: work
        // and customer share the contact, work and vehicle share the registration, and vehicle and
        // customer share the contact.
        stringMap.put(DatabaseHelper.Conditions, DatabaseHelper.work_table + "." + DatabaseHelper.W_STATUS + "= 'COMPLETE' AND " +
                DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.work_table + "." + DatabaseHelper.CUST_contact + " AND " +
                DatabaseHelper.vehicle_table + "." + DatabaseHelper.VEH_REG + " = " + DatabaseHelper.work_table + "." + DatabaseHelper.VEH_REG + " AND " +
                DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.vehicle_table + "." + DatabaseHelper.CUST_contact);

        // Volley delivers both callbacks on the main thread, so they can touch the lists, the
        // adapter and the views directly.
        queue.add(new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL,
                new JSONObject(stringMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws JSONException if the reply has no error key, which
                            // skips straight to the catch block with the lists still empty.
                            Log.e("ERROR","error code :"+response.getString("error"));
                            Log.e("DATA", "DATA = " + response.getString("data"));
                            // The data value must be a JSON object whose values are row objects;
                            // an array or a plain string here throws and ends in the catch block.
                            JSONObject root = response.getJSONObject("data");

                            Iterator<String> iterator = root.keys();

                            while (iterator.hasNext()) {
                                String etKey = iterator.next();
                                JSONObject dealDetails = root.getJSONObject(etKey);
                                Gson gson = new Gson();

                                // The same row JSON is parsed three times. Gson fills each class
                                // only from the keys it has fields for, so one joined row yields a
                                // matching customer, vehicle and work object.
                                CUSTOMER_Item customer_item = gson.fromJson(dealDetails.toString(), CUSTOMER_Item.class);
                                VEHICLE_Item vehicle_item = gson.fromJson(dealDetails.toString(), VEHICLE_Item.class);
                                WORK_Item work_item = gson.fromJson(dealDetails.toString(), WORK_Item.class);

                                // All three are appended in the same pass to keep the indices
                                // aligned.
                                work_items.add(work_item);
                                vehicle_items.add(vehicle_item);
                                customer_items.add(customer_item);
                                Log.e("DATA","veh = "+vehicle_items.get(vehicle_items.size()-1).getVEH_REG_NO());
                                Log.e("DATA","cust = "+customer_items.get(customer_items.size()-1).getCUST_NAME());
                                Log.e("DATA","work = "+work_items.get(work_items.size()-1).getCOMPLAINT());
                            }
                            Log.e("ADAPTER","size:"+vehicle_items.size());

                            // The flag is reset only after every row has been added, so a new load
                            // cannot clear the lists while this loop is filling them.
                            closeProgress();
                            sent = false;
                            workAdapter.notifyDataSetChanged();

                            if (refreshLayout.isRefreshing()){
                                refreshLayout.setRefreshing(false);
                            }

                        } catch (JSONException e) {
                            // The flag, spinner and progress view are reset here too, so a
                            // malformed reply does not lock out further loads.
                            e.printStackTrace();
                            sent = false;
                            if (refreshLayout.isRefreshing()){
                                refreshLayout.setRefreshing(false);
                            }
                            closeProgress();
                            Log.e("ERROR","cerrorsk :"+e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failure: the lists stay empty and the flag is cleared so
                        // a retry is possible.
                        sent = false;
                        if (refreshLayout.isRefreshing()){
                            refreshLayout.setRefreshing(false);
                        }
                        closeProgress();
                        Log.e("ERROR","ERROR :"+error);
                    }
                }));

    }


    /**
     * Loads completed work for one customer contact or one vehicle registration typed in the
     * search box.
     */
    private void SearchDatafromTable(){
        sent = true;
        openProgress();

        work_items.clear();
        customer_items.clear();
        vehicle_items.clear();
        workAdapter.notifyDataSetChanged();

        // escape the user input before it is placed inside SQL string literals
        String search_content = searchContent.getText().toString().trim().toUpperCase()
                .replace("\\", "\\\\").replace("'", "''");

        RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("API_KEY", DatabaseHelper.API_KEY);
        stringMap.put(DatabaseHelper.Action, "SELECT");
        stringMap.put(DatabaseHelper.Fields, "*");
        stringMap.put(DatabaseHelper.TableName, DatabaseHelper.customer_table + "," + DatabaseHelper.vehicle_table +
                "," + DatabaseHelper.work_table);
        // The escaped input goes between single quotes, so text such as ab'c\d is sent as
        // 'AB''C\\D'. Matching is exact equality on contact or registration, so a partial
        // registration matches nothing.
        String query = DatabaseHelper.work_table + "." + DatabaseHelper.W_STATUS + "= 'COMPLETE' AND (" +
                DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact + "='"+search_content+"' OR " +
                DatabaseHelper.vehicle_table + "." + DatabaseHelper.VEH_REG + " = '"+search_content+"') AND " +
                DatabaseHelper.work_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact +
                " AND " + DatabaseHelper.work_table + "." + DatabaseHelper.VEH_REG + " = " + DatabaseHelper.vehicle_table + "." + DatabaseHelper.VEH_REG +
                " AND " + DatabaseHelper.vehicle_table + "." + DatabaseHelper.CUST_contact + "=" + DatabaseHelper.customer_table + "." + DatabaseHelper.CUST_contact;
        Log.e("SQL","query ="+query);
        stringMap.put(DatabaseHelper.Conditions, query);

        queue.add(new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL,
                new JSONObject(stringMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            Log.e("ERROR","error code :"+response.getString("error"));
                            Log.e("DATA", "DATA = " + response.getString("data"));
                            // The reply is parsed the same way as in SelectAllCompleteWork, so the
                            // same shape rules apply.
                            JSONObject root = response.getJSONObject("data");

                            Iterator<String> iterator = root.keys();

                            while (iterator.hasNext()) {
                                String etKey = iterator.next();
                                JSONObject dealDetails = root.getJSONObject(etKey);
                                Gson gson = new Gson();

                                CUSTOMER_Item customer_item = gson.fromJson(dealDetails.toString(), CUSTOMER_Item.class);
                                VEHICLE_Item vehicle_item = gson.fromJson(dealDetails.toString(), VEHICLE_Item.class);
                                WORK_Item work_item = gson.fromJson(dealDetails.toString(), WORK_Item.class);

                                work_items.add(work_item);
                                vehicle_items.add(vehicle_item);
                                customer_items.add(customer_item);
                                Log.e("DATA","veh = "+vehicle_items.get(vehicle_items.size()-1).getVEH_REG_NO());
                                Log.e("DATA","cust = "+customer_items.get(customer_items.size()-1).getCUST_NAME());
                                Log.e("DATA","work = "+work_items.get(work_items.size()-1).getCOMPLAINT());
                            }
                            Log.e("ADAPTER","size:"+vehicle_items.size());

                            // This path notifies the adapter and resets the flag but does not
                            // touch the swipe spinner.
                            workAdapter.notifyDataSetChanged();
                            closeProgress();
                            sent = false;

                        } catch (JSONException e) {
                            e.printStackTrace();
                            closeProgress();
                            sent = false;
                            Log.e("ERROR","cerrorsk :"+e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeProgress();
                        sent = false;
                        Log.e("ERROR","ERROR :"+error);
                    }
                }));

    }


    private void InsertNewQuery(){
        openProgress();

        RequestQueue queue = AppController.getInstances().getRequestQueue();

        // create js Object with arguments....
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("API_KEY", DatabaseHelper.API_KEY);
        stringMap.put(DatabaseHelper.Action, DatabaseHelper.QUERY);
        stringMap.put(DatabaseHelper.QUERY, "ALTER TABLE `work` ADD `W_COMPLETE_DATE` DATE NULL AFTER `PAY`, ADD `W_COMPLETE_TIME` TEXT NULL AFTER `W_COMPLETE_DATE`");
       // send json object to the INSERT_URL api using Volley
        queue.add(new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL,
                new JSONObject(stringMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String error = response.getString("error");
                            Log.e("ERROR", " error2 =" + error);
                            closeProgress();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            closeProgress();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (refreshLayout.isRefreshing()){
                            refreshLayout.setRefreshing(false);
                        }
                        closeProgress();
                        Log.e("ERROR","ERROR :"+error);
                    }
                }));

    }



    /**
     * Each call inflates one more progress layout into the flipper without attaching it during
     * inflation, then adds it, so repeated calls stack several views.
     */
    private void openProgress(){
        View layout = LayoutInflater.from(this).inflate(R.layout.progress_layout, flipper, false);
        flipper.addView(layout);
    }
    /**
     * Removes every child of the flipper at once, however many openProgress calls added progress
     * layouts.
     */
    private void closeProgress(){
        flipper.removeAllViews();
    }

    private void closeKeyboard(){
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
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reloads whenever the activity returns to the foreground, for example coming back from the
     * single-work screen, unless a load is already pending.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!sent){
            SelectAllCompleteWork();
        }
    }
}

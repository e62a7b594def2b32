/*
 * Lists pending service jobs from a remote database endpoint and lets the user search, refresh,
 * cancel or delete them. Each request posts a JSON map with an API key, an action and SQL
 * fragments to DatabaseHelper.INSERT_URL through the shared Volley queue. For list requests, each
 * entry of the reply's "data" object is parsed three times by Gson into a work, vehicle and
 * customer item, and these go into three parallel lists that the adapter reads by one shared
 * position. The flag sent is raised while a list request is in flight, and search, refresh, text
 * clearing and onResume skip starting another one while it is set. The ViewFlipper acts as an
 * overlay host: progress, result and delete-option views are added to it and cleared with
 * removeAllViews.
 */
package app.garveLin.torqueMotors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class PendingWorkActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    ImageButton search;
    EditText searchContent;
    PendingWorkAdapter workAdapter;
    ViewFlipper flipper;
    TextView progstxt;
    ProgressBar progressBar;
    /**
     * tempDelete, permanentDelete and cancelDelete are reassigned from a fresh delete layout on
     * every delete click; progs_sucess is reassigned by each popProgress call.
     */
    ImageView progs_sucess,tempDelete,permanentDelete;
    Button cancelDelete;
    SwipeRefreshLayout refreshLayout;
    /**
     * Kept as a field so code can start a reload itself, as the startup post and the delete and
     * cancel success paths do, and not only through a user swipe.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener;


    /*data lists*/
    ArrayList<WORK_Item> work_items;
    /**
     * Index i of work_items, vehicle_items and customer_items always comes from the same reply
     * row, because the list handlers append to all three together.
     */
    ArrayList<VEHICLE_Item> vehicle_items;
    ArrayList<CUSTOMER_Item> customer_items;
    ArrayList<AllDataItem> allDataItems;

    /**
     * Set to true when a list request starts, and set back to false in the success, JSON-failure
     * and network-error branches of that request.
     */
    Boolean sent=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_work);
        recyclerView = findViewById(R.id.new_work_recycler);
        searchContent = findViewById(R.id.editText);
        search = findViewById(R.id.imageButton);
        flipper = findViewById(R.id.viewFlipper);

        // The methods below clear and refill these same list objects instead of replacing them, so
        // they are created once here, before the adapter is built from them.
        work_items=new ArrayList<>();
        vehicle_items = new ArrayList<>();
        customer_items = new ArrayList<>();
        closeKeyboard();

        refreshLayout = findViewById(R.id.refreshlayout);
        workAdapter = new PendingWorkAdapter(work_items,vehicle_items,customer_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(workAdapter);


        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                // The length check runs on the untrimmed text. For example, "  " has length 2 and
                // goes to SearchDatafromTable, which trims it to an empty term and compares the
                // columns with ''.
                if(searchContent.getText().toString().length()>0){
                    if (!sent){
                        SearchDatafromTable();
                    }
                }else {
                    if(! sent){
                        SelectAllPendingWork();
                    }
                }
            }
        });

        searchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

                // Emptying the box works like a refresh: the keyboard is hidden, focus leaves the
                // box and the full pending list is reloaded.
                if(charSequence.toString().length()==0){
                    closeKeyboard();
                    searchContent.clearFocus();
                    if(!sent){
                        SelectAllPendingWork();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        workAdapter.setOnItemClickListener(new PendingWorkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The same position indexes all three parallel lists. This relies on them being
                // the same length and aligned.
                VEHICLE_Item vehicle=vehicle_items.get(position);
                CUSTOMER_Item customer = customer_items.get(position);
                WORK_Item work = work_items.get(position);
                new PendingWorkSingleActivity(vehicle,customer,work);

                // The Intent names the detail screen by class only and carries no extras.
                startActivity(new Intent(getApplicationContext(),PendingWorkSingleActivity.class));
            }

            @Override
            public void onDeleteClick(int position) {
                // Concatenating with "" turns the W_ID into text, whatever numeric or other type
                // getW_ID returns.
                String id = ""+work_items.get(position).getW_ID();
                // The flipper is passed only for layout parameters (attach is false). The view is
                // then added without clearing the flipper first, unlike popProgress.
                View delete_layout = LayoutInflater.from(flipper.getContext()).inflate(R.layout.delete_option_layout,flipper,false);
                tempDelete = delete_layout.findViewById(R.id.temp_delete_img);
                permanentDelete = delete_layout.findViewById(R.id.per_delete_img);
                cancelDelete = delete_layout.findViewById(R.id.cancel_btn);
                flipper.addView(delete_layout);

                tempDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            // A temporary delete keeps the row and sets its status to CANCEL, so
                            // it no longer matches the PENDING condition of the list query.
                            UpdateWStatusToCancel(id);
                    }
                });
                permanentDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(PendingWorkActivity.this)
                                .setTitle("Permanent delete")
                                .setMessage("Do you want to delete this service permanently")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The permanent path runs only after the user confirms in
                                        // the dialog, and then removes the row through DeleteWork.
                                        DeleteWork(id);
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        // Dismissing the dialog alone would leave the delete
                                        // options on screen, so the overlay is cleared as well.
                                        flipper.removeAllViews();
                                    }
                                })
                                .create()
                                .show();
                    }
                });
                cancelDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipper.removeAllViews();
                    }
                });
            }
        });
           refreshListener= new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                    if (!sent){
                        SelectAllPendingWork();
                    }

            }
        };
           refreshLayout.setOnRefreshListener(refreshListener);
        // Posted so it runs after the view hierarchy is attached, which lets the spinner show at
        // startup. onResume typically runs before this posted task, so its SelectAllPendingWork
        // has already set sent to true. The onRefresh call then skips, and the spinner is turned
        // off when that first request finishes.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshListener.onRefresh();
            }
        });
    }

    /**
     * Sends a full SQL statement under the QUERY action key, so the server executes it as written.
     * On success it shows the result overlay and reloads the list.
     */
    private void DeleteWork(String id) {
        popProgress();
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("API_KEY", DatabaseHelper.API_KEY);
        parameters.put(DatabaseHelper.Action,DatabaseHelper.QUERY);
        parameters.put(DatabaseHelper.QUERY,"DELETE FROM `work` WHERE `W_ID` ='"+id+"'");

        JsonObjectRequest  jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(parameters), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String error2 = response.getString("error");
                    // The server reports success with the string "0". Any other value counts as
                    // failure, and a missing "error" field throws JSONException, which the catch
                    // also reports as failure.
                    if (error2.equals("0")) {
                        ifSucessfull(2);
                        // The spinner is switched on first so that the reply handler of
                        // SelectAllPendingWork, which turns it off only when it is running, closes
                        // it again.
                        refreshLayout.setRefreshing(true);
                        refreshListener.onRefresh();
                    } else {
                        ifFailed("Something went wrong");
                    }
                    Log.e("ERROR", " error2 =" + error2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ifFailed("Something went wrong");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ifFailed("Something went wrong");
                Log.e("ERROR", "ERROR :" + error);
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Unlike DeleteWork, this uses the structured UPDATE action. The table name, the new W_STATUS
     * value and a WHERE condition go as separate parameters for the server to assemble.
     */
    private void UpdateWStatusToCancel(String id) {
        popProgress();
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("API_KEY", DatabaseHelper.API_KEY);
        parameters.put(DatabaseHelper.TableName,DatabaseHelper.work_table);
        parameters.put(DatabaseHelper.Action,"UPDATE");
        parameters.put(DatabaseHelper.W_STATUS,DatabaseHelper.CANCEL);
        // Builds a condition of the form <WORK_ID column> = '<id>' with the id quoted as text.
        parameters.put(DatabaseHelper.Conditions,DatabaseHelper.WORK_ID+" = '"+id+"'");
        
        JsonObjectRequest  jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(parameters), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String error2 = response.getString("error");
                    if (error2.equals("0")) {
                        ifSucessfull(2);
                        refreshLayout.setRefreshing(true);
                        refreshListener.onRefresh();
                    } else {
                        ifFailed("Something went wrong");
                    }
                    Log.e("ERROR", " error2 =" + error2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ifFailed("Something went wrong");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ERROR","volly error ="+error);
                ifFailed("Something went wrong");
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /*progress view to show*/

    private void popProgress(){
        // Inflated with no parent, so the root's layout_ attributes are not applied. progressBar,
        // progs_sucess and progstxt point into this view afterwards. ifSucessfull and ifFailed use
        // these fields, so popProgress must run before either is called.
        View intent_view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.progress_layout, null, false);
        progressBar = intent_view.findViewById(R.id.progs);
        progs_sucess =intent_view.findViewById(R.id.progs_sucess_img);
        progstxt = intent_view.findViewById(R.id.progs_txt);
        // Clearing first removes the delete-option layout, so only the progress view remains.
        flipper.removeAllViews();
        flipper.addView(intent_view);
    }
    /**
     * i picks the message: 1 gives the local-database text, 2 the cloud text, and any other value
     * leaves the text unchanged. Both callers in this activity pass 2.
     */
    private void ifSucessfull(int i){

        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setVisibility(View.VISIBLE);
        if(i==1){
            progstxt.setText("successfully Saved to Local database");
        }
        else  if(i==2){
            progstxt.setText("successfully Saved to Cloud");
        }
        // Handler() binds to the calling thread's looper. Volley delivers responses on the main
        // thread, so the overlay is removed on the UI thread 2500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        }, 2500);

    }

    /**
     * Performs the same steps as ifFailed: hide the spinner, show the failure icon with the
     * message, and clear the overlay after 2000 ms.
     */
    private void ifError(String s){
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

    private void ifFailed(String error){
        progressBar.setVisibility(View.INVISIBLE);
        // Swapping the icon affects only this inflated view. The next popProgress inflates a fresh
        // layout with its default image.
        progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        progs_sucess.animate().setDuration(2000).translationZ(10).start();
        Handler handler = new Handler();
        progstxt.setText(error);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        }, 2000);
    }

    /*Action to get pending work list*/

    private void SelectAllPendingWork(){
        // sent is raised before any other step, so a refresh, a resume or a text-clear event
        // arriving while this request is in flight does not start a second one.
        sent=true;
        openProgress();
        // The lists are emptied and the adapter told before the request goes out, so the screen
        // shows no rows while loading. They stay empty if the request fails.
        work_items.clear();
        customer_items.clear();
        vehicle_items.clear();
        workAdapter.notifyDataSetChanged();
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("API_KEY", DatabaseHelper.API_KEY);
        parameters.put(DatabaseHelper.Action,"SELECT");
        parameters.put(DatabaseHelper.Fields,"*");
        // The three tables are given as a comma list, so the conditions below act as the join
        // between them.
        parameters.put(DatabaseHelper.TableName,DatabaseHelper.customer_table+","+DatabaseHelper.vehicle_table+","+DatabaseHelper.work_table);
        // A row qualifies only when the work status is PENDING and the customer contact and
        // vehicle registration match across all three tables.
        parameters.put(DatabaseHelper.Conditions,DatabaseHelper.work_table+"."+DatabaseHelper.W_STATUS+"= '"+DatabaseHelper.PENDING+"' AND "+DatabaseHelper.customer_table+"."+DatabaseHelper.CUST_contact+"="+DatabaseHelper.work_table+"."+DatabaseHelper.CUST_contact+" AND "+DatabaseHelper.vehicle_table+"."+DatabaseHelper.VEH_REG+" = "+DatabaseHelper.work_table+"."+DatabaseHelper.VEH_REG+" AND "+DatabaseHelper.customer_table+"."+DatabaseHelper.CUST_contact+"="+DatabaseHelper.vehicle_table+"."+DatabaseHelper.CUST_contact);

        JsonObjectRequest  jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(parameters), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("ERROR","error code :"+response.getString("error"));
                    Log.e("DATA","DATA = "+response.getString("data"));


                    // "data" must be a JSON object keyed per row. If it is missing, the getString
                    // log line above throws first. If it is not an object, this line throws. In
                    // both cases the catch closes progress and the list stays empty.
                    JSONObject object = response.getJSONObject("data");

                    Iterator<String> keys = object.keys();

                    while (keys.hasNext()){
                        String currentKey = keys.next();
                        // Each row object is parsed three times. Gson fills only the fields of
                        // each target class that have matching keys, and ignores the rest.
                        JSONObject currentObj = object.getJSONObject(currentKey);
                        Gson gson = new Gson();
                        CUSTOMER_Item customer = gson.fromJson(currentObj.toString(),CUSTOMER_Item.class);
                        VEHICLE_Item vehicle = gson.fromJson(currentObj.toString(),VEHICLE_Item.class);
                        WORK_Item work = gson.fromJson(currentObj.toString(),WORK_Item.class);

                        // The three adds happen together, so the parallel lists keep the same
                        // length and order.
                        work_items.add(work);
                        vehicle_items.add(vehicle);
                        customer_items.add(customer);

                    }
                        Log.e("ADAPTER","size:"+vehicle_items.size());

                        closeProgress();
                        // The spinner is turned off only if it is running; a load started from a
                        // button or from onResume never turned it on.
                        if(refreshLayout.isRefreshing()){
                            refreshLayout.setRefreshing(false);
                        }
                        sent=false;
                        workAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    closeProgress();
                    sent=false;
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(false);
                    }
                    Log.e("ERROR","cerrorsk :"+e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgress();
                sent=false;
                if(refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
                Log.e("ERROR","ERROR :"+error);

            }

        });

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Same request and parsing flow as SelectAllPendingWork, with the search term added to the
     * conditions. This path never touches the refresh spinner.
     */
    private void SearchDatafromTable() {
        sent=true;
        openProgress();
        work_items.clear();
        customer_items.clear();
        vehicle_items.clear();
        workAdapter.notifyDataSetChanged();
        // escape backslashes and quotes so the search text stays inside its SQL string literal
        String search_term = searchContent.getText().toString().trim().replace("\\", "\\\\").replace("'", "''");
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("API_KEY",DatabaseHelper.API_KEY);
        parameters.put(DatabaseHelper.Action,"SELECT");
        parameters.put(DatabaseHelper.Fields,"*");
        parameters.put(DatabaseHelper.TableName,DatabaseHelper.customer_table+","+DatabaseHelper.vehicle_table+","+DatabaseHelper.work_table);
        // The OR is wrapped in parentheses because AND binds tighter. Without them, a row matching
        // the term would pass without the PENDING and join checks. For example, the term AB12 adds
        // (customer contact = 'AB12' OR vehicle reg = 'AB12'), which is an exact match, not a
        // pattern.
        String conditions = DatabaseHelper.work_table+"."+DatabaseHelper.W_STATUS+"= '"+DatabaseHelper.PENDING+"' AND ("+DatabaseHelper.customer_table+"."+DatabaseHelper.CUST_contact+"="+"'"+search_term+"'"+" OR "+DatabaseHelper.vehicle_table+"."+DatabaseHelper.VEH_REG+" = "+"'"+search_term+"'"+") AND "+DatabaseHelper.work_table+"."+DatabaseHelper.CUST_contact+"="+DatabaseHelper.customer_table+"."+DatabaseHelper.CUST_contact+" AND "+DatabaseHelper.work_table+"."+DatabaseHelper.VEH_REG+" = "+DatabaseHelper.vehicle_table+"."+DatabaseHelper.VEH_REG+" AND "+DatabaseHelper.vehicle_table+"."+DatabaseHelper.CUST_contact+"="+DatabaseHelper.customer_table+"."+DatabaseHelper.CUST_contact;
        Log.e("SQL","query =" +conditions);
        parameters.put(DatabaseHelper.Conditions,conditions);



        JsonObjectRequest  jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(parameters), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("ERROR","error code :"+response.getString("error"));
                    Log.e("DATA","DATA = "+response.getString("data"));


                    JSONObject object = response.getJSONObject("data");

                    Iterator<String> keys = object.keys();

                    while (keys.hasNext()){
                        String currentKey = keys.next();
                        JSONObject currentObj = object.getJSONObject(currentKey);
                        Gson gson = new Gson();
                        CUSTOMER_Item customer = gson.fromJson(currentObj.toString(),CUSTOMER_Item.class);
                        VEHICLE_Item vehicle = gson.fromJson(currentObj.toString(),VEHICLE_Item.class);
                        WORK_Item work = gson.fromJson(currentObj.toString(),WORK_Item.class);

                        work_items.add(work);
                        vehicle_items.add(vehicle);
                        customer_items.add(customer);
                    }
                    Log.e("ADAPTER","size:"+vehicle_items.size());
                    // Here the adapter is notified before progress closes and sent is cleared,
                    // which is the reverse of the order in SelectAllPendingWork. Neither step
                    // depends on the other.
                    workAdapter.notifyDataSetChanged();
                    closeProgress();
                    sent=false;

                } catch (JSONException e) {
                    e.printStackTrace();
                    closeProgress();
                    sent=false;
                    Log.e("ERROR","cerrorsk :"+e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgress();
                sent=false;
                Log.e("ERROR","ERROR :"+error);

            }

        });

        requestQueue.add(jsonObjectRequest);
    }

    private void openProgress(){
        // Adds a progress view on top of whatever the flipper already holds. closeProgress later
        // removes every overlay view, including any delete options.
        View inflate = LayoutInflater.from(PendingWorkActivity.this).inflate(R.layout.progress_layout, flipper, false);
        flipper.addView(inflate);
    }
    private void closeProgress(){
        flipper.removeAllViews();
    }
    private void closeKeyboard(){
        // If no view has focus, getCurrentFocus returns null and nothing is hidden.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, for example after leaving the detail screen,
        // unless a list request is still in flight.
        if(!sent){
            SelectAllPendingWork();
        }
    }
}

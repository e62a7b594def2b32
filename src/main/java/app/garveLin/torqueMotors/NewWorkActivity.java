/*
 * Shows service jobs whose status is WAITING, each joined with its customer and vehicle, in a
 * swipe-to-refresh list, and lets the user filter by contact or registration, open a job card, or
 * cancel or delete a job. Every read and write is a JSON POST through the shared Volley queue to
 * DatabaseHelper.INSERT_URL, with the action, table, fields and conditions passed as parameters.
 * Three parallel lists hold the customer, vehicle and work items at matching indexes, and the
 * adapter and the click handlers read all three by the same position. The sent flag stops a second
 * list load from starting while one is in flight. The ViewFlipper hosts the overlay panes for
 * progress, delete options and results, and each flow ends by clearing it.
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

public class NewWorkActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * True from the moment a full load or search is queued until its response or error handler
     * runs; the refresh listener, search button, text watcher and onResume all skip starting a
     * load while it is set. Cancel and delete requests do not touch it.
     */
    Boolean sent=false;
    EditText searchContent;
    ImageButton search;
    PendingWorkAdapter workAdapter;
    /**
     * Index i in work_items, vehicle_items and customer_items describes the same job row, because
     * both loaders clear all three together and append to all three in the same loop iteration.
     */
    ArrayList<WORK_Item> work_items;
    ArrayList<VEHICLE_Item> vehicle_items;
    ArrayList<CUSTOMER_Item> customer_items;
    SwipeRefreshLayout.OnRefreshListener refreshListener;
    SwipeRefreshLayout refreshLayout;
    ViewFlipper flipper;
    /**
     * Views of the delete option pane, reassigned each time a delete click inflates a new pane.
     */
    ImageView tempDelete,permanentDelete;
    ArrayList<AllDataItem> allDataItems;
    /**
     * Views of the latest pane inflated by popProgress; ifSucessfull and ifFailed write to these,
     * so popProgress must have run before either is called.
     */
    ImageView progs_sucess;
    TextView progstxt;
    ProgressBar progressBar;
    Button cancelDelete;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_new_work);
            recyclerView=findViewById(R.id.new_work_recycler);
            searchContent=findViewById(R.id.editText);
            search=findViewById(R.id.imageButton);
            flipper=findViewById(R.id.viewFlipper);
            work_items=new ArrayList<>();
            vehicle_items=new ArrayList<>();
            customer_items=new ArrayList<>();
            // Hides the keyboard only if some view already has focus; otherwise it does nothing.
            closeKeyboard();
          refreshLayout=findViewById(R.id.refreshlayout);
          // The adapter gets the same list objects held in these fields, so later clear and add
          // calls show up after notifyDataSetChanged without building a new adapter.
          workAdapter=new PendingWorkAdapter(work_items,vehicle_items,customer_items);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(workAdapter);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                // The length check uses the untrimmed text, so a box holding only spaces passes
                // and is then searched as an empty string after trimming. Taps made while a load
                // is in flight are dropped, not queued.
                if (searchContent.getText().toString().length()>0){
                    if (!sent) {
                        SearchDatafromTable();
                    }
                }
                else if (!sent){
                    // refreshListener is assigned further down in onCreate, but a click can only
                    // arrive after onCreate returns, so it is set by then.
                    refreshListener.onRefresh();
                }
            }
        });
        searchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only reaching zero length reloads, for example deleting the last character, so
                // the full list comes back without a tap.
                if (s.toString().length() == 0) {
                    closeKeyboard();
                    searchContent.clearFocus();
                    if (!sent){
                        // The spinner is not turned on here; the loader checks isRefreshing before
                        // turning it off, so that is harmless.
                        refreshListener.onRefresh();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        workAdapter.setOnItemClickListener(new PendingWorkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The same position indexes all three lists, which were filled together, so the
                // three items belong to one job row.
                VEHICLE_Item vehicle_item=vehicle_items.get(position);
                CUSTOMER_Item customer_item=customer_items.get(position);
                WORK_Item work_item=work_items.get(position);
                new JobCardActivity(vehicle_item,customer_item,work_item);
                // The Intent carries no extras; the three selected items are passed only to the
                // constructor call above.
                Intent intent=new Intent(getApplicationContext(),JobCardActivity.class);
                startActivity(intent);
            }

            @Override
            public void onDeleteClick(int position) {
                // The id is read at click time and held in a final string for the inner listeners,
                // so a later list reload does not change which job the buttons act on.
                final String id=""+work_items.get(position).getW_ID();
                // The flipper is given as parent only for layout parameters; attachToRoot is false
                // and the pane is added explicitly below. The pane stays until cancel, No,
                // popProgress or a later clear removes all flipper children.
                View layout= LayoutInflater.from(flipper.getContext()).inflate(R.layout.delete_option_layout,flipper,false);
                tempDelete=layout.findViewById(R.id.temp_delete_img);
                permanentDelete=layout.findViewById(R.id.per_delete_img);
                cancelDelete=layout.findViewById(R.id.cancel_btn);
                flipper.addView(layout);

                tempDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Temporary delete marks the job cancelled instead of removing it; the row
                        // drops out on reload because both loaders select only WAITING jobs.
                        UpdateWStatusToCancel(id);
                    }
                });

                permanentDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Permanent delete asks for confirmation first: Yes sends the delete, No
                        // dismisses the dialog and clears the overlay without a request.
                        new AlertDialog.Builder(NewWorkActivity.this).setTitle("Permanent delete").setMessage("Do you want to delete this service permanently")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DeleteWork(id);
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        flipper.removeAllViews();
                                    }
                                }).create().show();
                    }
                });

                cancelDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the option pane without sending anything.
                        flipper.removeAllViews();
                    }
                });


           }


        });

        // One listener serves the swipe gesture, the search button, the text watcher and the
        // reload after a cancel or delete; the sent check keeps these from overlapping.
        refreshListener=new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!sent) {
                    SelectAllNewWork();
                }
            }
        };
        refreshLayout.setOnRefreshListener(refreshListener);
        // post defers the call until the layout is attached so the spinner can show. If a load is
        // already in flight (onResume also starts one), onRefresh does nothing and the spinner is
        // cleared when that load answers.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
               refreshLayout.setRefreshing(true);
           
                  refreshListener.onRefresh();
              
            }
        });

    }

    /**
     * Sets sent, empties the three lists and asks the server for every WAITING job joined across
     * the customer, vehicle and work tables.
     */
    private void SelectAllNewWork() {
        sent=true;
        work_items.clear();
        customer_items.clear();
        vehicle_items.clear();
        // The adapter must hear about the clear at once, or the RecyclerView would keep positions
        // for items no longer in the lists.
        workAdapter.notifyDataSetChanged();
        RequestQueue requestQueue= AppController.getInstances().getRequestQueue();
        Map<String,String> params =new HashMap<>();
        params.put("API_KEY",DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.Action,"SELECT");
        params.put(DatabaseHelper.Fields,"*");
        params.put(DatabaseHelper.TableName,DatabaseHelper.customer_table+','+DatabaseHelper.vehicle_table+','+DatabaseHelper.work_table);
        // Besides the WAITING filter, three equalities tie contact number and registration across
        // the tables, so each result row is one job together with its own customer and vehicle.
        params.put(DatabaseHelper.Conditions,
                DatabaseHelper.work_table+'.'+DatabaseHelper.W_STATUS+"="+" 'WAITING' AND "+
                DatabaseHelper.customer_table+'.'+DatabaseHelper.CUST_contact+"="+DatabaseHelper.work_table+'.'+DatabaseHelper.CUST_contact
                        +" AND "+ DatabaseHelper.vehicle_table+'.'+DatabaseHelper.VEH_REG +" = "+DatabaseHelper.work_table+'.'+DatabaseHelper.VEH_REG
                        +" AND "+ DatabaseHelper.customer_table+'.'+DatabaseHelper.CUST_contact+"="+DatabaseHelper.vehicle_table+'.'+DatabaseHelper.CUST_contact);
        // Volley delivers both the response and the error callback on the main thread, so the
        // handlers can touch views and the lists directly.
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response without an "error" or "data" field throws JSONException here and
                    // goes to the catch, leaving the lists empty.
                    Log.e("ERROR","error code :"+response.getString("error"));
                    Log.e("DATA","DATA = "+response.getString("data"));
                    // "data" is read as an object whose values are flattened joined rows; the same
                    // row JSON is parsed three times by Gson, each item type taking the fields
                    // that match its own members.
                    JSONObject object=response.getJSONObject("data");
                    Iterator<String> keys=object.keys();
                    while (keys.hasNext()){
                       JSONObject object1=object.getJSONObject(keys.next());
                        Gson gson=new Gson();
                        CUSTOMER_Item customer_item=gson.fromJson(object1.toString(),CUSTOMER_Item.class);
                        VEHICLE_Item vehicle_item=gson.fromJson(object1.toString(),VEHICLE_Item.class);
                        WORK_Item work_item=gson.fromJson(object1.toString(),WORK_Item.class);
                        work_items.add(work_item);
                        vehicle_items.add(vehicle_item);
                        customer_items.add(customer_item);
                        Log.e("DATA","veh = "+vehicle_items.get(vehicle_items.size()-1).getVEH_REG_NO());
                        Log.e("DATA","cust = "+customer_items.get(customer_items.size()-1).getCUST_NAME());
                        Log.e("DATA","work = "+work_items.get(work_items.size()-1).getCOMPLAINT());
                    }
                    Log.e("ADAPTER","size:"+vehicle_items.size());
                    workAdapter.notifyDataSetChanged();
                    // sent is cleared on each of the three exits (success, parse failure, network
                    // error); an exit that skipped this would block every later load.
                    sent=false;
                    // The check is needed because loads also start without the spinner, from the
                    // search button, the text watcher or onResume.
                    if (refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sent=false;
                    if (refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);
                    Log.e("ERROR","cerrorsk :"+e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sent=false;
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                Log.e("ERROR","ERROR :"+error);
            }
        });
        requestQueue.add(jsonObjectRequest);
    }






    /**
     * Same request and parsing as SelectAllNewWork, narrowed to rows whose customer contact or
     * vehicle registration equals the typed text, with a progress pane from openProgress instead
     * of the swipe spinner.
     */
    private void SearchDatafromTable() {
        sent=true;
        openProgress();
        work_items.clear();
        customer_items.clear();
        vehicle_items.clear();
        workAdapter.notifyDataSetChanged();
        // escape backslashes and quotes so the search text stays inside its SQL string literal
        String contnet=searchContent.getText().toString().trim().toUpperCase().replace("\\","\\\\").replace("'","''");
        RequestQueue requestQueue= AppController.getInstances().getRequestQueue();
        Map<String,String> params =new HashMap<>();
        params.put("API_KEY",DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.Action,"SELECT");
        params.put(DatabaseHelper.Fields,"*");
        params.put(DatabaseHelper.TableName,DatabaseHelper.customer_table+','+DatabaseHelper.vehicle_table+','+DatabaseHelper.work_table);
        // The parentheses around the OR matter: without them AND binds tighter, and a contact
        // match would bypass the WAITING filter.
        String query= DatabaseHelper.work_table+'.'+DatabaseHelper.W_STATUS+"= 'WAITING' AND (" +
            DatabaseHelper.customer_table+'.'+DatabaseHelper.CUST_contact+"='"+contnet+"' OR " +
                DatabaseHelper.vehicle_table+'.'+DatabaseHelper.VEH_REG+" = '"+contnet+"') AND "+
                DatabaseHelper.work_table+'.'+DatabaseHelper.CUST_contact+"=" +DatabaseHelper.customer_table+'.'+DatabaseHelper.CUST_contact+" AND "
                + DatabaseHelper.work_table+'.'+DatabaseHelper.VEH_REG +" = "+DatabaseHelper.vehicle_table+'.'+DatabaseHelper.VEH_REG
                    +" AND "+ DatabaseHelper.vehicle_table+'.'+DatabaseHelper.CUST_contact+"="+DatabaseHelper.customer_table+'.'+DatabaseHelper.CUST_contact;
        Log.e("SQL","query ="+query);
        params.put(DatabaseHelper.Conditions, query);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            try {
                Log.e("ERROR","error code :"+response.getString("error"));
                Log.e("DATA","DATA = "+response.getString("data"));
                JSONObject object=response.getJSONObject("data");
                Iterator<String> keys=object.keys();
                while (keys.hasNext()){
                    JSONObject object1=object.getJSONObject(keys.next());
                    Gson gson=new Gson();
                    CUSTOMER_Item customer_item=gson.fromJson(object1.toString(),CUSTOMER_Item.class);
                    VEHICLE_Item vehicle_item=gson.fromJson(object1.toString(),VEHICLE_Item.class);
                    WORK_Item work_item=gson.fromJson(object1.toString(),WORK_Item.class);
                    work_items.add(work_item);
                    vehicle_items.add(vehicle_item);
                    customer_items.add(customer_item);
                    Log.e("DATA","veh = "+vehicle_items.get(vehicle_items.size()-1).getVEH_REG_NO());
                    Log.e("DATA","cust = "+customer_items.get(customer_items.size()-1).getCUST_NAME());
                    Log.e("DATA","work = "+work_items.get(work_items.size()-1).getCOMPLAINT());
                }
                Log.e("ADAPTER","size:"+vehicle_items.size());
                sent=false;
                workAdapter.notifyDataSetChanged();
                // closeProgress clears every flipper child, including any delete pane still open.
                closeProgress();
            } catch (JSONException e) {
                e.printStackTrace();
                sent=false;
                closeProgress();
                Log.e("ERROR","cerrorsk :"+e);
            }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sent=false;
                closeProgress();
                Log.e("ERROR","ERROR :"+error);
            }
        });
        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Unlike popProgress, this neither clears the flipper first nor sets the progress view fields,
     * so the result helpers cannot use this pane.
     */
    private void openProgress() {
        View layout= LayoutInflater.from(this).inflate(R.layout.progress_layout,flipper,false);
        flipper.addView(layout);
    }
    private void closeProgress(){
        flipper.removeAllViews();
    }
    private void closeKeyboard(){
        View view=this.getCurrentFocus();
        if (view!=null){
            InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }

    /**
     * Reloads the full WAITING list whenever the screen returns, for example from a job card, even
     * if the search box still holds text; skipped while a load is in flight.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!sent) {
            SelectAllNewWork();
        }
    }
    /**
     * Sends an UPDATE on the work table that sets W_STATUS to DatabaseHelper.CANCEL for the row
     * whose WORK_ID equals id. The server's "error" field is compared as the string "0" for
     * success.
     */
    private void UpdateWStatusToCancel(String id) {
        popProgress();
        RequestQueue requestQueue= AppController.getInstances().getRequestQueue();
        Map<String,String> params =new HashMap<>();
        params.put("API_KEY",DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.TableName,DatabaseHelper.work_table);
        params.put(DatabaseHelper.Action,"UPDATE");
        params.put(DatabaseHelper.W_STATUS, DatabaseHelper.CANCEL);
        params.put(DatabaseHelper.Conditions, DatabaseHelper.WORK_ID+" = '"+id+"'");
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            try {
               String error= response.getString("error");
            if (error.equals("0")){
               ifSucessfull(2);
                    // The spinner goes on before the reload so SelectAllNewWork's response turns
                    // it off; if a load is already in flight the reload is skipped and that load's
                    // handler clears the spinner.
                    refreshLayout.setRefreshing(true);
                refreshListener.onRefresh();
            }
            else {
                ifFailed("Something went wrong");
            }
                Log.e("ERROR"," error2 ="+error); }
            catch (JSONException e) {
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

    /**
     * Sends a raw DELETE statement with the action set to QUERY, removing the work row whose W_ID
     * equals id; the outcome is handled the same way as in UpdateWStatusToCancel.
     */
    private void DeleteWork(String id) {
        popProgress();
        RequestQueue requestQueue= AppController.getInstances().getRequestQueue();
        Map<String,String> params =new HashMap<>();
        params.put("API_KEY",DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.Action,DatabaseHelper.QUERY);
        params.put(DatabaseHelper.QUERY, "DELETE FROM `work` WHERE `W_ID` ='"+id+"'");
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            try {
                String error= response.getString("error");
                if (error.equals("0")){
                    ifSucessfull(2);
                    refreshLayout.setRefreshing(true);
                    refreshListener.onRefresh();

                }
                else {
                    ifFailed("Something went wrong");
                }
                Log.e("ERROR"," error2 ="+error); }
            catch (JSONException e) {
                e.printStackTrace();
                ifFailed("Something went wrong");
            }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ifFailed("Something went wrong");
                Log.e("ERROR","ERROR :"+error);
            }
        });
        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Inflated with the application context and no parent, so the flipper supplies default layout
     * parameters. Clearing the flipper first swaps out the delete option pane, and the stored
     * views are what the result helpers update.
     */
    private void popProgress() {
        View layout= LayoutInflater.from(getApplicationContext()).inflate(R.layout.progress_layout,null,false);
        progressBar=layout.findViewById(R.id.progs);
        progs_sucess=layout.findViewById(R.id.progs_sucess_img);
        progstxt=layout.findViewById(R.id.progs_txt);
        flipper.removeAllViews();
        flipper.addView(layout);
    }
    /**
     * i picks the message: 1 gives the local-save text, 2 the changed text, and any other value
     * leaves the layout's own text. The no-argument Handler posts to the main looper here, and the
     * flipper is cleared after 2500 ms.
     */
    private void ifSucessfull(int i) {
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setVisibility(View.VISIBLE);
        if (i==1)
            progstxt.setText("successfully Saved to Local database");
        else if (i==2)
            progstxt.setText("successfully changed");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        },2500);
    }
    /**
     * Same steps as ifFailed: swaps in the failure icon and the given text, then clears the
     * flipper after 2000 ms.
     */
    private void ifError(String error) {
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        // Raises the icon's elevation to 10 pixels over 2000 ms, which shows as a growing shadow
        // on devices that support elevation.
        progs_sucess.animate().setDuration(2000).translationZ(10).start();
        Handler handler=new Handler();
        progstxt.setText(error);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        },2000);
    }
    /**
     * Needs the views set by popProgress. The delayed removeAllViews clears whatever overlay the
     * flipper holds at that moment, not only this pane.
     */
    private void ifFailed(String error) {
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        progs_sucess.animate().setDuration(2000).translationZ(10).start();
        Handler handler=new Handler();
        progstxt.setText(error);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               flipper.removeAllViews();
            }
        },2000);
    }
}

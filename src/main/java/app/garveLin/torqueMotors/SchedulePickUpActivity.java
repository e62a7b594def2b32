/*
 * Lists work entries waiting for pickup, each joined to its customer and vehicle, and filters them
 * by an optional pickup-date range and an exact contact or registration search. Every load empties
 * three parallel lists that the adapter also holds, posts a SELECT through the shared Volley
 * queue, refills the lists from the response and notifies the adapter. Confirming a tapped entry
 * posts an UPDATE and then reloads. The call and WhatsApp buttons pass the row's number to the
 * dialer or a chat link. popProgress must run before the success and error helpers, which fill in
 * and later remove the view it adds to the flipper.
 */
package app.garveLin.torqueMotors;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps view references and the row lists in fields so the anonymous listeners and request
 * callbacks below can reach them.
 */
public class SchedulePickUpActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Built over the same three list objects, so the load methods change what it shows by mutating
     * those lists in place rather than handing it new ones.
     */
    SchedulePickupAdapter schedulePickupAdapter;

    /**
     * Parallel lists: index i of each holds the work, customer and vehicle views of one response
     * record. The click handlers rely on that alignment by using a single position for all three.
     */
    ArrayList<WORK_Item> work_items;
    ArrayList<CUSTOMER_Item> customer_items;
    ArrayList<VEHICLE_Item> vehicle_items;
    SwipeRefreshLayout refreshLayout;
    /**
     * Kept as a field so the first load, an empty search and a successful update can all call
     * onRefresh directly. This is needed because setRefreshing(true) alone does not invoke the
     * listener.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * Hosts the progress overlay added by popProgress; removing all of its views is how every
     * overlay is dismissed.
     */
    ViewFlipper flipper;
    ProgressBar progressBar;
    ImageView progs_sucess;
    TextView progstxt;
    /**
     * This view and progressBar, progs_sucess and progstxt point at the most recently inflated
     * progress view, and they stay null until popProgress first runs.
     */
    View viewer;
    /**
     * The two date fields hold year-month-day text without zero padding, as written by the pickers
     * below, and the listeners split it back into numbers on '-'.
     */
    EditText start_pick_txt, end_pick_txt,searchContent_txt;
    ImageButton searchBtn,PickerMover;
    Button clear;
    ConstraintLayout datePickerLayout;
    /**
     * True while the date panel is shown. It starts false, so the first tap on PickerMover makes
     * the panel visible.
     */
    Boolean opener=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_pick_up);

        // The lists are created before the adapter so that it receives these exact instances.
        work_items = new ArrayList<>();
        customer_items=new ArrayList<>();
       vehicle_items=new ArrayList<>();
        recyclerView = findViewById(R.id.schedule_recycler);
        refreshLayout = findViewById(R.id.refresh_layout);
        flipper = findViewById(R.id.flipper);
        start_pick_txt = findViewById(R.id.start_date_picker);
        end_pick_txt = findViewById(R.id.end_date_picker);
        searchContent_txt = findViewById(R.id.editText);
        searchBtn = findViewById(R.id.imageButton);
        datePickerLayout=findViewById(R.id.datePicker_layout);
        PickerMover=findViewById(R.id.picker_mover);
        clear=findViewById(R.id.clear_all);


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        schedulePickupAdapter = new SchedulePickupAdapter(work_items,customer_items,vehicle_items);
        recyclerView .setAdapter(schedulePickupAdapter);

        refreshListener=new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SelectDataFromDatabase();
            }
        };
        refreshLayout.setOnRefreshListener(refreshListener);

        // Posting defers the first load until the layout is attached, so the refresh spinner can
        // be drawn. The listener is then invoked by hand, because setting the refreshing state
        // does not fire it.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshListener.onRefresh();
            }
        });

        schedulePickupAdapter.setOnItemClickListener(new SchedulePickupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
               // The id is read when the row is tapped, so the dialog acts on the entry that was
               // at this position at that moment.
               final String id=""+ work_items.get(position).getW_ID();


                new AlertDialog.Builder(SchedulePickUpActivity.this)
                        .setTitle("Pickup vehicle")
                        .setMessage("do you want to save")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is DialogInterface.BUTTON_POSITIVE, -1, for this button
                                // and BUTTON_NEGATIVE, -2, for the other.
                                Log.e("ALERT","Button ="+which+"/-1");
                                // Only the YES answer sends the update; the list reloads after the
                                // server confirms it.
                                UpdateVehicleStatus(id);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("ALERT","Button ="+which+"///-2");
                        dialog.dismiss();
                    }
                }).create().show();
            }

            @Override
            public void onWhatsappClick(int position)
            {
                // Checked once when the button is tapped, before the dialog opens, and captured
                // for the YES handler.
                boolean is_installed=appInstalledOrNot("com.whatsapp");
                final String whatsapp=customer_items.get(position).getCUST_WHATSAPP();

                 AlertDialog.Builder builder=new AlertDialog.Builder(SchedulePickUpActivity.this);
                 builder.setTitle("Whatsapp");
                builder.setMessage("do you want to open whatsapp");
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty number shows a toast instead of opening anything.
                        if (whatsapp.length()>0)
                        {

                            if (is_installed)
                            {
                                flipper.removeAllViews();
                                // Builds a WhatsApp send link for the stored number prefixed with
                                // "+91", with an empty text parameter, and lets the system pick
                                // the app that opens it.
                                Intent sendIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://api.whatsapp.com/send?phone=" + "+91" + customer_items.get(position).getCUST_WHATSAPP() + "&text=" + ""));
                                startActivity(sendIntent);
                            }
                            else
                                {
                                flipper.removeAllViews();
                                Toast.makeText(SchedulePickUpActivity.this, "WhatsApp not installed on your Device", Toast.LENGTH_SHORT).show();
                                }

                        }
                        else
                            {
                            Toast.makeText(SchedulePickUpActivity.this, "invalid WhatsApp", Toast.LENGTH_SHORT).show();
                                }

                        dialog.dismiss();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                    }
                }).create().show();
            }

            @Override
            public void onCallClick(int position)
            {
                Log.e("SIZE","size="+position+"/"+customer_items.size());
                // The phone comes from the customer list at the same position as the tapped work
                // row, which relies on the lists staying index-aligned.
                final String phone=customer_items.get(position).getCUST_CONTACT();
                AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(SchedulePickUpActivity.this);
                alertDialogBuilder.setTitle("Call");
                alertDialogBuilder.setMessage("Do youn want make call");

                alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call, so no call permission is involved.
                        Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone));
                        startActivity(intent);

                        dialog.dismiss();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });



        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both bounds without reloading; the next refresh or search then runs with
                // no date filter.
                start_pick_txt.setText("");
                end_pick_txt.setText("");
            }
        });



        PickerMover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Each tap flips the panel between GONE and VISIBLE, swaps the arrow icon between
                // up and down, and records the new state in opener.
                if (opener)
                {
                    datePickerLayout.setVisibility(View.GONE);
                    PickerMover.setImageDrawable(getDrawable(R.drawable.ic_baseline_keyboard_arrow_up));
                    opener=false;
                }
                else
                    {
                    datePickerLayout.setVisibility(View.VISIBLE);
                    PickerMover.setImageDrawable(getDrawable(R.drawable.ic_baseline_keyboard_arrow_down));
                    opener=true;
                    }
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Hides the soft keyboard before starting the search.
                closeKeyboard();
                String search_content=searchContent_txt.getText().toString().trim();
                // A blank query falls back to the full load with the swipe spinner. A non-empty
                // query is upper-cased and matched exactly against contact and registration.
                if (search_content.length()>0)
                {
                    search_content=search_content.toUpperCase();
                    SelectDataFromDatabaseByData(search_content);
                }
                else
                    {
                    refreshLayout.setRefreshing(true);
                    refreshListener.onRefresh();
                        }
            }
        });

        start_pick_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens on today's date. Calendar.MONTH is zero-based, which matches
                // what DatePickerDialog expects.
                final Calendar c = Calendar.getInstance();
                final int mYear = c.get(Calendar.YEAR); // current year
                final int mMonth = c.get(Calendar.MONTH); // current month
                final int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                // The current end date, if set, is the upper bound that the picked start date must
                // not pass.
                final String end_date=end_pick_txt.getText().toString().trim();

                int finalEndyear = 0;
                int finalEndmonth = 0;
                int finalEndday = 0;
                // With no end date the three parts stay 0 and are never read, because the date
                // check below is skipped when end_date is empty.
                if (end_date.length()>0)
                {
                    String[] split_end_date=end_date.split("-");
                    finalEndyear = Integer.parseInt(split_end_date[0]);
                    finalEndmonth = Integer.parseInt(split_end_date[1]);
                    finalEndday = Integer.parseInt(split_end_date[2]);
                }


                // Final copies so that the anonymous listener can capture them.
                final int finalEndyear1 = finalEndyear;
                final int finalEndmonth1 = finalEndmonth;
                final int finalEndday1 = finalEndday;
                DatePickerDialog datePickerDialog = new DatePickerDialog(SchedulePickUpActivity.this, R.style.DialogTheme,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // DatePicker months are zero-based; adding one gives the 1 to 12
                                // month that is written into the text and compared with the parsed
                                // end month.
                                monthOfYear =monthOfYear +1;

                                // Accepts the pick only if it is on or before the end date,
                                // comparing year, then month, then day. For example, with an end
                                // of month 3, day 10 in the same year, month 3 day 12 fails at the
                                // day check and shows a toast, while month 2 day 28 passes at the
                                // month check. Equal dates are accepted.
                                if (end_date.length()>0)
                                {
                                    if (finalEndyear1 >=year)
                                    {
                                        if (year==finalEndyear1)
                                        {
                                            if (finalEndmonth1 >=monthOfYear)
                                            {
                                                if (finalEndmonth1==monthOfYear)
                                                {
                                                    if (finalEndday1 >=dayOfMonth)
                                                    {
                                                        // Written without zero padding, so month 3 day 7
                                                        // becomes year-3-7.
                                                        start_pick_txt.setText(year + "-"
                                                                + (monthOfYear) + "-" + dayOfMonth);
                                                    }
                                                    else
                                                        {
                                                        Toast.makeText(SchedulePickUpActivity.this, "Please select date properly", Toast.LENGTH_SHORT).show();
                                                        }
                                                }
                                                else
                                                    {
                                                    start_pick_txt.setText(year + "-"
                                                            + (monthOfYear) + "-" + dayOfMonth);
                                                    }

                                            }
                                            else
                                                {
                                                Toast.makeText(SchedulePickUpActivity.this, "Please select date properly", Toast.LENGTH_SHORT).show();
                                                }

                                        }
                                        else
                                            {
                                            start_pick_txt.setText(year + "-"
                                                    + (monthOfYear) + "-" + dayOfMonth);
                                            }

                                    }
                                    else
                                    {
                                        // A picked year after the end year is rejected without
                                        // looking at month or day.
                                        Toast.makeText(SchedulePickUpActivity.this, "Please select date properly", Toast.LENGTH_SHORT).show();
                                    }

                                }
                                else
                                    {
                                    start_pick_txt.setText(year + "-"
                                            + (monthOfYear) + "-" + dayOfMonth);
                                    }
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        end_pick_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                final int mYear = c.get(Calendar.YEAR); // current year
                final int mMonth = c.get(Calendar.MONTH); // current month
                final int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                // The set start date is the lower bound for the end pick, and it is parsed the
                // same way as the end date in the start listener.
                final String start_date=start_pick_txt.getText().toString().trim();
                int finalStartyear = 0;
                int finalStartmonth = 0;
                int finalStartday = 0;
                if (start_date.length()>0)
                {
                    String[] split_start_date=start_date.split("-");
                    finalStartyear =Integer.parseInt(split_start_date[0]);
                    finalStartmonth =Integer.parseInt(split_start_date[1]);
                    finalStartday =Integer.parseInt(split_start_date[2]);

                }

                final int finalStartyear1 = finalStartyear;
                final int finalStartmonth1 = finalStartmonth;
                final int finalStartday1 = finalStartday;
                DatePickerDialog datePickerDialog = new DatePickerDialog(SchedulePickUpActivity.this,R.style.DialogTheme,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                monthOfYear =(monthOfYear+1);

                                // Mirror of the start check: the end pick must be on or after the
                                // start date, tested by year, month, then day. With a start of
                                // month 5, day 20 in the same year, month 5 day 19 is rejected and
                                // month 6 day 1 is accepted. Equal dates pass.
                                if (start_date.length()>0)
                                {
                                    if (finalStartyear1 <=year)
                                    {
                                        if (year==finalStartyear1)
                                        {
                                            if (finalStartmonth1 <=monthOfYear)
                                            {
                                                if (finalStartmonth1==monthOfYear)
                                                {
                                                    if (finalStartday1 <=dayOfMonth)
                                                    {
                                                        end_pick_txt.setText(year + "-"
                                                                + (monthOfYear) + "-" + dayOfMonth);
                                                    }
                                                    else
                                                    {
                                                        Toast.makeText(SchedulePickUpActivity.this, "Please select date properly", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                                else
                                                    {
                                                    end_pick_txt.setText(year + "-"
                                                            + (monthOfYear) + "-" + dayOfMonth);
                                                    }

                                            }
                                            else
                                                {
                                                Toast.makeText(SchedulePickUpActivity.this, "Please select date properly", Toast.LENGTH_SHORT).show();
                                                }

                                        }
                                        else
                                            {
                                            end_pick_txt.setText(year + "-"
                                                    + (monthOfYear) + "-" + dayOfMonth);
                                            }

                                    }
                                    else
                                        {
                                        // An end year earlier than the start year is rejected
                                        // without looking further.
                                        Toast.makeText(SchedulePickUpActivity.this, "Please select date properly", Toast.LENGTH_SHORT).show();
                                        }

                                }
                                else
                                    {
                                    // With no start date, any end date is accepted.
                                    end_pick_txt.setText(year + "-"
                                            + (monthOfYear) + "-" + dayOfMonth);
                                    }


                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });


    }

    private boolean appInstalledOrNot(String uri)
    {
        // getPackageInfo throws NameNotFoundException when no such package is found, which becomes
        // false; a normal return means the package is present.
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try
        {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;
        }
        return app_installed;
    }

    // Escapes backslashes and single quotes so the text can sit inside a quoted SQL literal
    private String escapeSql(String text)
    {
        // Backslashes are doubled and single quotes doubled, so a'b\c becomes a''b\\c. Empty text
        // stays empty, so the emptiness checks on the date fields still work after escaping.
        return text.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Loads all waiting entries within whatever date bounds are filled in, showing progress
     * through the swipe spinner, which every response path switches off.
     */
    private void SelectDataFromDatabase()
    {
        // Emptied before the request so the response repopulates them from scratch instead of
        // appending to the previous load.
        work_items.clear();
        customer_items.clear();
        vehicle_items.clear();
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Calendar c = Calendar.getInstance();
        int mDay=c.get(Calendar.DAY_OF_MONTH);
        int mMonth=c.get(Calendar.MONTH)+1;
        int mYear=c.get(Calendar.YEAR);
        // This date string is only logged and plays no part in the query.
        String date=mYear+"-"+mMonth+mDay;
        Log.e("DATE","date =:"+date+"/////////////////////////////////////////////////////////////////////////////////////////////////");


        // The body names an action, a field list, a comma-joined table list and a condition
        // string, with the keys taken from DatabaseHelper.
        final Map params = new HashMap();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.Action, "SELECT");
        params.put(DatabaseHelper.Fields, "*");
        params.put(DatabaseHelper.TableName, DatabaseHelper.customer_table+","+DatabaseHelper.work_table+","+DatabaseHelper.vehicle_table);

        final String start_date=escapeSql(start_pick_txt.getText().toString().trim());
        final String end_date=escapeSql(end_pick_txt.getText().toString().trim());
        String conditions = null;

        // The four branches cover every combination of empty and filled date fields, so conditions
        // is always set before it is sent. Each keeps only WAITING work joined to its customer and
        // vehicle, ordered by pickup date and then by pickup time read as hours:minutes.
        if (start_date.length()<=0 && end_date.length()<=0)
        {
            conditions ="work.W_STATUS='WAITING' AND customer.CUST_CONTACT=work.CUST_CONTACT AND vehicles.VEH_REG_NO=work.VEH_REG_NO AND customer.CUST_CONTACT=vehicles.CUST_CONTACT " +
                    "\nORDER BY work.PICKUP_DATE ,TIME(DATE_FORMAT(STR_TO_DATE(work.PICKUP_TIME, '%H:%i'), '%H:%i')) ASC";
        }
        else if (start_date.length()>0 && end_date.length()>0)
        {
            // Both bounds are inclusive.
            conditions ="work.W_STATUS='WAITING' AND customer.CUST_CONTACT=work.CUST_CONTACT AND vehicles.VEH_REG_NO=work.VEH_REG_NO AND customer.CUST_CONTACT=vehicles.CUST_CONTACT \n" +
                    "   AND (work.PICKUP_DATE>='"+start_date+"' AND work.PICKUP_DATE<='"+end_date+"')" +
                    " ORDER BY work.PICKUP_DATE ,TIME(DATE_FORMAT(STR_TO_DATE(work.PICKUP_TIME, '%H:%i'), '%H:%i')) ASC";
        }
        else if (start_date.length()>0 && end_date.length()<=0)
        {
            conditions ="work.W_STATUS='WAITING' AND customer.CUST_CONTACT=work.CUST_CONTACT AND vehicles.VEH_REG_NO=work.VEH_REG_NO AND customer.CUST_CONTACT=vehicles.CUST_CONTACT \n" +
                    "   AND work.PICKUP_DATE>='"+start_date+"' " +
                    "ORDER BY work.PICKUP_DATE ,TIME(DATE_FORMAT(STR_TO_DATE(work.PICKUP_TIME, '%H:%i'), '%H:%i')) ASC";

        }
        else if (start_date.length()<=0 && end_date.length()>0)
        {
            conditions ="work.W_STATUS='WAITING' AND customer.CUST_CONTACT=work.CUST_CONTACT AND vehicles.VEH_REG_NO=work.VEH_REG_NO AND customer.CUST_CONTACT=vehicles.CUST_CONTACT \n" +
                    " AND work.PICKUP_DATE<='"+end_date+"' ORDER BY work.PICKUP_DATE ,TIME(DATE_FORMAT(STR_TO_DATE(work.PICKUP_TIME, '%H:%i'), '%H:%i')) ASC";

        }

        params.put(DatabaseHelper.Conditions, conditions);

        // Volley delivers both callbacks on the main thread, so they can change the lists and
        // views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try
                        {
                            String error = response.getString("error");
                            Log.e("ERROR", "error = " + error);
                            // Only an error value of "0" counts as success. Any other value, a
                            // JSON failure or a network error just stops the spinner and leaves
                            // the lists empty.
                            if (error.equals("0"))
                            {
                                Log.e("DATA", "data = " + response.getString("data"));
                                // The values of the data object are the records; their keys are
                                // read only to fetch each value.
                                JSONObject jsonobj = response.getJSONObject("data");

                                Iterator<String> keys = jsonobj.keys();

                                while( keys.hasNext() )
                                {
                                    String key = keys.next();
                                    JSONObject value = jsonobj.getJSONObject(key);

                                    Gson gson = new Gson();

                                    // Each record is parsed three times, once per item type, so
                                    // each type takes the fields it declares from the same joined
                                    // row, and each list gains exactly one entry, keeping the
                                    // indexes aligned.
                                    CUSTOMER_Item customer_item=gson.fromJson(value.toString(), CUSTOMER_Item.class);
                                    VEHICLE_Item vehicle_item=gson.fromJson(value.toString(), VEHICLE_Item.class);
                                    WORK_Item work_item=gson.fromJson(value.toString(), WORK_Item.class);

                                    work_items.add(work_item);
                                    customer_items.add(customer_item);
                                    vehicle_items.add(vehicle_item);

                                }
                                schedulePickupAdapter.ClearValues();
                                // The adapter is notified once, after all records are added.
                                schedulePickupAdapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);
                            }
                            else
                            {
                                refreshLayout.setRefreshing(false);
                            }

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            refreshLayout.setRefreshing(false);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                refreshLayout.setRefreshing(false);
            }

        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Sets the status column of one work row to IN on the server, showing the progress overlay
     * while the request runs.
     */
    private void UpdateVehicleStatus(String id)
    {
        // Must run first, because ifSucessfull and ifError read the views it inflates.
        popProgress();

        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map param = new HashMap();
        param.put("API_KEY", DatabaseHelper.API_KEY);
        param.put(DatabaseHelper.TableName, DatabaseHelper.work_table);
        param.put(DatabaseHelper.Action, "UPDATE");
        // The condition compares the work id column with id as written, without quotes.
        param.put(DatabaseHelper.Conditions,DatabaseHelper.WORK_ID+" = "+id);
        param.put(DatabaseHelper.V_STATUS,"IN");

        JsonObjectRequest jsonObjectRequest2 = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(param),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String error1 = response.getString("error");

                            if (error1.equals("0"))
                            {
                                // Shows the cloud-save message, schedules the overlay's removal
                                // after 2.5 seconds and reloads the list at once.
                                ifSucessfull(2);
                                refreshListener.onRefresh();

                            }
                            else
                                {
                                ifError("Unable to save");
                                }

                            Log.e("ERROR", " error1 =" + error1);

                         } catch (JSONException e) {
                            e.printStackTrace();
                            ifError("Unable to save");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ERROR", "volly error =" + error);
                ifError("Unable to save");

            }
        });
        requestQueue.add(jsonObjectRequest2);
    }

    /**
     * Only defers to the superclass; loading is started from onCreate, not here.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Searches for an exact customer contact or vehicle registration within the current date
     * bounds. It shows the progress overlay rather than the swipe spinner, and every response path
     * removes that overlay without a success or error message.
     */
    private void SelectDataFromDatabaseByData(String content)
    {
        popProgress();
        work_items.clear();
        customer_items.clear();
        vehicle_items.clear();
        Calendar c = Calendar.getInstance();
        int mDay=c.get(Calendar.DAY_OF_MONTH);
        int mMonth=c.get(Calendar.MONTH);
        int mYear=c.get(Calendar.YEAR);
        String date=mYear+"-"+mMonth+"/"+mDay;
        Log.e("DATE","date =:"+date+"/////////////////////////////////////////////////////////////////////////////////////////////////");


        RequestQueue DataRequest = AppController.getInstances().getRequestQueue();

        final Map param = new HashMap();
        param.put("API_KEY", DatabaseHelper.API_KEY);
        param.put(DatabaseHelper.Action, "SELECT");
        param.put(DatabaseHelper.Fields, "*");
        param.put(DatabaseHelper.TableName, DatabaseHelper.customer_table+","+DatabaseHelper.work_table+","+DatabaseHelper.vehicle_table);

        // The query text and both dates are escaped before they are placed inside quoted literals.
        content=escapeSql(content);
        final String start_date=escapeSql(start_pick_txt.getText().toString().trim());
        final String end_date=escapeSql(end_pick_txt.getText().toString().trim());
        String conditions = null;

        // Same four date cases as the full load. The contact-or-registration match is wrapped in
        // parentheses because SQL binds AND tighter than OR, so without them the OR would swallow
        // the conditions that follow.
        if (start_date.length()<=0 && end_date.length()<=0)
        {
            conditions ="("+DatabaseHelper.work_table+"."+DatabaseHelper.CUST_contact+"= '"+content+"' " +
                    "OR "+DatabaseHelper.work_table+"."+DatabaseHelper.VEH_REG+" = '"+content+"') AND " +
                    "work.W_STATUS='WAITING' AND customer.CUST_CONTACT=work.CUST_CONTACT AND vehicles.VEH_REG_NO=work.VEH_REG_NO AND customer.CUST_CONTACT=vehicles.CUST_CONTACT " +
                    "\nORDER BY work.PICKUP_DATE ,TIME(DATE_FORMAT(STR_TO_DATE(work.PICKUP_TIME, '%H:%i'), '%H:%i')) ASC";
        }
        else if (start_date.length()>0 && end_date.length()>0)
        {
            // Both date bounds are inclusive, as in the full load.
            conditions ="("+DatabaseHelper.work_table+"."+DatabaseHelper.CUST_contact+"= '"+content+"' OR "+DatabaseHelper.work_table+"."+DatabaseHelper.VEH_REG+" = '"+content+"') " +
                    "AND work.W_STATUS='WAITING' AND customer.CUST_CONTACT=work.CUST_CONTACT" +
                    " AND vehicles.VEH_REG_NO=work.VEH_REG_NO AND customer.CUST_CONTACT=vehicles.CUST_CONTACT \n" +
                    " AND (work.PICKUP_DATE>='"+start_date+"' AND work.PICKUP_DATE<='"+end_date+"')" +
                    " ORDER BY work.PICKUP_DATE ,TIME(DATE_FORMAT(STR_TO_DATE(work.PICKUP_TIME, '%H:%i'), '%H:%i')) ASC";
        }
        else if (start_date.length()>0 && end_date.length()<=0)
        {
            conditions ="("+DatabaseHelper.work_table+"."+DatabaseHelper.CUST_contact+"= '"+content+"' OR "+DatabaseHelper.work_table
                    +"."+DatabaseHelper.VEH_REG+" = '"+content+"') AND work.W_STATUS='WAITING' AND customer.CUST_CONTACT=work." +
                    "CUST_CONTACT AND vehicles.VEH_REG_NO=work.VEH_REG_NO AND customer.CUST_CONTACT=vehicles.CUST_CONTACT \n" +
                    " AND work.PICKUP_DATE>='"+start_date+"' ORDER BY work.PICKUP_DATE ,TIME(DATE_FORMAT(STR_TO_DATE(work." +
                    "PICKUP_TIME, '%H:%i'), '%H:%i')) ASC";
        }
        else if (start_date.length()<=0 && end_date.length()>0)
        {
            conditions ="("+DatabaseHelper.work_table+"."+DatabaseHelper.CUST_contact+"= '"+content+"' " +
                    "OR "+DatabaseHelper.work_table+"."+DatabaseHelper.VEH_REG+" = '"+content+"') AND " +
                    "work.W_STATUS='WAITING' AND customer.CUST_CONTACT=work." +
                    "CUST_CONTACT AND vehicles.VEH_REG_NO=work." +
                    "VEH_REG_NO AND customer.CUST_CONTACT=vehicles.CUST_CONTACT \n" +
                    " AND work.PICKUP_DATE<='"+end_date+"' ORDER BY work.PICKUP_DATE" +
                    " ,TIME(DATE_FORMAT(STR_TO_DATE(work.PICKUP_TIME, '%H:%i'), '%H:%i')) ASC";
        }


        param.put(DatabaseHelper.Conditions, conditions);

        // Response handling matches the full load, except that it clears the flipper instead of
        // stopping the spinner.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(param),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try
                        {
                            String error = response.getString("error");
                            Log.e("ERROR", "error = " + error);
                            if (error.equals("0"))
                            {
                                Log.e("DATA", "data = " + response.getString("data"));
                                JSONObject jsonobj = response.getJSONObject("data");

                                Iterator<String> keys = jsonobj.keys();

                                while( keys.hasNext() )
                                {
                                    String key = keys.next();
                                    JSONObject value = jsonobj.getJSONObject(key);

                                    Gson gson = new Gson();

                                    CUSTOMER_Item customer_item=gson.fromJson(value.toString(), CUSTOMER_Item.class);
                                    VEHICLE_Item vehicle_item=gson.fromJson(value.toString(), VEHICLE_Item.class);
                                    WORK_Item work_item=gson.fromJson(value.toString(), WORK_Item.class);

                                    work_items.add(work_item);
                                    customer_items.add(customer_item);
                                    vehicle_items.add(vehicle_item);

                                }

                                schedulePickupAdapter.ClearValues();
                                schedulePickupAdapter.notifyDataSetChanged();
                                // Removes the overlay added by popProgress at the start of the
                                // search.
                                flipper.removeAllViews();
                            }
                            else
                            {
                                flipper.removeAllViews();
                            }

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            flipper.removeAllViews();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                flipper.removeAllViews();
            }

        });
        DataRequest.add(jsonObjectRequest);

    }

    /**
     * Inflates a fresh progress view, adds it to the flipper and repoints the four fields at it.
     * Calling it twice leaves two views in the flipper, and both are removed when the flipper is
     * cleared.
     */
    private void popProgress()
    {
        LayoutInflater in = LayoutInflater.from(getApplicationContext());
        // Inflating with no parent means the root's layout attributes are not applied, and addView
        // supplies default layout parameters.
        viewer = in.inflate(R.layout.progress_layout, null, false);
        progressBar = viewer.findViewById(R.id.progs);
        progs_sucess = viewer.findViewById(R.id.progs_sucess_img);
        progstxt = viewer.findViewById(R.id.progs_txt);
        flipper.addView(viewer);
    }

    /**
     * Turns the current overlay into a success state: it hides the spinner, shows the image and
     * sets the text for type 1 or 2. Any other type keeps the layout's text. The flipper is
     * cleared 2500 ms later.
     */
    private void ifSucessfull(int type){
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setVisibility(View.VISIBLE);

        if (type==1)
        {
            progstxt.setText("successfully Saved to Local database");
        }
        else if (type==2){

            progstxt.setText("successfully Saved to Cloud");
        }

        // Handler() binds to the calling thread's looper, which is the main thread for these
        // callbacks, so the removal runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        }, 2500);

    }

    /**
     * Failure counterpart of ifSucessfull with caller-supplied text: it swaps in the failure
     * image, raises it over 2 seconds and clears the flipper after 2000 ms.
     */
    private void ifError(String txt)
    {
        progressBar.setVisibility(View.INVISIBLE);

        progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        // Animates translationZ to 10 over 2000 ms, the same span as the delay before the overlay
        // is removed.
        progs_sucess.animate().setDuration(2000).translationZ(10f).start();

        Handler handler=new Handler();
        progstxt.setText(txt);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        },2000);

    }

    /**
     * Failure overlay whose message is chosen by type 1 to 3. Other values keep the layout's text,
     * and the flipper is cleared after 2000 ms.
     */
    private void ifFailed(int type)
    {
        progressBar.setVisibility(View.INVISIBLE);

        progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        progs_sucess.animate().setDuration(2000).translationZ(10f).start();

        Handler handler=new Handler();
        if (type==1)
        {
            progstxt.setText("User already exist");

        }
        else if (type==2)
        {
            progstxt.setText("Unable to save vehicle");
        }
        else if (type==3)
        {
            progstxt.setText("unable to save work");
        }


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        },2000);
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void closeKeyboard()
    {
        // Uses the focused view's window token. With nothing focused, there is no keyboard to hide
        // and the method does nothing.
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


}

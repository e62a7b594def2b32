/*
 * Loads per-month workshop totals from the remote database and shows them as a list the user can
 * refresh by swiping. onCreate attaches MonthlyRevenueAdapter to the revenueItems list and then
 * starts one load through the same listener a swipe uses. getRevenueFromDatabase empties that list
 * and posts an aggregate SELECT through the shared Volley queue. On success, Gson turns each row
 * of the response's data object into a MonthlyRevenueItem before the adapter is notified; every
 * success, error and parse path turns the spinner off.
 */
package app.garveLin.torqueMotors;

import android.os.Bundle;
import android.util.Log;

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

public class MonthlyRevenueActivity extends AppCompatActivity {

    SwipeRefreshLayout refreshLayout;
    RecyclerView revenueRecycler;
    MonthlyRevenueAdapter revenueAdapter;
    /**
     * Backing list handed to the adapter by reference; it is cleared and filled in place, because
     * the adapter keeps reading this same object.
     */
    ArrayList<MonthlyRevenueItem>  revenueItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_revenue);

        refreshLayout = findViewById(R.id.refresh_layout);
        revenueRecycler = findViewById(R.id.revenue_recycler);

        revenueItems = new ArrayList<>();
        revenueRecycler.setLayoutManager(new LinearLayoutManager(this));
        revenueAdapter = new MonthlyRevenueAdapter(revenueItems);
        revenueRecycler.setAdapter(revenueAdapter);



        // One listener serves both a user swipe and the first load posted below, so both run the
        // same fetch.
        final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRevenueFromDatabase();
            }
        };

        refreshLayout.setOnRefreshListener(refreshListener);
        // show the spinner and load immediately once the layout is ready
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshListener.onRefresh();
            }
        });
    }

    private void getRevenueFromDatabase() {
        // The list is emptied and the adapter notified before the request goes out, so old rows
        // vanish at once and a failed request leaves an empty list rather than stale figures.
        revenueItems.clear();
        revenueAdapter.notifyDataSetChanged();
        RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String, String> params = new HashMap<>();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.Action, "SELECT");
        // Columns are aliased to MonthlyRevenueItem's field names so Gson can map them. Work and
        // fuel counts skip CANCELLED jobs, and the advance, rate and payment sums add 0 for them;
        // the stage 1, EGR and both stage 2 counts include cancelled jobs. TOTAL_THROTTLE and
        // TOTAL_SPARK count the petrol and diesel stage 2 flags.
        params.put(DatabaseHelper.Fields, "MONTH(W_START_DATE) as MONTHLY,YEAR(W_START_DATE) as YEARLY,COUNT(CASE WHEN (work.`W_STATUS`!='CANCELLED') THEN 1 END) as TOTAL_WORK,COUNT(CASE WHEN (vehicles.VEH_FUEL='Petrol' AND  work.`W_STATUS`!='CANCELLED') THEN 1 END)  as TOTAL_PETROL,COUNT(CASE WHEN (vehicles.VEH_FUEL='Diesel' AND  work.`W_STATUS`!='CANCELLED') THEN 1 END)  as TOTAL_DIESEL,sum(if(work.W_STATUS != 'CANCELLED',work.ADVANCE,0)) as TOTAL_ADVANCE,sum(if(work.W_STATUS != 'CANCELLED',work.RATE,0)) as TOTAL_WORK_RATE,COUNT(CASE WHEN (work.STAGE_1='YES') THEN 1 END) as TOTAL_STAGE1,COUNT(CASE WHEN (work.EGR='YES') THEN 1 END) as TOTAL_EGR,COUNT(CASE WHEN (work.STAGE_2_PETROL='YES') THEN 1 END) as TOTAL_THROTTLE,COUNT(CASE WHEN (work.STAGE_2_DIESEL='YES') THEN 1 END) as TOTAL_SPARK,sum(if(work.W_STATUS != 'CANCELLED',work.PAYMENT,0)) as TOTAL_REVENUE");
        params.put(DatabaseHelper.TableName, DatabaseHelper.vehicle_table + "," + DatabaseHelper.work_table);
        // Besides joining vehicles to work on registration number, this condition carries the
        // GROUP BY and ORDER BY. That gives one row per calendar month, sorted by year and then
        // month, so December of one year comes before January of the next.
        params.put(DatabaseHelper.Conditions, "vehicles.VEH_REG_NO=work.VEH_REG_NO  GROUP BY MONTH(W_START_DATE) ,YEAR(W_START_DATE) ORDER BY YEAR(W_START_DATE),MONTH(W_START_DATE);");



        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // An error value of "0" marks success; any other value only stops the
                            // spinner and is logged, leaving the list empty.
                            String error = response.getString("error");
                            if (error.equals("0")) {
                                Log.e("DATA", "DATA = " + response.getString("data"));
                                JSONObject jsonObject = response.getJSONObject("data");
                                Iterator x = jsonObject.keys();
                                while (x.hasNext()){
                                    String key = (String) x.next();
                                    JSONObject rowobject = jsonObject.getJSONObject(key);
                                    Gson gson = new Gson();
                                    MonthlyRevenueItem revenueItem = gson.fromJson( rowobject.toString(), MonthlyRevenueItem.class );
                                    revenueItems.add(revenueItem);
                                }
                                revenueAdapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);

                            } else {
                                refreshLayout.setRefreshing(false);
                            }
                            Log.e("ERROR", "error " + error);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            refreshLayout.setRefreshing(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        refreshLayout.setRefreshing(false);
                    }
                });



        queue.add(jsonObjectRequest);
    }


}

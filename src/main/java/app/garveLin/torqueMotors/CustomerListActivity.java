/*
 * Shows every customer from the server in a list where each row can open the invoice screen, dial
 * the customer's contact number or open a WhatsApp chat. onCreate binds the adapter to
 * customer_items and then calls SelectAllCustomers. That list is filled by the request callback
 * and indexed by position in the click handlers. SelectAllCustomers posts a SELECT through the
 * app-wide Volley queue. A progress view sits in the flipper while the request runs and is cleared
 * when either callback finishes.
 */
package app.garveLin.torqueMotors;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class CustomerListActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    CustomerAdapter customerAdapter;
    /**
     * Shared by the adapter and the click handlers, because a click position is an index into this
     * list; change it only together with a notify call on the adapter.
     */
    ArrayList<CUSTOMER_Item> customer_items;
    ViewFlipper flipper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list);

        recyclerView = findViewById(R.id.customer_recycler);
        flipper = findViewById(R.id.flipper);

        customer_items = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        customerAdapter = new CustomerAdapter(customer_items);
        recyclerView.setAdapter(customerAdapter);

        customerAdapter.setOnItemClickListener(new CustomerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The clicked position is not passed on, and the invoice screen starts with no
                // extras.
                startActivity(new Intent(CustomerListActivity.this, InvoiceActivity.class));
            }

            @Override
            public void onCallerClick(int position) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customer_items.get(position).getCUST_CONTACT())));
            }

            @Override
            public void onWhatsappclick(int position) {
                // The package is looked up by name; when it is absent the user gets a toast
                // instead of a link with nothing to open it.
                if (appInstalledOrNot("com.whatsapp")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=+91" + customer_items.get(position).getCUST_WHATSAPP() + "&text=")));
                } else {
                    Toast.makeText(CustomerListActivity.this, "WhatsApp not installed on your Device", Toast.LENGTH_SHORT).show();
                }
            }
        });

        SelectAllCustomers();
    }

    private void SelectAllCustomers() {
        flipper.addView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.progress_layout, null, false));
        // Clearing first means a repeated call replaces the list rather than adding a second copy
        // of each customer.
        customer_items.clear();
        RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String, String> params = new HashMap<>();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.Action, "SELECT");
        params.put(DatabaseHelper.Fields, "*");
        params.put(DatabaseHelper.TableName, DatabaseHelper.customer_table);
        // The condition is raw WHERE text, and "1" is always true, so every customer row comes
        // back.
        params.put(DatabaseHelper.Conditions, "1");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String error = response.getString("error");
                            // The server reports success as the string "0"; any other value leaves
                            // the list empty and is only logged.
                            if (error.equals("0")) {
                                JSONObject data = response.getJSONObject("data");
                                // data is an object holding one customer row per key. Each row is
                                // turned back into text and mapped by Gson onto CUSTOMER_Item by
                                // field name, in the key order JSONObject yields.
                                Iterator<String> keys = data.keys();
                                while (keys.hasNext()) {
                                    Gson gson = new Gson();
                                    customer_items.add(gson.fromJson(data.getJSONObject(keys.next()).toString(), CUSTOMER_Item.class));
                                }
                                customerAdapter.notifyDataSetChanged();
                            }
                            Log.e("ERROR", "error " + error);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after both a good and a malformed reply, so the progress view comes
                        // down once any response arrives.
                        flipper.removeAllViews();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ERROR", "ERROR :" + error);
                flipper.removeAllViews();
            }
        });
        queue.add(jsonObjectRequest);
    }

    private boolean appInstalledOrNot(String uri) {
        try {
            // Throws NameNotFoundException when no package of that name exists, which is the only
            // path to false.
            getPackageManager().getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

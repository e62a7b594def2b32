/*
 * Collects details for a new account, checks them locally, then creates the account through two
 * chained Volley requests. Pressing save runs CheckAllData, which hides the keyboard and pushes a
 * progress card into the ViewFlipper through popProgress. The card's views are kept in fields that
 * ifError and ifSucessfull later update, so popProgress must run before either of them. Valid
 * input is first checked against existing accounts with a SELECT, and only an empty result leads
 * to the INSERT; each outcome clears the flipper after a short delay.
 */
package app.garveLin.torqueMotors;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAccountActivity extends AppCompatActivity {

    TextInputEditText accNameTxt,accUsrnameTxt,accContactTxt,accPasswordTxt,accConfirmTxt;
    Spinner accTypeSp;
    Button saveBtn;

    ViewFlipper flipper;

    ProgressBar progressBar;
    ImageView progs_sucess;
    TextView progstxt;

    /**
     * Trimmed inputs are copied here during validation, so the nested callbacks send exactly the
     * values that were checked, even if the fields are edited in the meantime.
     */
    String name,contact,inputtype,username,password,confirm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_account);
        accNameTxt = findViewById(R.id.acc_name_txt);
        accUsrnameTxt = findViewById(R.id.acc_username_txt);
        accContactTxt = findViewById(R.id.acc_contact_txt);
        accTypeSp = findViewById(R.id.acc_type);
        accPasswordTxt = findViewById(R.id.acc_password_txt);
        accConfirmTxt = findViewById(R.id.acc_confirm_txt);
        saveBtn = findViewById(R.id.save_btn);
        flipper = findViewById(R.id.flipper);


        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckAllData();
            }
        });
    }
    /**
     * Runs every check before deciding, so all problems are flagged at once instead of stopping at
     * the first; error becomes true if any check fails.
     */
    private void CheckAllData() {
        closeKeyboard();
        // The progress card appears before validation, so even a rejected form shows it briefly
        // and then relies on ifError to remove it.
        popProgress();
        boolean error=false;
        name = accNameTxt.getText().toString().trim();
        contact = accContactTxt.getText().toString().trim();
        username = accUsrnameTxt.getText().toString().trim();
        inputtype = accTypeSp.getSelectedItem().toString();
        password = accPasswordTxt.getText().toString().trim();
        confirm = accConfirmTxt.getText().toString().trim();

        if (name.length() <= 0) {
            accNameTxt.setError("Fill column");
            error = true;
        }
        if (contact.length() <= 0) {
            accContactTxt.setError("Fill column");
            error = true;
        }
        // Rejects the spinner's placeholder text as well as an empty entry.
        if (inputtype.equals("Account type") || inputtype.length() <= 0) {
            Toast.makeText(this, "Select account type", Toast.LENGTH_SHORT).show();
            error = true;
        }
        if (username.length() <= 0) {
            accUsrnameTxt.setError("Fill column");
            error = true;
        }

        if (password.length() <= 0) {
            accPasswordTxt.setError("Fill column");
            error = true;
        }
        if (confirm.length() <= 0) {
            accConfirmTxt.setError("Fill column");
            error = true;
        }

        // The mismatch is checked only when both passwords are present, so an empty field gets the
        // fill message instead; for example "abc" against "abd" flags both fields.
        if(password.length() >0 && confirm.length()>0 && !confirm.equals(password)){
            accPasswordTxt.setError("password mismatch");
            accConfirmTxt.setError("password mismatch");
            error = true;
        }

        if(!error){
            RequestQueue queue = AppController.getInstances().getRequestQueue();
            Map<String, String> params = new HashMap<>();
            params.put("API_KEY", DatabaseHelper.API_KEY);
            params.put(DatabaseHelper.Action, "SELECT");
            params.put(DatabaseHelper.Fields, "*");
            params.put(DatabaseHelper.TableName, DatabaseHelper.account_table);
            // quotes and backslashes are escaped so user input cannot break out of the SQL literal
            params.put(DatabaseHelper.Conditions, "ACC_USERNAME ='" + username.replace("\\", "\\\\").replace("'", "''") + "' AND ACC_PASSWORD='" + password.replace("\\", "\\\\").replace("'", "''") + "'");



            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String error = response.getString("error");
                                Log.e("ERROR", "error code :" + error);
                                if (error.equals("0")) {
                                    Log.e("DATA", "DATA = " + response.getString("data"));
                                    JSONObject jsonObject = response.getJSONObject("data");
                                    // Any returned row means an account with this exact username
                                    // and password pair already exists, so the form is rejected;
                                    // an empty data object falls through to the insert.
                                    if(jsonObject.keys().hasNext()){
                                        ifError("username and password\nnot available");
                                    }else {
                                        // The insert map names each column through the
                                        // DatabaseHelper constants and reuses the outer queue. It
                                        // is sent only from inside the lookup's success path, so
                                        // the lookup always finishes before the insert starts.
                                        Map<String, String> params = new HashMap<>();
                                        params.put("API_KEY", DatabaseHelper.API_KEY);
                                        params.put(DatabaseHelper.TableName, DatabaseHelper.account_table);
                                        params.put(DatabaseHelper.Action, "INSERT");
                                        params.put(DatabaseHelper.ACC_NAME, name);
                                        params.put(DatabaseHelper.ACC_CONTACT, contact);
                                        params.put(DatabaseHelper.ACC_TYPE, inputtype);
                                        params.put(DatabaseHelper.ACC_USERNAME, username);
                                        params.put(DatabaseHelper.ACC_PASSWORD, password);
                                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params),
                                                new Response.Listener<JSONObject>() {
                                                    @Override
                                                    public void onResponse(JSONObject response) {
                                                        try {
                                                            String error = response.getString("error");
                                                            if (error.equals("0")) {
                                                                // The form is cleared only after the server confirms
                                                                // the insert; on any failure the entries stay for
                                                                // another try.
                                                                ClearAll();
                                                                ifSucessfull();
                                                            }else{
                                                                ifError("Something went wrong");
                                                            }
                                                        } catch (JSONException e) {
                                                            ifError("Something went wrong");
                                                            e.printStackTrace();

                                                        }
                                                    }
                                                },
                                                new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        ifError("Something went wrong");
                                                    }
                                                });
                                        queue.add(jsonObjectRequest);
                                    }

                                } else {
                                    // A non-zero lookup code, a malformed reply or a network
                                    // failure all end with the same generic message and no insert.
                                    ifError("Something went wrong");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ifError("Something went wrong");

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ifError("Something went wrong");
                        }
                    });
            queue.add(jsonObjectRequest);
        }else {
            ifError("Fill columns\ncorrectly");
        }
    }
    /**
     * Resets the spinner to its first entry along with emptying the text fields.
     */
    private void ClearAll() {
        accNameTxt.setText("");
        accContactTxt.setText("");
        accUsrnameTxt.setText("");
        accTypeSp.setSelection(0);
        accPasswordTxt.setText("");
        accConfirmTxt.setText("");
    }

    /**
     * Hides the soft keyboard before the progress card is shown.
     */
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
                    this.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager
                    .hideSoftInputFromWindow(
                            view.getWindowToken(), 0);
        }
    }

    /**
     * Inflates a fresh progress card on every call and adds it to the flipper, replacing the
     * fields that point at its views. Repeated taps stack cards, and the later removeAllViews
     * drops them all.
     */
    private void popProgress() {
        LayoutInflater layoutInflater
                = LayoutInflater.from(getApplicationContext());
        // Because the view is fresh each time, its image starts from the layout's default, so a
        // failure cross set by an earlier ifError does not carry over to a later success.
        View view = layoutInflater.inflate(R.layout.progress_layout, null, false);
        progressBar = view.findViewById(R.id.progs);
        progs_sucess = view.findViewById(R.id.progs_sucess_img);
        progstxt = view.findViewById(R.id.progs_txt);
        flipper.addView(view);
    }

    /**
     * Swaps the spinner for the success image and clears the flipper after 1500 ms, shorter than
     * the 2000 ms used for errors.
     */
    private void ifSucessfull() {
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setVisibility(View.VISIBLE);
        progstxt.setText("Account created");
        // A Handler built with no argument posts to the current thread's looper, here the main
        // thread, so the view removal runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            flipper.removeAllViews();
            }
        }, 1500);
    }

    /**
     * Shows the failure cross with the given message. The flipper is cleared 2000 ms from now,
     * just as the elevation animation of the same length finishes.
     */
    private void ifError(String msg) {
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        progs_sucess.animate().setDuration(2000).translationZ(10f).start();
        Handler handler = new Handler();
        progstxt.setText(msg);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        }, 2000);
    }
    /**
     * Same failure display as ifError, but the message comes from a code: 1, 2 and 3 map to fixed
     * texts, and any other code leaves the card's text as the layout set it.
     */
    private void ifFailed(int code) {
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        progs_sucess.animate().setDuration(2000).translationZ(10f).start();
        Handler handler = new Handler();
        if (code == 1) {
            progstxt.setText("User already exist");
        } else if (code == 2) {
            progstxt.setText("Unable to save vehicle");
        } else if (code == 3) {
            progstxt.setText("unable to save work");
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        }, 2000);
    }
    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}

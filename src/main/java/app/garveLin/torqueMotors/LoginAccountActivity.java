/*
 * Signs a user in against a remote account table. A button click hides the keyboard and calls
 * checkLoginAccount, which shows a progress view in the ViewFlipper and checks for a network and
 * non-empty trimmed fields. It then posts a Volley JSON SELECT whose condition matches the entered
 * username and password. On an exactly matching record, the credentials, account type and a login
 * flag are committed to the temp preferences, and the partner or worker home screen opens. Each
 * failure shows its message through ifError, which empties the flipper two seconds later;
 * popProgress must run first because these handlers use the views it looks up.
 */
package app.garveLin.torqueMotors;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAccountActivity extends AppCompatActivity {
    TextInputEditText usernameTxt, passwordTxt;
    Button saveBtn;
    /**
     * Trimmed field values, set in checkLoginAccount and compared again against each returned
     * record in onResponse.
     */
    String username, password;
    SharedPreferences sharedPreferences;
    /**
     * Created once in onCreate and reused for every commit.
     */
    SharedPreferences.Editor editor;
    ViewFlipper flipper;
    /**
     * progressBar, progs_sucess and progstxt point into the most recently inflated progress view
     * and stay null until popProgress first runs.
     */
    ProgressBar progressBar;
    ImageView progs_sucess;
    TextView progstxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_account);
        usernameTxt = findViewById(R.id.username_txt);
        passwordTxt = findViewById(R.id.password_txt);
        saveBtn = findViewById(R.id.login_btn);
        flipper = findViewById(R.id.flipper);
        // Private preference file named temp, where a successful login stores its values.
        sharedPreferences = getSharedPreferences("temp", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                checkLoginAccount();
            }
        });
    }

    private void checkLoginAccount() {
        // Runs before any check so every result path has a progress view to update; each click
        // adds one more view to the flipper.
        popProgress();
        if (isNetworkAvailable()) {
            username = usernameTxt.getText().toString().trim();
            password = passwordTxt.getText().toString().trim();
            // c counts empty fields. Example: an empty username with password x gives c = 1, marks
            // only the username field, and reports fill columns correctly without sending a
            // request.
            int c = 0;
            if (username.length() <= 0) {
                c++;
                usernameTxt.setError("fill column");
            }
            if (password.length() <= 0) {
                c++;
                passwordTxt.setError("fill column");
            }
            if (c == 0) {
                RequestQueue queue = AppController.getInstances().getRequestQueue();
                Map<String, String> params = new HashMap<>();
                params.put("API_KEY", DatabaseHelper.API_KEY);
                params.put(DatabaseHelper.Action, "SELECT");
                params.put(DatabaseHelper.Fields, "*");
                params.put(DatabaseHelper.TableName, DatabaseHelper.account_table);
                // Each value goes through DatabaseHelper.escapeSql before being placed inside
                // single quotes in the condition string.
                params.put(DatabaseHelper.Conditions, "ACC_USERNAME ='" + DatabaseHelper.escapeSql(username) + "' AND ACC_PASSWORD='" + DatabaseHelper.escapeSql(password) + "'");
                // The params map becomes the JSON body of a POST to DatabaseHelper.INSERT_URL.
                JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // getString throws JSONException when error is absent, and the
                                    // catch below reports that as something went wrong; only the
                                    // string 0 counts as success.
                                    String error_code = response.getString("error");
                                    Log.e("ERROR", "error code :" + error_code);
                                    if (error_code.equals("0")) {
                                        JSONObject getDataObj = response.getJSONObject("data");
                                        // data is an object whose values are account records; an
                                        // empty object means no match.
                                        Iterator<String> iterator = getDataObj.keys();
                                        if (iterator.hasNext()) {
                                            while (iterator.hasNext()) {
                                                String key = iterator.next();
                                                JSONObject dataObject = getDataObj.getJSONObject(key);
                                                ACCOUNT_item accountItem = new Gson().fromJson(dataObject.toString(), ACCOUNT_item.class);
                                                // Case-sensitive comparison with the trimmed input.
                                                // A non-matching record calls ifError and the loop
                                                // continues, so with several records an error can
                                                // show before a later record matches.
                                                if (username.equals(accountItem.getACC_USERNAME()) && password.equals(accountItem.getACC_PASSWORD())) {
                                                    editor.putString("username", username);
                                                    editor.putString("password", password);
                                                    editor.putString("acctype", accountItem.getACC_TYPE());
                                                    editor.putString("login", "yes");
                                                    // commit writes synchronously, so the values are
                                                    // stored before the next activity starts.
                                                    editor.commit();
                                                    // Putting the constant first means a null type
                                                    // raises no exception. Any type other than Partners
                                                    // or Workers saves the preferences but opens no
                                                    // screen, and the loop still stops.
                                                    if ("Partners".equals(accountItem.getACC_TYPE())) {
                                                        Toast.makeText(LoginAccountActivity.this, "Logging in as Partner", Toast.LENGTH_SHORT).show();
                                                        startActivity(new Intent(getApplicationContext(), HomePageActivity.class));
                                                        finish();
                                                    } else if ("Workers".equals(accountItem.getACC_TYPE())) {
                                                        Toast.makeText(LoginAccountActivity.this, "Logging in as worker", Toast.LENGTH_SHORT).show();
                                                        startActivity(new Intent(getApplicationContext(), WorkerHomePageActivity.class));
                                                        finish();
                                                    }
                                                    break;
                                                } else
                                                    ifError("invalid username and password");
                                            }
                                        } else {
                                            ifError("invalid username and password");
                                        }
                                    } else
                                        ifError("something went wrong");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ifError("something went wrong");
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                // Reached on Volley failures such as no connection, a timeout or
                                // an HTTP error status.
                                ifError("unable to connect");
                            }
                        });
                queue.add(stringRequest);
            } else
                ifError("fill columns correctly");
        } else
            ifError("enable network");
    }

    /**
     * Inflates with no parent, adds the view as a new child of the flipper and repoints the three
     * view fields at it; removeAllViews in the result handlers clears every child at once.
     */
    private void popProgress() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.progress_layout, null, false);
        progressBar = view.findViewById(R.id.progs);
        progs_sucess = view.findViewById(R.id.progs_sucess_img);
        progstxt = view.findViewById(R.id.progs_txt);
        flipper.addView(view);
    }

    /**
     * Success display: hides the spinner, shows the image and message, and clears the flipper
     * after 1500 ms.
     */
    private void ifSucessfull() {
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setVisibility(View.VISIBLE);
        progstxt.setText("logged in sucessfully");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        }, 1500);
    }

    /**
     * Shows err beside the failed_cross image, lifts the image with a two-second translationZ
     * animation, and clears the flipper after 2000 ms.
     */
    private void ifError(String err) {
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        progs_sucess.animate().setDuration(2000).translationZ(10f).start();
        // Handler() binds to the looper of the thread calling ifError, where the delayed removal
        // then runs.
        Handler handler = new Handler();
        progstxt.setText(err);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        }, 2000);
    }

    /**
     * Same failure display as ifError, with a fixed message chosen by id 1, 2 or 3; any other id
     * keeps progstxt's current text.
     */
    private void ifFailed(int id) {
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        progs_sucess.animate().setDuration(2000).translationZ(10f).start();
        Handler handler = new Handler();
        if (id == 1)
            progstxt.setText("User already exist");
        else if (id == 2)
            progstxt.setText("Unable to save vehicle");
        else if (id == 3)
            progstxt.setText("unable to save work");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        }, 2000);
    }

    /**
     * Does nothing when no view has focus; otherwise hides the soft keyboard for that view's
     * window.
     */
    private void closeKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so a true result
        // needs both a network and a connected state.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}

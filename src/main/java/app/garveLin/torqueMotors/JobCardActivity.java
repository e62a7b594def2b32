/*
 * Shows a saved work with its customer and vehicle and asks for the reading, the insurance and
 * pollution dates, the delivery date and time and the advance. On submit it sends an UPDATE that
 * sets the work to PENDING with today as its start date. The three items arrive through static
 * fields that the three-argument constructor fills before the activity is launched, and onCreate
 * reads them. After a successful reply the in-memory work item is updated. A PDF job card is then
 * built from that item and from snapshots of two on-screen views and handed to the print service.
 */
package app.garveLin.torqueMotors;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The job card of a waiting (or cancelled) work: takes the kilometre reading, the insurance and
 * pollution dates, the delivery date and time and the advance, starts the work (PENDING, with its
 * start date) and prints the job card.
 */
public class JobCardActivity extends AppCompatActivity {
    /**
     * Static so that values set through the constructor on a separate instance are seen by the
     * instance the system creates; they stay set until the next assignment.
     */
    static CUSTOMER_Item customer_item;
    static WORK_Item work_item;
    static VEHICLE_Item vehicle_item;
    TextView veh_kilometer_txt,veh_insurence_txt,veh_pollution_txt,car_delivery_date_txt,car_delivery_time_txt,advance_txt;
    ImageView car_image;
    View scratchConstraint;
    Button submitBtn;
    ViewFlipper flipper;

    /**
     * The system creates activities through this no-argument constructor, which leaves the static
     * items as they are.
     */
    public JobCardActivity() {
    }

    /**
     * Called by the list screen just before it starts this activity: the items are kept for the
     * instance that the system then creates.
     */
    public JobCardActivity(VEHICLE_Item vehicle_item, CUSTOMER_Item customer_item, WORK_Item work_item) {
        JobCardActivity.vehicle_item = vehicle_item;
        JobCardActivity.customer_item = customer_item;
        JobCardActivity.work_item = work_item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_work_single);
        // Fills the same views that are looked up below from the saved work, so the user starts
        // from prefilled text.
        showWork(this, customer_item, vehicle_item, work_item);
        veh_kilometer_txt=findViewById(R.id.car_kilometer_txt);
        veh_insurence_txt=findViewById(R.id.car_insurence_txt);
        veh_pollution_txt=findViewById(R.id.car_polution_txt);
        car_delivery_date_txt=findViewById(R.id.car_delivery_date_txt);
        car_delivery_time_txt=findViewById(R.id.car_delivery_time_txt);
        advance_txt=findViewById(R.id.advance_txt);
        car_image=findViewById(R.id.imageView3);
        scratchConstraint=findViewById(R.id.drawlayout);
        flipper=findViewById(R.id.flipper);
        submitBtn=findViewById(R.id.submit_btn);
        // The shared layout's button is relabelled for this screen.
        submitBtn.setText("Start work");

        veh_insurence_txt.setOnClickListener(view -> pickDate(veh_insurence_txt));
        veh_pollution_txt.setOnClickListener(view -> pickDate(veh_pollution_txt));
        car_delivery_date_txt.setOnClickListener(view -> pickDate(car_delivery_date_txt));
        car_delivery_time_txt.setOnClickListener(view -> {
            Calendar now = Calendar.getInstance();
            // The last argument false selects a 12-hour dial. The chosen time is written from the
            // 24-hour hourOfDay and the minute without padding, so 9:05 in the evening shows as
            // "21:5".
            new TimePickerDialog(JobCardActivity.this, R.style.DialogTheme,
                    (timePicker, hourOfDay, minute) -> car_delivery_time_txt.setText(hourOfDay + ":" + minute),
                    now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show();
        });
        submitBtn.setOnClickListener(view -> startWork());
    }

    /** Fills the shared layout with the saved customer, vehicle and work. */
    static void showWork(Activity a, CUSTOMER_Item c, VEHICLE_Item v, WORK_Item w) {
        // ids and values are parallel arrays: values[i] goes into the view ids[i], so a new field
        // must be added to both at the same index.
        int[] ids = {R.id.user_name_txt, R.id.user_mobile_txt, R.id.user_whatsapp_txt, R.id.user_email_txt, R.id.user_address_txt,
                R.id.car_name_spinner, R.id.car_model_txt, R.id.car_number_txt, R.id.car_year_txt, R.id.car_color_txt, R.id.car_fuel_spinner,
                R.id.car_kilometer_txt, R.id.car_insurence_txt, R.id.car_polution_txt, R.id.car_additional_txt, R.id.car_complaint_txt,
                R.id.car_pickup_address_txt, R.id.car_pickup_date_txt, R.id.car_pickup_time_txt,
                R.id.job_completion_date_txt, R.id.job_completion_time_txt, R.id.car_delivery_date_txt, R.id.car_delivery_time_txt,
                R.id.car_price_txt, R.id.advance_txt};
        String[] values = {c.getCUST_NAME(), c.getCUST_CONTACT(), c.getCUST_WHATSAPP(), c.getCUST_EMAIL(), c.getCUST_ADDRESS(),
                v.getVEH_COMPANY(), v.getVEH_MODEL(), v.getVEH_REG_NO(), v.getVEH_YEAR(), v.getVEH_COLOR(), v.getVEH_FUEL(),
                w.getKM(), w.getINSURANCE_DATE(), w.getPOLLUTION_DATE(), w.getVEH_REMARK(), w.getCOMPLAINT(),
                w.getPICKUP_ADDRESS(), w.getPICKUP_DATE(), w.getPICKUP_TIME(),
                w.getW_COMPLETE_DATE(), w.getW_COMPLETE_TIME(), w.getW_END_DATE(), w.getW_END_TIME(),
                w.getRATE(), w.getADVANCE()};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) a.findViewById(ids[i])).setText(values[i]);
        }
        ((CompoundButton) a.findViewById(R.id.car_stage1_txt)).setChecked("YES".equals(w.getSTAGE_1()));
        ((CompoundButton) a.findViewById(R.id.car_egr_txt)).setChecked("YES".equals(w.getEGR()));
        ((CompoundButton) a.findViewById(R.id.car_stage2_txt)).setChecked("YES".equals(w.getSTAGE_2_PETROL()));
        ((CompoundButton) a.findViewById(R.id.car_stage3_txt)).setChecked("YES".equals(w.getSTAGE_2_DIESEL()));
        boolean pickup = "YES".equals(w.getPICKUP_TYPE());
        ((CompoundButton) a.findViewById(pickup ? R.id.pickup_yes : R.id.pickup_no)).setChecked(true);
        a.findViewById(R.id.linearLayouters).setVisibility(pickup ? View.VISIBLE : View.GONE);
        // Any exception while building the image request, such as Uri.parse given a null path, is
        // dropped so the rest of the screen still shows.
        try {
            Glide.with(a)
                    .load(Uri.parse(v.getVEH_IMG()))
                    .placeholder(a.getResources().getDrawable(R.drawable.demo_car))
                    .transform(new RoundedCorners(20), new CenterCrop())
                    .into((ImageView) a.findViewById(R.id.imageView3));
        } catch (Exception e) {
        }
    }

    private void pickDate(TextView target) {
        Calendar now = Calendar.getInstance();
        new DatePickerDialog(this, R.style.DialogTheme,
                (datePicker, year, month, day) -> target.setText(year + "-" + (month + 1) + "-" + day),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** The day in the form the app writes dates, year-month-day. */
    static String today() {
        Calendar now = Calendar.getInstance();
        // Uses the same unpadded year-month-day form that pickDate writes.
        return now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
    }

    private void startWork() {
        String km = veh_kilometer_txt.getText().toString().trim();
        String insurance = veh_insurence_txt.getText().toString().trim();
        String pollution = veh_pollution_txt.getText().toString().trim();
        String endDate = car_delivery_date_txt.getText().toString().trim();
        String endTime = car_delivery_time_txt.getText().toString().trim();
        String advanceText = advance_txt.getText().toString().trim();
        // The advance is optional: an empty box is sent as "0".
        String advance = advanceText.length() == 0 ? "0" : advanceText;
        boolean missing = false;
        // Every empty required field gets its own error mark in one pass rather than stopping at
        // the first, and nothing is sent while any of them is empty.
        for (TextView field : new TextView[]{veh_kilometer_txt, veh_insurence_txt, veh_pollution_txt, car_delivery_date_txt, car_delivery_time_txt}) {
            if (field.getText().toString().trim().length() == 0) {
                field.setError("Fill column");
                missing = true;
            }
        }
        if (missing) {
            Toast.makeText(this, "Please fill columns", Toast.LENGTH_SHORT).show();
            return;
        }
        String startDate = today();
        // The progress view must be in place before showResult runs, because showResult finds its
        // spinner, image and text inside this inflated layout.
        popProgress(flipper);
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map<String, String> params = new HashMap<>();
        params.put("API_KEY", DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.TableName, DatabaseHelper.work_table);
        params.put(DatabaseHelper.Action, "UPDATE");
        params.put(DatabaseHelper.W_STATUS, DatabaseHelper.PENDING);
        params.put("W_START_DATE", startDate);
        params.put("KM", km);
        params.put("INSURANCE_DATE", insurance);
        params.put("POLLUTION_DATE", pollution);
        params.put("W_END_DATE", endDate);
        params.put("W_END_TIME", endTime);
        params.put("ADVANCE", advance);
        // The id is quoted into the WHERE text the server applies, so only the work with this W_ID
        // is changed.
        params.put(DatabaseHelper.Conditions, DatabaseHelper.WORK_ID + " = '" + work_item.getW_ID() + "'");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String error = response.getString("error");
                    if (error.equals("0")) {
                        // The local item changes only after the server accepts, so the printed
                        // card matches what was stored; on failure it keeps its old values.
                        work_item.setW_STATUS(DatabaseHelper.PENDING);
                        work_item.setW_START_DATE(startDate);
                        work_item.setKM(km);
                        work_item.setINSURANCE_DATE(insurance);
                        work_item.setPOLLUTION_DATE(pollution);
                        work_item.setW_END_DATE(endDate);
                        work_item.setW_END_TIME(endTime);
                        work_item.setADVANCE(advance);
                        showResult(flipper, "Work started", true);
                        // Printing happens only on success, after the result is already shown.
                        printJobCard();
                    } else {
                        showResult(flipper, "Something went wrong", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showResult(flipper, "Something went wrong", false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ERROR", "volly error =" + error);
                showResult(flipper, "Something went wrong", false);
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /** Writes the job card PDF (the vehicle photo and the drawn area as they are shown) and prints it. */
    private void printJobCard() {
        // The folder is created on demand under external storage, the first time a card is
        // printed.
        File pdfFolder = new File(Environment.getExternalStorageDirectory() + "/Torque file/jobcard");
        if (!pdfFolder.exists()) {
            pdfFolder.mkdirs();
        }
        try {
            // Spaces in the customer name become underscores and the current time in milliseconds
            // is appended, so two cards for the same customer get different files.
            String pdfname = customer_item.getCUST_NAME().replace(" ", "_") + "_jobcard_" + System.currentTimeMillis() + ".pdf";
            File pdfpath = new File(pdfFolder.getAbsolutePath(), pdfname);
            int ret = new PrintJobCard().createPdf(pdfpath, this, customer_item, vehicle_item, work_item,
                    viewBitmap(car_image), viewBitmap(scratchConstraint));
            // Only a return of 1 from createPdf leads to printing; any other value ends without a
            // message.
            if (ret == 1) {
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                printManager.print("Document", new PdfDocumentAdapter(this, pdfpath.getAbsolutePath()),
                        new PrintAttributes.Builder().build());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException documentException) {
            documentException.printStackTrace();
        }
    }

    static Bitmap viewBitmap(View view) {
        // Draws the view as it is on screen now into a bitmap of its current size. The view must
        // already be laid out, because Bitmap.createBitmap throws for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void popProgress(ViewFlipper flipper) {
        // The flipper is passed as parent only for layout parameters, with attach false, and the
        // view is then added explicitly.
        flipper.addView(LayoutInflater.from(flipper.getContext()).inflate(R.layout.progress_layout, flipper, false));
    }

    /** Shows the outcome on the progress view for 2 seconds. */
    static void showResult(ViewFlipper flipper, String text, boolean done) {
        flipper.findViewById(R.id.progs).setVisibility(View.INVISIBLE);
        ImageView progs_sucess = flipper.findViewById(R.id.progs_sucess_img);
        // The success image is the layout's default; only a failure swaps in the cross.
        if (!done)
            progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        ((TextView) flipper.findViewById(R.id.progs_txt)).setText(text);
        // After 2000 ms removeAllViews clears the progress layout, so the next popProgress starts
        // from an empty flipper.
        flipper.postDelayed(flipper::removeAllViews, 2000);
    }
}

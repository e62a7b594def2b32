/*
 * Loads one finished job's customer, vehicle and work records into a form of collapsible sections,
 * then either collects the remaining balance or produces an invoice for it. The records come from
 * the static customer_item, vehicle_item and work_item, which the three-argument constructor must
 * set before onCreate runs. onCreate binds the views, wires each arrow icon to show or hide its
 * section, starts two price-list requests, and fills the form from those records. The submit
 * button's label picks the path: a "Pay ₹…" label goes through a confirmation dialog to
 * insertUpdateComplete, which posts the payment and then opens the invoice options, and "Print
 * invoice" opens those options at once. From there a PDF built by PrintInvoice is either uploaded
 * and its link sent to the customer, or handed to the system print service. The ViewFlipper
 * flipper holds overlay panels (progress, result and invoice options), and most callbacks empty it
 * when they finish.
 */
package app.garveLin.torqueMotors;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.Rotate;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.itextpdf.text.DocumentException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteWorkSingleActivity extends AppCompatActivity
{
    public static final int  IMAGE_PICK_CODE=1000;
    public static final int  PERMISSION_PICK_CODE=1001;
    public static final int multiple_permission = 1234;
    private static final int STORAGE_PERMISSION_CODE = 101;
    private static final int CAMERA_REQUEST = 101;
    ImageView pickupBox,serviceBox,additional2Box,deliveryBox,completionBox,
            vehicleBox,additionalBox,custemerBox,before_Image,after_Image,scratchBox,scratch_image,progs_sucess,car_image,shareBtn,PrintBtn;
    ConstraintLayout additionalConstraint,customerConstraint,vehicleConstraint,additionalConstraint2,
            pickupConstraint,completionConstraint,deliveryConstraint;
    LinearLayout contentLinearLayout,pickup_layout,serviceConstraint;
    RelativeLayout scratchConstraint;
    CardView cardviewCamera,cardviewGallery;
    View senter;
    /**
     * Each xOpen flag mirrors whether its section is expanded. They all start true, so the first
     * tap on an arrow collapses that section. The click handlers flip the flag only after changing
     * the icon and visibility, so flag and screen stay in step.
     */
    Boolean close=false,customerOpen=true,vehicleOpen=true,serviceOpen=true,additionalOpen=true,pickupOpen=true,additional2Open=true,cameraOption=true,scratchOpen=true,completionOpen=true,ImageOpen=true,deliveryOpen=true;
    TextInputEditText cust_name_txt,cust_contact_txt,cust_whatsapp_txt,cust_address_txt,cust_email_txt,
            veh_model_txt,veh_color_txt,veh_regno_txt,veh_year_txt,
            veh_complaint_txt,pick_address_txt,pickup_date_txt,pickup_time_txt,
            veh_insurence_txt,veh_pollution_txt,veh_kilometer_txt,veh_add_info_txt,
            user_new_car_txt,job_completion_date_txt,job_completion_time_txt,car_delivery_date_txt,car_delivery_time_txt,company_sp,fuel_sp,advance_txt;
    CheckBox egr_check,stage1_check,stage2_spark_check,stage2_throttle_check;
    RadioButton pickup_no,pickup_yes;
    EditText tot_price_txt;
    Button CancelBtn,submitBtn,completeBtn;
    /**
     * ProfileImg and ScratchImg are declared for image strings. In this activity ProfileImg is
     * only written to the log, so it is null there.
     */
    String ProfileImg,ScratchImg;
    TextView progstxt;
    ProgressBar progressBar;
    /**
     * beforeImg and afterImg hold a marker, not image data: "GOT IMAGE" when the work record has a
     * URL for that photo, and "" when it has none or the URL could not be read.
     */
    String beforeImg="",afterImg="";
    /**
     * pdfpath is set to a new timestamped file on every share or print tap, so it always names the
     * most recently generated invoice.
     */
    File f,pdfpath,imgfile;
    /**
     * These three fields are static, so every instance of the activity shares them. The
     * three-argument constructor writes them, and an instance the system creates with the
     * no-argument constructor reads whatever was stored last. selectAlldata and both invoice paths
     * dereference them without null checks.
     */
    static CUSTOMER_Item customer_item;
    static WORK_Item work_item ;
    static VEHICLE_Item vehicle_item;
    Uri mCapturedImageURI;
    /**
     * REQUEST_CODE_ASK_PERMISSIONS is the request code passed with every storage-permission
     * request made from the invoice panel.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 111;
    /**
     * pickup_type is set from the label text of whichever pickup radio button selectAlldata
     * checks, so its value follows the layout's wording rather than the stored PICKUP_TYPE.
     */
    String pickup_type=null,completionDate,completionTime;
    ViewFlipper flipper;
    /**
     * Money values parsed from the work record: tot_price from RATE, advancePay from ADVANCE and
     * Paid from PAYMENT. total_payment is the balance shown on the button and sent as PAYMENT by
     * insertUpdateComplete. It stays 0.0 when no balance remains.
     */
    Double tot_price=0.0,advancePay=0.0,total_payment=0.0,Paid=0.0;
    /**
     * Android creates activities through the public no-argument constructor, so this one must
     * exist. It leaves the static records untouched.
     */
    public CompleteWorkSingleActivity()
    {

    }
    /**
     * The three records are assigned through "this." but land in static fields, so they outlive
     * this object. Any later instance created by the system sees them too.
     */
    public CompleteWorkSingleActivity(VEHICLE_Item vehicle_item, CUSTOMER_Item customer_item, WORK_Item work_item)
    {
        this.vehicle_item=vehicle_item;
        this.customer_item=customer_item;
        this.work_item=work_item;

    }
    /**
     * Order matters here. The three maps are created before the price-list requests start, because
     * those callbacks clear and fill them. All views are bound before selectAlldata writes into
     * them. The setContentView layout must contain every id looked up below, or later calls on the
     * missing view throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_work_single);
        custemerBox=findViewById(R.id.customer_box);
        vehicleBox=findViewById(R.id.vehicle_box);
        additionalBox=findViewById(R.id.additional_box);
        serviceBox=findViewById(R.id.service_box);
        pickupBox=findViewById(R.id.pickup_box);
        additional2Box= findViewById(R.id.additional2_box);
        scratchBox= findViewById(R.id.scratch_box);
        deliveryBox= findViewById(R.id.delivey_box);
        kmPriceMapper=new HashMap<>();
        mapper=new HashMap<>();
        PetrolMapper=new HashMap<>();
        completionBox= findViewById(R.id.job_completion_box);
        customerConstraint= findViewById(R.id.customer_constraint);
        vehicleConstraint= findViewById(R.id.vehicle_constraint);
        additionalConstraint= findViewById(R.id.additional_constraint);
        pickupConstraint= findViewById(R.id.pickup_constraint);
        additionalConstraint2= findViewById(R.id.additional_constraint2);
        serviceConstraint= findViewById(R.id.service_constraint);
        scratch_image=findViewById(R.id.drawnimage);
        company_sp=findViewById(R.id.car_name_spinner);
        advance_txt=findViewById(R.id.advance_txt);
        fuel_sp=findViewById(R.id.car_fuel_spinner);
        cust_name_txt=findViewById(R.id.user_name_txt);

        submitBtn=findViewById(R.id.submit_btn);
        completeBtn=findViewById(R.id.complete_btn);
        job_completion_date_txt=findViewById(R.id.job_completion_date_txt);
        job_completion_time_txt=findViewById(R.id.job_completion_time_txt);
        before_Image = findViewById(R.id.beforeimage);
        after_Image = findViewById(R.id.afterimage);
        cust_contact_txt=findViewById(R.id.user_mobile_txt);
        cust_whatsapp_txt=findViewById(R.id.user_whatsapp_txt);
        cust_address_txt=findViewById(R.id.user_address_txt);
        cust_email_txt=findViewById(R.id.user_email_txt);
        pickup_layout=findViewById(R.id.linearLayouters);
        deliveryConstraint=findViewById(R.id.pickup_constraint_delivery);
        scratchConstraint= findViewById(R.id.drawlayout);
        completionConstraint= findViewById(R.id.jobCompletion);
        stage1_check=findViewById(R.id.car_stage1_txt);
        stage2_throttle_check=findViewById(R.id.car_stage2_txt);
        stage2_spark_check=findViewById(R.id.car_stage3_txt);

        flipper=findViewById(R.id.flipper);
        egr_check=findViewById(R.id.car_egr_txt);
        veh_model_txt=findViewById(R.id.car_model_txt);
        veh_regno_txt=findViewById(R.id.car_number_txt);
        veh_color_txt=findViewById(R.id.car_color_txt);
        veh_add_info_txt=findViewById(R.id.car_additional_txt);
        veh_complaint_txt=findViewById(R.id.car_complaint_txt);
        tot_price_txt=findViewById(R.id.car_price_txt);
        pick_address_txt=findViewById(R.id.car_pickup_address_txt);
        car_image=findViewById(R.id.imageView3);
        pickup_date_txt=findViewById(R.id.car_pickup_date_txt);
        pickup_time_txt=findViewById(R.id.car_pickup_time_txt);
        veh_year_txt=findViewById(R.id.car_year_txt);
        veh_kilometer_txt=findViewById(R.id.car_kilometer_txt);
        veh_insurence_txt=findViewById(R.id.car_insurence_txt);
        veh_pollution_txt=findViewById(R.id.car_polution_txt);
        pickup_yes=findViewById(R.id.pickup_yes);
        pickup_no=findViewById(R.id.pickup_no);
        car_delivery_time_txt=findViewById(R.id.car_delivery_time_txt);
        car_delivery_date_txt=findViewById(R.id.car_delivery_date_txt);
        // Each section toggle works the same way. While its flag is true, the icon becomes a down
        // arrow and the section is set to GONE so it takes no space. Otherwise the icon becomes an
        // up arrow and the section is shown again. The flag is then inverted.
        additional2Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(additional2Open)
                {
                    additional2Box.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down);
                    additionalConstraint2.setVisibility(View.GONE);
                    additional2Open=!additional2Open;
                }else
                {
                    additional2Box.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up);
                    additionalConstraint2.setVisibility(View.VISIBLE);
                    additional2Open=!additional2Open;
                }
            }
        });
        custemerBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(customerOpen)
                {
                    custemerBox.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down);
                    customerConstraint.setVisibility(View.GONE);
                    customerOpen=!customerOpen;
                }else
                {
                    custemerBox.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up);
                    customerConstraint.setVisibility(View.VISIBLE);
                    customerOpen=!customerOpen;
                }
            }
        });
        completionBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(completionOpen)
                {
                    completionBox.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down);
                    completionConstraint.setVisibility(View.GONE);
                    completionOpen=!completionOpen;
                }else
                {
                    completionBox.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up);
                    completionConstraint.setVisibility(View.VISIBLE);
                    completionOpen=!completionOpen;
                }
            }
        });

        scratchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(scratchOpen)
                {
                    scratchBox.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down);
                    scratchConstraint.setVisibility(View.GONE);
                    scratchOpen=!scratchOpen;
                }else
                {
                    scratchBox.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up);
                    scratchConstraint.setVisibility(View.VISIBLE);
                    scratchOpen=!scratchOpen;
                }
            }
        });
        deliveryBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(deliveryOpen)
                {
                    deliveryBox.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down);
                    deliveryConstraint.setVisibility(View.GONE);
                    deliveryOpen=!deliveryOpen;
                }else
                {
                    deliveryBox.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up);
                    deliveryConstraint.setVisibility(View.VISIBLE);
                    deliveryOpen=!deliveryOpen;
                }
            }
        });
        vehicleBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(vehicleOpen)
                {
                    vehicleBox.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down);
                    vehicleConstraint.setVisibility(View.GONE);
                    vehicleOpen=!vehicleOpen;
                }else
                {
                    vehicleBox.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up);
                    vehicleConstraint.setVisibility(View.VISIBLE);
                    vehicleOpen=!vehicleOpen;
                }
            }
        });
        additionalBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(additionalOpen)
                {
                    additionalBox.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down);
                    additionalConstraint.setVisibility(View.GONE);
                    additionalOpen=!additionalOpen;
                }else
                {
                    additionalBox.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up);
                    additionalConstraint.setVisibility(View.VISIBLE);
                    additionalOpen=!additionalOpen;
                }
            }
        });
        serviceBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(serviceOpen)
                {
                    serviceBox.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down);
                    serviceConstraint.setVisibility(View.GONE);
                    serviceOpen=!serviceOpen;
                }else
                {
                    serviceBox.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up);
                    serviceConstraint.setVisibility(View.VISIBLE);
                    serviceOpen=!serviceOpen;
                }
            }
        });
        pickupBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(pickupOpen)
                {
                    pickupBox.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down);
                    pickupConstraint.setVisibility(View.GONE);
                    pickupOpen=!pickupOpen;
                }else
                {
                    pickupBox.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up);
                    pickupConstraint.setVisibility(View.VISIBLE);
                    pickupOpen=!pickupOpen;
                }
            }
        });

        // The label decides the action. "Print invoice".contains(option) is true for the exact
        // label and for any substring of it, including an empty label. A label such as "Pay
        // ₹4000.0" is not a substring, so it falls through to the payment dialog.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Log.e("SUBMIT","submit :1");
                String option=submitBtn.getText().toString().trim();
                String compare="Print invoice";
                if(compare.contains(option)) {
                    pdfOption();
                }else{

                    // The payment is posted only after the user confirms with Yes. No only
                    // dismisses the dialog and leaves the label and amounts unchanged.
                    new AlertDialog.Builder(CompleteWorkSingleActivity.this)
                            .setMessage("Do you want to continue to pay")
                            .setTitle("Pay Bill")
                            .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    insertUpdateComplete();
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                            .create()
                            .show();
                }
            }
        });
        // The two price requests are sent first, and each pushes a progress panel onto flipper.
        // selectAlldata then fills the form at once, while the responses arrive later on the main
        // thread and empty flipper. The model price request inside selectAlldata also runs in the
        // background, so invoice data may still be loading when the form appears.
        selectPetrolPriceList();
        selectKmPriceList();
        selectAlldata();
    }


    /********************
     *  FILL THE FORM WITH THE SAVED WORK
     ********************/
    private void selectAlldata()
    {

        // customer_item, vehicle_item and work_item must all be non-null here, and so must most of
        // their getters. Only the image blocks below catch the exceptions a null would cause.
        cust_name_txt.setText(customer_item.getCUST_NAME());
        String str=vehicle_item.getVEH_IMG();
        Log.e("IMAGE","imgString="+ProfileImg);
        // Any failure while reading the vehicle image string, including a null string failing on
        // length(), is swallowed. The ImageView then keeps its layout image. Glide loads
        // asynchronously, shows the placeholder until then, then center-crops and rounds the
        // corners with a 20 px radius.
        try {
            if (str.length() > 0 ){
                Uri uri = Uri.parse(str);
                Glide.with(this)
                        .load(uri)
                         .placeholder(getResources().getDrawable(R.drawable.addimage))
                        .transform(new CenterCrop(),new RoundedCorners(20)).into(car_image);
            }
        }catch (Exception ec)
        {

        }
        String engineImage= work_item.getENGINE_IMG();
        // The engine image is loaded the same way but rotated 90 degrees instead of cropped. A
        // missing or null URL leaves the view unchanged.
        try {
            if (engineImage.length() > 0 ){
                Uri uri = Uri.parse(engineImage);
                Glide.with(this)
                        .load(uri)
                        .placeholder(getResources().getDrawable(R.drawable.addimage))
                        .transform(new Rotate(90)).into(scratch_image);
            }
        }catch (Exception ec)
        {

        }

        String beforeurl= work_item.getBEFORE_IMG();
        // beforeImg only records whether a URL existed. An empty string, a null getter result
        // (caught as an exception) or any parsing failure all reset it to "".
        try {
            if (beforeurl.length() > 0 ){
                beforeImg="GOT IMAGE";
                Uri uri = Uri.parse(beforeurl);
                Glide.with(this)
                        .load(uri)
                        .placeholder(getResources().getDrawable(R.drawable.addimage))
                        .into(before_Image);
            }else {
                beforeImg = "";
            }
        }catch (Exception ec)
        {
            beforeImg = "";
        }

        String afterurl= work_item.getAFTER_IMG();
        // This mirrors the before-image block for the after photo, setting afterImg to the marker
        // or to "".
        try {
            if (afterurl.length() > 0 ){
                afterImg="GOT IMAGE";
                Uri uri = Uri.parse(afterurl);
                Glide.with(this)
                        .load(uri)
                        .placeholder(getResources().getDrawable(R.drawable.addimage))
                        .into(after_Image);
            }else {
                afterImg = "";
            }
        }catch (Exception ec)
        {
            afterImg = "";
        }

        // contains("YES") matches any PICKUP_TYPE holding that substring, and every other value
        // selects No. This line is outside any try, so PICKUP_TYPE must be non-null. The pickup
        // details layout is shown only for Yes.
        String pickstatus= work_item.getPICKUP_TYPE();
         if (pickstatus.contains("YES"))
         {
             pickup_yes.setChecked(true);
             pickup_layout.setVisibility(View.VISIBLE);
             pickup_type=pickup_yes.getText().toString().trim();
         }else {
             pickup_no.setChecked(true);
             pickup_layout.setVisibility(View.GONE);
             pickup_type=pickup_no.getText().toString().trim();
         }
        cust_contact_txt.setText(customer_item.getCUST_CONTACT());
        cust_whatsapp_txt.setText(customer_item.getCUST_WHATSAPP());
        cust_email_txt.setText(customer_item.getCUST_EMAIL());
        cust_address_txt.setText(customer_item.getCUST_ADDRESS());

        company_sp.setText(vehicle_item.getVEH_COMPANY());
        veh_model_txt.setText(vehicle_item.getVEH_MODEL());
        veh_regno_txt.setText(vehicle_item.getVEH_REG_NO());
        veh_year_txt.setText(vehicle_item.getVEH_YEAR());
        veh_color_txt.setText(vehicle_item.getVEH_COLOR());
        fuel_sp.setText(vehicle_item.getVEH_FUEL());

        veh_add_info_txt.setText(work_item.getVEH_REMARK());
        veh_complaint_txt.setText(work_item.getCOMPLAINT());
        veh_insurence_txt.setText(work_item.getINSURANCE_DATE());
        veh_pollution_txt.setText(work_item.getPOLLUTION_DATE());
        car_delivery_date_txt.setText(work_item.getW_END_DATE());
        car_delivery_time_txt.setText(work_item.getW_END_TIME());
        job_completion_date_txt.setText(work_item.getW_COMPLETE_DATE());
        job_completion_time_txt.setText(work_item.getW_COMPLETE_TIME());
        // ADVANCE is shown as stored, then parsed. An empty string or unparsable text such as
        // "abc" both give 0.0, while "1500" gives 1500.0. The value must be non-null, because
        // length() is called before the try.
        advance_txt.setText(work_item.getADVANCE());
        String advanceString=work_item.getADVANCE();
        if (advanceString.length()!=0) {
            try {
                advancePay=Double.parseDouble(advanceString);

            } catch (NumberFormatException e) {
                advancePay=0.0;
            }
        }else {
            advancePay=0.0;
        }
        // RATE follows the same rule as ADVANCE. The raw text goes into the price field, and
        // tot_price falls back to 0.0 for empty or non-numeric text.
        tot_price_txt.setText(work_item.getRATE());
         String rateString=work_item.getRATE();
        if (rateString.length()!=0) {
            try {
                tot_price=Double.parseDouble(rateString);

            } catch (NumberFormatException e) {
                tot_price=0.0;
            }
        }else {
            tot_price=0.0;
        }
        // PAYMENT is only parsed, never displayed. Empty or non-numeric text becomes 0.0.
        String paidString=work_item.getPAYMENT();
        if (paidString.length()!=0) {
            try {
                Paid=Double.parseDouble(paidString);

            } catch (NumberFormatException e) {
                Paid=0.0;
            }
        }else {
            Paid=0.0;
        }

        Log.e("KILOMETER","PAID RATE ="+Paid);
        // Example: a rate of 5000, an advance of 1000 and a payment of 0 give 0+1000 < 5000, so
        // total_payment = 5000-1000 = 4000 and the label reads "Pay ₹4000.0" (Double concatenation
        // keeps the ".0"). With a payment of 4000, 5000 < 5000 is false, so the label becomes
        // "Print invoice". Paid only decides the branch; the amount subtracts only the advance.
        if (Paid+advancePay<tot_price)
        {

            total_payment=tot_price-advancePay;
            submitBtn.setText("Pay ₹"+total_payment);


            Log.e("KILOMETER","KM ="+work_item.getKM());



        }else
        {
            // On this branch total_payment keeps its field value of 0.0, and the submit handler
            // goes straight to the invoice options.
            submitBtn.setText("Print invoice");

            Log.e("KILOMETER","KM ="+work_item.getKM());
        }

        // An empty KM value is shown as "0" rather than a blank field. KM must be non-null, since
        // length() is called on it.
        if (work_item.getKM().length()>0)
        {
            veh_kilometer_txt.setText(work_item.getKM());
        }else {
            veh_kilometer_txt.setText("0");
        }
        pick_address_txt.setText(work_item.getPICKUP_ADDRESS());
        pickup_date_txt.setText(work_item.getPICKUP_DATE());
        pickup_time_txt.setText(work_item.getPICKUP_TIME());
        Log.e("CHECK",work_item.getSTAGE_1()+"/"+work_item.getSTAGE_2_DIESEL()+"/"+work_item.getSTAGE_2_PETROL()+"/"+work_item.getEGR());
        // "YES".equals(...) is null-tolerant, so a missing flag simply leaves the box unchecked.
        // The mapping is fixed: STAGE_2_DIESEL checks stage2_spark_check (view car_stage3_txt),
        // and STAGE_2_PETROL checks stage2_throttle_check (view car_stage2_txt).
        if ("YES".equals(work_item.getSTAGE_1()))
        {
            stage1_check.setChecked(true);

        }
        if ("YES".equals(work_item.getSTAGE_2_DIESEL()))
        {
            stage2_spark_check.setChecked(true);

        }
        if ("YES".equals(work_item.getSTAGE_2_PETROL()))
        {
            stage2_throttle_check.setChecked(true);

        }
        // The model-specific price row is requested only when EGR is "YES". Otherwise
        // priceListItem stays null, and that null is what both invoice paths pass to
        // PrintInvoice.createPdf.
        if ("YES".equals(work_item.getEGR()))
        {
            egr_check.setChecked(true);
            selectModelBasedonSelection(vehicle_item.getVEH_COMPANY(),vehicle_item.getVEH_MODEL());
        }
    }
    /**
     * priceListItem holds the row last parsed by selectModelBasedonSelection. Both invoice paths
     * read it at tap time, so it may still be null if the response has not arrived.
     */
    PriceLIstItem priceListItem;
    /**
     * Sends a SELECT for Diesel price rows matching this company and model with SLNO above 5, to
     * the endpoint that also serves the other table requests. Both values go through
     * DatabaseHelper.escapeSql before they are placed in the quoted condition. Each returned row
     * is parsed into priceListItem in turn, so when several rows match, the last key iterated
     * wins. When none match, or on any error, the field keeps its earlier value.
     */
    private void selectModelBasedonSelection(String company, String model) {

        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map<String, String> map = new HashMap<>();
        map.put("API_KEY", DatabaseHelper.API_KEY);
        map.put(DatabaseHelper.TableName, DatabaseHelper.price_list_table);
        String condition="COMPANY = '"+DatabaseHelper.escapeSql(company)+"' AND MODEL = '"+DatabaseHelper.escapeSql(model)+"' AND FUEL_TYPES = 'Diesel' AND SLNO > 5";
        map.put(DatabaseHelper.Action, DatabaseHelper.SELECT);
        map.put(DatabaseHelper.Fields,"*");
        map.put(DatabaseHelper.Conditions,condition);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(map),
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            String error=response.getString("error");
                            // The server reports success as the string "0" in "error", and rows
                            // arrive as an object keyed by arbitrary keys rather than as an array,
                            // hence the key iterator. A missing "error" or "data" key throws
                            // JSONException and goes to the catch below.
                            if (error.equals("0"))
                            {
                                JSONObject  dataObject=response.getJSONObject("data");
                                Iterator<String> itr = dataObject.keys();
                                while (itr.hasNext())
                                {
                                    String s= itr.next();
                                    JSONObject customer_obj=dataObject.getJSONObject(s);

                                    Gson gson=new Gson();

                                    priceListItem=gson.fromJson(customer_obj.toString(),PriceLIstItem.class);
                                    String company =priceListItem.getCOMPANY();
                                    String model =priceListItem.getMODEL();
                                }
                                // Every outcome empties flipper. This removes every panel it
                                // holds, not only one pushed for this request, including any
                                // invoice options panel already on screen.
                                flipper.removeAllViews();

                            }else
                            {
                                flipper.removeAllViews();
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            flipper.removeAllViews();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                flipper.removeAllViews();
            }
        });

        requestQueue.add(jsonRequest);

    }

    /**
     * Replaces whatever flipper shows with the invoice options panel and wires its share, print
     * and cancel buttons. The button views are kept in fields, so each call rebinds them to the
     * newly inflated panel.
     */
    private void pdfOption()
    {
        Log.e("SUBMIT","submit :2");
        flipper.removeAllViews();
        View view= LayoutInflater.from(this).inflate(R.layout.pdf_option_layout,null,false);
        shareBtn = view.findViewById(R.id.share_img);
        PrintBtn = view.findViewById(R.id.print_img);
        CancelBtn = view.findViewById(R.id.cancel_btn);
        flipper.addView(view);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Without storage permission on API 23+: when shouldShowRequestPermissionRationale
                // is false, the user is first asked through an OK/Cancel dialog, and OK makes the
                // request. The return keeps the options panel visible. Otherwise the permission is
                // requested directly and the panel is closed. Either way nothing is generated on
                // this tap, and the user must tap share again after granting.
                if (ActivityCompat.checkSelfPermission(CompleteWorkSingleActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showMessageOKCancel("You need to allow access to Storage",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        REQUEST_CODE_ASK_PERMISSIONS);
                                        }
                                    });
                            return;
                        }
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE_ASK_PERMISSIONS);
                    }
                    flipper.removeAllViews();
                    Log.e("SUBMIT","submit :3");
                    return;
                }else
                {
                    // With permission granted, the options panel is closed and a progress panel is
                    // shown while the PDF is built and uploaded. The invoice folder is created on
                    // first use under the external storage root.
                    Log.e("SUBMIT","submit :4");
                    flipper.removeAllViews();
                    popProgress();
                    File pdfFolder = new File(Environment.getExternalStorageDirectory() + "/Torque file/invoice");
                    if (!pdfFolder.exists()) {
                        Log.e("PATH", "path= " + Environment.getExternalStorageDirectory() + "/Torque file/invoice");
                        Toast.makeText(CompleteWorkSingleActivity.this, "creating", Toast.LENGTH_SHORT).show();
                        pdfFolder.mkdirs();
                    }
                    try {
                        // The file name is built from the customer name with spaces turned into
                        // underscores, plus the current time in milliseconds. For example "A B"
                        // becomes "A_B_invoice_1700000000000.pdf", so repeated taps never
                        // overwrite an earlier invoice. Other characters in the name are kept as
                        // they are.
                        String cusName=customer_item.getCUST_NAME().replace(" ","_");
                        String pdfname = cusName+"_invoice"+"_"+System.currentTimeMillis()+".pdf";
                        pdfpath=new File(pdfFolder.getAbsolutePath(),pdfname);

                        PrintInvoice printInvoice=new PrintInvoice();
                        // createPdf receives priceListItem and both price maps as they stand at
                        // tap time. Because they are filled by asynchronous requests, they may
                        // still be empty or null if the responses are slow.
                        int ret= printInvoice.createPdf(pdfpath,CompleteWorkSingleActivity.this,customer_item,vehicle_item,work_item,priceListItem,kmPriceMapper,PetrolMapper);
                        // Only a return of 1 continues to upload. Any other value ends the tap
                        // with no message.
                        if (ret==1) {
                            // The whole PDF is read into memory and Base64-encoded, then sent as a
                            // single JSON string field to the PDF endpoint. On success the server
                            // answers with the public link in "url".
                            String basePdf=encodeFileToBase64Binary(pdfpath);
                            RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
                            Map<String, String> map = new HashMap<>();
                            map.put("API_KEY", DatabaseHelper.API_KEY);
                            map.put(DatabaseHelper.INVOICE, basePdf);
                            map.put(DatabaseHelper.Action, "PDF");
                            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,DatabaseHelper.PDF_URL, new JSONObject(map), new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    String customerphNo= customer_item.getCUST_CONTACT();
                                    String custWhatsApp = customer_item.getCUST_WHATSAPP();
                                    try {
                                        String err = response.getString("error");
                                        Log.e("ERROR", "error=" + err);
                                        if (err.equals("0"))
                                        {
                                            String dataLink = response.getString("url");
                                            Log.e("DATA","data = "+dataLink);
                                            /*******************************
                                             *  save the invoice link on the
                                             work record on the server
                                             ********************************/
                                            if (dataLink.length()>0)
                                            {
                                                // The record update, the SMS and the WhatsApp intent
                                                // are started independently, with no ordering
                                                // between them. The background threads only enqueue
                                                // the Volley requests. Volley runs the network work
                                                // itself and delivers the listeners on the main
                                                // thread, which is why the Toasts in the SMS
                                                // callbacks can run.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run()
                                                    {
                                                        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
                                                        Map<String, String> map = new HashMap<>();
                                                        map.put("API_KEY", DatabaseHelper.API_KEY);
                                                        map.put(DatabaseHelper.TableName,DatabaseHelper.work_table);
                                                        map.put(DatabaseHelper.Action, "UPDATE");
                                                        map.put(DatabaseHelper.INVOICE, dataLink);
                                                        // The work id is quoted in this condition.
                                                        // insertUpdateComplete builds the same condition
                                                        // without quotes.
                                                        map.put(DatabaseHelper.Conditions, DatabaseHelper.WORK_ID +" = '" + work_item.getW_ID()+"'");
                                                        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(map), new Response.Listener<JSONObject>() {
                                                            @Override
                                                            public void onResponse(JSONObject response) {
                                                                try {
                                                                    String error2=response.getString("error");
                                                                    // The result of storing the invoice link is only
                                                                    // logged, whether it succeeds or fails. The user
                                                                    // sees nothing either way.
                                                                    if (error2.equals("0"))
                                                                    {
                                                                        Log.e("SUCESS", " sucessful");

                                                                    }else {
                                                                        Log.e("ERROR", " error2 ="+error2);

                                                                    }
                                                                    Log.e("ERROR", " error2 ="+error2);
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }

                                                            }
                                                        }, new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                Log.e("ERROR", "volly error ="+error);
                                                            }
                                                        });
                                                        requestQueue.add(jsonRequest);
                                                    }
                                                }).start();
                                                /******
                                                 *  sending the invoice link as sms
                                                 ******/
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run()
                                                    {
                                                        try {
                                                            RequestQueue requestQueue = AppController.getInstances().getRequestQueue();

                                                            // The SMS goes to the customer's contact number,
                                                            // while the WhatsApp message below uses the separate
                                                            // WhatsApp number. The message text and the link are
                                                            // placed into the GET URL as built.
                                                            String smsMsg = "Dear "+ customer_item.getCUST_NAME() + " " + "your vehicle " + vehicle_item.getVEH_COMPANY() + " " +
                                                                    "" + vehicle_item.getVEH_MODEL() + "service has been Completed " + System.lineSeparator() + " you can download invoice from this link. " + System.lineSeparator() + dataLink;
                                                            String smsUrl = "https://sms.getecz.com/rest/services/sendSMS/sendGroupSms?AUTH_KEY=YOUR_AUTH_KEY&message=" + smsMsg + "&senderId=DEMOOS&routeId=11&mobileNos=" + customerphNo + "&smsContentType=english";
                                                            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, smsUrl, null, new Response.Listener<JSONObject>() {
                                                                @Override
                                                                public void onResponse(JSONObject response) {
                                                                    try {
                                                                        // Only responseCode "3001" shows the sent Toast.
                                                                        // Other codes give no feedback, and a malformed
                                                                        // reply is only printed.
                                                                        if (response.getString("responseCode").equals("3001")) {
                                                                            Toast.makeText(CompleteWorkSingleActivity.this, "sms has been sent", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }, new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError error) {
                                                                    Toast.makeText(CompleteWorkSingleActivity.this, "Unable to sent sms", Toast.LENGTH_SHORT).show();
                                                                }
                                                            });

                                                            // The surrounding catch swallows any exception
                                                            // thrown while building or enqueueing the SMS
                                                            // request, so a failure here never reaches the user.
                                                            requestQueue.add(jsonRequest);
                                                        } catch (Exception e) {

                                                        }
                                                    }
                                                }).start();
                                                /***************************
                                                 *
                                                 *  Sending invoice link
                                                 as link in whats app to
                                                 customer
                                                 *
                                                 **************************/
                                                if (appInstalledOrNot("com.whatsapp")) {
                                                    flipper.removeAllViews();
                                                    String smsMsg = "Dear "+ customer_item.getCUST_NAME() + "\n" + " your vehicle " + vehicle_item.getVEH_COMPANY() + " " +
                                                            "" + vehicle_item.getVEH_MODEL() + " service has been Completed " +"\n" + " you can download invoice from this link. " + "\n" + dataLink;
                                                    Intent whatsapp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=+91"  + custWhatsApp+"&text="+smsMsg));
                                                    startActivity(whatsapp);
                                                }else {
                                                    flipper.removeAllViews();
                                                    Toast.makeText(CompleteWorkSingleActivity.this, "WhatsApp not installed on your Device", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    } catch (JSONException e2) {
                                        // A reply without "error", or a success reply without
                                        // "url", lands here and closes the progress panel.
                                        e2.printStackTrace();
                                        flipper.removeAllViews();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    flipper.removeAllViews();
                                    Log.e("ERROR", "error :" + error);
                                }
                            });
                            // The upload request is only enqueued here. Every later step happens
                            // in the listeners above.
                            requestQueue.add(jsonRequest);

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        flipper.removeAllViews();
                    } catch (DocumentException documentException) {
                        documentException.printStackTrace();
                        flipper.removeAllViews();
                    }
                }

            }
        });
        CancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipper.removeAllViews();
            }
        });
        // Printing uses the same permission flow as sharing. With permission, it regenerates a new
        // PDF (no progress panel is shown) and passes its path to PdfDocumentAdapter through the
        // system PrintManager with default attributes. Any exception from starting the print job
        // is swallowed.
        PrintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (ActivityCompat.checkSelfPermission(CompleteWorkSingleActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showMessageOKCancel("You need to allow access to Storage",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        REQUEST_CODE_ASK_PERMISSIONS);
                                        }
                                    });
                            return;
                        }
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE_ASK_PERMISSIONS);
                    }
                    flipper.removeAllViews();
                    Log.e("SUBMIT","submit :3");

                }else
                {
                    PrintManager printManager = null;
                    Log.e("SUBMIT","submit :4");
                    flipper.removeAllViews();
                    File pdfFolder = new File(Environment.getExternalStorageDirectory() + "/Torque file/invoice");
                    if (!pdfFolder.exists()) {
                        Log.e("PATH", "path= " + Environment.getExternalStorageDirectory() + "/Torque file/invoice");
                        Toast.makeText(CompleteWorkSingleActivity.this, "creating", Toast.LENGTH_SHORT).show();
                        pdfFolder.mkdirs();
                    }
                    try {
                        String cusName=customer_item.getCUST_NAME().replace(" ","_");
                        String pdfname = cusName+"_invoice"+"_"+System.currentTimeMillis()+".pdf";
                        pdfpath=new File(pdfFolder.getAbsolutePath(),pdfname);

                        PrintInvoice printInvoice=new PrintInvoice();
                        int ret= printInvoice.createPdf(pdfpath,CompleteWorkSingleActivity.this,customer_item,vehicle_item,work_item,priceListItem,kmPriceMapper,PetrolMapper);
                        // A return other than 1 leaves the tap with no print dialog and no
                        // message.
                        if (ret==1) {
                            printManager = (PrintManager) CompleteWorkSingleActivity.this.getSystemService(Context.PRINT_SERVICE);
                            try {
                            printManager.print("Document", new PdfDocumentAdapter(CompleteWorkSingleActivity.this,pdfpath.getAbsolutePath()),
                                    new PrintAttributes.Builder().build());
                            }catch (Exception e)
                            {

                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (DocumentException documentException) {
                        documentException.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reads the file into an array sized from File.length() in a single read call, then encodes it
     * with NO_WRAP so the result has no line breaks and fits in one JSON string. If opening or
     * reading fails, the exception is printed and the array is encoded as it stands.
     */
    private String encodeFileToBase64Binary(File file) {
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
    /**
     * Reports whether a package with the given name is installed. A successful lookup means true,
     * and NameNotFoundException means false. The parameter is a package name such as
     * "com.whatsapp", despite its name.
     */
    private boolean appInstalledOrNot(String url) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(url, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Shows a two-button dialog. OK runs the given listener, and Cancel has no listener, so it
     * only dismisses the dialog.
     */
    private void showMessageOKCancel(String s, DialogInterface.OnClickListener onClickListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(s)
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * kmPriceMapper and PetrolMapper map a PARTS_CLEANED name to that row's EGR price (a Double
     * stored as Object) and are passed to PrintInvoice. mapper is created in onCreate alongside
     * them.
     */
    Map<String,Object> kmPriceMapper;
    Map<String,Object> mapper;
    Map<String,Object> PetrolMapper;

    /******************************
     * select the kilometre price list
     *****************************/
    private void selectKmPriceList() {
        // Pushes a progress panel, clears kmPriceMapper, and requests rows of a fixed company with
        // SLNO up to 3. Each row maps its PARTS_CLEANED value to its EGR price, so a repeated part
        // name keeps the last row's price. Every outcome empties flipper.
        popProgress();
        kmPriceMapper.clear();
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map<String, String> map = new HashMap<>();
        map.put("API_KEY", DatabaseHelper.API_KEY);
        map.put(DatabaseHelper.TableName, DatabaseHelper.price_list_table);
        String condition="COMPANY = 'GARAGE996' AND SLNO <= 3";
        map.put(DatabaseHelper.Action, DatabaseHelper.SELECT);
        map.put(DatabaseHelper.Fields,"*");
        map.put(DatabaseHelper.Conditions,condition);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(map),
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            String error=response.getString("error");
                            if (error.equals("0"))
                            {
                                JSONObject  dataObject=response.getJSONObject("data");
                                Iterator<String> itr = dataObject.keys();
                                while (itr.hasNext())
                                {
                                    String s= itr.next();
                                    JSONObject customer_obj=dataObject.getJSONObject(s);
                                    Gson gson=new Gson();
                                    PriceLIstItem priceListItem=gson.fromJson(customer_obj.toString(),PriceLIstItem.class);
                                    String part =priceListItem.getPARTS_CLEANED();
                                    Double price =priceListItem.getEGR();
                                    kmPriceMapper.put(part,price);
                                }
                                flipper.removeAllViews();

                            }else
                            {
                                flipper.removeAllViews();
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            flipper.removeAllViews();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                flipper.removeAllViews();
            }
        });

        requestQueue.add(jsonRequest);
    }
    /******************************
     * select the petrol price list
     *****************************/
    private void selectPetrolPriceList() {
        // Requests petrol rows with SLNO up to 5 and puts each PARTS_CLEANED to EGR pair into
        // PetrolMapper. It clears kmPriceMapper rather than PetrolMapper, and since it runs before
        // selectKmPriceList, the km map is cleared again before its own rows arrive.
        popProgress();
        kmPriceMapper.clear();
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map<String, String> map = new HashMap<>();
        map.put("API_KEY", DatabaseHelper.API_KEY);
        map.put(DatabaseHelper.TableName, DatabaseHelper.price_list_table);
        String condition="COMPANY = 'PETROL' AND FUEL_TYPES='PETROLS' AND SLNO <= 5";
        map.put(DatabaseHelper.Action, DatabaseHelper.SELECT);
        map.put(DatabaseHelper.Fields,"*");
        map.put(DatabaseHelper.Conditions,condition);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(map),
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            String error=response.getString("error");
                            if (error.equals("0"))
                            {
                                JSONObject  dataObject=response.getJSONObject("data");
                                Iterator<String> itr = dataObject.keys();
                                while (itr.hasNext())
                                {
                                    String s= itr.next();
                                    JSONObject customer_obj=dataObject.getJSONObject(s);
                                    Gson gson=new Gson();
                                    PriceLIstItem priceListItem=gson.fromJson(customer_obj.toString(),PriceLIstItem.class);
                                    String part =priceListItem.getPARTS_CLEANED();
                                    Double price =priceListItem.getEGR();
                                    // PetrolMapper is only added to here, so a later call with the
                                    // same part name overwrites the earlier price.
                                    PetrolMapper.put(part,price);
                                }
                                flipper.removeAllViews();

                            }else
                            {
                                flipper.removeAllViews();
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            flipper.removeAllViews();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                flipper.removeAllViews();
            }
        });

        requestQueue.add(jsonRequest);
    }
    /**********************
     *  UPDATE THE PAYMENT OF THE COMPLETED WORK
     *********************/

    private void insertUpdateComplete()
    {
        popProgress();
        RequestQueue requestQueue = AppController.getInstances().getRequestQueue();
        Map<String, Object> map = new HashMap<>();
        map.put("API_KEY", DatabaseHelper.API_KEY);
        map.put(DatabaseHelper.TableName, DatabaseHelper.work_table);
        map.put(DatabaseHelper.Action, "UPDATE");
        map.put(DatabaseHelper.PAYMENT, total_payment);
        map.put(DatabaseHelper.Conditions, DatabaseHelper.WORK_ID + " = " + work_item.getW_ID());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String error = response.getString("error");

                    if(error.equals("0"))
                    {
                        // On success, pdfOption empties flipper, which drops the progress panel,
                        // and shows the invoice options. ifSucessfull(2) then writes to the
                        // removed progress views and schedules flipper to be emptied after 2500
                        // ms, which also removes the options panel.
                        pdfOption();
                        ifSucessfull(2);
                        // Switching the label makes the next submit tap go straight to the invoice
                        // options, since the amounts are not parsed again.
                        submitBtn.setText("Print invoice");
                    }
                    else
                        ifFailed("Something went wrong");
                    // The server's error code is logged on both success and failure.
                    Log.e("ERROR", " error2 =" + error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ERROR", "volly error =" + error);
                ifFailed("Something went wrong");
            }
        });
        requestQueue.add(jsonRequest);
    }


    /*****************************
     *  SUCESS TOAST AND ALERT
     *****************************/
    private void ifSucessfull(int data)
    {
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setVisibility(View.VISIBLE);
        if (data==1) {
            progstxt.setText("successfully Saved to Local database");
        }else if (data==2) {
            progstxt.setText("successfully Saved to Cloud");
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        },2500);
    }
    /*****************************
     *  FAILED TOAST AND ALERT
     *****************************/
    private void ifError(String errmsg)
    {
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        progs_sucess.animate().setDuration(2000).translationZ(10).start();
        final Handler handler = new Handler();
        progstxt.setText(errmsg);
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                flipper.removeAllViews();
            }
        },2000);
    }
    /******************
     * FAILED REQUEST ALERT
     ******************/
    private void ifFailed(String errmsg)
    {
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        progs_sucess.animate().setDuration(2000).translationZ(10).start();
        final Handler handler = new Handler();
        progstxt.setText(errmsg);
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                flipper.removeAllViews();
            }
        },2000);
    }
    /*******************
     *  LOADING PROGRESS BAR
     ******************/
    private void popProgress() {
        View view= LayoutInflater.from(getApplicationContext()).inflate(R.layout.progress_layout,null,false);
        progressBar=view.findViewById(R.id.progs);
        progs_sucess=view.findViewById(R.id.progs_sucess_img);
        progstxt=view.findViewById(R.id.progs_txt);
        flipper.addView(view);
    }

}

/*
 * Records a workshop booking of customer, vehicle, chosen service plan and pickup. It prices the
 * booking and saves it to a remote endpoint through Volley POST requests, or to the local database
 * through DatabaseHelper when there is no network. Typing a 10-digit contact looks the customer up
 * and lists their vehicles in a popup shown inside the ViewFlipper. Picking a vehicle reloads its
 * fuel, make, model and last enquiry, and the plan checkboxes add or subtract their prices in
 * tot_price. Submitting validates the form and, depending on BOOK_TYPE, saves customer then
 * vehicle then work, or only the later steps. The ViewFlipper doubles as an overlay for progress
 * and popups, and removeAllViews() closes whatever is shown.
 */
package app.garveLin.torqueMotors;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialog;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewBookingActivity extends AppCompatActivity {

    EditText cust_name_txt,cust_contact_txt,cust_whatsapp_txt,cust_email_txt,cust_address_txt,veh_regno_txt,pick_address_txt,veh_color_txt;
    EditText veh_kilometer_txt,SearchTxt,veh_complaint_txt,veh_add_info_txt,tot_price_txt,user_mobile_txt;
    TextView veh_year_txt,pickup_date_txt,pickup_time_txt,user_new_car_txt;
    CheckBox stage1_check,stage2_spark_check,stage2_throttle_check,egr_check;
    Spinner gender_sp,fuel_sp,company_sp,veh_model_sp;
    Button saver_button;
    RadioButton pickup_yes,pickup_no;
    ImageButton imageButton;
    LinearLayout pickup_layout;
    RecyclerView historyRecycler,vehicle_recycler;
    ViewFlipper flipper;
    /**
     * Petrol stage-2 prices keyed by the PARTS_CLEANED column and valued by the EGR column; the
     * stage-2 checkboxes read the keys "SPARK" and "TROTTLE".
     */
    Map<String,Object>PetrolMapper;
    ArrayList<WORK_Item>historyWorkItem;
    DatabaseHelper helper;
    FirebaseDatabase rdb;
    FirebaseFirestore fdb;
    FirebaseStorage firebaseStorage;
    CardView loadcard;
    /**
     * open is true while the vehicle-picker popup sits in the flipper, so the back button closes
     * the popup instead of leaving the screen.
     */
    Boolean open=false,openFlipper=false;
    /**
     * Holds whichever view was inflated last; popProgress and selectDataBasedOnConTact both
     * overwrite it, so it must not be relied on across those calls.
     */
    View viewer;
    vehicleHistoryAdapter vehicleHistoryAdapter;
    ListAllVehicleAdapter vehicleAdapter;
    ProgressBar progressBar;
    TextView progstxt;

    //booking types
    int BOOK_TYPE = 1;//1 for new user and vehicle and work,2 for exiting user only new vehicle
    // and work,3 for existing user and vehicle need new work

    String cust_name,cust_email,cust_address,cust_contact,cust_whatsapp,
           gender,company,veh_model,veh_year,veh_regno,veh_color,veh_add_info,veh_complaint,fuel;
    String user_new_car,kmReading,stage1,stage2,egr;
    String pickup_type=null,pick_address,pickup_date,pickup_time;
    long MAX_USR_ID,MAX_VEH_ID,MAX_WRK_ID;

    //elements of new vehicle pop up
    TextInputLayout newLayCleaning,newLayEGR;
    TextInputEditText newVehCompanyTxt,newVehModelTxt,newVehCleaningTxt,newVehEGRRateTxt;
    Spinner newFuelType;
    Button newSave,newCancel;
    ImageView progs_sucess;

    ArrayList<VEHICLE_Item> vehicleArray;
    ArrayList<CUSTOMER_Item> historyCustomerItem;
    ArrayList<VEHICLE_Item> historyVehicleItem;

    String selectedVehicleCompany , SelectedVehicleModel;
    ArrayList<String>companylist,modellist;
    Map<String,Object>mapper;
    ArrayAdapter CompanyAdapter ,modelAdapter;
    /**
     * companybool and modelbool let the first placeholder selection pass without a toast. The
     * three *Selected flags are one-shot requests set when a saved vehicle is picked; they are
     * cleared once the make list, the model list and the plan ticks are restored.
     */
    Boolean companybool=false,modelbool=false,ModelSelected=false,CompanySelected=false,PlanSelected=false;

    /**
     * stg1Selected and the other three hold the YES/NO plan values of the vehicle's latest enquiry
     * until the model list has loaded and the boxes can be ticked.
     */
    String MAX_DATE,MAX_TIME,egrSelected,stg1Selected,stg2sparkSelected,stg2throttleSelected;

    /**
     * YES/NO flags for each plan item, sent with the work record; each checkbox listener keeps its
     * own flag in step with its state.
     */
    String STAGE_1_txt ="NO",STAGE_throttle_txt="NO",
            STAGE_spark_txt="NO",EGR_txt="NO";
    /**
     * The price each ticked item added, kept so that unticking subtracts exactly the same amount
     * from tot_price even if the lookup maps have changed since.
     */
    Double EGR_P=0.0,STAGE_1=0.0,STAGE_2P_throttle=0.0,STAGE_2D_spark=0.0;
    /**
     * -1 marks an unreadable reading at submit time, while the stage-1 listener falls back to 0
     * instead.
     */
    long veh_kilometer=-1;
    Double tot_price=0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_new_booking);

        flipper = findViewById(R.id.flipper);
        saver_button = findViewById(R.id.submit_btn);
        helper = new DatabaseHelper(this);
        rdb = FirebaseDatabase.getInstance();
        fdb = FirebaseFirestore.getInstance();
        companylist = new ArrayList<>();
        modellist = new ArrayList<>();
        // kmPriceMapper is declared further down but must exist before the price loaders below
        // call clear() on it.
        kmPriceMapper = new HashMap<>();
        Double  kilometers = 0.0;
        mapper = new HashMap<>();
        PetrolMapper = new HashMap<>();

        historyRecycler = findViewById(R.id.vehicle_history_recycler);
        historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        historyCustomerItem = new ArrayList<>();
        historyVehicleItem=new ArrayList<>();
        historyWorkItem = new ArrayList<>();
        vehicleHistoryAdapter = new vehicleHistoryAdapter(historyWorkItem);
        historyRecycler.setAdapter(vehicleHistoryAdapter);
        SearchTxt = findViewById(R.id.editText);
        cust_name_txt = findViewById(R.id.user_name_txt);
        cust_contact_txt = findViewById(R.id.user_mobile_txt);
        cust_whatsapp_txt = findViewById(R.id.user_whatsapp_txt);
        cust_address_txt = findViewById(R.id.user_address_txt);
        cust_email_txt = findViewById(R.id.user_email_txt);
        gender_sp = findViewById(R.id.gender);
        veh_kilometer_txt = findViewById(R.id.kilometerreading);
        company_sp = findViewById(R.id.car_name_spinner);
        fuel_sp = findViewById(R.id.car_fuel_spinner);
        veh_model_sp =findViewById(R.id.car_model_txt);
        veh_regno_txt = findViewById(R.id.car_number_txt);
        veh_color_txt = findViewById(R.id.car_color_txt);
        veh_add_info_txt = findViewById(R.id.car_additional_txt);
        veh_complaint_txt = findViewById(R.id.car_complaint_txt);
        stage1_check = findViewById(R.id.car_stage1_txt);
        stage2_throttle_check = findViewById(R.id.car_stage2_txt);
        stage2_spark_check = findViewById(R.id.car_stage3_txt);
        egr_check =findViewById(R.id.car_egr_txt);
        tot_price_txt = findViewById(R.id.car_price_txt);
        loadcard=findViewById(R.id.carder_view);
        pick_address_txt = findViewById(R.id.car_pickup_address_txt);
        pickup_layout = findViewById(R.id.linearLayouters);
        user_mobile_txt=findViewById(R.id.user_mobile_txt);
        imageButton = findViewById(R.id.imageButton);
        pickup_yes = findViewById(R.id.pickup_yes);
        pickup_no = findViewById(R.id.pickup_no);
        pickup_date_txt = findViewById(R.id.car_pickup_date_txt);
        pickup_time_txt = findViewById(R.id.car_pickup_time_txt);
        veh_year_txt = findViewById(R.id.car_year_txt);

        // Index 0 of both spinner lists is a placeholder, so setSelection(0) anywhere in this
        // class means "nothing chosen", and the listeners test for these exact strings.
        modellist.add("Model");
        companylist.add("Make");
        CompanyAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,companylist);
        CompanyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modelAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,modellist);
        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        company_sp.setAdapter(CompanyAdapter);
        veh_model_sp.setAdapter(modelAdapter);

        // The price maps are filled once at start, from the server when a network is active and
        // otherwise from the local tables; when online, selectKmPriceList sends both the km and
        // the petrol price requests.
        if(this.isNetworkAvailable()){
            selectKmPriceList();
            selectPetrolPriceList();
        }else {
            selectkmPriceListLocal();
            selectPetrolPriceListLocal();
        }

        // The vehicle year field is filled only through the month-year picker in getDatePicker.
        veh_year_txt.setOnClickListener(view -> {
            getDatePicker();
        });
        // A time can only be checked against a date, so the time picker refuses to open until a
        // pickup date has been chosen.
        pickup_time_txt.setOnClickListener(view -> {
            String dates = pickup_date_txt.getText().toString().trim();
            if(dates.length()==0){
                Toast.makeText(NewBookingActivity.this, "Please select date",
                        Toast.LENGTH_SHORT).show();
            }else {

                // The picker opens on the current hour and minute, and hour is reused below as the
                // same-day lower bound.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(NewBookingActivity.this, R.style.DialogTheme, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // dates is captured when the field was clicked; since choosing a new date
                        // clears the time field, it stays in step with the chosen date.
                        if(dates.length()==0){
                            Toast.makeText(NewBookingActivity.this, "Please select date",
                                    Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Calendar mcurrentDate = Calendar.getInstance();
                            int mYear = mcurrentDate.get(Calendar.YEAR);
                            int mMonth = mcurrentDate.get(Calendar.MONTH);
                            // Calendar months are zero-based, while the stored date holds months
                            // from 1, so one is added before comparing.
                            mMonth = mMonth + 1;
                            int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                            // the pickup date is stored as year-month-day
                            String[] sp = dates.split("-");
                            // Assumes the year-month-day text written by the date listener; with
                            // any other text the split or the parse would throw.
                            int day = Integer.parseInt(sp[2]);
                            int month = Integer.parseInt(sp[1]);
                            int year = Integer.parseInt(sp[0]);
                            String string1 = "date" + dates + "/" +mDay+"-" +mMonth+"-"+mYear;
                            Log.e("DATE",string1);
                            // The chosen time is accepted outright for a later year, month or day.
                            // Only a pickup on today's date has its hour checked against now, and
                            // a date earlier than today falls through without setting the field.
                            if(mYear<year){
                                Log.e("DATE","YEAR");
                                pickup_time_txt.setText(hourOfDay + ":" + minute);
                            }else if(mYear==year){
                                if(mMonth<month){
                                    Log.e("DATE","MONTH");
                                    pickup_time_txt.setText(hourOfDay + ":" + minute);
                                }else if(mMonth==month){
                                    if(mDay<day){
                                        Log.e("DATE","DAY");
                                        pickup_time_txt.setText(hourOfDay + ":" + minute);
                                    }else if(mDay==day){

                                        // Only whole hours are compared: at 14:50, choosing 15:05
                                        // passes because 15 is greater than 14, while 14:59 is
                                        // rejected because 14 is not.
                                        if(hour>=hourOfDay){
                                            Toast.makeText(NewBookingActivity.this,
                                                    "Pick minimum of 1 hour from current gap",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        else {
                                            Log.e("DATE","TIME");
                                            // The time is stored without zero padding, so 9 hours
                                            // 5 minutes becomes "9:5", the same format
                                            // checkAllData writes for a walk-in.
                                            pickup_time_txt.setText(hourOfDay + ":" +
                                                    minute);
                                        }

                                    }
                                }
                            }
                        }
                    }
                }, hour, minute, false);
                mTimePicker.show();
            }

        });

        // The dialog opens on today, and the listener rejects any day before today field by field,
        // while today itself is allowed.
        pickup_date_txt.setOnClickListener(view -> {
            Calendar mcurrentDate = Calendar.getInstance();
            int mYear = mcurrentDate.get(Calendar.YEAR);
            int mMonth = mcurrentDate.get(Calendar.MONTH);
            int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog mDatePicker = new DatePickerDialog(NewBookingActivity.this, R.style.DialogTheme,  new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                    // Years are compared first, then months (both zero-based here), then days; a
                    // later year or month skips the finer checks.
                    if(mYear>selectedyear){
                        Toast.makeText(NewBookingActivity.this, "Please select date properly",
                                Toast.LENGTH_SHORT).show();
                    }
                    else if(mYear==selectedyear){

                        if(mMonth>selectedmonth){
                            Toast.makeText(NewBookingActivity.this, "Please select date properly",
                                    Toast.LENGTH_SHORT).show();
                        }
                        else if(mMonth==selectedmonth){

                            if(mDay>selectedday){
                                Toast.makeText(NewBookingActivity.this, "Please select date properly",
                                        Toast.LENGTH_SHORT).show();
                            }
                            else{
                                // Stored as year-month-day with a 1-based month and no padding,
                                // such as "Y-3-9" for the ninth day of the third month. The time
                                // is cleared because its validity depends on the date.
                                pickup_date_txt.setText(selectedyear + "-" + (selectedmonth + 1) + "-" + selectedday);
                                pickup_time_txt.setText("");
                            }

                        }
                        else {
                            pickup_date_txt.setText(selectedyear + "-" + (selectedmonth + 1) + "-" + selectedday);
                            pickup_time_txt.setText("");
                        }

                    }
                    else{
                        pickup_date_txt.setText(selectedyear + "-" + (selectedmonth + 1) + "-" + selectedday);
                        pickup_time_txt.setText("");

                    }
                }
            }, mYear, mMonth, mDay);
            mDatePicker.show();
        });
        // Reacts to each make selection: the placeholder, the "Add Make" entry, or a real make
        // whose models must then be loaded.
        company_sp.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                       String company_spin = company_sp.getSelectedItem().toString().trim();
                       // The spinner reports its initial placeholder selection when it is laid
                       // out; companybool lets that first report pass silently, and only later
                       // returns to "Make" show the toast.
                       if("Make".equals(company_spin)){
                           if(!companybool){
                               companybool=true;
                           }
                           else {
                               Toast.makeText(NewBookingActivity.this, "Please select make",
                                       Toast.LENGTH_SHORT).show();
                           }
                       }else if("Add Make".equals(company_spin)){
                           // Both spinners go back to their placeholders before the popup opens,
                           // so "Add Make" never stays selected.
                           company_sp.setSelection(0);
                           veh_model_sp.setSelection(0);
                           createSectionForNewVehicle(1);
                       }
                       else {
                           if(isNetworkAvailable()){
                               // Loading models rebuilds the EGR price map, so any ticked plan
                               // items are unticked to take their old prices out of the total.
                               selectVehicleModel(company_spin);
                               clearSlection();
                           }
                           else {
                               selectModelFromLocal(company_spin);
                               clearSlection();
                           }


                       }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
        // Keeps the stage-1 price tied to the kilometer band as the reading is edited.
        veh_kilometer_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // re-check stage 1 so its price follows the new kilometer reading
                if(stage1_check.isChecked()){
                    // Unticking subtracts the old STAGE_1 and ticking looks it up again: going
                    // from 40000 to 60000 removes the price for key "50000" and adds the price for
                    // "100000".
                    stage1_check.setChecked(false);
                    stage1_check.setChecked(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Choosing a real model does nothing here; the EGR price is looked up only when the EGR
        // box is ticked, using whatever make and model are selected then.
        veh_model_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String model_spin = veh_model_sp.getSelectedItem().toString().trim();
                // As with the make spinner, the first placeholder report is swallowed by modelbool
                // and later ones raise a toast.
                if("Model".equals(model_spin)){
                    if(!modelbool){
                        modelbool =true;
                    }
                    else {
                        Toast.makeText(NewBookingActivity.this, "Please select model",
                                Toast.LENGTH_SHORT).show();
                    }
                }else if("Add model".equals(model_spin)){
                    veh_model_sp.setSelection(0);
                    // Code 2 tells the popup to prefill the make currently selected.
                    createSectionForNewVehicle(2);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Makes are listed per fuel type, so a new fuel resets make and model, reloads the make
        // list and unticks plan items whose prices came from the old choice.
        fuel_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String fuel_spin = fuel_sp.getSelectedItem().toString().trim();
                // The "Fuel" placeholder is ignored, so the initial spinner report triggers no
                // load.
                if (!fuel_spin.equals("Fuel")) {
                    company_sp.setSelection(0);
                    veh_model_sp.setSelection(0);
                    if (isNetworkAvailable()) {
                        getVehicleSpinnerValues(fuel_spin);
                        clearSlection();
                    } else {
                        selectComapnyFromLocal(fuel_spin);
                        clearSlection();
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Adds or removes the stage-1 price, which depends on the kilometer band.
        stage1_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(b){
                    try {
                        // An empty or non-numeric reading counts as 0 and so falls into the lowest
                        // band.
                        veh_kilometer =  Long.parseLong(veh_kilometer_txt.getText().toString().trim());
                    }catch (NumberFormatException e){
                        veh_kilometer=0;
                    }

                    try {
                        // Readings under 50000 use key "50000", 50000 to 99999 use "100000", and
                        // 100000 or more use "100001"; a reading of 75000 therefore reads the
                        // "100000" entry.
                        if(veh_kilometer < 50000){
                            STAGE_1 =(Double) kmPriceMapper.get("50000");
                            tot_price =tot_price+STAGE_1;
                            STAGE_1_txt="YES";
                        }else if(veh_kilometer < 100000){
                            STAGE_1 =(Double) kmPriceMapper.get("100000");
                            tot_price =tot_price+STAGE_1;
                            STAGE_1_txt="YES";
                        }else {
                            STAGE_1 =(Double) kmPriceMapper.get("100001");
                            tot_price =tot_price+STAGE_1;
                            STAGE_1_txt="YES";
                        }
                    }catch (NullPointerException e){
                        STAGE_1=0.0;
                        Toast.makeText(NewBookingActivity.this, "try again",
                                Toast.LENGTH_SHORT).show();
                        stage1_check.setChecked(false);
                    }
                }
                else {
                    // Subtracts exactly what was added; if the total is already 0 (as after
                    // clearVehicle) it is clamped to 0 rather than going negative.
                    if(tot_price>0){
                        tot_price =tot_price-STAGE_1;
                        STAGE_1_txt="NO";
                    }
                    else {
                        tot_price=0.0;
                        STAGE_1_txt="NO";
                    }
                }
                // The text field mirrors tot_price after every change, so checkAllData reads the
                // numeric field, not this text.
                tot_price_txt.setText(""+tot_price);
            }
        });
        // Adds or removes the petrol spark price; this item cannot be combined with EGR.
        stage2_spark_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if(b){

                // Unticking EGR here runs the EGR listener, which takes the EGR price out of the
                // total before the spark price is added.
                if(egr_check.isChecked())
                {
                    egr_check.setChecked(false);
                }


                // The price is added only once the petrol price map has been loaded.
                if(PetrolMapper.size()!=0)
                {
                    try {
                        // Reads the "SPARK" entry; as with stage 1, a missing entry throws on
                        // unboxing, and the catch zeroes the price and unticks the box.
                        STAGE_2D_spark =(Double) PetrolMapper.get("SPARK");
                        tot_price =tot_price+STAGE_2D_spark;
                        STAGE_spark_txt="YES";
                    }catch (NullPointerException e){
                        STAGE_2D_spark=0.0;
                        Toast.makeText(NewBookingActivity.this, "try again",
                                Toast.LENGTH_SHORT).show();
                        stage2_spark_check.setChecked(false);
                    }

                }
            }
            else {
                // Unticking subtracts the remembered spark price, clamped at 0 once the total has
                // been reset.
                if(tot_price>0){
                    tot_price =tot_price-STAGE_2D_spark;
                    STAGE_spark_txt="NO";
                }
                else {
                    tot_price=0.0;
                    STAGE_spark_txt="NO";
                }
            }
            tot_price_txt.setText(""+tot_price);
            }
        });
        // Adds or removes the petrol throttle price, and like the spark item it excludes EGR.
        stage2_throttle_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if(b){
                // Ticking throttle unticks EGR first, so the EGR price leaves the total before the
                // throttle price is added.
                if(egr_check.isChecked())
                {
                    egr_check.setChecked(false);
                }


                if(PetrolMapper.size()!=0)
                {
                    try {

                        // The key is spelled "TROTTLE" and must match the PARTS_CLEANED value
                        // stored in the price list.
                        STAGE_2P_throttle =(Double) PetrolMapper.get("TROTTLE");
                        tot_price =tot_price+STAGE_2P_throttle;
                        STAGE_throttle_txt="YES";
                    }catch (NullPointerException e){
                        STAGE_2P_throttle=0.0;
                        Toast.makeText(NewBookingActivity.this, "try again",
                                Toast.LENGTH_SHORT).show();
                        stage2_throttle_check.setChecked(false);
                    }

                }
            }
            else {
                // Unticking subtracts the remembered throttle price, clamped at 0 once the total
                // has been reset.
                if(tot_price>0){

                    tot_price =tot_price-STAGE_2P_throttle;
                    STAGE_throttle_txt="NO";
                }
                else {
                    tot_price=0.0;
                    STAGE_throttle_txt="NO";
                }
            }
            tot_price_txt.setText(""+tot_price);
            }
        });
        // Adds or removes the EGR price of the selected make and model; EGR excludes both stage-2
        // items.
        egr_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if(b){
                // Unticking each stage-2 box runs its listener, which removes that price before
                // EGR is priced.
                if(stage2_spark_check.isChecked()){
                    stage2_spark_check.setChecked(false);
                }
                if(stage2_throttle_check.isChecked()){
                    stage2_throttle_check.setChecked(false);
                }
                // EGR_P is zeroed before the lookup, so if no price is found the forced untick
                // below subtracts 0.0 and not a stale amount.
                EGR_P=0.0;
                // The key has the form make/model, matching the keys built in selectVehicleModel:
                // make "A" with model "B" gives "A/B".
                String mapperKey = company_sp.getSelectedItem().toString() + "/" + veh_model_sp.getSelectedItem().toString();
                Log.e("MAPPER","mapper value ="+mapperKey);
                // A placeholder still selected on either spinner shows up as "Make/" or "/Model"
                // in the key.
                if(mapperKey.contains("/Model")||mapperKey.contains("Make/")){
                    Toast.makeText(NewBookingActivity.this, "Please select make and model",
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    // An empty map means no model list has been loaded for the current make yet.
                    if(mapper.size()==0){
                        Toast.makeText(NewBookingActivity.this, "Please select make and Model",
                                Toast.LENGTH_SHORT).show();
                    }
                    else {
                        try {
                            // A key missing from the map gives null, which throws when added to
                            // the total; EGR_txt then stays "NO".
                            EGR_P =(Double) mapper.get(mapperKey);
                            tot_price =tot_price+EGR_P;
                            EGR_txt="YES";
                        }catch (NullPointerException e){
                            EGR_P=0.0;
                            Toast.makeText(NewBookingActivity.this, "try again",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                }
                if("NO".equals(EGR_txt)){
                    // no price added: untick, so nothing is taken off
                    egr_check.setChecked(false);
                }


            }
            else {
                // Unticking subtracts the remembered EGR price, clamped at 0 once the total has
                // been reset.
                if(tot_price>0){

                    tot_price =tot_price-EGR_P;
                    EGR_txt="NO";
                }
                else {
                    tot_price=0.0;
                    EGR_txt="NO";
                }
            }
            tot_price_txt.setText(""+tot_price);
            }
        });

        saver_button.setOnClickListener(view -> {
         checkAllData(view);
        });


        // A contact of exactly 10 characters triggers the customer lookup; any other length clears
        // the rest of the form and resets BOOK_TYPE to 1, so a partly edited number cannot keep
        // another customer's data.
        cust_contact_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String cont = charSequence.toString().trim();
                if(cont.length() == 10){
                    // Hides the keyboard so the progress overlay and the vehicle popup are not
                    // covered.
                    closeKeyboard();
                    selectDataBasedOnConTact();
                }
                else {
                    clearAllExceptContact();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }
    /**
     * Handles both pickup radio buttons; pickup_type takes the button's own label, which later
     * code matches against the "yes" button's text and against "NO".
     */
    public void RadioClick(View view) {
    switch (view.getId()){
        case R.id.pickup_no:
            if (pickup_no.isChecked()){
                // With no pickup, the address, date and time fields are hidden and checkAllData
                // fills them itself.
                pickup_layout.setVisibility(View.GONE);
                pickup_type =pickup_no.getText().toString().trim();
            }
            break;
        case R.id.pickup_yes:
            if (pickup_yes.isChecked()) {
                pickup_layout.setVisibility(View.VISIBLE);
                pickup_type =pickup_yes.getText().toString().trim();
            }
            break;
        default:
    }
    }

    @Override
    public void onBackPressed() {
        // When the vehicle popup is showing, back clears the flipper overlay and leaves the
        // activity open.
        if(open) {
            flipper.removeAllViews();
            open = false;
        }
        else {
            super.onBackPressed();
        }

    }
    /**
     * Asks for the vehicle's month and year; today's month and year are captured when the dialog
     * opens and used as the upper bound.
     */
    private void getDatePicker() {
        Calendar calendar = Calendar.getInstance();
        Integer YEAR = calendar.get(Calendar.YEAR);
        Integer MONTH = calendar.get(Calendar.MONTH);

        MonthYearPickerDialogFragment dialogFragment = MonthYearPickerDialogFragment.getInstance(MONTH, YEAR, "Select Date");
        dialogFragment.show(getSupportFragmentManager(), null);
        dialogFragment.setOnDateSetListener(new MonthYearPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int monthOfYear) {
                // A later year, or a later month within this year, is rejected; the current month
                // and earlier dates are accepted.
                if(YEAR<year){
                    Toast.makeText(NewBookingActivity.this, "Please select date properly",
                            Toast.LENGTH_SHORT).show();
                }
                else if(YEAR==year){
                    if(MONTH<monthOfYear){
                        Toast.makeText(NewBookingActivity.this, "Please select date properly",
                                Toast.LENGTH_SHORT).show();
                    }else {
                        // monthOfYear is zero-based, so picking the third month stores "3/"
                        // followed by the year.
                        veh_year_txt.setText( (monthOfYear+1) + "/" +year);
                    }
                }else {
                    veh_year_txt.setText( (monthOfYear+1) + "/" +year);
                }
            }
        });
    }
    /**
     * Looks the customer up by contact, fills their details and prepares the vehicle-picker popup.
     * The popup is shown only once their vehicles have loaded.
     */
    private void selectDataBasedOnConTact() {
        // The progress view is added first, and viewer is then reassigned to the popup;
        // progressBar and the other progress fields still point at the progress view for ifError.
        popProgress();
        viewer = LayoutInflater.from(flipper.getContext()).
                inflate(R.layout.select_car_popup,flipper,false);
        user_new_car_txt = viewer.findViewById(R.id.user_new_car_txt);
        vehicle_recycler = viewer.findViewById(R.id.list_vehicle);
        // A fresh list and adapter are built on every lookup, so setVehicleAdapterListener must
        // run again after them.
        vehicleArray =  new ArrayList<>();
        String cont = cust_contact_txt.getText().toString().trim();
        vehicleAdapter = new ListAllVehicleAdapter(vehicleArray);
        vehicle_recycler.setLayoutManager(new LinearLayoutManager(this));
        vehicle_recycler.setAdapter(vehicleAdapter);
        // "New car" keeps the found customer but clears the vehicle fields. BOOK_TYPE 2 makes the
        // save add only a vehicle and its work.
        user_new_car_txt.setOnClickListener(view -> {
            if(open){
                clearVehicle();
                BOOK_TYPE = 2;
                flipper.removeAllViews();
                open = false;
            }
        });
        setVehicleAdapterListener();

        // The watcher already requires 10 characters; this is a second guard for the direct call.
        if(cont.length()<10){
            ifError("Invalid contact number");
        }
        else {
            if(this.isNetworkAvailable()){
                RequestQueue queue = AppController.getInstances().getRequestQueue();
                Map<String,String> params = new HashMap<>();
                params.put("API_KEY",DatabaseHelper.API_KEY);
                params.put(DatabaseHelper.Action,"SELECT");
                params.put(DatabaseHelper.Fields,"*");
                params.put(DatabaseHelper.TableName,DatabaseHelper.customer_table);
                // The contact is escaped with escapeSql before it goes into the SQL condition sent
                // to the server.
                params.put(DatabaseHelper.Conditions,DatabaseHelper.CUST_contact+"='"+DatabaseHelper.escapeSql(cont)+"'");
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String ERROR = (response.getString("error"));
                            String string = response.getString("data");
                            Log.e("errors","data:"+string+"/"+ERROR);
                            // If "data" is not a JSON object, this throws and the catch below
                            // shows a retry message.
                            JSONObject jsonObject = response.getJSONObject("data");
                            // Any error string containing "0" is taken as success.
                            if(ERROR.contains("0")) {

                                Iterator iterator = jsonObject.keys();
                                // Only the first matching record is used. A found customer is
                                // booked as type 2 (new vehicle) until a listed vehicle is picked.
                                if (iterator.hasNext()){
                                    String key = (String) iterator.next();
                                    Log.v("key","key = "+key);
                                    JSONObject jsonChild = jsonObject.getJSONObject(key);
                                    Gson gson = new Gson();
                                    CUSTOMER_Item item = gson.fromJson(jsonChild.toString(),CUSTOMER_Item.class);
                                    Log.v("key = "+key,"value = "+item.getCUST_NAME());
                                    cust_name_txt.setText(item.getCUST_NAME());
                                    cust_whatsapp_txt.setText(item.getCUST_WHATSAPP());
                                    cust_email_txt.setText(item.getCUST_EMAIL());
                                    cust_address_txt.setText(item.getCUST_ADDRESS());
                                    BOOK_TYPE =2;
                                    selectVehicleData(item.getCUST_CONTACT());
                                }
                                else {
                                    // An empty remote result falls back to the local customer
                                    // table before giving up.
                                    Toast.makeText(NewBookingActivity.this, "Searching in local database", Toast.LENGTH_SHORT).show();
                                    SelectCustomerDataLocal(cont);
                                }

                            }
                            else {
                                ifError("Try again later");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("errors","errorw:"+e);
                            ifError("Try again later");
                        }

                    }
                },  new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("errors","error:"+error);
                        ifError("Unable to connect");
                    }
                });
                queue.add(request);
            }
            else {
                SelectCustomerDataLocal(cont);
            }


        }

    }

    /**
     * Reads every field into the String members the save methods use, validates them all, then
     * dispatches the save that matches BOOK_TYPE.
     */
    private void checkAllData(View view){
        // The progress overlay appears at once; if validation fails it is removed again by
        // removeAllViews below.
        popProgress();


        cust_name = cust_name_txt.getText().toString().trim();
        cust_contact = cust_contact_txt.getText().toString().trim();
        cust_whatsapp = cust_whatsapp_txt.getText().toString().trim();
        cust_email =cust_email_txt.getText().toString().trim();
        cust_address = cust_address_txt.getText().toString().trim();
        gender = gender_sp.getSelectedItem().toString().trim();
        company = company_sp.getSelectedItem().toString().trim();
        veh_model = veh_model_sp.getSelectedItem().toString();
        veh_regno = veh_regno_txt.getText().toString().trim();
        veh_year = veh_year_txt.getText().toString().trim();
        veh_color = veh_color_txt.getText().toString().trim();
        fuel = fuel_sp.getSelectedItem().toString().trim();
        veh_complaint = veh_complaint_txt.getText().toString().trim();
        veh_add_info = veh_add_info_txt.getText().toString().trim();
        pick_address = pick_address_txt.getText().toString().trim();
        pickup_date = pickup_date_txt.getText().toString().trim();
        pickup_time = pickup_time_txt.getText().toString().trim();
        try {
            // A blank or non-numeric reading is stored as -1, which is also what gets saved, since
            // the reading is not validated.
            veh_kilometer = Long.parseLong(veh_kilometer_txt.getText().toString().trim());
        }catch (NumberFormatException e){
            veh_kilometer=-1;
        }
        // Each check sets error without returning, so all failing fields are marked at once.
        int error=0;
        if(cust_name.length()==0){
            cust_name_txt.setError("Fill column");
            error=1;
        }
        if(!(cust_address.length() != 0)){
            cust_address_txt.setError("Fill column");
            error=1;
        }
        if(!(cust_contact.length() >= 10)){
            cust_contact_txt.setError("Fill column");
            error=1;
        }
        if(!(cust_whatsapp.length() >= 10)){
            cust_whatsapp_txt.setError("Fill column");
            error=1;
        }
        if ((!(cust_email.length() > 0 && cust_email.contains("@") && cust_email.contains(".")))
                || cust_email.contains(" ")) {
            cust_email_txt.setError("Fill column");
            error=1;
        }
        if(!(cust_address.length() != 0)){
            cust_address_txt.setError("Fill column");
            error=1;
        }
        if (company.equals("Make")) {
            Toast.makeText(this, "Please select comany name", Toast.LENGTH_SHORT).show();
            error=1;
        }
        if (fuel.equals("Fuel")) {
            Toast.makeText(this, "Please select Fuel name", Toast.LENGTH_SHORT).show();
            error=1;
        }
        if (!(veh_model.length() != 0)) {
            error=1;
        }
        if((veh_regno.length() == 0)) {
            veh_regno_txt.setError("Fill column");
            error=1;

        }
        if((veh_year.length() == 0)) {
            veh_year_txt.setError("Fill column");
            error = 1;
        }
        if(veh_color.length()==0){
            veh_color_txt.setError("Fill column");
            error=1;
        }
        if(veh_add_info.length() == 0){
            veh_add_info_txt.setError("Fill column");
            error=1;
        }

        if(veh_complaint.length() == 0){
            veh_complaint_txt.setError("Fill column");
            error=1;
        }
        // A zero total means no priced plan item is ticked, and that blocks saving.
        if(tot_price ==0.0){
            tot_price_txt.setError("Fill column");
            error = 1;
        }
        Log.e("ERROR","PICKUP ="+pickup_type);
        // pickup_type is null before either radio is clicked and "" after clearVehicle; both block
        // saving with no field message.
        if(pickup_type==null || pickup_type.length()==0){
            error =1;
        }
        else {
            // The "yes" choice is recognised by the yes button's label, so three extra fields
            // become required.
            if (pickup_type.contains(pickup_yes.getText().toString().trim())) {
            if (pick_address.length() == 0) {
                pick_address_txt.setError("Fill column");
                error=1;
            }
            if((pickup_date.length() == 0)) {
                pickup_date_txt.setError("Fill column");
                error=1;
            }
            if(pickup_time.length() == 0){
                pickup_time_txt.setError("Fill column");
                error=1;
            }

            }
             else {
                 // no pickup: the vehicle is taken in now
                 pick_address="N/A";
                // The walk-in date and time use the picker formats: a 1-based month without
                // padding, and "H:m" without padding.
                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                mMonth = mMonth + 1;
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                pickup_date=mYear+"-"+mMonth+"-"+mDay;
                Calendar mcurrentTime = Calendar.getInstance();
                int mhour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int mminute = mcurrentTime.get(Calendar.MINUTE);
                 pickup_time=mhour+":"+mminute;

             }
        }
        // removeAllViews drops the progress overlay added at the start of this method.
        if(error ==1){
            flipper.removeAllViews();
            Toast.makeText(this, "Please fill columns", Toast.LENGTH_SHORT).show();
        }
        else {

            // The save runs one second later, while the progress overlay stays on screen;
            // connectivity is checked again at that point.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isNetworkAvailable()) {
                        // Online saving chains requests: type 1 saves the customer, then the
                        // vehicle, then the work; type 2 starts at the vehicle; type 3 saves only
                        // the work.
                        if (BOOK_TYPE == 1) {
                            Toast.makeText(NewBookingActivity.this, "saving customer", Toast.LENGTH_SHORT).show();
                            Log.e("LOGGER", "BOOK1 :" + BOOK_TYPE);
                            insertDataIntoCustomer();

                        } else if (BOOK_TYPE == 2) {
                            Log.e("LOGGER", "BOOK2 :" + BOOK_TYPE);
                            requestVolly();

                        } else {
                            Log.e("LOGGER", "BOOK3 :" + BOOK_TYPE);
                            insertDataintoVollyWork();
                        }
                    } else {
                        // Offline saving follows the same chain against the local database.
                        if (BOOK_TYPE == 1) {
                            saveAllData();

                        } else if (BOOK_TYPE == 2) {
                            saveAllDataWithoutUser();

                        } else {
                            saveOnlyWork();
                        }
                    }
                }
            }, 1000);

        }


    }

    /**
     * Local chain for a new customer: the customer row is inserted first, and only when that
     * succeeds are the vehicle and the work saved.
     */
    private void saveAllData(){
            CUSTOMER_Item customerItem = new CUSTOMER_Item();
            customerItem.setCUST_NAME(cust_name);
            customerItem.setCUST_CONTACT(cust_contact);
            customerItem.setCUST_WHATSAPP(cust_whatsapp);
            customerItem.setCUST_EMAIL(cust_email);
            customerItem.setCUST_ADDRESS(cust_address);
            Boolean res = helper.insertIntoCustomer(customerItem);
            if(res){
                saveAllDataWithoutUser();
            }
            else {
                // A rejected customer insert shows the "User already exist" message, and the
                // vehicle and work are not saved.
                ifFailed(1);
            }

    }

    /**
     * Saves the vehicle locally under cust_contact, then the work; a failed insert stops the
     * chain.
     */
    private void saveAllDataWithoutUser(){

            VEHICLE_Item vehicleItem = new VEHICLE_Item();
            vehicleItem.setCUST_CONTACT(cust_contact);
            vehicleItem.setVEH_COMPANY(company);
            vehicleItem.setVEH_MODEL(veh_model);
            vehicleItem.setVEH_REG_NO(veh_regno);
            vehicleItem.setVEH_YEAR(veh_year);
            vehicleItem.setVEH_COLOR(veh_color);
            vehicleItem.setVEH_FUEL(fuel);
            Boolean res = helper.insertIntoVehicle(vehicleItem);
            if(res){
               saveOnlyWork();
            }
            else {
                ifFailed(2);
            }

    }

    /**
     * Saves the work record locally with the plan flags and pickup details captured by
     * checkAllData.
     */
    private void saveOnlyWork(){

            WORK_Item workItem = new WORK_Item();
            workItem.setCOMPLAINT(veh_complaint);
            workItem.setVEH_REMARK(veh_add_info);
            workItem.setVEH_REG_NO(veh_regno);
            workItem.setCUST_CONTACT(cust_contact);
            workItem.setEGR(EGR_txt);
            workItem.setSTAGE_1(STAGE_1_txt);
            workItem.setSTAGE_2_DIESEL(""+STAGE_spark_txt);
            workItem.setSTAGE_2_PETROL(STAGE_throttle_txt);
            workItem.setRATE(""+tot_price);
            // Rate and kilometers are stored as text here, so an unreadable reading is stored as
            // "-1".
            workItem.setKM(""+veh_kilometer);
            workItem.setPICKUP_TYPE(pickup_type);
            workItem.setPICKUP_ADDRESS(pick_address);
            workItem.setPICKUP_DATE(pickup_date);
            workItem.setPICKUP_TIME(pickup_time);
            // A pickup type containing "NO" means the vehicle is already in the workshop ("IN");
            // any other value marks it "OUT" waiting for pickup.
            if(pickup_type.contains("NO")){
                workItem.setV_STATUS("IN");
            }
            else {
                workItem.setV_STATUS("OUT");
            }
            workItem.setW_STATUS("WAITING");

            Boolean res = helper.insertIntoWork(workItem);
            if(res){
                // Code 1 shows the local-save message. Clearing the form also resets BOOK_TYPE to
                // 1 for the next booking.
                ifSucessfull(1);
                clearAllFields();
            }
            else {
                ifFailed(3);
            }

    }

    /**
     * Stage-1 prices keyed by PARTS_CLEANED, read with the keys "50000", "100000" and "100001" by
     * the stage-1 listener.
     */
    Map<String, Object> kmPriceMapper;
    /**
     * Sends two requests to the same endpoint: one fills kmPriceMapper and one fills PetrolMapper,
     * each with PARTS_CLEANED as key and EGR as value.
     */
    private void selectKmPriceList(){
        popProgress();
        kmPriceMapper.clear();
        RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String,String> map = new HashMap<>();
        map.put("API_KEY",DatabaseHelper.API_KEY);
        map.put(DatabaseHelper.TableName,DatabaseHelper.price_list_table);
        map.put(DatabaseHelper.Action,DatabaseHelper.SELECT);
        map.put(DatabaseHelper.Fields,"*");
        map.put(DatabaseHelper.Conditions,"COMPANY = 'GARAGE996' AND SLNO <= 3");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String ERROR = (response.getString("error"));
                    if (ERROR.equals("0")) {
                        JSONObject mainjson = response.getJSONObject("data");
                        Iterator iterator = mainjson.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            JSONObject  innerjson = mainjson.getJSONObject(key);
                            Gson gson = new Gson();
                            PriceLIstItem Item = gson.fromJson(innerjson.toString(),PriceLIstItem.class);
                            String partsCleaned =Item.getPARTS_CLEANED();
                            kmPriceMapper.put(partsCleaned,Item.getEGR());
                        }
                        // Each callback clears the whole flipper, so the progress overlay closes
                        // when the first of the two responses arrives.
                        flipper.removeAllViews();
                    }
                    else {
                        flipper.removeAllViews();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    flipper.removeAllViews();
                }

            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                flipper.removeAllViews();

            }
        });
        Map<String,String> petrolParams = new HashMap<>();
        petrolParams.put("API_KEY",DatabaseHelper.API_KEY);
        petrolParams.put(DatabaseHelper.TableName,DatabaseHelper.price_list_table);
        petrolParams.put(DatabaseHelper.Action,DatabaseHelper.SELECT);
        petrolParams.put(DatabaseHelper.Fields,"*");
        petrolParams.put(DatabaseHelper.Conditions,"COMPANY = 'PETROL' AND FUEL_TYPES='PETROLS' AND SLNO <= 5");
        JsonObjectRequest petrolRequest = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(petrolParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String ERROR = (response.getString("error"));
                    if (ERROR.equals("0")) {
                        JSONObject mainjson = response.getJSONObject("data");
                        Iterator iterator = mainjson.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            JSONObject  innerjson = mainjson.getJSONObject(key);
                            Gson gson = new Gson();
                            PriceLIstItem Item = gson.fromJson(innerjson.toString(),PriceLIstItem.class);
                            String partsCleaned =Item.getPARTS_CLEANED();
                            PetrolMapper.put(partsCleaned,Item.getEGR());
                        }
                        flipper.removeAllViews();
                    }
                    else {
                        flipper.removeAllViews();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    flipper.removeAllViews();
                }

            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                flipper.removeAllViews();

            }
        });
        // Both requests are queued together, and their callbacks may run in either order.
        queue.add(petrolRequest);
        queue.add(request);
    }
    /**
     * Offline version of the stage-1 price load, using the same filter on the local price table.
     */
    private void selectkmPriceListLocal(){

        kmPriceMapper.clear();

        Cursor cursor = helper.selectData("*",DatabaseHelper.price_list_table,"COMPANY = 'GARAGE996' AND SLNO <= 3");
        // moveToNext on a fresh cursor moves to the first row, and the do-while then visits each
        // row once.
        if(cursor.moveToNext()){
            do {
                String partsCleaned =  cursor.getString(cursor.getColumnIndex("PARTS_CLEANED"));
                Double d =cursor.getDouble(cursor.getColumnIndex("EGR"));
                kmPriceMapper.put(partsCleaned,d);
            }while (cursor.moveToNext());
        }


    }

    private void selectPetrolPriceList(){
        popProgress();
        kmPriceMapper.clear();
        RequestQueue queue = AppController.getInstances().getRequestQueue();
    }

    /**
     * Offline version of the petrol price load, with the same filter as the remote petrol request.
     */
    private void selectPetrolPriceListLocal(){

        PetrolMapper.clear();

        Cursor cursor = helper.selectData("*",DatabaseHelper.price_list_table,"COMPANY = 'PETROL' AND FUEL_TYPES='PETROLS' AND SLNO <= 5");
        if(cursor.moveToNext()){
            do {
                String partsCleaned =  cursor.getString(cursor.getColumnIndex("PARTS_CLEANED"));
                Double d =cursor.getDouble(cursor.getColumnIndex("EGR"));
                PetrolMapper.put(partsCleaned,d);
            }while (cursor.moveToNext());
        }


    }

    /**
     * Adds a progress overlay to the flipper and points progressBar, progs_sucess and progstxt at
     * it. ifSucessfull, ifError and ifFailed update these fields, so one of them should follow a
     * call here.
     */
    private void popProgress(){
        viewer = LayoutInflater.from(getApplicationContext()).inflate(R.layout.progress_layout,null,false);
        progressBar =  viewer.findViewById(R.id.progs);
        progs_sucess =viewer.findViewById(R.id.progs_sucess_img);
        progstxt = viewer.findViewById(R.id.progs_txt);
        flipper.addView(viewer);
    }
    /**
     * Swaps the spinner for the success icon and message (code 1 local, code 2 cloud), then clears
     * the flipper after 2.5 seconds.
     */
    private void ifSucessfull(int code){
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setVisibility(View.VISIBLE);
        if(code ==1){
            progstxt.setText("successfully Saved to Local database");
        }
        else if(code ==2) {
            progstxt.setText("successfully Saved to Cloud");
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        },2500);
    }

    /**
     * Shows the failure icon and the given text, then clears the flipper after 2 seconds; that
     * also closes any popup still in the flipper.
     */
    private void ifError(String messege){
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        progs_sucess.animate().setDuration(2000).translationZ(10).start();
        Handler handler = new Handler();

        progstxt.setText(messege);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        },2000);
    }

    /**
     * Shows the failure icon with a message chosen by code (1 customer, 2 vehicle, 3 work), then
     * clears the flipper after 2 seconds.
     */
    private void ifFailed(int code){
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        progs_sucess.animate().setDuration(2000).translationZ(10).start();
        Handler handler = new Handler();
        if(code ==1){
            progstxt.setText("User already exist");
        }
        else if(code ==2) {
            progstxt.setText("Unable to save vehicle");
        }else if(code==3){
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
     * Reports only whether the active network is connected, not whether the server answers; a
     * reachable network with a failing server still takes the remote path.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Inserts the vehicle remotely and, on success, inserts the work, completing the remote chain.
     */
    private void requestVolly(){
        Log.e("ERROR","COMPANY :"+company);
        RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String,String> params = new HashMap<>();
        params.put("API_KEY",DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.TableName,DatabaseHelper.vehicle_table);
        params.put(DatabaseHelper.Action,"INSERT");
        params.put(DatabaseHelper.CUST_contact,cust_contact);
        params.put(DatabaseHelper.VEH_COMPANY,company);
        params.put(DatabaseHelper.VEH_MODEL,veh_model);
        params.put(DatabaseHelper.VEH_REG,veh_regno);
        params.put(DatabaseHelper.VEH_YEAR,veh_year);
        params.put(DatabaseHelper.VEH_COLOR,veh_color);
        params.put(DatabaseHelper.VEH_FUEL,fuel);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String ERROR = (response.getString("error"));
                    // As elsewhere, an error string containing "0" counts as success.
                    if(ERROR.contains("0")){
                        insertDataintoVollyWork();
                        Toast.makeText(NewBookingActivity.this, "saving work", Toast.LENGTH_SHORT).show();
                    }
                    else {
                       ifFailed(2);
                    }
                    Log.e("fffff","v responce :"+ERROR);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("fffff","verrorsk :"+e);
                    ifFailed(2);
                }

            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("fffff","verror :"+error);
                ifFailed(2);
            }
        });
        queue.add(request);
    }
    /**
     * Inserts the work record remotely. An Object map is used so RATE and KM go out as JSON
     * numbers, not as the strings stored locally.
     */
    private void insertDataintoVollyWork(){
        RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String,Object> params = new HashMap<>();
        params.put("API_KEY",DatabaseHelper.API_KEY);
        params.put(DatabaseHelper.TableName,DatabaseHelper.work_table);
        params.put(DatabaseHelper.Action,"INSERT");
        params.put(DatabaseHelper.COMPLAINT,veh_complaint);
        params.put(DatabaseHelper.VEH_REMARK,veh_add_info);
        params.put(DatabaseHelper.VEH_REG,veh_regno);
        params.put(DatabaseHelper.CUST_contact,cust_contact);
        params.put(DatabaseHelper.EGR,EGR_txt);
        params.put(DatabaseHelper.STAGE_1,STAGE_1_txt);
        params.put(DatabaseHelper.STAGE_2_SPARK,STAGE_spark_txt);
        params.put(DatabaseHelper.STAGE_2_THROTTLE,STAGE_throttle_txt);
        params.put(DatabaseHelper.RATE,tot_price);
        params.put("KM",veh_kilometer);
        params.put(DatabaseHelper.PICKUP_TYPE,pickup_type);
        params.put(DatabaseHelper.PICKUP_ADDRESS,pick_address);
        params.put(DatabaseHelper.PICKUP_DATE,pickup_date);
        params.put(DatabaseHelper.PICKUP_TIME,pickup_time);
        // The same rule as the local save: a pickup type containing "NO" marks the vehicle as
        // already "IN".
        if(pickup_type.contains("NO")){
            params.put(DatabaseHelper.V_STATUS,"IN");
        }
        else {
            params.put(DatabaseHelper.V_STATUS,"OUT");
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String ERROR = (response.getString("error"));
                    if(ERROR.contains("0")){
                        // Code 2 shows the cloud-save message, and the form is reset for the next
                        // booking.
                        ifSucessfull(2);
                        clearAllFields();

                    }
                    else {
                        ifFailed(3);
                    }
                    Log.e("fffff","w responce :"+ERROR);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("fffff","werrorsk :"+e);
                    ifFailed(3);
                }

            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("fffff","werror :"+error);
                ifFailed(3);

            }
        });
        queue.add(request);
    }

    /**
     * For a picked vehicle, loads its latest enquiry to prefill the complaint, remark, kilometers
     * and plan, and loads its work history into the history list. Two requests are queued.
     */
    private void selectEnquiryFromCloud(String veh_reg_no,String cust_contact_id){
        RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String, String> enquiryParams = new HashMap<>();
        enquiryParams.put("API_KEY", DatabaseHelper.API_KEY);
        enquiryParams.put(DatabaseHelper.TableName, DatabaseHelper.enquiry_table);
        enquiryParams.put(DatabaseHelper.Action, DatabaseHelper.SELECT);
        enquiryParams.put(DatabaseHelper.Fields, "*");
        // latest enquiry of this vehicle and customer
        enquiryParams.put(DatabaseHelper.Conditions,
                 "`VEH_REG_NO`='"+DatabaseHelper.escapeSql(veh_reg_no)+"' AND `CUST_CONTACT`='"+DatabaseHelper.escapeSql(cust_contact_id)
                        + "' AND `J_DATE` IN (SELECT MAX(`J_DATE`) FROM `enquiry` WHERE `VEH_REG_NO`='"+DatabaseHelper.escapeSql(veh_reg_no)
                        + "' AND `CUST_CONTACT`='"+DatabaseHelper.escapeSql(cust_contact_id)+"')");



        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(enquiryParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String ERROR = (response.getString("error"));
                    if(ERROR.equals("0")){
                        JSONObject dataObject = response.getJSONObject("data");
                        Log.e("DATA","data ="+response.getString("data"));
                        Iterator iterator = dataObject.keys();
                        if(iterator.hasNext()){
                            String key = (String) iterator.next();
                            JSONObject json = dataObject.getJSONObject(key);
                            Gson gson = new Gson();
                            EnquiryItem item = gson.fromJson(json.toString(),EnquiryItem.class);
                            // Setting the kilometer text runs its watcher; the stage-1 box is
                            // normally unticked here after clearVehicle, so no price changes yet.
                            veh_add_info_txt.setText(item.getVEH_REMARK());
                            veh_complaint_txt.setText(item.getCOMPLAINT());
                            veh_kilometer_txt.setText(item.getKM());
                            // The plan is only stored here. PlanSelected makes selectVehicleModel
                            // tick the boxes after the EGR price map for this model exists.
                            stg1Selected =item.getSTAGE_1();
                            stg2sparkSelected =item.getSTAGE_2_DIESEL();
                            stg2throttleSelected =item.getSTAGE_2_PETROL();
                            egrSelected = item.getEGR();
                            PlanSelected=true;
                        }
                        flipper.removeAllViews();
                    }
                    Log.e("ERROR","ERROR MSG :"+ERROR);
                }catch (JSONException e){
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
        // The loading card stays visible until the history response or its error arrives.
        loadcard.setVisibility(View.VISIBLE);
        // Old history is removed before the new request, so a slow or failed request leaves an
        // empty list and not another vehicle's history.
        historyWorkItem.clear();
        Map<String,String> workParams = new HashMap<>();
        workParams.put("API_KEY",DatabaseHelper.API_KEY);
        workParams.put(DatabaseHelper.Action,"SELECT");
        workParams.put(DatabaseHelper.Fields,"*");
        workParams.put(DatabaseHelper.TableName,DatabaseHelper.work_table);
        // Rows are ordered newest pickup date first.
        workParams.put(DatabaseHelper.Conditions,"`VEH_REG_NO`='"+DatabaseHelper.escapeSql(veh_reg_no)+"' AND `CUST_CONTACT`='"+DatabaseHelper.escapeSql(cust_contact_id)
                +"' order by "+DatabaseHelper.PICKUP_DATE+" DESC");
        JsonObjectRequest requester = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(workParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String ERROR = (response.getString("error"));
                    Log.e("DATA","DATA = "+response.getString("data"));
                    if(ERROR.contains("0")){
                        JSONObject jsonobjectItem = response.getJSONObject("data");
                        Iterator iterator = jsonobjectItem.keys();
                        while (iterator.hasNext()){
                            String key = (String) iterator.next();
                            JSONObject jsonChild = jsonobjectItem.getJSONObject(key);
                            Gson gson = new Gson();
                            WORK_Item item = gson.fromJson(jsonChild.toString(),WORK_Item.class);
                            historyWorkItem.add(item);
                        }
                        vehicleHistoryAdapter.notifyDataSetChanged();
                        loadcard.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    loadcard.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadcard.setVisibility(View.GONE);
            }
        });
        queue.add(request);
        queue.add(requester);

    }

    /**
     * Inserts the new customer remotely and starts the vehicle insert on success; the fields come
     * from the members checkAllData has just set.
     */
    private void insertDataIntoCustomer(){
        CUSTOMER_Item customerItem = new CUSTOMER_Item();
        customerItem.setCUST_NAME(cust_name);
        customerItem.setCUST_CONTACT(cust_contact);
        customerItem.setCUST_WHATSAPP(cust_whatsapp);
        customerItem.setCUST_EMAIL(cust_email);
        customerItem.setCUST_ADDRESS(cust_address);

                        RequestQueue queue = AppController.getInstances().getRequestQueue();
                        Map<String,String> params = new HashMap<>();
                        params.put("API_KEY",DatabaseHelper.API_KEY);
                        params.put(DatabaseHelper.TableName,DatabaseHelper.customer_table);
                        params.put(DatabaseHelper.Action,"INSERT");
                        params.put(DatabaseHelper.CUST_name,cust_name);
                        params.put(DatabaseHelper.CUST_contact,cust_contact);
                        params.put(DatabaseHelper.CUST_whatsapp,cust_whatsapp);
                        params.put(DatabaseHelper.CUST_email,cust_email);
                        params.put(DatabaseHelper.CUST_address,cust_address);
                        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    String ERROR = (response.getString("error"));
                                    if(ERROR.contains("0")){
                                        requestVolly();
                                        Toast.makeText(NewBookingActivity.this, "saving vehicle", Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        ifFailed(2);
                                    }
                                    Log.e("fffff","c responce :"+ERROR);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("fffff","cerrorsk :"+e);
                                    ifFailed(2);
                                }

                            }
                        },  new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("fffff","cerror :"+error);
                                ifFailed(2);
                            }
                        });
                        queue.add(request);


    }

    /**
     * Loads the customer's vehicles from the server into vehicleArray and shows the picker popup.
     */
    private void selectVehicleData(String cont){
        RequestQueue queue = AppController.getInstances().getRequestQueue();
        vehicleArray.clear();
                    Map<String,String> params = new HashMap<>();
                    params.put("API_KEY",DatabaseHelper.API_KEY);
                    params.put(DatabaseHelper.Action,"SELECT");
                    params.put(DatabaseHelper.Fields,"*");
                    params.put(DatabaseHelper.TableName,DatabaseHelper.vehicle_table);
                    params.put(DatabaseHelper.Conditions,DatabaseHelper.CUST_contact+"='"+DatabaseHelper.escapeSql(cont)+"'");
                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                        String ERROR = (response.getString("error"));
                                Log.e("DATA","DATA = "+response.getString("data"));
                                        if(ERROR.contains("0")){
                                            JSONObject jsonObjectItem = response.getJSONObject("data");
                                            Iterator iterator = jsonObjectItem.keys();
                                            while (iterator.hasNext()){
                                                String key = (String) iterator.next();
                                                JSONObject jsonChild = jsonObjectItem.getJSONObject(key);
                                                Gson gson = new Gson();
                                                VEHICLE_Item item = gson.fromJson(jsonChild.toString(),VEHICLE_Item.class);
                                                vehicleArray.add(item);
                                            }
                                            // The progress overlay is replaced by the popup held
                                            // in viewer. The popup appears even for an empty list,
                                            // so "new car" is still available.
                                            flipper.removeAllViews();
                                            flipper.addView(viewer);
                                            flipper.showNext();
                                            // open lets the back button close the popup.
                                            open = true;
                                            vehicleAdapter.notifyDataSetChanged();
                                        }
                                        else {
                                            ifError("Try again later");
                                        }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },  new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ifError("Unable to connect");
                        }
                    });
                    queue.add(request);
    }

    /**
     * Offline version of the vehicle list; column 0 is read as the vehicle id and the remaining
     * fields by name.
     */
    private void selectVehicleDataLocal(String cont){
        vehicleArray.clear();

                    Cursor cursor = helper.selectData("*",DatabaseHelper.vehicle_table,DatabaseHelper.CUST_contact+"='"+DatabaseHelper.escapeSql(cont)+"'");

        while (cursor.moveToNext()){
            VEHICLE_Item item = new VEHICLE_Item();
            item.setVEH_ID(cursor.getLong(0));
            item.setCUST_CONTACT(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_contact)));
            item.setVEH_COMPANY(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_COMPANY)));
            item.setVEH_MODEL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_MODEL)));
            item.setVEH_REG_NO(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_REG)));
            item.setVEH_YEAR(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_YEAR)));
            item.setVEH_COLOR(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_COLOR)));
            item.setVEH_FUEL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_FUEL)));

            vehicleArray.add(item);
        }
            cursor.close();
            // Like the remote version, it replaces the progress overlay with the popup even when
            // there are no rows.
            flipper.removeAllViews();
            flipper.addView(viewer);
            flipper.showNext();
            open = true;
            vehicleAdapter.notifyDataSetChanged();


    }

    /**
     * Offline customer lookup: fills the form from the first matching row and then lists that
     * contact's vehicles.
     */
    private void SelectCustomerDataLocal(String cont){

        Cursor cursor = helper.selectData("*",DatabaseHelper.customer_table,DatabaseHelper.CUST_contact+"='"+DatabaseHelper.escapeSql(cont)+"'");
        if(cursor.moveToNext()){
            // The name is read from column 1 by position, while the other fields are read by
            // column name.
            cust_name_txt.setText(cursor.getString(1));
            String custnumber = cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_contact));
            cust_whatsapp_txt.setText(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_whatsapp)));
            cust_email_txt.setText(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_email)));
            cust_address_txt.setText(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_address)));
            selectVehicleDataLocal(custnumber);
        }
        else {
            // An unknown contact empties every other field and shows the error in the progress
            // overlay.
            clearAllExceptContact();
            ifError("contact number not exist in database");
        }
        cursor.close();


    }

    /**
     * Picking a listed vehicle restores the whole form. Selecting the fuel reloads makes,
     * CompanySelected reselects the make, which reloads models, ModelSelected reselects the model,
     * and PlanSelected ticks the saved plan items.
     */
    private void setVehicleAdapterListener() {
        vehicleAdapter.setOnItemClickListener(new ListAllVehicleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // clearVehicle runs first, zeroing the total and unticking every item, so the
                // restored plan is priced from scratch.
                clearVehicle();
                spinnerFuelSelect(vehicleArray.get(position).getVEH_FUEL());
                ModelSelected =true;
                CompanySelected =true;
                SelectedVehicleModel = vehicleArray.get(position).getVEH_MODEL();
                selectedVehicleCompany = vehicleArray.get(position).getVEH_COMPANY();
                veh_regno_txt.setText(vehicleArray.get(position).getVEH_REG_NO());
                veh_year_txt.setText(vehicleArray.get(position).getVEH_YEAR());
                veh_color_txt.setText(vehicleArray.get(position).getVEH_COLOR());
                // Type 3 means the customer and vehicle exist and only new work is saved.
                BOOK_TYPE =3;
                selectEnquiryFromCloud(vehicleArray.get(position).getVEH_REG_NO(),vehicleArray.get(position).getCUST_CONTACT());
            }
        });
    }

    /**
     * Selects the first entry equal to comp; when none matches, the selection is left as it was.
     */
    private void spinnerCompanySelect(String comp){
        for (int i=0; i<company_sp.getCount(); i++){
            if(company_sp.getItemAtPosition(i).equals(comp)){
                company_sp.setSelection(i);
                break;
            }
        }
    }

    /**
     * Same linear search over the model spinner; selecting an item runs the model listener.
     */
    private void spinnerModelSelect(String comp){
        for (int i=0; i<veh_model_sp.getCount(); i++){
            if(veh_model_sp.getItemAtPosition(i).equals(comp)){
                veh_model_sp.setSelection(i);
                break;
            }
        }
    }

    /**
     * Same search over the fuel spinner. A change of fuel runs the fuel listener and so starts the
     * reload chain.
     */
    private void spinnerFuelSelect(String comp){
        for (int i=0; i<fuel_sp.getCount(); i++){
            if(fuel_sp.getItemAtPosition(i).equals(comp)){
                fuel_sp.setSelection(i);
                break;
            }
        }
    }

    /**
     * Emptying the contact also runs its watcher, whose non-10-length branch clears the remaining
     * fields as well.
     */
    private void clearAllFields(){
        cust_contact_txt.setText("");
        clearAllExceptContact();
    }

    /**
     * BOOK_TYPE returns to 1, so the next save treats the customer as new unless a lookup finds
     * them.
     */
    private void clearAllExceptContact(){
        BOOK_TYPE =1;
        cust_name_txt.setText("");
        cust_whatsapp_txt.setText("");
        cust_email_txt.setText("");
        cust_address_txt.setText("");
        clearVehicle();
    }

    private void clearVehicle(){
        // Resetting these flags makes the next placeholder selection on either spinner silent.
        modelbool=companybool=false;
        // With the total at 0, each untick done by clearSlection takes the clamp branch and sets
        // its flag to "NO" without subtracting.
        tot_price =0.0;
        veh_model_sp.setSelection(0);
        veh_regno_txt.setText("");
        veh_year_txt.setText("");
        company_sp.setSelection(0);
        fuel_sp.setSelection(0);
        veh_color_txt.setText("");
        veh_kilometer_txt.setText("");
        veh_complaint_txt.setText("");
        veh_add_info_txt.setText("");
        pick_address_txt.setText("");
        tot_price_txt.setText("");
        pickup_date_txt.setText("");
        pickup_time_txt.setText("");
        tot_price_txt.setText("");

        // pickup_type is emptied, so checkAllData blocks saving until a pickup radio is clicked
        // again.
        pickup_yes.setChecked(false);
        pickup_type="";
        pickup_layout.setVisibility(View.GONE);
        clearSlection();

    }
    /**
     * Unticks every plan item through its listener, which removes that item's price from the total
     * and sets its flag to "NO".
     */
    private void clearSlection(){
        if(stage2_throttle_check.isChecked()){
            stage2_throttle_check.setChecked(false);
        }
        if(stage2_spark_check.isChecked()){
            stage2_spark_check.setChecked(false);
        }
        if(stage1_check.isChecked()){
            stage1_check.setChecked(false);
        }
        if(egr_check.isChecked()){
            egr_check.setChecked(false);
        }
    }

    /**
     * Hides the soft keyboard of the focused view; with no focused view nothing happens.
     */
    private void closeKeyboard() {
        View keyView = getCurrentFocus();
        if (keyView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(keyView.getWindowToken(), 0);

        }
    }

    private void selectHistoryOfTheVehicle(String veh_reg_no,String cust_contact_id) {
        RequestQueue queue = AppController.getInstances().getRequestQueue();
    }

    /**
     * Opens the add-make/model form as a flipper overlay: code 1 comes from "Add Make", and code 2
     * comes from "Add model" and prefills the current make.
     */
    private void createSectionForNewVehicle(int code){

        View view = LayoutInflater.from(NewBookingActivity.this).inflate(R.layout.add_new_vehicle_pop,null,false);

        newVehCompanyTxt =view.findViewById(R.id.vehicle_company_txt);
        newVehModelTxt = view.findViewById(R.id.vehicle_model_txt);
        newVehCleaningTxt = view.findViewById(R.id.vehicle_part_cleaning_txt);
        newFuelType = view.findViewById(R.id.vehicle_fuel_spinner);
        newLayCleaning = view.findViewById(R.id.textInputLayout3);
        newLayEGR = view.findViewById(R.id.textInputLayout4);
        newVehEGRRateTxt = view.findViewById(R.id.vehicle_egr_rate_txt);
        newSave = view.findViewById(R.id.save_new_vehicle);
        newCancel = view.findViewById(R.id.cancel_new_vehicle);

        flipper.addView(view);
        newVehCompanyTxt.setFocusable(true);
        if (code == 2) {
            newVehCompanyTxt.setText(company_sp.getSelectedItem().toString());
        }
        newFuelType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
              String fuelType = newFuelType.getItemAtPosition(i).toString();

              // Petrol entries carry no cleaning or EGR values, so both fields are hidden and set
              // to "0" to pass validation and be saved as zeros.
              if("Petrol".equals(fuelType)){
                    newVehCleaningTxt.setText("0");
                    newVehEGRRateTxt.setText("0");
                    newLayCleaning.setVisibility(View.GONE);
                    newLayEGR.setVisibility(View.GONE);
                }
              else if("Diesel".equals(fuelType)){
                    // Diesel needs both values, so the fields are emptied and shown for entry.
                    newVehCleaningTxt.setText("");
                  newVehEGRRateTxt.setText("");
                    newLayCleaning.setVisibility(View.VISIBLE);
                    newLayEGR.setVisibility(View.VISIBLE);
                }
              else {
                  Toast.makeText(NewBookingActivity.this, "Please select Fuel type", Toast.LENGTH_SHORT).show();
             }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Cancel clears the whole flipper, which closes this form and any overlay under it.
        newCancel.setOnClickListener(view1 -> {
            flipper.removeAllViews();
        });
        newSave.setOnClickListener(view1 -> {
           saveNewVehicle();
        });
    }

    /**
     * Validates the add-make/model form and inserts the entry into the price list. On success the
     * make list for that fuel is reloaded so the new entry can be chosen.
     */
    private void saveNewVehicle() {
        // These locals shadow the booking fields of the same names, so the booking form is left
        // untouched.
        String company = newVehCompanyTxt.getText().toString().trim();
        String model = newVehModelTxt.getText().toString().trim();
        String fuelt = newFuelType.getSelectedItem().toString().trim();
        String partsCleaned = newVehCleaningTxt.getText().toString().trim();
        String egrRate = newVehEGRRateTxt.getText().toString().trim();
        int errors =0;
        if(company.length()==0){
            newVehCompanyTxt.setError("Fill Column");
            errors =1;
        }
        if(model.length()==0){
            newVehModelTxt.setError("Fill Column");
            errors =1;
        }
        // The "Fuel" placeholder fails with no field message. Only Diesel requires the cleaning
        // and EGR fields; for Petrol they already hold "0".
        if(!fuelt.equals("Fuel")){

                if(fuelt.equals("Diesel")){
                    if (partsCleaned.length() == 0) {
                        newVehCleaningTxt.setError("Fill Column");
                        errors = 1;
                    }
                    if (egrRate.length() == 0) {
                        newVehEGRRateTxt.setError("Fill Column");
                        errors = 1;
                    }

                }

        }
        else {
            errors = 1;
        }
        if(errors==0){
            popProgress();
            RequestQueue queue = AppController.getInstances().getRequestQueue();
            Map<String,String> params = new HashMap<>();
            params.put("API_KEY",DatabaseHelper.API_KEY);
            params.put(DatabaseHelper.TableName,DatabaseHelper.price_list_table);
            params.put(DatabaseHelper.Action,"INSERT");
            params.put("COMPANY",company);
            params.put("MODEL",model);
            params.put("EGR",egrRate);
            params.put("PARTS_CLEANED",partsCleaned);
            params.put("FUEL_TYPES",fuelt);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String ERROR = (response.getString("error"));
                        if(ERROR.equals("0")){
                            // The reload follows current connectivity, as the fuel spinner does.
                            if(isNetworkAvailable()){
                                getVehicleSpinnerValues(fuelt);
                                clearSlection();
                            }
                            else {
                                selectComapnyFromLocal(fuelt);
                                clearSlection();
                            }

                            // The form and the progress overlay are then removed from the flipper.
                            flipper.showPrevious();
                            flipper.removeAllViews();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            },  new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    flipper.showPrevious();
                }
            });
            queue.add(request);

        }


    }

    /**
     * Rebuilds the make list for one fuel type from the server: the "Make" placeholder first, the
     * distinct makes, then "Add Make" last.
     */
    private void getVehicleSpinnerValues(String fuelType){
        popProgress();
        // The adapter wraps companylist itself, so changing this list and notifying the adapter
        // refreshes the spinner.
        companylist.clear();
        companylist.add("Make");
        RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String,String> map = new HashMap<>();
        map.put("API_KEY",DatabaseHelper.API_KEY);
        map.put(DatabaseHelper.TableName,DatabaseHelper.price_list_table);
        map.put(DatabaseHelper.Action,DatabaseHelper.SELECT);
        map.put(DatabaseHelper.Fields,"DISTINCT(COMPANY)");
        map.put(DatabaseHelper.Conditions,"SLNO > 5 AND FUEL_TYPES= '"+fuelType+"'");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String ERROR = (response.getString("error"));
                    if (ERROR.equals("0")) {
                        JSONObject mainjson = response.getJSONObject("data");
                        Iterator iterator = mainjson.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            JSONObject  innerjson = mainjson.getJSONObject(key);
                            Gson gson = new Gson();
                            PriceLIstItem Item = gson.fromJson(innerjson.toString(),PriceLIstItem.class);
                            companylist.add(Item.getCOMPANY());
                        }
                        companylist.add("Add Make");
                        flipper.removeAllViews();
                        CompanyAdapter.notifyDataSetChanged();
                        // When a saved vehicle is being restored, its make is reselected once;
                        // that selection runs the company listener and loads the models.
                        if(CompanySelected){
                            spinnerCompanySelect(selectedVehicleCompany);
                            CompanySelected=false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    flipper.removeAllViews();
                }

            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                flipper.removeAllViews();

            }
        });
        queue.add(request);
    }

    /**
     * Rebuilds the model list for a make and the EGR price map keyed "make/model" from the server;
     * the map is cleared first so no prices from the old make remain.
     */
    private void selectVehicleModel(String veh_company){
        popProgress();
        veh_model_sp.setSelection(0);
        modellist.clear();
        modellist.add("Model");
        mapper.clear();
        RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String, String> map = new HashMap<>();
        map.put("API_KEY", DatabaseHelper.API_KEY);
        map.put(DatabaseHelper.TableName, DatabaseHelper.price_list_table);
        map.put(DatabaseHelper.Action, DatabaseHelper.SELECT);
        map.put(DatabaseHelper.Fields, "*");
        map.put(DatabaseHelper.Conditions, "COMPANY = '" + DatabaseHelper.escapeSql(veh_company) + "' AND SLNO > 5");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String ERROR = (response.getString("error"));
                    if (ERROR.equals("0")) {
                        JSONObject mainjson = response.getJSONObject("data");
                        Iterator iterator = mainjson.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            JSONObject  innerjson = mainjson.getJSONObject(key);
                            Gson gson = new Gson();
                            PriceLIstItem Item = gson.fromJson(innerjson.toString(),PriceLIstItem.class);
                            String company =Item.getCOMPANY();
                            String model =Item.getMODEL();
                            // Two rows with the same make and model write the same key, so the
                            // later row's EGR price wins, while the model appears twice in the
                            // list.
                            mapper.put(company+"/"+model,Item.getEGR());
                            modellist.add(Item.getMODEL());
                        }
                        modellist.add("Add model");
                        flipper.removeAllViews();
                        modelAdapter.notifyDataSetChanged();
                        // Restores a picked vehicle's model once, then its saved plan; the plan
                        // must wait for this point, since ticking EGR needs the map filled above.
                        if(ModelSelected)
                        {
                            spinnerModelSelect(SelectedVehicleModel);
                            ModelSelected =false;
                        }
                        if(PlanSelected){
                            PlanSelected=false;
                            if("YES".equals(stg1Selected))
                                stage1_check.setChecked(true);
                            if("YES".equals(stg2sparkSelected))
                                stage2_spark_check.setChecked(true);
                            if("YES".equals(stg2throttleSelected))
                                stage2_throttle_check.setChecked(true);
                            if("YES".equals(egrSelected))
                                egr_check.setChecked(true);

                        }
                    }
                    else {
                        flipper.removeAllViews();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    flipper.removeAllViews();
                }

            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                flipper.removeAllViews();

            }
        });
        queue.add(request);

    }

    /**
     * Offline version of the make list; "Add Make" is appended and the adapter notified only when
     * at least one row is found.
     */
    private void selectComapnyFromLocal(String fuelType) {
        companylist.clear();
        companylist.add("Make");
        Cursor cursor = helper.selectData("DISTINCT(COMPANY)",DatabaseHelper.price_list_table,"SLNO > 5 AND FUEL_TYPES= '"+fuelType+"'");
        if(cursor.moveToNext()){
            do {
                PriceLIstItem Item = new PriceLIstItem();
                Item.setCOMPANY(cursor.getString(0));
                companylist.add(Item.getCOMPANY());
            }while (cursor.moveToNext());
            companylist.add("Add Make");
            CompanyAdapter.notifyDataSetChanged();
            if(CompanySelected){
                spinnerCompanySelect(selectedVehicleCompany);
                CompanySelected=false;
            }
        }
        cursor.close();

    }

    /**
     * Offline version of the model list and EGR map, with the same make/model keys as the remote
     * load.
     */
    private void selectModelFromLocal(String veh_company){
        veh_model_sp.setSelection(0);
        modellist.clear();
        modellist.add("Model");
        mapper.clear();
        Cursor cursor = helper.selectData("*",DatabaseHelper.price_list_table,"COMPANY = '" + DatabaseHelper.escapeSql(veh_company) + "' AND SLNO > 5");
        if(cursor.moveToNext()){

            do {
                String company = cursor.getString(cursor.getColumnIndex("COMPANY"));
                String model = cursor.getString(cursor.getColumnIndex("MODEL"));
                Double egr = cursor.getDouble(cursor.getColumnIndex("EGR"));
                mapper.put(company+"/"+model,egr);
                modellist.add(model);
            }while (cursor.moveToNext());
            modellist.add("Add model");
            modelAdapter.notifyDataSetChanged();
            if(ModelSelected)
            {
                spinnerModelSelect(SelectedVehicleModel);
                ModelSelected =false;
            }
        }
        cursor.close();

    }

}

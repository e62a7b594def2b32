/*
 * Collects a workshop enquiry (customer, vehicle, service options and price) and saves it either
 * to a remote endpoint through Volley JSON POSTs or, when no network is connected, through the
 * local SQLite DatabaseHelper. The ViewFlipper is used as an overlay host: progress,
 * vehicle-picker and add-vehicle views are pushed into it and dismissed with removeAllViews.
 * Typing a ten-character contact looks up the customer and lists their vehicles, choosing a fuel
 * loads makes, and choosing a make loads models plus a make/model rate map. Checkboxes add or
 * subtract prices from three maps into a running total, and on submit BOOK_TYPE picks the insert
 * chain: customer, then vehicle, then enquiry, entered at a different step per type.
 */
package app.garveLin.torqueMotors;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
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

public class EnquiryActivity extends AppCompatActivity {
    ViewFlipper flipper;
    DatabaseHelper helper;
    String cust_name,cust_contact,cust_whatsapp,cust_email,cust_address,gender,company,veh_model,veh_regno,
            veh_year,veh_color,fuel,veh_complaint,veh_add_info;

    /**
     * Chooses the save chain in checkAllData: 1 saves customer, vehicle and enquiry; 2 saves
     * vehicle and enquiry; any other value saves only the enquiry. clearAllExceptContact resets it
     * to 1, a found customer or a tap on the new-car text sets 2, and picking a listed vehicle
     * sets 3.
     */
    int BOOK_TYPE = 1;
    //form1
    EditText cust_name_txt,cust_contact_txt,cust_whatsapp_txt,cust_email_txt,cust_address_txt,user_mobile_txt;
    Spinner gender_sp;
    //form2
    Spinner company_sp,fuel_sp,veh_model_sp;
    EditText veh_regno_txt,veh_color_txt,veh_add_info_txt,veh_complaint_txt,pick_address_txt,SearchTxt;
    EditText veh_kilometer_txt;
    TextView veh_year_txt;
    //pickup_address
    String pickup_type,pickup_date,pickup_time,pick_address,kmReading;
    TextView pickup_date_txt,pickup_time_txt;

    LinearLayout pickup_layout;
    CheckBox stage1_check,stage2_throttle_check,stage2_spark_check,egr_check;
    String stage1,stage2,egr;
    Button saver_button;
    ImageButton imageButton;
    EditText tot_price_txt;
    ProgressBar progressBar;
    TextView progstxt;
    ImageView progs_sucess;

    //firebase
    FirebaseDatabase rdb;
    FirebaseFirestore fdb;
    FirebaseStorage firebaseStorage;


    //Values from price container

    Map<String,Object>kmPriceMapper;
    /**
     * Maps "company/model" to that model's EGR price and is rebuilt whenever a make is chosen. The
     * kmPriceMapper above maps the PARTS_CLEANED text of the GARAGE996 rows to their EGR column;
     * the stage 1 box reads it with the keys "50000", "100000" and "100001".
     */
    Map<String,Object>mapper;
    /**
     * Filled from the PETROL rows, keyed by PARTS_CLEANED; the spark and throttle boxes read it
     * with the keys "SPARK" and "TROTTLE".
     */
    Map<String,Object>PetrolMapper;
    String MAX_DATE,MAX_TIME;
    /**
     * YES/NO flags that each checkbox listener flips and that are stored with the enquiry, both
     * locally and in the cloud insert.
     */
    String STAGE_1_txt = "NO", STAGE_throttle_txt="NO",STAGE_spark_txt="NO",EGR_txt="NO";
    /**
     * The price each box last added to tot_price, kept so that unticking subtracts exactly the
     * amount that ticking added.
     */
    Double EGR_P=0.0,STAGE_1=0.0,STAGE_2P_throttle=0.0,STAGE_2D_spark=0.0;
    /**
     * checkAllData sets -1 when the reading does not parse; the stage 1 listener treats an
     * unparseable reading as 0 instead.
     */
    long veh_kilometer=-1;
    /**
     * Running sum of the ticked options, shown in tot_price_txt; checkAllData refuses to submit
     * while it is 0.
     */
    Double tot_price=0.0;



    //user new car Rdb
    TextView user_new_car_txt;
    String user_new_car;
    /**
     * Holds whichever overlay was inflated last. popProgress overwrites it with the progress
     * layout, and selectDataBasedOnConTact then replaces it with the vehicle popup that the
     * vehicle loaders add to the flipper.
     */
    View viewer;
    /**
     * open is true while the vehicle popup is shown and gates the new-car tap. ModelSelected and
     * CompanySelected ask the next model or make reload to reselect the stored value once, and are
     * reset after use. openFlipper is the flag onBackPressed checks.
     */
    Boolean open=false,ModelSelected=false,CompanySelected=false,openFlipper=false;
    RecyclerView vehicle_recycler;
    ListAllVehicleAdapter vehicleAdapter;
    ArrayList<VEHICLE_Item> vehicleArray;

    long MAX_USR_ID=0,MAX_VEH_ID=0,MAX_WRK_ID=0;

    /**
     * Make and model of a vehicle picked from the popup; the list loaders reselect them after the
     * spinners are refilled.
     */
    String SelectedVehicleModel,selectedVehicleCompany;

    //adapter

    ArrayList<String>companylist,modellist;
    /**
     * Both adapters wrap companylist and modellist directly, so the loaders clear and refill those
     * same list objects and then call notifyDataSetChanged. Index 0 always holds the placeholder
     * ("Make" or "Model"), and a successful load appends "Add Make" or "Add model" last.
     */
    ArrayAdapter modelAdapter;
    ArrayAdapter CompanyAdapter;


    //adding new vehicle
    Button newSave,newCancel;
    TextInputEditText newVehCompanyTxt,newVehModelTxt,newVehCleaningTxt;
    Spinner newFuelType;
    TextInputLayout newLayCleaning,newLayEGR;
    TextInputEditText newVehEGRRateTxt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry);
        //assigning
        flipper = findViewById(R.id.flipper);
        saver_button = findViewById(R.id.submit_btn);

        // Local SQLite access, used for every offline lookup and insert and for the price lists
        // when there is no network.
        helper = new DatabaseHelper(this);
        rdb = FirebaseDatabase.getInstance();
        fdb = FirebaseFirestore.getInstance();

        companylist = new ArrayList<>();
        modellist = new ArrayList<>();
        kmPriceMapper = new HashMap<>();
        mapper = new HashMap<>();
        PetrolMapper = new HashMap<>();
        // Each field is bound to its view once here; the listeners and save methods below read
        // these fields and do not look the views up again.
        SearchTxt = findViewById(R.id.editText);

        cust_name_txt = findViewById(R.id.user_name_txt);
        cust_contact_txt= findViewById(R.id.user_mobile_txt);

        cust_whatsapp_txt= findViewById(R.id.user_whatsapp_txt);
        cust_address_txt= findViewById(R.id.user_address_txt);
        cust_email_txt= findViewById(R.id.user_email_txt);
        gender_sp= findViewById(R.id.gender);
        //company spinner
        company_sp= findViewById(R.id.car_name_spinner);
        fuel_sp = findViewById(R.id.car_fuel_spinner);
        veh_model_sp= findViewById(R.id.car_model_txt);

          veh_regno_txt= findViewById(R.id.car_number_txt);
        veh_color_txt = findViewById(R.id.car_color_txt);
        veh_add_info_txt = findViewById(R.id.car_additional_txt);
        veh_complaint_txt = findViewById(R.id.car_complaint_txt);
        stage1_check = findViewById(R.id.car_stage1_txt);
        stage2_throttle_check = findViewById(R.id.car_stage2_txt);
        stage2_spark_check = findViewById(R.id.car_stage3_txt);
        egr_check = findViewById(R.id.car_egr_txt);
        tot_price_txt  = findViewById(R.id.car_price_txt);
        veh_kilometer_txt = findViewById(R.id.kilometerreading);

        pick_address_txt = findViewById(R.id.car_pickup_address_txt);
        pickup_layout = findViewById(R.id.linearLayouters);

        user_mobile_txt = findViewById(R.id.user_mobile_txt);
        // The placeholders go in first so that setSelection(0) means "nothing chosen", which
        // validation and the listeners test for by text.
        modellist.add("Model");
        companylist.add("Make");

        veh_year_txt = findViewById(R.id.car_year_txt);


        CompanyAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,companylist);
        CompanyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modelAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,modellist);
        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        company_sp.setAdapter(CompanyAdapter);
        veh_model_sp.setAdapter(modelAdapter);



        // The price maps are loaded once per screen, from the server when connected and from the
        // local price table otherwise, so later connectivity changes do not refresh them.
        if(isNetworkAvailable()){
            selectKmPriceList();
            selectPetrolPriceList();
        }else {
            selectkmPriceListLocal();
            selectPetrolPriceListLocal();
        }

        company_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Every selection change comes here, including the ones that clearVehicle and the
                // fuel listener cause through setSelection(0).
                String company = company_sp.getSelectedItem().toString().trim();
                // The first placeholder selection after start or clearVehicle is swallowed by
                // companybool; later ones warn. This keeps the automatic reset from showing a
                // toast.
                if("Make".equals(company)){
                    if(!companybool)
                        companybool = true;
                    else Toast.makeText(EnquiryActivity.this,"Please select make",Toast.LENGTH_SHORT).show();

                }else if("Add Make".equals(company)){
                    // Both spinners go back to their placeholders before the popup opens, so "Add
                    // Make" does not stay selected behind it.
                    company_sp.setSelection(0);
                    veh_model_sp.setSelection(0);
                    // Type 1 leaves the popup's make field empty; type 2, used for "Add model",
                    // prefills it with the current make.
                    createSectionForNewVehicle(1);

                }else {
                    // A real make reloads its models and the make/model rate map; the price boxes
                    // are unticked because the EGR price they hold belongs to the previous
                    // vehicle.
                    if(isNetworkAvailable()) {
                        selectVehicleModel(company);
                        clearSlection();
                    }else{
                        selectModelFromLocal(company);
                        clearSlection();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        veh_kilometer_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // re-check stage 1 so its price follows the new kilometer reading
                if(stage1_check.isChecked()){
                    // Toggling off then on makes the stage 1 listener subtract the old STAGE_1 and
                    // add the price of the band that matches the new reading.
                    stage1_check.setChecked(false);
                    stage1_check.setChecked(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        veh_model_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String model = veh_model_sp.getSelectedItem().toString().trim();
                // Same placeholder handling as the make spinner: modelbool swallows the first
                // automatic reset to "Model".
                if("Model".equals(model)){
                    if(!modelbool)
                         modelbool = true;
                    else Toast.makeText(EnquiryActivity.this,"Please select model",Toast.LENGTH_SHORT).show();

                }else if("Add model".equals(model)){
                    // The model spinner is reset first so that it does not keep showing "Add
                    // model" while the popup is open.
                    veh_model_sp.setSelection(0);
                    createSectionForNewVehicle(2);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        fuel_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String fuel = fuel_sp.getSelectedItem().toString().trim();
                // Picking a fuel resets make and model, reloads the makes for that fuel and
                // unticks the price boxes. The "Fuel" placeholder does nothing.
                if(!fuel.equals("Fuel")) {
                    company_sp.setSelection(0);
                    veh_model_sp.setSelection(0);
                    if(isNetworkAvailable()) {
                        Log.e("spinner", "0");
                        getVehicleSpinnerValues(fuel);
                        clearSlection();
                    }else{
                        selectComapnyFromLocal(fuel);
                        clearSlection();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        cust_contact_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String text = charSequence.toString().trim();
                // Exactly ten characters after trimming starts the customer lookup. Any other
                // length, shorter or longer, clears the other customer and vehicle fields and sets
                // BOOK_TYPE back to 1.
                if(text.length()==10){
                    closeKeyboard();
                    selectDataBasedOnConTact();
                }
                else {
                    clearAllExceptContact();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

//price list spinner allocation
        stage1_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {

                        try {
                            // An empty or non-numeric reading counts as 0 and so falls in the
                            // lowest band.
                            veh_kilometer = Long.parseLong(veh_kilometer_txt.getText().toString().trim());
                        }catch (NumberFormatException n){
                            veh_kilometer = 0;
                        }
                        // The band picks the price key. For example, 75000 km is not below 50000
                        // but is below 100000, so the key is "100000", while exactly 100000 km
                        // falls through to "100001".
                        if(veh_kilometer<50000)
                            STAGE_1 = (Double) kmPriceMapper.get("50000");
                        else if(veh_kilometer<100000)
                            STAGE_1 = (Double) kmPriceMapper.get("100000");
                        else
                            STAGE_1 = (Double) kmPriceMapper.get("100001");

                        if(STAGE_1 == null){
                            // no price for this band (price list not loaded): nothing added, so untick
                            STAGE_1 = 0.0;
                            stage1_check.setChecked(false);
                            return;
                        }

                    // This is reached only with a non-null band price, so the added amount is
                    // exactly what the uncheck branch will later subtract.
                    tot_price = tot_price + STAGE_1;
                    STAGE_1_txt = "YES";
                }
                else {
                    // The price is subtracted only while the total is positive; otherwise the
                    // total is pinned at 0. clearVehicle relies on this by zeroing the total
                    // before it unticks the boxes.
                    if(tot_price>0) {
                        tot_price = tot_price - STAGE_1;
                        STAGE_1_txt = "NO";
                    }
                    else {
                        tot_price = 0.0;
                        STAGE_1_txt = "NO";
                    }
                }
                tot_price_txt.setText(""+tot_price);
            }
        });



        stage2_spark_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    // Spark and throttle are exclusive with EGR: unticking EGR here runs its
                    // listener, which subtracts EGR_P before this price is added.
                    if(egr_check.isChecked())
                        egr_check.setChecked(false);
                    try {
                        // A missing key returns null, and unboxing it in the addition throws the
                        // NullPointerException handled below, so tot_price is left unchanged.
                        STAGE_2D_spark = (Double) PetrolMapper.get("SPARK");
                        tot_price = tot_price + STAGE_2D_spark;
                        STAGE_spark_txt = "YES";
                    }catch (NullPointerException nn){
                        // no spark price: nothing added, so untick
                        STAGE_2D_spark = 0.0;
                        stage2_spark_check.setChecked(false);
                    }
                }
                else {
                    if(tot_price>0) {
                        tot_price = tot_price - STAGE_2D_spark;
                        STAGE_spark_txt = "NO";
                    }
                    else {
                        tot_price = 0.0;
                        STAGE_spark_txt = "NO";
                    }
                }
                tot_price_txt.setText(""+tot_price);
            }
        });

        stage2_throttle_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    // Same exclusion with EGR as the spark box.
                    if(egr_check.isChecked())
                        egr_check.setChecked(false);
                    try {
                        // The lookup key is spelt "TROTTLE" and must match the PARTS_CLEANED text
                        // stored for that price row.
                        STAGE_2P_throttle = (Double) PetrolMapper.get("TROTTLE");
                        tot_price = tot_price + STAGE_2P_throttle;
                        STAGE_throttle_txt = "YES";
                    }catch (NullPointerException nn){
                        // no throttle price: nothing added, so untick
                        STAGE_2P_throttle = 0.0;
                        stage2_throttle_check.setChecked(false);
                    }
                }
                else {
                    if(tot_price>0) {
                        tot_price = tot_price - STAGE_2P_throttle;
                        STAGE_throttle_txt = "NO";
                    }
                    else {
                        tot_price = 0.0;
                        STAGE_throttle_txt = "NO";
                    }
                }
                tot_price_txt.setText(""+tot_price);
            }
        });

        egr_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    // Ticking EGR unticks spark and throttle, and their listeners subtract their
                    // own prices first.
                    if(stage2_spark_check.isChecked())
                        stage2_spark_check.setChecked(false);
                    if(stage2_throttle_check.isChecked())
                        stage2_throttle_check.setChecked(false);
                    // Built in the same "company/model" form that the model loaders use for mapper
                    // keys.
                    String mapperKey = company_sp.getSelectedItem().toString()+"/"+veh_model_sp.getSelectedItem().toString();
                    Log.e("MAPPER","mapper value ="+mapperKey);
                    // Either placeholder still selected shows up as "Make/" or "/Model" in the
                    // key, so no lookup is attempted.
                    if(mapperKey.contains("Make/")||mapperKey.contains("/Model"))
                        Toast.makeText(EnquiryActivity.this,"Please select make and model",Toast.LENGTH_SHORT).show();
                    else if(mapper.size()==0)
                        Toast.makeText(EnquiryActivity.this,"Please select make and Model",Toast.LENGTH_SHORT).show();
                    else {
                        try {
                            // A make/model pair missing from mapper gives null, and the unboxing
                            // in the addition then throws before EGR_txt becomes "YES", so the
                            // check below unticks the box.
                            EGR_P = (Double) mapper.get(mapperKey);
                            tot_price = tot_price + EGR_P;
                            EGR_txt = "YES";

                        }
                        catch (NullPointerException nn){
                            Toast.makeText(EnquiryActivity.this,"try again",Toast.LENGTH_SHORT).show();
                        }
                    }
                    if("NO".equals(EGR_txt)){
                        // no price added: untick, so nothing is taken off
                        EGR_P = 0.0;
                        egr_check.setChecked(false);
                    }
                }
                else {
                    if(tot_price>0) {
                        tot_price = tot_price - EGR_P;
                        EGR_txt = "NO";
                    }
                    else {
                        tot_price = 0.0;
                        EGR_txt = "NO";
                    }
                }
                tot_price_txt.setText(""+tot_price);
            }
        });



        // Submit runs all validation and then the save chain chosen by BOOK_TYPE and connectivity.
        saver_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAllData(view);
            }
        });
        // The year field is a TextView, so it can only be filled through the month/year picker.
        veh_year_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDatePicker();
            }
        });
    }
    /**
     * Opens the picker at the current month and year and compares the chosen value against them.
     * An accepted value is written as "month/year" with a 1-based month, so picking the third
     * month of 2020 gives "3/2020".
     */
    private void getDatePicker(){
        final Calendar calendar = Calendar.getInstance();
        final int yearSelected  =  calendar.get(Calendar.YEAR);
        final int monthSelected = calendar.get(Calendar.MONTH);

        MonthYearPickerDialogFragment dialogFragment= MonthYearPickerDialogFragment.getInstance(monthSelected,yearSelected,"Select Date");
        dialogFragment.show(getSupportFragmentManager(),null);
        dialogFragment.setOnDateSetListener(new MonthYearPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month) {
                // dates in the future are rejected
                if(yearSelected<year){
                    Toast.makeText(EnquiryActivity.this,"Please select date properly",Toast.LENGTH_SHORT).show();
                }
                else if(yearSelected == year){
                    if(monthSelected<month){
                        Toast.makeText(EnquiryActivity.this,"Please select date properly",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        veh_year_txt.setText(""+(month+1)+"/"+year);
                    }
                }
                else{
                    veh_year_txt.setText(""+(month+1)+"/"+year);
                }



            }
        });
    }


    /**
     * Looks up the customer by contact, on the server when connected and with a local fallback. It
     * prepares the vehicle popup and its adapter up front, so that whichever path finds vehicles
     * can fill vehicleArray and show the list. popProgress runs first, and its progress views
     * remain the targets of ifError even after viewer is reassigned to the popup.
     */
    private void selectDataBasedOnConTact(){


        popProgress();
        // The popup is inflated against the flipper but not attached to it; the vehicle loaders
        // add it only after the vehicles are fetched.
        viewer = LayoutInflater.from(flipper.getContext()).inflate(R.layout.select_car_popup,flipper,false);
        user_new_car_txt = viewer.findViewById(R.id.user_new_car_txt);
        vehicle_recycler = viewer.findViewById(R.id.list_vehicle);
        vehicleArray = new ArrayList<>();
        String contact = cust_contact_txt.getText().toString().trim();

            vehicleAdapter = new ListAllVehicleAdapter(vehicleArray);
            vehicle_recycler.setLayoutManager(new LinearLayoutManager(this));
            vehicle_recycler.setAdapter(vehicleAdapter);

        user_new_car_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts while the popup is shown. Discarding the vehicle fields and setting
                // BOOK_TYPE to 2 makes the next save add a new vehicle to this existing customer.
                if(open){
                    clearVehicle();
                    BOOK_TYPE = 2;
                    flipper.removeAllViews();
                    open = false;
                }
            }
        });



        // Must run after vehicleAdapter is created above, because it registers the click listener
        // on that instance.
        setVehicleAdapterListener();

        // Callers only invoke this with ten characters, so this guard covers a later change to the
        // text before the lookup runs.
        if (contact.length()<10){

            ifError("Invalid contact number");
        }
        else if(isNetworkAvailable()){
            final RequestQueue queue = AppController.getInstances().getRequestQueue();
            Map<String,Object>map = new HashMap<>();
            map.put("API_KEY",DatabaseHelper.API_KEY);
            map.put(DatabaseHelper.Action,"SELECT");
            map.put(DatabaseHelper.Fields,"*");
            map.put(DatabaseHelper.TableName,DatabaseHelper.customer_table);
            // The condition is sent as SQL text with the contact escaped through
            // DatabaseHelper.escapeSql.
            map.put(DatabaseHelper.Conditions,DatabaseHelper.CUST_contact+"='"+DatabaseHelper.escapeSql(contact)+"'");

            JSONObject object = new JSONObject(map);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONObject data;
                    try {

                        String error = response.getString("error");
                        Log.e("errors","data:"+response.getString("data")+"/"+error);
                        data = response.getJSONObject("data");
                            // Success here is any error value that contains "0", whereas the price
                            // loaders require it to equal "0".
                            if (error.contains("0")) {
                                Iterator<String> keys = data.keys();
                                // Only the first customer returned is used; the contact is treated
                                // as identifying a single customer.
                                if (keys.hasNext()) {
                                    String id = keys.next();
                                    Log.v("key", "key = " + id);
                                    JSONObject jsonData = data.getJSONObject(id);
                                    Gson gson = new Gson();
                                    CUSTOMER_Item customer_item = gson.fromJson(jsonData.toString(), CUSTOMER_Item.class);
                                    Log.v("key = " + id, "value = " + customer_item.getCUST_NAME());
                                    cust_name_txt.setText(customer_item.getCUST_NAME());
                                    cust_whatsapp_txt.setText(customer_item.getCUST_WHATSAPP());
                                    cust_email_txt.setText(customer_item.getCUST_EMAIL());
                                    cust_address_txt.setText(customer_item.getCUST_ADDRESS());
                                    BOOK_TYPE = 2;
                                    selectVehicleData(customer_item.getCUST_CONTACT());

                                } else {
                                    // The server answered but had no matching row, so the local
                                    // table is tried before giving up.
                                    Toast.makeText(EnquiryActivity.this, "Searching in local database", Toast.LENGTH_SHORT).show();
                                    SelectCustomerDataLocal(contact);
                                }
                            }
                            else
                                ifError("Try again later");


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("errors","errorw:"+e);
                        ifError("Try again later");
                    }



                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("errors","error:"+error);
                        ifError("Unable to connect");
                }
            });

            queue.add(request);

        }else {
            SelectCustomerDataLocal(contact);
        }

    }

    /**
     * Fetches every vehicle saved under the contact, replaces the flipper's contents with the
     * popup, marks it open and refreshes the list. It runs only after a customer has been found on
     * the server.
     */
    private void selectVehicleData(String number){

                final RequestQueue queue = AppController.getInstances().getRequestQueue();
                vehicleArray.clear();
                Map<String, Object> map = new HashMap<>();
                map.put("API_KEY", DatabaseHelper.API_KEY);
                map.put(DatabaseHelper.Action, "SELECT");
                map.put(DatabaseHelper.Fields, "*");
                map.put(DatabaseHelper.TableName, DatabaseHelper.vehicle_table);
                map.put(DatabaseHelper.Conditions, DatabaseHelper.CUST_contact + "='" + DatabaseHelper.escapeSql(number) + "'");

                JSONObject object = new JSONObject(map);
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, object, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject data;
                        String error;
                        try {
                            error = response.getString("error");
                            Log.e("DATA", "DATA = " + response.getString("data"));

                            if (error.contains("0")) {
                                data = response.getJSONObject("data");

                                Iterator<String> keys = data.keys();
                                // The response data is an object keyed by row id, so each key is
                                // walked and its row parsed into a VEHICLE_Item.
                                while (keys.hasNext()) {
                                    String id = keys.next();
                                    JSONObject jsonData = data.getJSONObject(id);
                                    Gson gson = new Gson();

                                    VEHICLE_Item vehicle_item = gson.fromJson(jsonData.toString(), VEHICLE_Item.class);
                                    vehicleArray.add(vehicle_item);


                                }
                                // Clearing first drops the progress overlay, so the popup becomes
                                // the only child shown.
                                flipper.removeAllViews();
                                flipper.addView(viewer);
                                flipper.showNext();
                                open = true;
                                vehicleAdapter.notifyDataSetChanged();
                            }
                            else
                                ifError("Try again later");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ifError("Unable to connect");
                    }
                });
                queue.add(request);
            }


    /**
     * A picked vehicle fills the form and sets BOOK_TYPE to 3. Selecting its fuel triggers the
     * fuel listener, which reloads the makes; CompanySelected then makes that reload select this
     * make, which loads the models, and ModelSelected selects this model.
     */
    private void setVehicleAdapterListener() {
        vehicleAdapter.setOnItemClickListener(new ListAllVehicleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // clearVehicle runs first because it resets fuel, make and model and unticks the
                // price boxes, which would otherwise wipe the values set below.
                clearVehicle();
                spinnerFuelSelect(vehicleArray.get(position).getVEH_FUEL());
                ModelSelected = true;
                CompanySelected = true;
                SelectedVehicleModel = vehicleArray.get(position).getVEH_MODEL();
                selectedVehicleCompany = vehicleArray.get(position).getVEH_COMPANY();
                veh_regno_txt.setText(vehicleArray.get(position).getVEH_REG_NO());
                veh_year_txt.setText(vehicleArray.get(position).getVEH_YEAR());
                veh_color_txt.setText(vehicleArray.get(position).getVEH_COLOR());
                BOOK_TYPE = 3;
            }
        });

    }

    /**
     * Offline counterpart of the server customer lookup. A match fills the fields from column 1
     * and the named columns and then lists the vehicles; no match clears the form and reports the
     * error on the progress overlay.
     */
    private void SelectCustomerDataLocal(String contactNo){
        String column = "*";
        String condition = DatabaseHelper.CUST_contact+"='"+DatabaseHelper.escapeSql(contactNo)+"'";
        Cursor cursor = helper.selectData(column,DatabaseHelper.customer_table,condition);
        if(cursor.moveToNext()){
            cust_name_txt.setText(cursor.getString(1));
           // The contact stored in the row, not the typed text, is what the vehicle query uses.
           String contact = cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_contact));
            cust_whatsapp_txt.setText(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_whatsapp)));
            cust_email_txt.setText(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_email)));
            cust_address_txt.setText(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CUST_address)));
            selectVehicleDataLocal(contact);
        }
        else {
            clearAllExceptContact();
            ifError("contact number not exist in database");
        }


        cursor.close();




    }

    /**
     * Rebuilds vehicleArray from the local vehicle table, with VEH_ID from column 0, and shows the
     * popup even when no rows are found, in which case the list is empty.
     */
    private void selectVehicleDataLocal(String contactNo){
        vehicleArray.clear();
        String column = "*";
        String condition = DatabaseHelper.CUST_contact+"='"+DatabaseHelper.escapeSql(contactNo)+"'";
        Cursor cursor = helper.selectData(column,DatabaseHelper.vehicle_table,condition);
        while(cursor.moveToNext()){
            VEHICLE_Item vehicle_item = new VEHICLE_Item();
            vehicle_item.setVEH_ID(cursor.getLong(0));
            vehicle_item.setVEH_COMPANY(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_COMPANY)));
            vehicle_item.setVEH_MODEL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_MODEL)));
            vehicle_item.setVEH_REG_NO(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_REG)));
            vehicle_item.setVEH_YEAR(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_YEAR)));
            vehicle_item.setVEH_COLOR(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_COLOR)));
            vehicle_item.setVEH_FUEL(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VEH_FUEL)));

            vehicleArray.add(vehicle_item);
        }
        cursor.close();

        flipper.removeAllViews();
        flipper.addView(viewer);
        flipper.showNext();
        open = true;
        vehicleAdapter.notifyDataSetChanged();

    }
    /**
     * Linear search by equals over the spinner's items. When nothing matches, the selection stays
     * where it was.
     */
    private void spinnerCompanySelect(String value){
        Log.e("gggg","kkkkkk "+value);
        for(int i=0;i<company_sp.getCount();i++){
            if(company_sp.getItemAtPosition(i).equals(value)) {
                company_sp.setSelection(i);
                return;
            }
        }
    }
    private void spinnerModelSelect(String value){
        Log.e("gggg","gggggg");
        for(int i=0;i<veh_model_sp.getCount();i++){
            if(veh_model_sp.getItemAtPosition(i).equals(value)) {
                veh_model_sp.setSelection(i);
                break;
            }
        }
    }
    /**
     * Selecting the matching fuel item fires the fuel listener, which drives the make and model
     * reload.
     */
    private void spinnerFuelSelect(String value){

        for(int i=0;i<fuel_sp.getCount();i++){
            if(fuel_sp.getItemAtPosition(i).equals(value)) {
                fuel_sp.setSelection(i);
                break;
            }
        }
    }

    /**
     * Fills kmPriceMapper from the server. Every outcome clears the flipper, which removes the
     * progress overlay pushed at the start.
     */
    private void selectKmPriceList(){
        popProgress();
        kmPriceMapper.clear();
        final RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String,Object> map = new HashMap<>();
        map.put("API_KEY",DatabaseHelper.API_KEY);
        map.put(DatabaseHelper.TableName,DatabaseHelper.price_list_table);
        map.put(DatabaseHelper.Action,DatabaseHelper.SELECT);
        map.put(DatabaseHelper.Fields,"*");
        // Only GARAGE996 rows with SLNO up to 3 are requested; their PARTS_CLEANED values become
        // the keys that the stage 1 box reads.
        map.put(DatabaseHelper.Conditions,"COMPANY = 'GARAGE996' AND SLNO <= 3");
        JSONObject object = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data;
                String error;
                try {
                    error = response.getString("error");
                    if(error.equals("0")){
                        data = response.getJSONObject("data");
                        Iterator<String> keys = data.keys();
                        while (keys.hasNext()){
                            String id = keys.next();
                            JSONObject jsonData = data.getJSONObject(id);
                            Gson gson = new Gson();

                            PriceLIstItem priceLIstItem = gson.fromJson(jsonData.toString(), PriceLIstItem.class);
                                   String partsCleaned = priceLIstItem.getPARTS_CLEANED();
                                   // The key is the PARTS_CLEANED text and the value is the row's
                                   // EGR column, so for these rows EGR holds the band price.
                                   kmPriceMapper.put(partsCleaned,priceLIstItem.getEGR());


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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                flipper.removeAllViews();
            }
        });
        queue.add(request);

    }
    /**
     * Reads the same rows as selectKmPriceList from the local price table, keyed and valued the
     * same way.
     */
    private void selectkmPriceListLocal(){
        kmPriceMapper.clear();
        String column = "*";
        String condition = "COMPANY = 'GARAGE996' AND SLNO <= 3";
        Cursor cursor = helper.selectData(column,DatabaseHelper.price_list_table,condition);
        while(cursor.moveToNext()){
           String partsCleaned = cursor.getString(cursor.getColumnIndex("PARTS_CLEANED"));
           Double egr = cursor.getDouble(cursor.getColumnIndex("EGR"));
            kmPriceMapper.put(partsCleaned,egr);
        }
    }

    /**
     * Fills PetrolMapper from PETROL rows with FUEL_TYPES 'PETROLS' and SLNO up to 5, again keyed
     * by PARTS_CLEANED and valued by EGR.
     */
    private void selectPetrolPriceList(){
        popProgress();
        PetrolMapper.clear();
        final RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String,Object> map = new HashMap<>();
        map.put("API_KEY",DatabaseHelper.API_KEY);
        map.put(DatabaseHelper.TableName,DatabaseHelper.price_list_table);
        map.put(DatabaseHelper.Action,DatabaseHelper.SELECT);
        map.put(DatabaseHelper.Fields,"*");
        map.put(DatabaseHelper.Conditions,"COMPANY = 'PETROL' AND FUEL_TYPES='PETROLS' AND SLNO <= 5");
        JSONObject object = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data;
                String error;
                try {
                    error = response.getString("error");
                    if(error.equals("0")){
                        data = response.getJSONObject("data");
                        Iterator<String> keys = data.keys();
                        while (keys.hasNext()){
                            String id = keys.next();
                            JSONObject jsonData = data.getJSONObject(id);
                            Gson gson = new Gson();

                            PriceLIstItem priceLIstItem = gson.fromJson(jsonData.toString(), PriceLIstItem.class);
                            String partsCleaned = priceLIstItem.getPARTS_CLEANED();
                            PetrolMapper.put(partsCleaned,priceLIstItem.getEGR());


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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                flipper.removeAllViews();
            }
        });
        queue.add(request);

    }
    /**
     * Local counterpart of selectPetrolPriceList, using the same condition.
     */
    private void selectPetrolPriceListLocal(){
        PetrolMapper.clear();
        String column = "*";
        String condition = "COMPANY = 'PETROL' AND FUEL_TYPES='PETROLS' AND SLNO <= 5";
        Cursor cursor = helper.selectData(column,DatabaseHelper.price_list_table,condition);
        while(cursor.moveToNext()){
            String partsCleaned = cursor.getString(cursor.getColumnIndex("PARTS_CLEANED"));
            Double egr = cursor.getDouble(cursor.getColumnIndex("EGR"));
            PetrolMapper.put(partsCleaned,egr);
        }
    }

    /**
     * Rebuilds the make list for one fuel as "Make", then the distinct COMPANY values with SLNO
     * above 5, then "Add Make". The list is cleared before the request, so the spinner shows only
     * the placeholder until the response arrives.
     */
    private void getVehicleSpinnerValues(final String FuelType){
        popProgress();
        companylist.clear();
        companylist.add("Make");
        final RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String,Object> map = new HashMap<>();
        map.put("API_KEY",DatabaseHelper.API_KEY);
        map.put(DatabaseHelper.TableName,DatabaseHelper.price_list_table);
        map.put(DatabaseHelper.Action,DatabaseHelper.SELECT);
        map.put(DatabaseHelper.Fields,"DISTINCT(COMPANY)");
        map.put(DatabaseHelper.Conditions,"SLNO > 5 AND FUEL_TYPES= '"+FuelType+"'");
        JSONObject object = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data;
                String error;
                try {
                    error = response.getString("error");
                    if(error.equals("0")){
                        data = response.getJSONObject("data");
                        Iterator<String> keys = data.keys();
                        while (keys.hasNext()){
                            String id = keys.next();
                            JSONObject jsonData = data.getJSONObject(id);
                            Gson gson = new Gson();

                            PriceLIstItem priceLIstItem = gson.fromJson(jsonData.toString(), PriceLIstItem.class);
                            String partsCleanedc = priceLIstItem.getCOMPANY();
                            companylist.add(partsCleanedc);


                        }
                        companylist.add("Add Make");
                        flipper.removeAllViews();
                        CompanyAdapter.notifyDataSetChanged();
                        // A pending make from a picked vehicle is selected once, and that
                        // selection then drives the model load.
                        if(CompanySelected){
                            spinnerCompanySelect(selectedVehicleCompany);
                            CompanySelected = false;
                        }

                    }
                } catch (JSONException e) {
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
        queue.add(request);

    }
    /**
     * Loads every price row of one make with SLNO above 5: each model goes into the model list and
     * its EGR price into mapper under "make/model". The spinner is reset and the list and map
     * cleared first, so no stale model or price survives a make change.
     */
    private void selectVehicleModel(String veh_company){
        popProgress();
        veh_model_sp.setSelection(0);
        modellist.clear();
        modellist.add("Model");
        mapper.clear();
        final RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String,Object> map = new HashMap<>();
        map.put("API_KEY",DatabaseHelper.API_KEY);
        map.put(DatabaseHelper.TableName,DatabaseHelper.price_list_table);
        map.put(DatabaseHelper.Action,DatabaseHelper.SELECT);
        map.put(DatabaseHelper.Fields,"*");
        map.put(DatabaseHelper.Conditions,"COMPANY = '"+DatabaseHelper.escapeSql(veh_company)+"'"+" AND SLNO > 5");
        JSONObject object = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data;
                String error;
                try {
                    error = response.getString("error");
                    if(error.equals("0")){
                        data = response.getJSONObject("data");
                        Iterator<String> keys = data.keys();
                        while (keys.hasNext()){
                            String id = keys.next();
                            JSONObject jsonData = data.getJSONObject(id);
                            Gson gson = new Gson();

                            PriceLIstItem priceLIstItem = gson.fromJson(jsonData.toString(), PriceLIstItem.class);
                            String company = priceLIstItem.getCOMPANY();
                            String model = priceLIstItem.getMODEL();
                            // The key must match the one the EGR listener builds from the
                            // spinners' texts.
                            String mapperKey = company +"/"+ model;
                            mapper.put(mapperKey,priceLIstItem.getEGR());
                            modellist.add(priceLIstItem.getMODEL());
                        }
                        modellist.add("Add model");
                        flipper.removeAllViews();
                        modelAdapter.notifyDataSetChanged();
                        // A pending model from a picked vehicle is selected once after the list is
                        // refreshed.
                        if(ModelSelected){
                            spinnerModelSelect(SelectedVehicleModel);
                            ModelSelected = false;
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                flipper.removeAllViews();
            }
        });
        queue.add(request);

    }

    /**
     * Local counterpart of getVehicleSpinnerValues. "Add Make" is appended only when at least one
     * make exists, so an empty result leaves just "Make" in the list.
     */
    private void selectComapnyFromLocal(String FuelType){
        companylist.clear();
        companylist.add("Make");
        String column = "DISTINCT(COMPANY)";
        String tablename = DatabaseHelper.price_list_table;
        String condition = "SLNO > 5 AND FUEL_TYPES= '" +FuelType+ "'";
        Cursor cursor = helper.selectData(column,tablename,condition);
        if(cursor.moveToNext()){
            do {
                PriceLIstItem priceLIstItem = new PriceLIstItem();
                priceLIstItem.setCOMPANY(cursor.getString(0));
                companylist.add(priceLIstItem.getCOMPANY());
            } while (cursor.moveToNext());
            companylist.add("Add Make");
            CompanyAdapter.notifyDataSetChanged();
            if(CompanySelected){
                spinnerCompanySelect(selectedVehicleCompany);
                CompanySelected = false;
            }
        }

        cursor.close();
    }

    /**
     * Local counterpart of selectVehicleModel, building mapper and the model list from the same
     * rows. "Add model" and the pending model reselection also apply only when rows exist.
     */
    private void selectModelFromLocal(String veh_company){
        veh_model_sp.setSelection(0);
        modellist.clear();
        modellist.add("Model");
        mapper.clear();
        String column = "*";
        String tablename = DatabaseHelper.price_list_table;
        String condition = "COMPANY = '"+DatabaseHelper.escapeSql(veh_company)+"'"+" AND SLNO > 5";
        Cursor cursor = helper.selectData(column,tablename,condition);
        if(cursor.moveToNext()){
            do {
                String company = cursor.getString(cursor.getColumnIndex("COMPANY"));
                String model = cursor.getString(cursor.getColumnIndex("MODEL"));
                Double EGR = cursor.getDouble(cursor.getColumnIndex("EGR"));
                String mapperKey = company +"/"+ model;
                mapper.put(mapperKey,EGR);
                modellist.add(model);
            } while (cursor.moveToNext());
            modellist.add("Add model");
            modelAdapter.notifyDataSetChanged();

            if(ModelSelected){
                spinnerModelSelect(SelectedVehicleModel);
                ModelSelected = false;
            }
        }
        cursor.close();
    }
    /**
     * Each is false after clearVehicle, so the first automatic reset to a placeholder is silent
     * and only later placeholder picks warn.
     */
    Boolean companybool=false,modelbool = false;
    /**
     * Reads every field, marks each invalid one and then either stops or starts a save chain.
     * popProgress runs first, so each outcome path clears or updates that overlay.
     */
    private void checkAllData(View v){
    int error = 0;
    closeKeyboard();
    popProgress();
        cust_name = cust_name_txt.getText().toString().trim();
        cust_contact = cust_contact_txt.getText().toString().trim();
        cust_whatsapp = cust_whatsapp_txt.getText().toString().trim();
        cust_email = cust_email_txt.getText().toString().trim();
        cust_address = cust_address_txt.getText().toString().trim();
        gender = gender_sp.getSelectedItem().toString().trim();

        company = company_sp.getSelectedItem().toString().trim();
        veh_model = veh_model_sp.getSelectedItem().toString().trim();
        veh_regno = veh_regno_txt.getText().toString().trim();
        veh_year = veh_year_txt.getText().toString().trim();

        veh_color = veh_color_txt.getText().toString().trim();
        fuel = fuel_sp.getSelectedItem().toString().trim();

        veh_complaint = veh_complaint_txt.getText().toString().trim();
        veh_add_info = veh_add_info_txt.getText().toString().trim();

        if (cust_name.length() == 0) {

            cust_name_txt.setError("Fill column");
            error = 1;

        }
        if (cust_address.length() == 0) {
            cust_address_txt.setError("Fill column");
            error = 1;
        }

        // Contact and WhatsApp need at least ten characters; longer values also pass.
        if(cust_contact.length()<10) {
            cust_contact_txt.setError("Fill column");
            error = 1;
        }
        if(cust_whatsapp.length()<10) {
            cust_whatsapp_txt.setError("Fill column");
            error = 1;
        }

        if(cust_email.length()!=0&&(!cust_email.contains("@")||!cust_email.contains(".")||cust_email.contains(" "))) {
            cust_email_txt.setError("Fill column");
            error = 1;
        }

        if (cust_address.length() == 0) {
            cust_address_txt.setError("Fill column");
            error = 1;
        }
        if(company.equals("Make")){
            Toast.makeText(this,"Please select make",Toast.LENGTH_SHORT).show();
            error = 1;
        }
        if(fuel.equals("Fuel")){
            Toast.makeText(this,"Please select Fuel name",Toast.LENGTH_SHORT).show();
            error = 1;
        }
        if(veh_model.equals("Model")){
            Toast.makeText(this,"Please select model",Toast.LENGTH_SHORT).show();
            error = 1;
        }
        if (veh_regno.length() == 0) {
            veh_regno_txt.setError("Fill column");
            error = 1;
        }
        if (veh_year.length() == 0) {
            veh_year_txt.setError("Fill column");
            error = 1;
        }
        if (veh_color.length() == 0) {
            veh_color_txt.setError("Fill column");
            error = 1;
        }
        try {
            veh_kilometer = Long.parseLong(veh_kilometer_txt.getText().toString().trim());
        }catch (NumberFormatException n){
            veh_kilometer = -1;
        }
        if(veh_kilometer==-1) {
            veh_kilometer_txt.setError("Fill column");

        }
        // A total of 0 means no priced option is ticked.
        if(tot_price==0) {
            tot_price_txt.setError("Fill column");
            error = 1;
        }

        if (error==1) {
            // Validation failed, so the progress overlay pushed above is removed at once.
            flipper.removeAllViews();
            Toast.makeText(this,"Please fill columns",Toast.LENGTH_SHORT).show();
        }


        else if(isNetworkAvailable()){
            Log.e("LOGGER","BOOK :"+BOOK_TYPE);
            // Online chain: type 1 starts with the customer insert, type 2 with the vehicle insert
            // and type 3 with the enquiry; each step starts the next one from its response
            // callback.
            if(BOOK_TYPE==1){

                Toast.makeText(EnquiryActivity.this,"saving customer",Toast.LENGTH_SHORT).show();
                Log.e("LOGGER","BOOK1 :"+BOOK_TYPE);
                insertDataIntoCustomer();

            }
            else if(BOOK_TYPE==2){
                Log.e("LOGGER","BOOK2 :"+BOOK_TYPE);
                requestVolly();
            }
            else {
                insertintoCloudEnquiry();
            }
        }
        else {
            // Offline chain with the same entry points, using the local helper and synchronous
            // inserts.
            if(BOOK_TYPE==1){
                saveAllData();
            }
            else if(BOOK_TYPE==2){
                saveAllDataWithoutUser();
            }
            else {
                insertIntoEnquiry();
            }
        }
    }


    /**
     * Inserts the customer locally and continues to the vehicle only on success. A failed customer
     * insert is reported as an existing user.
     */
    private void saveAllData(){

        CUSTOMER_Item customer_item = new CUSTOMER_Item();
        customer_item.setCUST_NAME(cust_name);
        customer_item.setCUST_CONTACT(cust_contact);
        customer_item.setCUST_WHATSAPP(cust_whatsapp);
        customer_item.setCUST_EMAIL(cust_email);
        customer_item.setCUST_ADDRESS(cust_address);

        Boolean isInserted = helper.insertIntoCustomer(customer_item);
        if(isInserted){
            saveAllDataWithoutUser();
        }else {
            ifFailed(1);

        }

    }
    /**
     * Inserts the vehicle under cust_contact and continues to the enquiry only if that succeeds.
     */
    private void saveAllDataWithoutUser(){
        VEHICLE_Item vehicle_item = new VEHICLE_Item();
        vehicle_item.setCUST_CONTACT(cust_contact);
        vehicle_item.setVEH_COMPANY(company);
        vehicle_item.setVEH_MODEL(veh_model);
        vehicle_item.setVEH_REG_NO(veh_regno);

        vehicle_item.setVEH_YEAR(veh_year);
        vehicle_item.setVEH_COLOR(veh_color);
        vehicle_item.setVEH_FUEL(fuel);

        Boolean isInserted = helper.insertIntoVehicle(vehicle_item);
        if(isInserted){
            insertIntoEnquiry();

        }else {
            ifFailed(2);

        }

    }
    /**
     * Stores the enquiry with today's date as year-month-day without zero padding (month 3, day 7
     * give "-3-7"), the kilometer text and the YES/NO flags. The spark flag goes to STAGE_2_DIESEL
     * and the throttle flag to STAGE_2_PETROL.
     */
    private void insertIntoEnquiry(){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DATE);
        EnquiryItem enquiryItem = new EnquiryItem();
        enquiryItem.setJ_DATE(year+"-"+month+"-"+day);
        enquiryItem.setVEH_REG_NO(veh_regno);
        enquiryItem.setCUST_CONTACT(cust_contact);
        enquiryItem.setCOMPLAINT(veh_complaint);
        enquiryItem.setVEH_REMARK(veh_add_info);
        enquiryItem.setKM(""+veh_kilometer);
        enquiryItem.setEGR(EGR_txt);
        enquiryItem.setSTAGE_1(STAGE_1_txt);
        enquiryItem.setSTAGE_2_DIESEL(STAGE_spark_txt);
        enquiryItem.setSTAGE_2_PETROL(STAGE_throttle_txt);

        Boolean saved = helper.insertIntoEnquiry(enquiryItem);
        if(saved){
            ifSucessfull(1);
        }
        else {
            ifFailed(3);
        }


    }
 /**
  * Inflates the progress overlay, keeps its bar, icon and text in fields and adds it to the
  * flipper. ifSucessfull, ifError and ifFailed update those fields, so this must have run before
  * any of them is called.
  */
 private void popProgress(){
        viewer = LayoutInflater.from(getApplicationContext()).inflate(R.layout.progress_layout,null,false);
        progressBar = viewer.findViewById(R.id.progs);
     progs_sucess = viewer.findViewById(R.id.progs_sucess_img);
     progstxt = viewer.findViewById(R.id.progs_txt);
        flipper.addView(viewer);

    }
    /**
     * Type 1 reports a local save and type 2 a cloud save; the overlay is cleared after 2.5
     * seconds.
     */
    private void ifSucessfull(int type){
       final Handler handler = new Handler();

     progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setVisibility(View.VISIBLE);
     if(type ==1)
        progstxt.setText("successfully Saved to Local database");
     else if(type == 2)
         progstxt.setText("successfully Saved to Cloud");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        },2500);

    }
    /**
     * Turns the progress overlay into an error state with the given message and clears the flipper
     * after 2 seconds.
     */
    private void ifError(String message){
        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        progs_sucess.animate().setDuration(2000).translationZ(10).start();
        final Handler handler = new Handler();
        progstxt.setText(message);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        },2000);

    }
    /**
     * Codes 1 to 3 map to the customer, vehicle and enquiry steps; any other code leaves the text
     * unchanged.
     */
    private void ifFailed(int failedtype){

        progressBar.setVisibility(View.INVISIBLE);
        progs_sucess.setImageResource(R.mipmap.failed_cross);
        progs_sucess.setVisibility(View.VISIBLE);
        progs_sucess.animate().setDuration(2000).translationZ(10).start();
        final Handler handler = new Handler();
        if(failedtype==1)
            progstxt.setText("User already exist");
        else if(failedtype==2)
            progstxt.setText("Unable to save vehicle");
        else if(failedtype==3)
            progstxt.setText("unable to save enquiry");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipper.removeAllViews();
            }
        },2000);


    }

    /**
     * Returns true only when there is an active network and it reports being connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Final cloud step: it posts the enquiry with today's date, kilometers, flags and the total as
     * RATE. Only a successful response clears the whole form, contact included.
     */
    private void insertintoCloudEnquiry() {

        RequestQueue queue = AppController.getInstances().getRequestQueue();

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DATE);

        Map<String, Object> map = new HashMap<>();
        map.put("API_KEY",DatabaseHelper.API_KEY);
        map.put(DatabaseHelper.TableName, DatabaseHelper.enquiry_table);
        map.put(DatabaseHelper.Action, "INSERT");
        map.put(DatabaseHelper.J_DATE,year+"-"+month+"-"+day);
        map.put("KM",veh_kilometer);
        map.put(DatabaseHelper.COMPLAINT,veh_complaint);
        map.put(DatabaseHelper.VEH_REMARK,veh_add_info);
        map.put(DatabaseHelper.VEH_REG,veh_regno);
        map.put(DatabaseHelper.CUST_contact,cust_contact);
        map.put(DatabaseHelper.EGR,EGR_txt);
        map.put(DatabaseHelper.STAGE_1,STAGE_1_txt);
        map.put(DatabaseHelper.STAGE_2_SPARK,STAGE_spark_txt);
        map.put(DatabaseHelper.STAGE_2_THROTTLE,STAGE_throttle_txt);
        map.put(DatabaseHelper.RATE,tot_price);
        JSONObject new_data = new JSONObject(map);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new_data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String error;
                try {
                    error = response.getString("error");
                    if(error.contains("0")){
                        ifSucessfull(2);
                        clearAllFields();
                    }
                    else ifFailed(2);
                    Log.e("fffff","v responce :"+error);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("fffff","verrorsk :"+e);
                    ifFailed(2);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("fffff","verrorsk :"+error);
                ifFailed(3);
            }
        });
        queue.add(request);

    }

    /**
     * Cloud vehicle step using SELECTINSERT checked on the registration number. Both a fresh
     * insert and error "4" (the vehicle already exists) continue to the enquiry insert, so a known
     * vehicle does not block the enquiry.
     */
    private void requestVolly(){
        Log.e("ERROR","COMPANY :"+company);
        RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String, Object> map = new HashMap<>();
        map.put("API_KEY",DatabaseHelper.API_KEY);
        map.put(DatabaseHelper.TableName, DatabaseHelper.vehicle_table);
        map.put(DatabaseHelper.Action, "SELECTINSERT");
        map.put(DatabaseHelper.CheckField,DatabaseHelper.VEH_REG);
        // The check value is sent already wrapped in quotes, with the registration escaped.
        map.put(DatabaseHelper.CheckFieldValue,"'"+DatabaseHelper.escapeSql(veh_regno)+"'");
        map.put(DatabaseHelper.CUST_contact,cust_contact);
        map.put(DatabaseHelper.VEH_COMPANY,company);
        map.put(DatabaseHelper.VEH_MODEL,veh_model);
        map.put(DatabaseHelper.VEH_REG,veh_regno);
        map.put(DatabaseHelper.VEH_YEAR,veh_year);
        map.put(DatabaseHelper.VEH_COLOR,veh_color);
        map.put(DatabaseHelper.VEH_FUEL,fuel);
        JSONObject new_data = new JSONObject(map);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new_data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String error;
                try {
                    error = response.getString("error");
                    if(error.contains("0")){
                        Toast.makeText(EnquiryActivity.this,"saving enquiry",Toast.LENGTH_SHORT).show();
                        insertintoCloudEnquiry();
                    }
                    else if(error.equals("4")){
                        Toast.makeText(EnquiryActivity.this,"vehicle already exist",Toast.LENGTH_SHORT).show();
                        insertintoCloudEnquiry();
                    }
                    else ifFailed(2);
                    Log.e("fffff","v responce :"+error);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("fffff","verrorsk :"+e);
                    ifFailed(2);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("fffff","verror :"+error);
                ifFailed(2);
            }
        });
        queue.add(request);

    }
    /**
     * Cloud customer step using SELECTINSERT checked on the contact. Success or an error
     * containing "4" (the customer already exists) both continue to the vehicle step.
     */
    private void insertDataIntoCustomer(){
        CUSTOMER_Item customer_item = new CUSTOMER_Item();
        customer_item.setCUST_NAME(cust_name);
        customer_item.setCUST_CONTACT(cust_contact);
        customer_item.setCUST_WHATSAPP(cust_whatsapp);
        customer_item.setCUST_EMAIL(cust_email);
        customer_item.setCUST_ADDRESS(cust_address);
        RequestQueue queue = AppController.getInstances().getRequestQueue();
        Map<String, Object> map = new HashMap<>();
        map.put("API_KEY",DatabaseHelper.API_KEY);
        map.put(DatabaseHelper.TableName, DatabaseHelper.customer_table);
        map.put(DatabaseHelper.Action, "SELECTINSERT");
        map.put(DatabaseHelper.CheckField,DatabaseHelper.CUST_contact);
        map.put(DatabaseHelper.CheckFieldValue,"'"+DatabaseHelper.escapeSql(cust_contact)+"'");
        map.put(DatabaseHelper.CUST_name,cust_name);
        map.put(DatabaseHelper.CUST_contact,cust_contact);
        map.put(DatabaseHelper.CUST_whatsapp,cust_whatsapp);
        map.put(DatabaseHelper.CUST_email,cust_email);
        map.put(DatabaseHelper.CUST_address,cust_address);
        JSONObject new_data = new JSONObject(map);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, new_data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String error;
                try {
                    error = response.getString("error");
                    if(error.contains("0")){
                        requestVolly();
                        Toast.makeText(EnquiryActivity.this,"saving vehicle",Toast.LENGTH_SHORT).show();
                    }
                    else if(error.contains("4")){
                        Toast.makeText(EnquiryActivity.this,"customer already exist",Toast.LENGTH_SHORT).show();
                        requestVolly();
                    }
                    else ifFailed(2);
                    Log.e("fffff","c responce :"+error);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("fffff","cerrorsk :"+e);
                    ifFailed(2);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("fffff","cerror :"+error);
                ifFailed(2);
            }
        });
        queue.add(request);

    }

    /**
     * Used after a successful cloud save; clearing the contact also runs the contact watcher,
     * which calls clearAllExceptContact again.
     */
    private void clearAllFields(){
        cust_contact_txt.setText("");
        clearAllExceptContact();
    }
    /**
     * Resets BOOK_TYPE to 1, so unless a lookup runs again, the next save treats the customer as
     * new.
     */
    private void clearAllExceptContact(){
        BOOK_TYPE = 1;
        cust_name_txt.setText("");

        cust_whatsapp_txt.setText("");
        cust_email_txt.setText("");
        cust_address_txt.setText("");
        clearVehicle();
    }
    private void clearVehicle(){
        // Re-arming the flags makes the spinner resets below happen without a toast.
        companybool =false;
        modelbool =false ;
        // The total is zeroed before the boxes are unticked, so their listeners take the
        // not-positive branch and leave it at 0 instead of going negative.
        tot_price = 0.0;
        veh_model_sp.setSelection(0);
        veh_regno_txt.setText("");
        veh_year_txt.setText("");

        company_sp.setSelection(0);
        fuel_sp.setSelection(0);
        veh_color_txt.setText("");
        veh_kilometer_txt.setText("");
        veh_complaint_txt.setText("");
        veh_add_info_txt.setText("");
        tot_price_txt.setText("");

        tot_price_txt.setText("");
        clearSlection();
    }

    /**
     * Unticks only the boxes that are ticked, so each listener subtracts its price once and no
     * listener runs for an unticked box.
     */
    private void clearSlection(){
        if(stage2_throttle_check.isChecked())
            stage2_throttle_check.setChecked(false);
        if(stage2_spark_check.isChecked())
            stage2_spark_check.setChecked(false);
        if(stage1_check.isChecked())
            stage1_check.setChecked(false);
        if(egr_check.isChecked())
            egr_check.setChecked(false);
    }

    /**
     * Pushes the add-vehicle form onto the flipper. Type 2 prefills the make from the spinner;
     * Save posts the new price row and Cancel clears the flipper.
     */
    private void createSectionForNewVehicle(int type){
        View view = LayoutInflater.from(this).inflate(R.layout.add_new_vehicle_pop,null,false);
        newVehCompanyTxt = view.findViewById(R.id.vehicle_company_txt);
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
        if(type ==2){
            newVehCompanyTxt.setText(company_sp.getSelectedItem().toString());
        }

        newFuelType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            String selectedFuel = newFuelType.getItemAtPosition(i).toString();
                // Petrol needs no cleaning or EGR values, so those fields are set to "0" and
                // hidden, which lets validation pass and still sends numbers.
                if("Petrol".equals(selectedFuel)){
                    newVehCleaningTxt.setText("0");
                    newVehEGRRateTxt.setText("0");
                    newLayCleaning.setVisibility(View.GONE);
                    newLayEGR.setVisibility(View.GONE);
                }else if("Diesel".equals(selectedFuel)){
                    newVehCleaningTxt.setText("");
                    newVehEGRRateTxt.setText("");
                    newLayCleaning.setVisibility(View.VISIBLE);
                    newLayEGR.setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(EnquiryActivity.this,"Please select Fuel type",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        newCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipper.removeAllViews();
            }
        });
        newSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             saveNewVehicle();
            }
        });

    }

    /**
     * Validates the form (make, model and fuel are required, and Diesel also needs cleaning and
     * rate), then inserts a price row on the server. On success it reloads the makes for the saved
     * fuel and closes the overlays.
     */
    private void saveNewVehicle(){
        String company = newVehCompanyTxt.getText().toString().trim();
        String model = newVehModelTxt.getText().toString().trim();
        String fuel = newFuelType.getSelectedItem().toString().trim();
        String cleaning = newVehCleaningTxt.getText().toString().trim();
        String rate = newVehEGRRateTxt.getText().toString().trim();

        int error=0;
        if(company.length()==0) {
            newVehCompanyTxt.setError("Fill Column");
            error =1;
        }
         if(model.length()==0) {
             newVehModelTxt.setError("Fill Column");
             error =1;
             }


            // The "Fuel" placeholder blocks the save without marking any field.
            if(!fuel.equals("Fuel")) {
                if (fuel.equals("Diesel")) {
                    if (cleaning.length() == 0) {
                        newVehCleaningTxt.setError("Fill Column");
                        error = 1;
                    }
                    if (rate.length() == 0) {
                        newVehEGRRateTxt.setError("Fill Column");
                        error = 1;
                    }
                }
            }
            else {
                // no fuel type chosen
                error = 1;
            }
            if(error==0){
                popProgress();
                final RequestQueue queue = AppController.getInstances().getRequestQueue();
                Map<String,Object> map = new HashMap<>();
                map.put("API_KEY",DatabaseHelper.API_KEY);
                map.put(DatabaseHelper.TableName,DatabaseHelper.price_list_table);
                map.put(DatabaseHelper.Action,"INSERT");
                map.put("COMPANY",company);
                map.put("MODEL",model);
                map.put("EGR",rate);
                map.put("PARTS_CLEANED",cleaning);
                map.put("FUEL_TYPES",fuel);

                JSONObject object = new JSONObject(map);
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.INSERT_URL, object, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String error;
                        try {
                            error = response.getString("error");
                            // Only an exact "0" counts as success; other values leave the form
                            // open.
                            if(error.equals("0")){
                                if(isNetworkAvailable()) {
                                    getVehicleSpinnerValues(fuel);
                                    clearSlection();
                                }
                                else {
                                    selectComapnyFromLocal(fuel);
                                    clearSlection();
                                }
                                flipper.showPrevious();
                                flipper.removeAllViews();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        flipper.showPrevious();

                    }
                });
                queue.add(request);
            }
    }

    /**
     * While openFlipper is set, Back clears the overlays instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if(openFlipper){
            flipper.removeAllViews();
            openFlipper = false;

        }else
        super.onBackPressed();
    }

    /**
     * Hides the soft keyboard for the focused view; with no focused view it does nothing.
     */
    private void closeKeyboard()
    {
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


}

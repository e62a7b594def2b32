/*
 * Holds the names the app shares with the server, plus a local SQLite store for rows saved on the
 * device. The string constants serve both as request keys and as column names, so each column text
 * must match the server, the create statements and the item getters at once. onCreate builds five
 * tables. The insert methods map an item's getters onto columns and report failure as false, and
 * work and enquiry rows start flagged unsent. markSent flips that flag to 'YES' by id once a row
 * is backed up, while queries and deletes take raw SQL text from the caller.
 */
package app.garveLin.torqueMotors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Names shared with the server (tables, columns, request keys, status words, addresses) and the
 * local SQLite database that keeps bookings and enquiries made offline until they are backed up.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /** The server's address: this machine unless the "garage.server" system property names another. */
    public static final String SERVER = System.getProperty("garage.server", "http://127.0.0.1:8765/");
    /**
     * Every action, SELECT and UPDATE included, is posted to this one address; the Action key in
     * the body says what to do.
     */
    public static final String INSERT_URL = SERVER + "api";
    public static final String PDF_URL = SERVER + "pdf";
    public static final String API_KEY = "TM-GARAGE-2020";

    // request keys
    public static final String Action = "Action";
    public static final String TableName = "TableName";
    public static final String Fields = "Fields";
    public static final String Conditions = "Conditions";
    public static final String CheckField = "CheckField";
    public static final String CheckFieldValue = "CheckFieldValue";
    /**
     * Values sent under the Action key, not column names.
     */
    public static final String SELECT = "SELECT";
    public static final String QUERY = "QUERY";
    public static final String INVOICE = "INVOICE";

    // tables
    public static final String customer_table = "customer";
    public static final String vehicle_table = "vehicles";
    public static final String work_table = "work";
    public static final String enquiry_table = "enquiry";
    public static final String price_list_table = "price_list";
    public static final String account_table = "account";

    // account
    public static final String ACC_NAME = "ACC_NAME";
    public static final String ACC_CONTACT = "ACC_CONTACT";
    public static final String ACC_TYPE = "ACC_TYPE";
    public static final String ACC_USERNAME = "ACC_USERNAME";
    public static final String ACC_PASSWORD = "ACC_PASSWORD";

    // customer
    public static final String CUST_name = "CUST_NAME";
    public static final String CUST_contact = "CUST_CONTACT";
    public static final String CUST_whatsapp = "CUST_WHATSAPP";
    public static final String CUST_email = "CUST_EMAIL";
    public static final String CUST_address = "CUST_ADDRESS";

    // vehicle
    public static final String VEH_REG = "VEH_REG_NO";
    public static final String VEH_COMPANY = "VEH_COMPANY";
    public static final String VEH_MODEL = "VEH_MODEL";
    public static final String VEH_YEAR = "VEH_YEAR";
    public static final String VEH_COLOR = "VEH_COLOR";
    public static final String VEH_FUEL = "VEH_FUEL";

    // work and enquiry
    public static final String WORK_ID = "W_ID";
    public static final String J_ID = "J_ID";
    public static final String J_DATE = "J_DATE";
    public static final String VEH_REMARK = "VEH_REMARK";
    public static final String COMPLAINT = "COMPLAINT";
    public static final String STAGE_1 = "STAGE_1";
    /**
     * The constant names and their column text differ: this one writes the STAGE_2_PETROL column
     * and the next writes STAGE_2_DIESEL, which are the spellings the server and the item getters
     * use.
     */
    public static final String STAGE_2_THROTTLE = "STAGE_2_PETROL";
    public static final String STAGE_2_SPARK = "STAGE_2_DIESEL";
    public static final String EGR = "EGR";
    public static final String RATE = "RATE";
    public static final String PICKUP_TYPE = "PICKUP_TYPE";
    public static final String PICKUP_ADDRESS = "PICKUP_ADDRESS";
    public static final String PICKUP_DATE = "PICKUP_DATE";
    public static final String PICKUP_TIME = "PICKUP_TIME";
    public static final String V_STATUS = "V_STATUS";
    public static final String W_STATUS = "W_STATUS";
    public static final String PAYMENT = "PAYMENT";
    /** Local only: 'NO' until the row is backed up, then 'YES'. */
    public static final String UPLOAD_STATUS = "UPLOAD_STATUS";
    public static final String J_UPLOAD_STATUS = "J_UPLOAD_STATUS";

    // W_STATUS values
    public static final String PENDING = "PENDING";
    /**
     * The stored text is CANCELLED, so comparisons must use this constant rather than its name.
     */
    public static final String CANCEL = "CANCELLED";
    public static final String COMPLETE = "COMPLETE";

    // Escapes backslashes and single quotes so the text can sit inside a quoted SQL literal
    public static String escapeSql(String text) {
        // Backslashes are doubled before quotes are doubled; for example O'Neil becomes O''Neil,
        // which reads back as O'Neil inside a '...' literal.
        return text.replace("\\", "\\\\").replace("'", "''");
    }

    public DatabaseHelper(Context context) {
        // The file is garage.db at schema version 1. onCreate runs only when that file does not
        // exist yet, so edited CREATE statements do not reach an existing install through it.
        super(context, "garage.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CUST_CONTACT is UNIQUE, so a second customer with the same contact is rejected, and
        // insertIntoCustomer then returns false.
        db.execSQL("CREATE TABLE " + customer_table + " (CUST_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CUST_name + " TEXT, " + CUST_contact + " TEXT UNIQUE, " + CUST_whatsapp + " TEXT, "
                + CUST_email + " TEXT, " + CUST_address + " TEXT)");
        db.execSQL("CREATE TABLE " + vehicle_table + " (VEH_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CUST_contact + " TEXT, " + VEH_REG + " TEXT, " + VEH_COMPANY + " TEXT, " + VEH_MODEL + " TEXT, "
                + VEH_YEAR + " TEXT, " + VEH_COLOR + " TEXT, " + VEH_FUEL + " TEXT)");
        // KM has no constant and is written as a bare string here and in the inserts, so every
        // spelling of it must stay identical.
        db.execSQL("CREATE TABLE " + work_table + " (" + WORK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + VEH_REG + " TEXT, " + CUST_contact + " TEXT, " + VEH_REMARK + " TEXT, " + COMPLAINT + " TEXT, "
                + STAGE_1 + " TEXT, " + STAGE_2_THROTTLE + " TEXT, " + STAGE_2_SPARK + " TEXT, " + EGR + " TEXT, "
                + RATE + " TEXT, KM TEXT, " + PICKUP_TYPE + " TEXT, " + PICKUP_ADDRESS + " TEXT, " + PICKUP_DATE + " TEXT, "
                + PICKUP_TIME + " TEXT, " + V_STATUS + " TEXT, " + W_STATUS + " TEXT, " + UPLOAD_STATUS + " TEXT)");
        db.execSQL("CREATE TABLE " + enquiry_table + " (" + J_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + J_DATE + " TEXT, " + VEH_REG + " TEXT, " + CUST_contact + " TEXT, " + VEH_REMARK + " TEXT, "
                + COMPLAINT + " TEXT, KM TEXT, " + STAGE_1 + " TEXT, " + STAGE_2_THROTTLE + " TEXT, "
                + STAGE_2_SPARK + " TEXT, " + EGR + " TEXT, " + RATE + " TEXT, " + J_UPLOAD_STATUS + " TEXT)");
        // SLNO is the server's own number and is not autoincremented, so inserting a price row
        // whose SLNO is already stored fails and insertDataintoPricelist returns false.
        db.execSQL("CREATE TABLE " + price_list_table + " (SLNO INTEGER PRIMARY KEY, FUEL_TYPES TEXT, COMPANY TEXT, "
                + "MODEL TEXT, PARTS_CLEANED TEXT, EGR REAL, " + UPLOAD_STATUS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** SELECT fields FROM tables WHERE conditions, the conditions as the caller writes them. */
    public Cursor selectData(String fields, String tables, String conditions) {
        // The three parts are joined verbatim, so the caller must quote any text literal inside
        // conditions, for instance through escapeSql; "1" as conditions returns every row. The
        // caller owns the returned Cursor and closes it.
        return getReadableDatabase().rawQuery("SELECT " + fields + " FROM " + tables + " WHERE " + conditions, null);
    }

    /** False when the row could not be saved, e.g. a customer whose contact is already saved. */
    public boolean insertIntoCustomer(CUSTOMER_Item item) {
        ContentValues values = new ContentValues();
        values.put(CUST_name, item.getCUST_NAME());
        values.put(CUST_contact, item.getCUST_CONTACT());
        values.put(CUST_whatsapp, item.getCUST_WHATSAPP());
        values.put(CUST_email, item.getCUST_EMAIL());
        values.put(CUST_address, item.getCUST_ADDRESS());
        return insert(customer_table, values);
    }

    public boolean insertIntoVehicle(VEHICLE_Item item) {
        ContentValues values = new ContentValues();
        values.put(CUST_contact, item.getCUST_CONTACT());
        values.put(VEH_REG, item.getVEH_REG_NO());
        values.put(VEH_COMPANY, item.getVEH_COMPANY());
        values.put(VEH_MODEL, item.getVEH_MODEL());
        values.put(VEH_YEAR, item.getVEH_YEAR());
        values.put(VEH_COLOR, item.getVEH_COLOR());
        values.put(VEH_FUEL, item.getVEH_FUEL());
        return insert(vehicle_table, values);
    }

    /** Saved unsent: UPLOAD_STATUS 'NO' until the backup marks it. */
    public boolean insertIntoWork(WORK_Item item) {
        ContentValues values = new ContentValues();
        values.put(VEH_REG, item.getVEH_REG_NO());
        values.put(CUST_contact, item.getCUST_CONTACT());
        values.put(VEH_REMARK, item.getVEH_REMARK());
        values.put(COMPLAINT, item.getCOMPLAINT());
        values.put(STAGE_1, item.getSTAGE_1());
        values.put(STAGE_2_THROTTLE, item.getSTAGE_2_PETROL());
        values.put(STAGE_2_SPARK, item.getSTAGE_2_DIESEL());
        values.put(EGR, item.getEGR());
        values.put(RATE, item.getRATE());
        values.put("KM", item.getKM());
        values.put(PICKUP_TYPE, item.getPICKUP_TYPE());
        values.put(PICKUP_ADDRESS, item.getPICKUP_ADDRESS());
        values.put(PICKUP_DATE, item.getPICKUP_DATE());
        values.put(PICKUP_TIME, item.getPICKUP_TIME());
        values.put(V_STATUS, item.getV_STATUS());
        values.put(W_STATUS, item.getW_STATUS());
        // The flag is set here rather than taken from the item, so every new work row starts
        // unsent.
        values.put(UPLOAD_STATUS, "NO");
        return insert(work_table, values);
    }

    /** Saved unsent: J_UPLOAD_STATUS 'NO' until the backup marks it. */
    public boolean insertIntoEnquiry(EnquiryItem item) {
        ContentValues values = new ContentValues();
        values.put(J_DATE, item.getJ_DATE());
        values.put(VEH_REG, item.getVEH_REG_NO());
        values.put(CUST_contact, item.getCUST_CONTACT());
        values.put(VEH_REMARK, item.getVEH_REMARK());
        values.put(COMPLAINT, item.getCOMPLAINT());
        values.put("KM", item.getKM());
        values.put(STAGE_1, item.getSTAGE_1());
        values.put(STAGE_2_THROTTLE, item.getSTAGE_2_PETROL());
        values.put(STAGE_2_SPARK, item.getSTAGE_2_DIESEL());
        values.put(EGR, item.getEGR());
        values.put(RATE, item.getRATE());
        // As with work rows, the flag is fixed here, so a new enquiry is always saved as not yet
        // backed up.
        values.put(J_UPLOAD_STATUS, "NO");
        return insert(enquiry_table, values);
    }

    /** A row of the server's price list, kept as UPLOAD_STATUS 'YES' (it came from the server). */
    public boolean insertDataintoPricelist(PriceLIstItem item) {
        ContentValues values = new ContentValues();
        values.put("SLNO", item.getSLNO());
        values.put("FUEL_TYPES", item.getFUEL_TYPES());
        values.put("COMPANY", item.getCOMPANY());
        values.put("MODEL", item.getMODEL());
        values.put("PARTS_CLEANED", item.getPARTS_CLEANED());
        values.put(EGR, item.getEGR());
        values.put(UPLOAD_STATUS, "YES");
        return insert(price_list_table, values);
    }

    public int deleteDataFromTAble(String table, String conditions) {
        // conditions is a raw WHERE clause with no bound arguments, and a null clause removes
        // every row of the table; the return value is the number of rows removed.
        return getWritableDatabase().delete(table, conditions, null);
    }

    public boolean UpdateUploadStatus(long id) {
        // Matches the work row by its W_ID.
        return markSent(work_table, UPLOAD_STATUS, WORK_ID, id);
    }

    public boolean UpdateEnquiryUploadStatus(long id) {
        return markSent(enquiry_table, J_UPLOAD_STATUS, J_ID, id);
    }

    private boolean markSent(String table, String flag, String idColumn, long id) {
        ContentValues values = new ContentValues();
        values.put(flag, "YES");
        // The id is bound as an argument rather than spliced into the text. The result is true
        // only when at least one row had that id, so an unknown id gives false.
        return getWritableDatabase().update(table, values, idColumn + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    private boolean insert(String table, ContentValues values) {
        // SQLiteDatabase.insert returns -1 instead of throwing when a constraint such as UNIQUE
        // rejects the row, which is what turns duplicates into false.
        return getWritableDatabase().insert(table, null, values) != -1;
    }
}

/*
 * Holds one work order as 29 mutable fields, one long id and the rest strings, with getters and
 * setters and no parsing or validation. The two list adapters read it directly.
 * SchedulePickupAdapter uses the pickup date and time, the registration number and V_STATUS, and
 * vehicleHistoryAdapter uses the completion date, KM and the four service flags. Values are
 * compared as text, so their exact spelling decides what those screens show.
 */
package app.garveLin.torqueMotors;

public class WORK_Item {
    private long W_ID;
    private String VEH_REG_NO;
    private String CUST_CONTACT;
    private String VEH_REMARK;
    private String COMPLAINT;
    /**
     * STAGE_1, STAGE_2_PETROL, STAGE_2_DIESEL and EGR each make vehicleHistoryAdapter show a
     * service line only when the value equals "YES", case-sensitive. That adapter labels
     * STAGE_2_PETROL as throttle body cleaning and STAGE_2_DIESEL as spark plug change.
     */
    private String STAGE_1;
    private String STAGE_2_PETROL;
    private String STAGE_2_DIESEL;
    private String EGR;
    private String RATE;
    private String PICKUP_ADDRESS;
    /**
     * The pick-up list groups rows by exact text equality of this value, so the same day must
     * always be written the same way.
     */
    private String PICKUP_DATE;
    /**
     * The value "IN" makes the pick-up list show a disabled "TOOK" button for this row.
     */
    private String V_STATUS;
    /**
     * SchedulePickupAdapter expects 24-hour "HH:mm" text and shows any other text unconverted.
     */
    private String PICKUP_TIME;
    private String W_START_DATE;
    private String W_END_TIME;
    private String W_END_DATE;
    private String W_STATUS;
    private String W_COMPLETE_TIME;
    /**
     * Shown as the date of each entry in the vehicle history list.
     */
    private String W_COMPLETE_DATE;
    private String ADVANCE;
    private String PAYMENT;
    private String AFTER_IMG;
    private String BEFORE_IMG;
    private String INSURANCE_DATE;
    private String POLLUTION_DATE;
    private String ENGINE_IMG;
    /**
     * Shown unchanged in the history row's kilometer_reading view.
     */
    private String KM;
    private String PICKUP_TYPE;

    public String getW_COMPLETE_TIME() {
        return W_COMPLETE_TIME;
    }

    public void setW_COMPLETE_TIME(String w_COMPLETE_TIME) {
        W_COMPLETE_TIME = w_COMPLETE_TIME;
    }

    public String getW_COMPLETE_DATE() {
        return W_COMPLETE_DATE;
    }

    public void setW_COMPLETE_DATE(String w_COMPLETE_DATE) {
        W_COMPLETE_DATE = w_COMPLETE_DATE;
    }

    public String getADVANCE() {
        return ADVANCE;
    }

    public void setADVANCE(String ADVANCE) {
        this.ADVANCE = ADVANCE;
    }

    public String getPAYMENT() {
        return PAYMENT;
    }

    public void setPAYMENT(String PAYMENT) {
        this.PAYMENT = PAYMENT;
    }

    public String getAFTER_IMG() {
        return AFTER_IMG;
    }

    public void setAFTER_IMG(String AFTER_IMG) {
        this.AFTER_IMG = AFTER_IMG;
    }

    public String getBEFORE_IMG() {
        return BEFORE_IMG;
    }

    public void setBEFORE_IMG(String BEFORE_IMG) {
        this.BEFORE_IMG = BEFORE_IMG;
    }

    public String getINSURANCE_DATE() {
        return INSURANCE_DATE;
    }

    public void setINSURANCE_DATE(String INSURANCE_DATE) {
        this.INSURANCE_DATE = INSURANCE_DATE;
    }

    public String getPOLLUTION_DATE() {
        return POLLUTION_DATE;
    }

    public void setPOLLUTION_DATE(String POLLUTION_DATE) {
        this.POLLUTION_DATE = POLLUTION_DATE;
    }

    public String getENGINE_IMG() {
        return ENGINE_IMG;
    }

    public void setENGINE_IMG(String ENGINE_IMG) {
        this.ENGINE_IMG = ENGINE_IMG;
    }

    public String getKM() {
        return KM;
    }

    public void setKM(String KM) {
        this.KM = KM;
    }

    public String getPICKUP_TYPE() {
        return PICKUP_TYPE;
    }

    public void setPICKUP_TYPE(String PICKUP_TYPE) {
        this.PICKUP_TYPE = PICKUP_TYPE;
    }

    public String getV_STATUS() {
        return V_STATUS;
    }

    public void setV_STATUS(String v_STATUS) {
        V_STATUS = v_STATUS;
    }

    /**
     * Takes the first 18 fields in declaration order, with every parameter except the id typed as
     * String, so swapped arguments still compile. The other 11 fields, from W_COMPLETE_TIME to
     * PICKUP_TYPE, stay null until their setters run.
     */
    public WORK_Item(long w_ID, String VEH_REG_NO, String CUST_CONTACT, String VEH_REMARK, String COMPLAINT, String STAGE_1, String STAGE_2_PETROL, String STAGE_2_DIESEL, String EGR, String RATE, String PICKUP_ADDRESS, String PICKUP_DATE, String v_STATUS, String PICKUP_TIME, String w_START_DATE, String w_END_TIME, String w_END_DATE, String w_STATUS) {
        W_ID = w_ID;
        this.VEH_REG_NO = VEH_REG_NO;
        this.CUST_CONTACT = CUST_CONTACT;
        this.VEH_REMARK = VEH_REMARK;
        this.COMPLAINT = COMPLAINT;
        this.STAGE_1 = STAGE_1;
        this.STAGE_2_PETROL = STAGE_2_PETROL;
        this.STAGE_2_DIESEL = STAGE_2_DIESEL;
        this.EGR = EGR;
        this.RATE = RATE;
        this.PICKUP_ADDRESS = PICKUP_ADDRESS;
        this.PICKUP_DATE = PICKUP_DATE;
        V_STATUS = v_STATUS;
        this.PICKUP_TIME = PICKUP_TIME;
        W_START_DATE = w_START_DATE;
        W_END_TIME = w_END_TIME;
        W_END_DATE = w_END_DATE;
        W_STATUS = w_STATUS;
    }

    /**
     * Leaves all strings null and W_ID at 0; callers fill the object through the setters.
     */
    public WORK_Item() {

    }

    public String getCUST_CONTACT() {
        return CUST_CONTACT;
    }

    public void setCUST_CONTACT(String CUST_CONTACT) {
        this.CUST_CONTACT = CUST_CONTACT;
    }

    public String getPICKUP_ADDRESS() {
        return PICKUP_ADDRESS;
    }

    public void setPICKUP_ADDRESS(String PICKUP_ADDRESS) {
        this.PICKUP_ADDRESS = PICKUP_ADDRESS;
    }

    public String getPICKUP_DATE() {
        return PICKUP_DATE;
    }

    public void setPICKUP_DATE(String PICKUP_DATE) {
        this.PICKUP_DATE = PICKUP_DATE;
    }

    public String getPICKUP_TIME() {
        return PICKUP_TIME;
    }

    public void setPICKUP_TIME(String PICKUP_TIME) {
        this.PICKUP_TIME = PICKUP_TIME;
    }

    public String getW_END_TIME() {
        return W_END_TIME;
    }

    public void setW_END_TIME(String w_END_TIME) {
        W_END_TIME = w_END_TIME;
    }

    public long getW_ID() {
        return W_ID;
    }

    public void setW_ID(long w_ID) {
        W_ID = w_ID;
    }

    public String getVEH_REG_NO() {
        return VEH_REG_NO;
    }

    public void setVEH_REG_NO(String VEH_REG_NO) {
        this.VEH_REG_NO = VEH_REG_NO;
    }

    public String getVEH_REMARK() {
        return VEH_REMARK;
    }

    public void setVEH_REMARK(String VEH_REMARK) {
        this.VEH_REMARK = VEH_REMARK;
    }

    public String getCOMPLAINT() {
        return COMPLAINT;
    }

    public void setCOMPLAINT(String COMPLAINT) {
        this.COMPLAINT = COMPLAINT;
    }

    public String getSTAGE_1() {
        return STAGE_1;
    }

    public void setSTAGE_1(String STAGE_1) {
        this.STAGE_1 = STAGE_1;
    }

    public String getSTAGE_2_PETROL() {
        return STAGE_2_PETROL;
    }

    public void setSTAGE_2_PETROL(String STAGE_2_PETROL) {
        this.STAGE_2_PETROL = STAGE_2_PETROL;
    }

    public String getSTAGE_2_DIESEL() {
        return STAGE_2_DIESEL;
    }

    public void setSTAGE_2_DIESEL(String STAGE_2_DIESEL) {
        this.STAGE_2_DIESEL = STAGE_2_DIESEL;
    }

    public String getEGR() {
        return EGR;
    }

    public void setEGR(String EGR) {
        this.EGR = EGR;
    }

    public String getRATE() {
        return RATE;
    }

    public void setRATE(String RATE) {
        this.RATE = RATE;
    }

    public String getW_START_DATE() {
        return W_START_DATE;
    }

    public void setW_START_DATE(String w_START_DATE) {
        W_START_DATE = w_START_DATE;
    }

    public String getW_END_DATE() {
        return W_END_DATE;
    }

    public void setW_END_DATE(String w_END_DATE) {
        W_END_DATE = w_END_DATE;
    }

    public String getW_STATUS() {
        return W_STATUS;
    }

    public void setW_STATUS(String w_STATUS) {
        W_STATUS = w_STATUS;
    }
}

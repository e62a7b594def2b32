/*
 * A flat mutable record with three long identifiers and twenty-six String fields, grouped by the
 * prefixes CUST_, VEH_ and W_ plus pickup, stage, rate and status values, each with a plain getter
 * and setter. Nothing is computed or validated: a caller fills the fields it needs through the
 * setters and reads them back through the getters. No constructor is declared, so until set the
 * ids read 0 and every String reads null.
 */
package app.garveLin.torqueMotors;

public class AllDataItem {
    /**
     * These ids are primitive long, so an unset id reads as 0 rather than null, and a caller
     * cannot tell an unset id from one explicitly set to 0.
     */
    private long CUST_ID, VEH_ID, W_ID;
    /**
     * Year, rate, dates and times are all held as String, so no format or range is enforced here;
     * a year given as "20x9" is stored and returned unchanged.
     */
    private String CUST_NAME, CUST_CONTACT, CUST_WHATSAPP, CUST_EMAIL, CUST_ADDRESS,
            VEH_REG_NO, VEH_MODEL, VEH_COMPANY, VEH_YEAR, VEH_COLOR, VEH_FUEL, W_STATUS, VEH_REMARK, COMPLAINT, STAGE_1, STAGE_2_PETROL, STAGE_2_DIESEL, EGR, RATE,
            PICKUP_ADDRESS, PICKUP_DATE, PICKUP_TIME, V_STATUS, W_END_DATE, W_END_TIME, W_START_DATE;

    public long getCUST_ID() {
        return CUST_ID;
    }

    public void setCUST_ID(long CUST_ID) {
        this.CUST_ID = CUST_ID;
    }

    public String getCUST_NAME() {
        return CUST_NAME;
    }

    public void setCUST_NAME(String CUST_NAME) {
        this.CUST_NAME = CUST_NAME;
    }

    public String getCUST_CONTACT() {
        return CUST_CONTACT;
    }

    public void setCUST_CONTACT(String CUST_CONTACT) {
        this.CUST_CONTACT = CUST_CONTACT;
    }

    public String getCUST_WHATSAPP() {
        return CUST_WHATSAPP;
    }

    public void setCUST_WHATSAPP(String CUST_WHATSAPP) {
        this.CUST_WHATSAPP = CUST_WHATSAPP;
    }

    public String getCUST_EMAIL() {
        return CUST_EMAIL;
    }

    public void setCUST_EMAIL(String CUST_EMAIL) {
        this.CUST_EMAIL = CUST_EMAIL;
    }

    public String getCUST_ADDRESS() {
        return CUST_ADDRESS;
    }

    public void setCUST_ADDRESS(String CUST_ADDRESS) {
        this.CUST_ADDRESS = CUST_ADDRESS;
    }

    public long getVEH_ID() {
        return VEH_ID;
    }

    public void setVEH_ID(long VEH_ID) {
        this.VEH_ID = VEH_ID;
    }

    public String getVEH_REG_NO() {
        return VEH_REG_NO;
    }

    public void setVEH_REG_NO(String VEH_REG_NO) {
        this.VEH_REG_NO = VEH_REG_NO;
    }

    public String getVEH_MODEL() {
        return VEH_MODEL;
    }

    public void setVEH_MODEL(String VEH_MODEL) {
        this.VEH_MODEL = VEH_MODEL;
    }

    public String getVEH_COMPANY() {
        return VEH_COMPANY;
    }

    public void setVEH_COMPANY(String VEH_COMPANY) {
        this.VEH_COMPANY = VEH_COMPANY;
    }

    public String getVEH_YEAR() {
        return VEH_YEAR;
    }

    public void setVEH_YEAR(String VEH_YEAR) {
        this.VEH_YEAR = VEH_YEAR;
    }

    public String getVEH_COLOR() {
        return VEH_COLOR;
    }

    public void setVEH_COLOR(String VEH_COLOR) {
        this.VEH_COLOR = VEH_COLOR;
    }

    public String getVEH_FUEL() {
        return VEH_FUEL;
    }

    public void setVEH_FUEL(String VEH_FUEL) {
        this.VEH_FUEL = VEH_FUEL;
    }

    public long getW_ID() {
        return W_ID;
    }

    /**
     * Unlike most setters in this class, this one assigns without this., which works only because
     * the parameter name differs in case from the field; renaming the parameter to W_ID would turn
     * the line into a self-assignment and leave the field unchanged.
     */
    public void setW_ID(long w_ID) {
        W_ID = w_ID;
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

    /**
     * RATE is text, so any arithmetic on it needs parsing by the caller, and Integer.parseInt or
     * Double.parseDouble throws on null or non-numeric text.
     */
    public String getRATE() {
        return RATE;
    }

    public void setRATE(String RATE) {
        this.RATE = RATE;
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

    public String getV_STATUS() {
        return V_STATUS;
    }

    /**
     * Same case-difference assignment as setW_ID; note that V_STATUS and W_STATUS are separate
     * fields differing by one letter, so each setter updates only its own.
     */
    public void setV_STATUS(String v_STATUS) {
        V_STATUS = v_STATUS;
    }

    public String getPICKUP_TIME() {
        return PICKUP_TIME;
    }

    public void setPICKUP_TIME(String PICKUP_TIME) {
        this.PICKUP_TIME = PICKUP_TIME;
    }

    /**
     * Start date, end date and end time are independent strings; nothing here checks that the end
     * follows the start, and there is no matching start-time field.
     */
    public String getW_START_DATE() {
        return W_START_DATE;
    }

    public void setW_START_DATE(String w_START_DATE) {
        W_START_DATE = w_START_DATE;
    }

    public String getW_END_TIME() {
        return W_END_TIME;
    }

    public void setW_END_TIME(String w_END_TIME) {
        W_END_TIME = w_END_TIME;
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

    /**
     * Like the other setters it overwrites any earlier value, null included, with no record of
     * what was there before.
     */
    public void setW_STATUS(String w_STATUS) {
        W_STATUS = w_STATUS;
    }
}

/*
 * Plain data holder for one enquiry, with a private field and a getter and setter pair per column.
 * Its field names match the server's JSON keys and the local column names letter for letter, which
 * is what lets Gson fill it by reflection. A renamed field would simply stay null or zero when
 * read from the server.
 */
package app.garveLin.torqueMotors;

/**
 * One enquiry row: the plan a customer asked about for a vehicle, read by Gson from the server's
 * enquiry table or filled from the local one. STAGE_2_PETROL is the throttle, STAGE_2_DIESEL the spark.
 */
public class EnquiryItem {
    /**
     * A primitive long, so a row without J_ID reads as 0 rather than null.
     */
    private long J_ID;
    /**
     * Every other value, including KM and RATE, is kept as the text it was stored as; nothing here
     * parses numbers or dates.
     */
    private String J_DATE, VEH_REG_NO, CUST_CONTACT, VEH_REMARK, COMPLAINT, KM, STAGE_1, STAGE_2_PETROL, STAGE_2_DIESEL, EGR, RATE;

    public long getJ_ID() {
        return J_ID;
    }

    public void setJ_ID(long J_ID) {
        this.J_ID = J_ID;
    }

    public String getJ_DATE() {
        return J_DATE;
    }

    public void setJ_DATE(String J_DATE) {
        this.J_DATE = J_DATE;
    }

    public String getVEH_REG_NO() {
        return VEH_REG_NO;
    }

    public void setVEH_REG_NO(String VEH_REG_NO) {
        this.VEH_REG_NO = VEH_REG_NO;
    }

    public String getCUST_CONTACT() {
        return CUST_CONTACT;
    }

    public void setCUST_CONTACT(String CUST_CONTACT) {
        this.CUST_CONTACT = CUST_CONTACT;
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

    public String getKM() {
        return KM;
    }

    public void setKM(String KM) {
        this.KM = KM;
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
}

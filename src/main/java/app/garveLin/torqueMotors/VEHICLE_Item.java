/*
 * Holds one vehicle's details as mutable fields with plain getters and setters and no validation.
 * SchedulePickupAdapter reads the company, model and image string from it.
 */
package app.garveLin.torqueMotors;

public class VEHICLE_Item {
    private long VEH_ID;
    private String VEH_REG_NO;
    private String CUST_CONTACT;
    private String VEH_MODEL;
    private String VEH_COMPANY;
    private String VEH_YEAR;
    private String VEH_COLOR;
    private String VEH_FUEL;
    /**
     * The image location as a string. SchedulePickupAdapter parses it as a Uri and shows the
     * demo_car drawable when it is null.
     */
    private String VEH_IMG;

    public String getVEH_IMG() {
        return VEH_IMG;
    }

    public void setVEH_IMG(String VEH_IMG) {
        this.VEH_IMG = VEH_IMG;
    }

    /**
     * VEH_IMG is not a parameter, so it stays null until setVEH_IMG is called.
     */
    public VEHICLE_Item(long VEH_ID, String VEH_REG_NO, String CUST_CONTACT, String VEH_MODEL, String VEH_COMPANY, String VEH_YEAR, String VEH_COLOR, String VEH_FUEL) {
        this.VEH_ID = VEH_ID;
        this.VEH_REG_NO = VEH_REG_NO;
        this.CUST_CONTACT = CUST_CONTACT;
        this.VEH_MODEL = VEH_MODEL;
        this.VEH_COMPANY = VEH_COMPANY;
        this.VEH_YEAR = VEH_YEAR;
        this.VEH_COLOR = VEH_COLOR;
        this.VEH_FUEL = VEH_FUEL;
    }

    /**
     * Leaves every string null and VEH_ID at 0; callers fill the object through the setters.
     */
    public VEHICLE_Item() {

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

    public String getCUST_CONTACT() {
        return CUST_CONTACT;
    }

    public void setCUST_CONTACT(String CUST_CONTACT) {
        this.CUST_CONTACT = CUST_CONTACT;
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
}

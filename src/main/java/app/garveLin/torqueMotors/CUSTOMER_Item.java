/*
 * A mutable record of one long id and five String values, built either all at once through the
 * six-argument constructor or empty and filled through setters.
 */
package app.garveLin.torqueMotors;

public class CUSTOMER_Item {

    private long CUST_ID;
    private String CUST_NAME,CUST_CONTACT,CUST_WHATSAPP,CUST_EMAIL,CUST_ADDRESS;

    public long getCUST_ID() {
        return CUST_ID;
    }

    public void setCUST_ID(long CUST_ID) {
        this.CUST_ID = CUST_ID;
    }

    /**
     * Arguments are assigned in declaration order with no checks; the five String parameters share
     * a type, so swapping two of them compiles and stores values in the wrong fields.
     */
    public CUSTOMER_Item(long CUST_ID, String CUST_NAME, String CUST_CONTACT, String CUST_WHATSAPP, String CUST_EMAIL, String CUST_ADDRESS) {
        this.CUST_ID = CUST_ID;
        this.CUST_NAME = CUST_NAME;
        this.CUST_CONTACT = CUST_CONTACT;
        this.CUST_WHATSAPP = CUST_WHATSAPP;
        this.CUST_EMAIL = CUST_EMAIL;
        this.CUST_ADDRESS = CUST_ADDRESS;
    }



    /**
     * Leaves the id at 0 and every String at null; it must be declared explicitly because the
     * six-argument constructor removes Java's implicit no-argument one.
     */
    public CUSTOMER_Item() {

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
}

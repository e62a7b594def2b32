/*
 * A mutable holder of six String values, each reachable only through its own getter and setter
 * pair; no constructor is declared, so a new instance starts with all six set to null.
 */
package app.garveLin.torqueMotors;

public class ACCOUNT_item {
    /**
     * Setters store the reference as given with no checks, so null or empty strings pass through
     * and each getter returns exactly the last value set.
     */
    private String ACC_ID,ACC_NAME,ACC_CONTACT,ACC_TYPE,ACC_USERNAME,ACC_PASSWORD;

    public String getACC_ID() {
        return ACC_ID;
    }

    public void setACC_ID(String acc_ID) {
        ACC_ID = acc_ID;
    }

    public String getACC_NAME() {
        return ACC_NAME;
    }

    public void setACC_NAME(String acc_NAME) {
        ACC_NAME = acc_NAME;
    }

    public String getACC_CONTACT() {
        return ACC_CONTACT;
    }

    public void setACC_CONTACT(String acc_CONTACT) {
        ACC_CONTACT = acc_CONTACT;
    }

    public String getACC_TYPE() {
        return ACC_TYPE;
    }

    public void setACC_TYPE(String acc_TYPE) {
        ACC_TYPE = acc_TYPE;
    }

    public String getACC_USERNAME() {
        return ACC_USERNAME;
    }

    public void setACC_USERNAME(String acc_USERNAME) {
        ACC_USERNAME = acc_USERNAME;
    }

    public String getACC_PASSWORD() {
        return ACC_PASSWORD;
    }

    public void setACC_PASSWORD(String acc_PASSWORD) {
        ACC_PASSWORD = acc_PASSWORD;
    }
}

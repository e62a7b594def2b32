/*
 * Holds one price list entry: serial number, fuel type, vehicle company and model, the text
 * listing the parts cleaned, and the EGR cleaning price.
 */
package app.garveLin.torqueMotors;

public class PriceLIstItem
{
    private long SLNO;
    private String FUEL_TYPES;
    private String COMPANY;
    private String MODEL;
    private String PARTS_CLEANED;
    /**
     * Boxed, so it can be null; the invoice prints it by string concatenation, which shows a null
     * value as the text null.
     */
    private Double EGR;

    public String getFUEL_TYPES() {
        return FUEL_TYPES;
    }

    public void setFUEL_TYPES(String FUEL_TYPES) {
        this.FUEL_TYPES = FUEL_TYPES;
    }

    /**
     * Leaves FUEL_TYPES null; it is set only through setFUEL_TYPES.
     */
    public PriceLIstItem(long SLNO, String COMPANY, String MODEL, String PARTS_CLEANED, Double EGR) {
        this.SLNO = SLNO;
        this.COMPANY = COMPANY;
        this.MODEL = MODEL;
        this.PARTS_CLEANED = PARTS_CLEANED;
        this.EGR = EGR;
    }

    /**
     * Leaves SLNO at 0 and every other field null.
     */
    public PriceLIstItem() {}

    public long getSLNO() {
        return SLNO;
    }

    public void setSLNO(long SLNO) {
        this.SLNO = SLNO;
    }

    public String getCOMPANY() {
        return COMPANY;
    }

    public void setCOMPANY(String COMPANY) {
        this.COMPANY = COMPANY;
    }

    public String getMODEL() {
        return MODEL;
    }

    public void setMODEL(String MODEL) {
        this.MODEL = MODEL;
    }

    public String getPARTS_CLEANED() {
        return PARTS_CLEANED;
    }

    public void setPARTS_CLEANED(String PARTS_CLEANED) {
        this.PARTS_CLEANED = PARTS_CLEANED;
    }

    public Double getEGR() {
        return EGR;
    }

    public void setEGR(Double EGR) {
        this.EGR = EGR;
    }
}

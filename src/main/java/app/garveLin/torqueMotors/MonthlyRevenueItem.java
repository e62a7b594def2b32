/*
 * Holds one month's aggregate figures as returned by the server; Gson fills it in and
 * MonthlyRevenueAdapter reads it.
 */
package app.garveLin.torqueMotors;

public class MonthlyRevenueItem {
    /**
     * Field names must match the SQL column aliases exactly, including case, because Gson fills
     * fields by name; a column missing from a row leaves its field null. All values are strings,
     * so counts and sums are shown as received and would need parsing before any arithmetic.
     */
    String YEARLY,MONTHLY,TOTAL_WORK,TOTAL_REVENUE,TOTAL_PETROL,TOTAL_ADVANCE,TOTAL_STAGE1,TOTAL_EGR,TOTAL_THROTTLE,TOTAL_SPARK,TOTAL_DIESEL,TOTAL_WORK_RATE;

    public String getTOTAL_WORK_RATE() {
        return TOTAL_WORK_RATE;
    }

    /**
     * Gson writes the fields directly by reflection, so these setters are not needed for parsing.
     */
    public void setTOTAL_WORK_RATE(String TOTAL_WORK_RATE) {
        this.TOTAL_WORK_RATE = TOTAL_WORK_RATE;
    }

    public String getTOTAL_DIESEL() {
        return TOTAL_DIESEL;
    }

    public void setTOTAL_DIESEL(String TOTAL_DIESEL) {
        this.TOTAL_DIESEL = TOTAL_DIESEL;
    }

    public String getMONTHLY() {
        return MONTHLY;
    }

    public void setMONTHLY(String MONTHLY) {
        this.MONTHLY = MONTHLY;
    }

    public String getYEARLY() {
        return YEARLY;
    }

    public void setYEARLY(String YEARLY) {
        this.YEARLY = YEARLY;
    }

    public String getTOTAL_WORK() {
        return TOTAL_WORK;
    }

    public void setTOTAL_WORK(String TOTAL_WORK) {
        this.TOTAL_WORK = TOTAL_WORK;
    }

    public String getTOTAL_PETROL() {
        return TOTAL_PETROL;
    }

    public void setTOTAL_PETROL(String TOTAL_PETROL) {
        this.TOTAL_PETROL = TOTAL_PETROL;
    }

    public String getTOTAL_ADVANCE() {
        return TOTAL_ADVANCE;
    }

    public void setTOTAL_ADVANCE(String TOTAL_ADVANCE) {
        this.TOTAL_ADVANCE = TOTAL_ADVANCE;
    }

    public String getTOTAL_STAGE1() {
        return TOTAL_STAGE1;
    }

    public void setTOTAL_STAGE1(String TOTAL_STAGE1) {
        this.TOTAL_STAGE1 = TOTAL_STAGE1;
    }

    public String getTOTAL_EGR() {
        return TOTAL_EGR;
    }

    public void setTOTAL_EGR(String TOTAL_EGR) {
        this.TOTAL_EGR = TOTAL_EGR;
    }

    /**
     * Holds the count of jobs whose STAGE_2_PETROL flag is YES, loaded from the query's
     * TOTAL_THROTTLE alias.
     */
    public String getTOTAL_THROTTLE() {
        return TOTAL_THROTTLE;

    }

    public void setTOTAL_THROTTLE(String TOTAL_THROTTLE) {
        this.TOTAL_THROTTLE = TOTAL_THROTTLE;
    }

    /**
     * Holds the count of jobs whose STAGE_2_DIESEL flag is YES, loaded from the query's
     * TOTAL_SPARK alias.
     */
    public String getTOTAL_SPARK() {
        return TOTAL_SPARK;
    }

    public void setTOTAL_SPARK(String TOTAL_SPARK) {
        this.TOTAL_SPARK = TOTAL_SPARK;
    }

    public String getTOTAL_REVENUE() {
        return TOTAL_REVENUE;
    }

    public void setTOTAL_REVENUE(String TOTAL_REVENUE) {
        this.TOTAL_REVENUE = TOTAL_REVENUE;
    }
}

/*
 * Stand-in for the month/year picker library of the same name, which no package registry here
 * serves: only the listener type the app implements.
 */
package com.github.dewinjm.monthyearpicker;

public class MonthYearPickerDialog {

    public interface OnDateSetListener {
        void onDateSet(int year, int monthOfYear);
    }
}

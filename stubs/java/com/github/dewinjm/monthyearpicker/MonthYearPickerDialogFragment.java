/*
 * Stand-in for the month/year picker library of the same name, which no package registry here
 * serves: a dialog with a month and a year wheel that hands the chosen pair (month 0-11) to its
 * listener when OK is pressed.
 */
package com.github.dewinjm.monthyearpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import java.text.DateFormatSymbols;

public class MonthYearPickerDialogFragment extends DialogFragment {
    private static final String MONTH = "month", YEAR = "year", TITLE = "title";
    private MonthYearPickerDialog.OnDateSetListener listener;

    public static MonthYearPickerDialogFragment getInstance(int month, int year, String title) {
        Bundle args = new Bundle();
        args.putInt(MONTH, month);
        args.putInt(YEAR, year);
        args.putString(TITLE, title);
        MonthYearPickerDialogFragment fragment = new MonthYearPickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDateSetListener(MonthYearPickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        NumberPicker month = new NumberPicker(requireContext());
        month.setMinValue(0);
        month.setMaxValue(11);
        month.setDisplayedValues(new DateFormatSymbols().getShortMonths());
        month.setValue(args.getInt(MONTH));
        NumberPicker year = new NumberPicker(requireContext());
        year.setMinValue(1950);
        year.setMaxValue(args.getInt(YEAR) + 10);
        year.setValue(args.getInt(YEAR));
        LinearLayout wheels = new LinearLayout(requireContext());
        wheels.addView(month);
        wheels.addView(year);
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(TITLE))
                .setView(wheels)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onDateSet(year.getValue(), month.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}

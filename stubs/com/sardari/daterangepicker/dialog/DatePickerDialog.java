// Stand-in for the outside Persian date-range picker's dialog: a month grid of day buttons built
// in code; the first tapped day is the start, the second the end, "تایید" reports them.
package com.sardari.daterangepicker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.icu.util.Calendar;
import android.icu.util.ULocale;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sardari.daterangepicker.customviews.DateRangeCalendarView;
import com.sardari.daterangepicker.utils.PersianCalendar;

import java.util.Locale;

public class DatePickerDialog extends Dialog {

    private static final String[] WEEK_DAYS = {"ش", "ی", "د", "س", "چ", "پ", "ج"};

    private DateRangeCalendarView.SelectionMode selectionMode = DateRangeCalendarView.SelectionMode.Range;
    private float textSizeTitle = 14, textSizeWeek = 12, textSizeDate = 14;
    private boolean disableDaysAgo;
    private OnRangeDateSelectedListener listener;
    private int shownYear, shownMonth;
    private PersianCalendar startDate, endDate;
    private LinearLayout grid;
    private TextView title;

    public DatePickerDialog(Context context) {
        super(context);
        PersianCalendar today = new PersianCalendar();
        shownYear = today.getPersianYear();
        shownMonth = today.getPersianMonth();
    }

    public void setSelectionMode(DateRangeCalendarView.SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setTextSizeTitle(float size) {
        textSizeTitle = size;
    }

    public void setTextSizeWeek(float size) {
        textSizeWeek = size;
    }

    public void setTextSizeDate(float size) {
        textSizeDate = size;
    }

    public void setDisableDaysAgo(boolean disableDaysAgo) {
        this.disableDaysAgo = disableDaysAgo;
    }

    public void setOnRangeDateSelectedListener(OnRangeDateSelectedListener listener) {
        this.listener = listener;
    }

    public PersianCalendar getStartDate() {
        return startDate;
    }

    public PersianCalendar getEndDate() {
        return endDate;
    }

    public void showDialog() {
        if (grid == null) build();
        render();
        show();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void build() {
        Context context = getContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(context);
        Button previous = new Button(context);
        previous.setText("ماه قبل");
        previous.setOnClickListener(v -> moveMonth(-1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(textSizeTitle);
        Button next = new Button(context);
        next.setText("ماه بعد");
        next.setOnClickListener(v -> moveMonth(1));
        header.addView(previous);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        header.addView(next);
        root.addView(header);

        LinearLayout week = new LinearLayout(context);
        for (String name : WEEK_DAYS) {
            TextView cell = new TextView(context);
            cell.setText(name);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(textSizeWeek);
            week.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(week);

        grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        root.addView(grid);

        Button ok = new Button(context);
        ok.setText("تایید");
        ok.setOnClickListener(v -> confirm());
        root.addView(ok);

        setContentView(root);
    }

    private void moveMonth(int delta) {
        int index = shownYear * 12 + shownMonth - 1 + delta;
        shownYear = index / 12;
        shownMonth = index % 12 + 1;
        render();
    }

    /** Day buttons carry their day number in Latin digits as text. */
    private void render() {
        if (grid == null) return;
        Context context = getContext();
        title.setText(String.format(Locale.US, "%04d/%02d", shownYear, shownMonth));
        grid.removeAllViews();
        Calendar first = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
        first.clear();
        first.set(shownYear, shownMonth - 1, 1);
        int offset = first.get(Calendar.DAY_OF_WEEK) % 7; // Saturday first
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int cellIndex = 0; cellIndex < offset + days; cellIndex++) {
            if (cellIndex % 7 == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            View cell;
            int day = cellIndex - offset + 1;
            if (day < 1) {
                cell = new View(context);
            } else {
                Button button = new Button(context);
                button.setText(String.valueOf(day));
                button.setTextSize(textSizeDate);
                button.setMinWidth(0);
                button.setMinimumWidth(0);
                button.setPadding(0, 0, 0, 0);
                long time = new PersianCalendar(shownYear, shownMonth, day).getTimeInMillis();
                if (startDate != null && time == startDate.getTimeInMillis()
                        || endDate != null && time == endDate.getTimeInMillis()) {
                    button.setBackgroundColor(Color.rgb(46, 125, 50));
                    button.setTextColor(Color.WHITE);
                } else if (startDate != null && endDate != null
                        && time > startDate.getTimeInMillis() && time < endDate.getTimeInMillis()) {
                    button.setBackgroundColor(Color.rgb(200, 230, 201));
                }
                final int tappedDay = day;
                button.setOnClickListener(v -> selectDay(shownYear, shownMonth, tappedDay));
                cell = button;
            }
            row.addView(cell, new LinearLayout.LayoutParams(0, day < 1 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Blank cells take no height, so that a row is as high as its day buttons.
        while (row != null && row.getChildCount() < 7) {
            row.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
        }
    }

    /** As a tap on that day (month 1..12): first tap sets the start, the second the end. */
    private void selectDay(int year, int month, int day) {
        PersianCalendar picked = new PersianCalendar(year, month, day);
        PersianCalendar today = new PersianCalendar();
        if (disableDaysAgo && picked.getTimeInMillis()
                < new PersianCalendar(today.getPersianYear(), today.getPersianMonth(), today.getPersianDay()).getTimeInMillis()) {
            return;
        }
        if (selectionMode == DateRangeCalendarView.SelectionMode.Single || startDate == null || endDate != null) {
            startDate = picked;
            endDate = selectionMode == DateRangeCalendarView.SelectionMode.Single ? picked : null;
        } else if (picked.getTimeInMillis() < startDate.getTimeInMillis()) {
            endDate = startDate;
            startDate = picked;
        } else {
            endDate = picked;
        }
        render();
    }

    /** As a tap on "تایید": reports the range (a lone start counts as both ends) and closes. */
    private void confirm() {
        if (startDate == null) return;
        if (endDate == null) endDate = startDate;
        if (listener != null) listener.onRangeDateSelected(startDate, endDate);
        dismiss();
    }

    public interface OnRangeDateSelectedListener {
        void onRangeDateSelected(PersianCalendar startDate, PersianCalendar endDate);
    }
}

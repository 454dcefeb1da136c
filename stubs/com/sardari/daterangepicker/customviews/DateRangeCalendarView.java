// Stand-in for the outside Persian date-range picker's calendar view: only its selection modes.
package com.sardari.daterangepicker.customviews;

public class DateRangeCalendarView {

    public enum SelectionMode {
        Single, Range
    }
}

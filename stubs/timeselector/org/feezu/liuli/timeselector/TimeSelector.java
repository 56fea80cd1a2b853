// Replacement for feezu's TimeSelector (org.feezu.liuli.timeselector), written for this project from
// its callers; a stand-in, not the library. A date picker dialog between a start and an end time
// that hands the chosen time to the handler as "yyyy-MM-dd HH:mm".
package org.feezu.liuli.timeselector;

import android.app.DatePickerDialog;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeSelector {

    public interface ResultHandler {
        void handle(String time);
    }

    /** YMD: the year, month and day are picked; the time is 00:00. */
    public enum MODE {
        YMD
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final ResultHandler handler;
    private final Date start;
    private final Date end;

    /** startDate and endDate are "yyyy-MM-dd HH:mm" (anything after that, such as seconds, is ignored). */
    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        this.start = parse(startDate);
        this.end = parse(endDate);
    }

    public void setMode(MODE mode) {
    }

    /** Opens on the end date. */
    public void show() {
        Calendar selected = Calendar.getInstance();
        selected.setTime(end);
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            Calendar chosen = Calendar.getInstance();
            chosen.clear();
            chosen.set(year, month, day, 0, 0);
            handler.handle(new SimpleDateFormat(FORMAT, Locale.US).format(chosen.getTime()));
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(start.getTime());
        dialog.getDatePicker().setMaxDate(end.getTime());
        dialog.show();
    }

    private static Date parse(String time) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.US).parse(time);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a " + FORMAT + " time: " + time, e);
        }
    }
}

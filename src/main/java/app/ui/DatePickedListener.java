package app.ui;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The date picker's answer: the picked day goes into the calendar, the field shows it in sdf and
 * keeps it in tagSdf as its tag, then the click listener runs (the screen's refresh).
 */
public final class DatePickedListener implements DatePickerDialog.OnDateSetListener {
    public final Calendar calendar;
    public final EditText editText;
    public final SimpleDateFormat sdf, tagSdf;
    public final View.OnClickListener onClickListener;

    public DatePickedListener(Calendar calendar, EditText editText, SimpleDateFormat sdf,
                              SimpleDateFormat tagSdf, View.OnClickListener onClickListener) {
        this.calendar = calendar;
        this.editText = editText;
        this.sdf = sdf;
        this.tagSdf = tagSdf;
        this.onClickListener = onClickListener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        calendar.set(year, month, dayOfMonth);
        editText.setText(sdf.format(calendar.getTime()));
        editText.setTag(tagSdf.format(calendar.getTime()));
        onClickListener.onClick(editText);
    }
}

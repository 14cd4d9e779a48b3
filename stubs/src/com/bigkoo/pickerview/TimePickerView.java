/*
 * Stand-in for the PickerView library (com.bigkoo.pickerview), which no registry serves: a date
 * picker in a dialog, limited to a range; submit reports the chosen day. It picks year, month and
 * day (the only type the app asks for), with the platform picker's own labels and text size.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    private final Builder builder;

    private TimePickerView(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        final DatePicker picker = new DatePicker(builder.context);
        if (builder.startDate != null) {
            picker.setMinDate(builder.startDate.getTimeInMillis());
        }
        if (builder.endDate != null) {
            picker.setMaxDate(builder.endDate.getTimeInMillis());
        }
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        Dialog dialog = PickerDialog.create(builder.context, picker, builder.titleBgColor, builder.cancelColor,
                builder.submitColor, new PickerDialog.SubmitListener() {
                    @Override
                    public void onSubmit(View submitView) {
                        Calendar chosen = Calendar.getInstance();
                        chosen.clear();
                        chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        Date time = chosen.getTime();
                        builder.listener.onTimeSelect(time, submitView);
                    }
                });
        dialog.show();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private int titleBgColor = PickerDialog.DEFAULT_TITLE_BG_COLOR;
        private int submitColor = PickerDialog.DEFAULT_BUTTON_COLOR;
        private int cancelColor = PickerDialog.DEFAULT_BUTTON_COLOR;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleBgColor(int color) {
            this.titleBgColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            this.submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        /**
         * Year, month and day are always shown; hours, minutes and seconds are not offered.
         */
        public Builder setType(boolean[] type) {
            return this;
        }

        /**
         * The platform date picker keeps its own text size.
         */
        public Builder setContentSize(int size) {
            return this;
        }

        /**
         * The platform date picker keeps its own labels.
         */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}

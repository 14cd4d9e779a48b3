/*
 * Stand-in for the PickerView library (com.bigkoo.pickerview), which no registry serves: a
 * single-choice list of options in a dialog; submit reports the chosen index.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the options as a single-choice ListView in the dialog from PickerDialog.create. Tapping a
 * row only records its index in selected, and submit passes that index to the Builder's listener
 * if it lies within the list. The library offers up to three linked wheels, but this stub has one
 * list.
 */
public class OptionsPickerView<T> {

    private final Builder builder;
    private final List<T> items = new ArrayList<>();
    private int selected;
    private ListView listView;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
        this.selected = builder.option1;
    }

    public void setPicker(List<T> options) {
        items.clear();
        items.addAll(options);
    }

    /**
     * Checks the option at this index, also while the dialog is showing.
     */
    public void setSelectOptions(int option1) {
        selected = option1;
        if (listView != null) {
            listView.setItemChecked(option1, true);
            listView.setSelection(option1);
        }
    }

    public void show() {
        Context context = builder.context;
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<T>(context, android.R.layout.simple_list_item_single_choice, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextColor(builder.textColorCenter);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize);
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = position;
            }
        });
        setSelectOptions(selected);
        Dialog dialog = PickerDialog.create(context, listView, builder.titleBgColor, builder.cancelColor,
                builder.submitColor, new PickerDialog.SubmitListener() {
                    @Override
                    public void onSubmit(View submitView) {
                        if (selected >= 0 && selected < items.size()) {
                            // options2 and options3 are always 0 here, where the library reports
                            // the indexes of the second and third wheels.
                            builder.listener.onOptionsSelect(selected, 0, 0, submitView);
                        }
                    }
                });
        dialog.show();
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int titleBgColor = PickerDialog.DEFAULT_TITLE_BG_COLOR;
        private int submitColor = PickerDialog.DEFAULT_BUTTON_COLOR;
        private int cancelColor = PickerDialog.DEFAULT_BUTTON_COLOR;
        private int textColorCenter = 0xFF2A2A2A;
        private int contentTextSize = 18;
        private int option1;

        public Builder(Context context, OnOptionsSelectListener listener) {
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

        public Builder setTextColorCenter(int color) {
            this.textColorCenter = color;
            return this;
        }

        /**
         * The options' text size in sp.
         */
        public Builder setContentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        /**
         * Only the first index counts: the picker has one list.
         */
        public Builder setSelectOptions(int option1, int option2, int option3) {
            this.option1 = option1;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<T>(this);
        }
    }
}

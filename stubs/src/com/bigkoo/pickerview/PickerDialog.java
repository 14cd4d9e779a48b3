/*
 * Stand-in for the PickerView library (com.bigkoo.pickerview), which no registry serves: the
 * dialog both pickers show, a bar with cancel and submit above the picker's own view.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

final class PickerDialog {

    static final int DEFAULT_TITLE_BG_COLOR = 0xFFF5F5F5;
    static final int DEFAULT_BUTTON_COLOR = 0xFF057DFF;

    private PickerDialog() {
    }

    /**
     * Cancel closes the dialog; submit closes it and runs onSubmit with the submit view.
     */
    static Dialog create(Context context, View content, int titleBgColor, int cancelColor, int submitColor,
                         final SubmitListener onSubmit) {
        final Dialog dialog = new Dialog(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(titleBgColor);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);

        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextColor(cancelColor);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));

        TextView submit = new TextView(context);
        submit.setText("确定");
        submit.setTextColor(submitColor);
        submit.setPadding(padding, padding, padding, padding);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSubmit.onSubmit(v);
            }
        });
        bar.addView(submit);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    interface SubmitListener {
        void onSubmit(View submitView);
    }
}

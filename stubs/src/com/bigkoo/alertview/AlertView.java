/*
 * Stand-in for the AlertView library (com.bigkoo.alertview), which no registry serves: a dialog
 * with a title, a message, one button for each of the others and a cancel button. Each button
 * closes the dialog and reports its position to the listener.
 */
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Builds a platform AlertDialog from the Builder's fields. show() adds one full-width button for
 * each entry of others, reporting index 0..n-1, then a cancel button reporting CANCELPOSITION if
 * cancel text is set. Each click dismisses the dialog before calling the listener, and ActionSheet
 * only moves the window to the bottom.
 */
public class AlertView {

    public static final int CANCELPOSITION = -1;

    public enum Style {
        ActionSheet,
        Alert
    }

    private final Builder builder;
    private AlertDialog dialog;

    private AlertView(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        LinearLayout buttons = new LinearLayout(builder.context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        if (builder.others != null) {
            for (int i = 0; i < builder.others.length; i++) {
                addButton(buttons, builder.others[i], i);
            }
        }
        if (builder.cancelText != null) {
            addButton(buttons, builder.cancelText, CANCELPOSITION);
        }
        dialog = new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setMessage(builder.message)
                .setView(buttons)
                .setCancelable(false)
                .create();
        if (builder.style == Style.ActionSheet) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        dialog.show();
    }

    private void addButton(LinearLayout buttons, String text, final int position) {
        Button button = new Button(builder.context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (builder.onItemClickListener != null) {
                    builder.onItemClickListener.onItemClick(AlertView.this, position);
                }
            }
        });
        buttons.addView(button, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public static class Builder {
        private Context context;
        private Style style = Style.Alert;
        private String title;
        private String message;
        private String cancelText;
        private String[] others;
        private OnItemClickListener onItemClickListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setOthers(String[] others) {
            this.others = others;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public AlertView build() {
            return new AlertView(this);
        }
    }
}

// Stand-in for the OptionsPickerView of the Android-PickerView library, which no registry serves
// here: a dialog that lists the options and hands the tapped one's index to the listener.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class OptionsPickerView {
    private final Builder mBuilder;
    private List<String> mOptions;

    private OptionsPickerView(Builder builder) {
        mBuilder = builder;
    }

    public void setPicker(List<String> options) {
        mOptions = options;
    }

    public void show() {
        final Dialog dialog = new Dialog(mBuilder.context);
        LinearLayout list = new LinearLayout(mBuilder.context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(mBuilder.bgColor);
        for (int i = 0; i < mOptions.size(); i++) {
            final int index = i;
            TextView row = row(mOptions.get(i), mBuilder.textColorCenter);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The library reports a choice only when its submit button is tapped, and it
                    // passes all three wheel indexes. This stub reports as soon as a row is tapped
                    // and always gives 0 for the second and third index.
                    mBuilder.listener.onOptionsSelect(index, 0, 0, v);
                }
            });
            list.addView(row);
        }
        TextView cancel = row(mBuilder.cancelText, mBuilder.cancelColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        list.addView(cancel);
        dialog.setContentView(list);
        dialog.show();
    }

    private TextView row(String text, int color) {
        TextView row = new TextView(mBuilder.context);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(mBuilder.contentTextSize);
        row.setPadding(48, 24, 48, 24);
        return row;
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int contentTextSize = 18;
        private int bgColor = 0xFFFFFFFF;
        private int textColorCenter = 0xFF000000;
        private int cancelColor = 0xFF000000;
        private String cancelText = "Cancel";

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * This stub ignores the title, while the library shows it in the picker's top bar. The
         * other setters here that only return this do nothing either: divider color, selected
         * options, title colors, submit color and text, and background.
         */
        public Builder setTitleText(String text) {
            return this;
        }

        public Builder setContentTextSize(int size) {
            contentTextSize = size;
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setSelectOptions(int option1, int option2) {
            return this;
        }

        public Builder setBgColor(int color) {
            bgColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            return this;
        }

        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        public Builder setBackgroundId(int color) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}

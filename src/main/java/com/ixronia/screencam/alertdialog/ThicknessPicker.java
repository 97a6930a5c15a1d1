/*
 * Shows a centered dialog of five stroke-width rows. Tapping a row stores its width in the static
 * mThickness, passes it to the static OnThicknessSelected listener and dismisses. setSelectedColor
 * highlights the row for a given width and must follow createDialog, since both it and the click
 * handler use the static thicknessPicker from the latest call.
 */
package com.ixronia.screencam.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.ixronia.screencam.R;

public class ThicknessPicker extends Dialog {
    private Context context = null;
    private static ThicknessPicker thicknessPicker = null;

    /**
     * Last chosen width; 0 until a row is tapped.
     */
    public static float mThickness;

    public ThicknessPicker(Context context) {
        super(context);
        this.context = context;
    }

    public ThicknessPicker(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static ThicknessPicker createDialog(Context context) {
        thicknessPicker = new ThicknessPicker(context, R.style.CustomProgressDialog);
        thicknessPicker.setContentView(R.layout.ad_thicknesspicker);
        // Cancelable by default, so back press closes it without a callback.
        thicknessPicker.getWindow().getAttributes().gravity = Gravity.CENTER;

        thicknessPicker.findViewById(R.id.relativeLayoutThickness1).setOnClickListener(onClickListener);
        thicknessPicker.findViewById(R.id.relativeLayoutThickness2).setOnClickListener(onClickListener);
        thicknessPicker.findViewById(R.id.relativeLayoutThickness3).setOnClickListener(onClickListener);
        thicknessPicker.findViewById(R.id.relativeLayoutThickness4).setOnClickListener(onClickListener);
        thicknessPicker.findViewById(R.id.relativeLayoutThickness5).setOnClickListener(onClickListener);

        return thicknessPicker;
    }

    static OnThicknessSelected onThicknessSelected;
    public void setOnThicknessSelected(OnThicknessSelected onThicknessSelected) {
        this.onThicknessSelected = onThicknessSelected;
    }

    /**
     * Static so that the static createDialog can attach it to all five rows.
     */
    private static View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Rows 1 to 5 map to 2, 4, 8, 12 and 16; setSelectedColor matches the same five
            // values.
            switch (view.getId()) {
                case R.id.relativeLayoutThickness1:
                    mThickness = 2;
                    break;
                case R.id.relativeLayoutThickness2:
                    mThickness = 4;
                    break;
                case R.id.relativeLayoutThickness3:
                    mThickness = 8;
                    break;
                case R.id.relativeLayoutThickness4:
                    mThickness = 12;
                    break;
                case R.id.relativeLayoutThickness5:
                    mThickness = 16;
                    break;
                // An unmatched id keeps the previous mThickness, which is still reported.
                default:
                    break;
            }

            // The callback runs before dismiss; with no listener the dialog still closes.
            if (onThicknessSelected != null)
                onThicknessSelected.OnThicknessSelected(mThickness);
            thicknessPicker.dismiss();
        }
    };

    /**
     * Matches Thickness by exact float comparison: 8f colors textViewThickness3, while 6f or 8.5f
     * colors nothing.
     */
    public void setSelectedColor(float Thickness, int Color) {
        if (Thickness == 2)
            thicknessPicker.findViewById(R.id.textViewThickness1).setBackgroundColor(Color);
        else if (Thickness == 4)
            thicknessPicker.findViewById(R.id.textViewThickness2).setBackgroundColor(Color);
        else if (Thickness == 8)
            thicknessPicker.findViewById(R.id.textViewThickness3).setBackgroundColor(Color);
        else if (Thickness == 12)
            thicknessPicker.findViewById(R.id.textViewThickness4).setBackgroundColor(Color);
        else if (Thickness == 16)
            thicknessPicker.findViewById(R.id.textViewThickness5).setBackgroundColor(Color);
    }

    /**
     * Receives the width from the tapped row.
     */
    public interface OnThicknessSelected {
        public void OnThicknessSelected(float Thickness);
    }
}

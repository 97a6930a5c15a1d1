/*
 * Shows a centered color dialog that combines a ColorPickerView wheel, nine preset swatches and a
 * flag view that previews and confirms the choice. The chosen color lives in the static mColor:
 * wheel moves update it and paint the flag. Tapping a swatch or the flag hands mColor to the
 * static OnColorSelected listener and dismisses. The shared click handler dismisses the static
 * colorPicker, so it acts on the dialog from the latest createDialog call.
 */
package com.ixronia.screencam.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.ixronia.screencam.R;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorListener;

public class ColorPicker extends Dialog {
    private Context context = null;
    private static ColorPicker colorPicker = null;

    /**
     * When true, the next wheel callback keeps mColor and only clears this flag; createDialog does
     * not reset it, so the skip happens once unless other code sets it back.
     */
    public static boolean mFirstShow = true;
    /**
     * Current choice; 0 until something assigns it.
     */
    public static int mColor;

    public ColorPicker(Context context) {
        super(context);
        this.context = context;
    }

    public ColorPicker(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static ColorPicker createDialog(Context context) {
        colorPicker = new ColorPicker(context, R.style.CustomProgressDialog);
        colorPicker.setContentView(R.layout.ad_colorpicker);
        colorPicker.getWindow().getAttributes().gravity = Gravity.CENTER;

        ((ColorPickerView) colorPicker.findViewById(R.id.colorPickerView)).setColorListener(new ColorListener() {
            @Override
            public void onColorSelected(int color, boolean fromUser) {
                // Example: the first callback with the flag true paints the flag with the old
                // mColor; later callbacks copy the wheel color first and then paint.
                if (!mFirstShow)
                    mColor = color;
                else
                    mFirstShow = false;

                colorPicker.findViewById(R.id.textViewFlag).setBackgroundColor(mColor);
            }
        });

        // The flag shares the swatch handler; its id matches no case, so a tap confirms mColor
        // unchanged.
        colorPicker.findViewById(R.id.textViewFlag).setOnClickListener(onClickListener);
        colorPicker.findViewById(R.id.textViewColor1).setOnClickListener(onClickListener);
        colorPicker.findViewById(R.id.textViewColor2).setOnClickListener(onClickListener);
        colorPicker.findViewById(R.id.textViewColor3).setOnClickListener(onClickListener);
        colorPicker.findViewById(R.id.textViewColor4).setOnClickListener(onClickListener);
        colorPicker.findViewById(R.id.textViewColor5).setOnClickListener(onClickListener);
        colorPicker.findViewById(R.id.textViewColor6).setOnClickListener(onClickListener);
        colorPicker.findViewById(R.id.textViewColor7).setOnClickListener(onClickListener);
        colorPicker.findViewById(R.id.textViewColor8).setOnClickListener(onClickListener);
        colorPicker.findViewById(R.id.textViewColor9).setOnClickListener(onClickListener);

        return colorPicker;
    }

    static OnColorSelected onColorSelected;
    public void setOnColorSelected(OnColorSelected onColorSelected) {
        this.onColorSelected = onColorSelected;
    }

    /**
     * Static so that the static createDialog can attach it to all ten views.
     */
    private static View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.textViewColor1:
                    mColor = Color.BLACK;
                    break;
                case R.id.textViewColor2:
                    mColor = 0xFFFF0013;
                    break;
                case R.id.textViewColor3:
                    mColor = Color.BLUE;
                    break;
                case R.id.textViewColor4:
                    mColor = 0xFF868686;
                    break;
                case R.id.textViewColor5:
                    mColor = Color.YELLOW;
                    break;
                case R.id.textViewColor6:
                    mColor = Color.GREEN;
                    break;
                case R.id.textViewColor7:
                    mColor = Color.WHITE;
                    break;
                case R.id.textViewColor8:
                    mColor = Color.CYAN;
                    break;
                case R.id.textViewColor9:
                    mColor = 0xFFFF8C1E;
                    break;
            }

            // The callback gets mColor before dismiss; without a listener the dialog still closes.
            if (onColorSelected != null)
                onColorSelected.OnColorSelected(mColor);
            colorPicker.dismiss();
        }
    };

    /**
     * Receives the final ARGB color int.
     */
    public interface OnColorSelected {
        public void OnColorSelected(int Color);
    }
}

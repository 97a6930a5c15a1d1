/*
 * Collects texts, colors and sizes for a dialog with a title, detail text and three buttons, and
 * applies them when show runs. The setters only store values, so they must be called before show
 * to take effect. Each show inflates ad_thirdoption into a new AlertDialog. Every button calls its
 * own listener callback, which is read at click time, and then dismisses the dialog.
 */
package com.ixronia.screencam.alertdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixronia.screencam.R;

public class AlertThirdOption {
    private Context m_Context;

    /**
     * Empty by default, so any text not given through setText shows blank.
     */
    private String m_MainString = new String();
    private String m_DetailString = new String();

    private String m_CloseString = new String();
    private String m_Close2String = new String();
    private String m_Close3String = new String();

    private int m_MainColor = 0xFF282828;
    private int m_DetailColor = 0xFFA5A5A5;

    /**
     * All three buttons share one opaque default color until setTextColor changes it.
     */
    private int m_CloseColor = 0xFFFD9302;
    private int m_Close2Color = 0xFFFD9302;
    private int m_Close3Color = 0xFFFD9302;

    private int m_MainSize = 20;
    private int m_DetailSize = 16;

    /**
     * Sizes go to TextView.setTextSize(float) and are read as scaled pixels.
     */
    private int m_CloseSize = 20;
    private int m_Close2Size = 20;
    private int m_Close3Size = 20;

    public AlertThirdOption(Context context) {
        this.m_Context = context;
    }

    /**
     * Arguments map in order to the title, the detail, and the first, second and third buttons;
     * setTextColor and setTextSize follow the same order.
     */
    public void setText(String Agreement, String Detail, String ButtonTitle, String AgreeButtonTitle, String ThirdButtonTitle) {
        m_MainString = Agreement;
        m_DetailString = Detail;
        m_CloseString = ButtonTitle;
        m_Close2String = AgreeButtonTitle;
        m_Close3String = ThirdButtonTitle;
    }

    public void setTextColor(int AgreementColor, int DetailColor, int ButtonColor, int AgreeButtonColor, int ThirdButtonColor) {
        m_MainColor = AgreementColor;
        m_DetailColor = DetailColor;
        m_CloseColor = ButtonColor;
        m_Close2Color = AgreeButtonColor;
        m_Close3Color = ThirdButtonColor;
    }

    public void setTextSize(int AgreementSize, int DetailSize, int ButtonSize, int AgreeButtonSize, int ThirdButtonSize) {
        m_MainSize = AgreementSize;
        m_DetailSize = DetailSize;
        m_CloseSize = ButtonSize;
        m_Close2Size = AgreeButtonSize;
        m_Close3Size = ThirdButtonSize;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
        LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // No setCancelable call is made here, so the dialog keeps the builder's cancelable default
        // and back press closes it without any listener callback.
        View view = inflater.inflate(R.layout.ad_thirdoption, null);
        builder.setView(view);

        final TextView textView1 = view.findViewById(R.id.textViewMain);
        final TextView textView2 = view.findViewById(R.id.textViewDetail);

        final TextView textView3 = view.findViewById(R.id.textViewClose);
        final TextView textView4 = view.findViewById(R.id.textViewClose2);
        final TextView textView5 = view.findViewById(R.id.textViewClose3);

        textView1.setText(m_MainString);
        textView2.setText(m_DetailString);
        textView3.setText(m_CloseString);
        textView4.setText(m_Close2String);
        textView5.setText(m_Close3String);

        textView1.setTextColor(m_MainColor);
        textView2.setTextColor(m_DetailColor);
        textView3.setTextColor(m_CloseColor);
        textView4.setTextColor(m_Close2Color);
        textView5.setTextColor(m_Close3Color);

        textView1.setTextSize(m_MainSize);
        textView2.setTextSize(m_DetailSize);
        textView3.setTextSize(m_CloseSize);
        textView4.setTextSize(m_Close2Size);
        textView5.setTextSize(m_Close3Size);

        // The handlers are set after show so they can capture the returned AlertDialog and dismiss
        // it.
        final AlertDialog alert = builder.show();

        // With no listener set, each button simply dismisses.
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.OnClose();
                }
                alert.dismiss();
            }
        });

        textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.OnClose2();
                }
                alert.dismiss();
            }
        });

        // Third button: calls OnClose3, then dismisses like the other two.
        textView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.OnClose3();
                }
                alert.dismiss();
            }
        });
    }

    /**
     * Package-visible and per instance, unlike the static listeners of the Dialog subclasses.
     */
    OnClickListener onClickListener = null;
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * One callback per button, in the order first, second, third; none carries data.
     */
    public interface OnClickListener {
        void OnClose();
        void OnClose2();
        void OnClose3();
    }
}

/*
 * Collects texts, colors and sizes for a two-button confirm dialog and applies them when show
 * runs. The setters only store values in fields, so they must be called before show; later calls
 * do not reach a dialog already on screen. Each show inflates ad_okcancel into a new AlertDialog.
 * The button handlers read the listener field at click time, so it may be set before or after
 * show.
 */
package com.ixronia.screencam.alertdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixronia.screencam.R;

public class AlertOKCancel {
    private Context m_Context;

    /**
     * These default to empty strings, so any view left unset by setText shows no text.
     */
    private String m_MainString = new String();
    private String m_DetailString = new String();

    private String m_CloseString = new String();
    private String m_Close2String = new String();

    /**
     * Opaque ARGB defaults (alpha byte 0xFF), used until setTextColor replaces them.
     */
    private int m_MainColor = 0xFF282828;
    private int m_DetailColor = 0xFFA5A5A5;

    private int m_CloseColor = 0xFFA5A5A5;
    private int m_Close2Color = 0xFFFD9302;

    /**
     * Passed to TextView.setTextSize(float), which treats them as scaled pixels.
     */
    private int m_MainSize = 20;
    private int m_DetailSize = 16;

    private int m_CloseSize = 20;
    private int m_Close2Size = 20;

    public AlertOKCancel(Context context) {
        this.m_Context = context;
    }

    public void setText(String Agreement, String Detail, String ButtonTitle, String AgreeButtonTitle) {
        m_MainString = Agreement;
        m_DetailString = Detail;
        m_CloseString = ButtonTitle;
        m_Close2String = AgreeButtonTitle;
    }

    public void setTextColor(int AgreementColor, int DetailColor, int ButtonColor, int AgreeButtonColor) {
        m_MainColor = AgreementColor;
        m_DetailColor = DetailColor;
        m_CloseColor = ButtonColor;
        m_Close2Color = AgreeButtonColor;
    }

    public void setTextSize(int AgreementSize, int DetailSize, int ButtonSize, int AgreeButtonSize) {
        m_MainSize = AgreementSize;
        m_DetailSize = DetailSize;
        m_CloseSize = ButtonSize;
        m_Close2Size = AgreeButtonSize;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
        LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Neither back press nor an outside tap closes it, so the two buttons are the only exits.
        builder.setCancelable(false);

        // Inflated with a null parent, so the builder alone hosts the view.
        View view = inflater.inflate(R.layout.ad_okcancel, null);
        builder.setView(view);

        final TextView textView1 = view.findViewById(R.id.textViewMain);
        final TextView textView2 = view.findViewById(R.id.textViewDetail);

        final TextView textView3 = view.findViewById(R.id.textViewClose);
        final TextView textView4 = view.findViewById(R.id.textViewClose2);

        textView1.setText(m_MainString);
        textView2.setText(m_DetailString);
        textView3.setText(m_CloseString);
        textView4.setText(m_Close2String);

        textView1.setTextColor(m_MainColor);
        textView2.setTextColor(m_DetailColor);
        textView3.setTextColor(m_CloseColor);
        textView4.setTextColor(m_Close2Color);

        textView1.setTextSize(m_MainSize);
        textView2.setTextSize(m_DetailSize);
        textView3.setTextSize(m_CloseSize);
        textView4.setTextSize(m_Close2Size);

        // The handlers are attached after show because they need the returned AlertDialog to
        // dismiss it.
        final AlertDialog alert = builder.show();
        // Each button runs its callback first and then dismisses; with no listener it only
        // dismisses.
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
    }

    OnClickListener onClickListener = null;
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * OnClose answers the first button and OnClose2 the second; neither receives data.
     */
    public interface OnClickListener {
        void OnClose();
        void OnClose2();
    }
}

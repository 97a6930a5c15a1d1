/*
 * Builds a centered text-input dialog with a title, detail text and two buttons that report back
 * through a listener and then dismiss it. Callers get it from createDialog and then fill it with
 * setText, setTextColor, setTextSize and setHint. Those setters look up views in the static
 * alertIcon, so they act on the dialog from the latest createDialog call, whichever instance they
 * are called on. The listener field is static as well, so setting it on one instance sets it for
 * every instance.
 */
package com.ixronia.screencam.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixronia.screencam.R;

public class AlertInput extends Dialog {
    private Context context = null;
    /**
     * Latest dialog built by createDialog; the button handlers and every setter read their views
     * through it.
     */
    private static AlertInput alertIcon = null;

    public AlertInput(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * createDialog uses this themed constructor, which leaves the context field null.
     */
    public AlertInput(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static AlertInput createDialog(Context context) {
        alertIcon = new AlertInput(context, R.style.CustomProgressDialog);
        alertIcon.setContentView(R.layout.ad_input);
        alertIcon.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Neither back press nor an outside tap closes it, so the two buttons are the only exits.
        alertIcon.setCancelable(false);

        alertIcon.findViewById(R.id.textViewClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.OnClose();
                }

                alertIcon.dismiss();
            }
        });

        // Hands the field's current text to OnClose2 as a String before dismissing; it is an empty
        // string when nothing was typed.
        alertIcon.findViewById(R.id.textViewClose2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.OnClose2(((EditText) alertIcon.findViewById(R.id.editTextInput)).getText().toString());
                }

                alertIcon.dismiss();
            }
        });

        return alertIcon;
    }

    public void setText(String Agreement, String Detail, String ButtonTitle, String AgreeButtonTitle) {
        ((TextView) alertIcon.findViewById(R.id.textViewMain)).setText(Agreement);
        ((TextView) alertIcon.findViewById(R.id.textViewDetail)).setText(Detail);
        ((TextView) alertIcon.findViewById(R.id.textViewClose)).setText(ButtonTitle);
        ((TextView) alertIcon.findViewById(R.id.textViewClose2)).setText(AgreeButtonTitle);
    }

    public void setTextColor(int AgreementColor, int DetailColor, int ButtonColor, int AgreeButtonColor) {
        ((TextView) alertIcon.findViewById(R.id.textViewMain)).setTextColor(AgreementColor);
        ((TextView) alertIcon.findViewById(R.id.textViewDetail)).setTextColor(DetailColor);
        ((TextView) alertIcon.findViewById(R.id.textViewClose)).setTextColor(ButtonColor);
        ((TextView) alertIcon.findViewById(R.id.textViewClose2)).setTextColor(AgreeButtonColor);
    }

    public void setTextSize(int AgreementSize, int DetailSize, int ButtonSize, int AgreeButtonSize) {
        ((TextView) alertIcon.findViewById(R.id.textViewMain)).setTextSize(AgreementSize);
        ((TextView) alertIcon.findViewById(R.id.textViewDetail)).setTextSize(DetailSize);
        ((TextView) alertIcon.findViewById(R.id.textViewClose)).setTextSize(ButtonSize);
        ((TextView) alertIcon.findViewById(R.id.textViewClose2)).setTextSize(AgreeButtonSize);
    }

    public void setHint(String Hint) {
        ((EditText) alertIcon.findViewById(R.id.editTextInput)).setHint(Hint);
    }

    static OnClickListener onClickListener;
    public void setOnClickListener(OnClickListener onClickListener) {
         this.onClickListener = onClickListener;
    }

    /**
     * OnClose answers the first button, OnClose2 the second along with the typed text.
     */
    public interface OnClickListener {
        void OnClose();
        void OnClose2(String UserData);
    }
}

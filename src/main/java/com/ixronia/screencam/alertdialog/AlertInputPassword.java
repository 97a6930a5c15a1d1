/*
 * Builds a centered, non-cancelable password dialog with a reveal icon and two buttons that report
 * through a listener and then dismiss it. createDialog inflates the layout, resets the mask flag
 * and wires the icon and buttons. setText, setTextColor and setTextSize then fill views of the
 * static alertIcon, which is the dialog from the latest createDialog call. The listener and the
 * mask flag are static, so every instance shares them.
 */
package com.ixronia.screencam.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixronia.screencam.R;

public class AlertInputPassword extends Dialog {
    private Context context = null;
    /**
     * Latest dialog from createDialog; every handler and setter finds its views through it.
     */
    private static AlertInputPassword alertIcon = null;
    /**
     * True while the field is masked. createDialog resets it, since each new dialog starts with the
     * layout's masked input type.
     */
    private static boolean mPasswordTransformationMethod = true;

    public AlertInputPassword(Context context) {
        super(context);
        this.context = context;
    }

    public AlertInputPassword(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static AlertInputPassword createDialog(Context context) {
        alertIcon = new AlertInputPassword(context, R.style.CustomProgressDialog);
        alertIcon.setContentView(R.layout.ad_input_password);
        // Without this reset, a flag left false by an earlier dialog would make the first tap set
        // the masked type again, so revealing would take two taps.
        mPasswordTransformationMethod = true;
        alertIcon.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Neither back press nor an outside tap closes it.
        alertIcon.setCancelable(false);

        // Reveal icon: swaps editTextPassword between the visible-password and web-password input
        // types by calling setInputType.
        alertIcon.findViewById(R.id.imageViewIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // True means the next tap shows the password as plain text, false that it masks it
                // again. Each tap flips it.
                if (mPasswordTransformationMethod) {
                    mPasswordTransformationMethod = false;
                    ((EditText) alertIcon.findViewById(R.id.editTextPassword)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mPasswordTransformationMethod = true;
                    ((EditText) alertIcon.findViewById(R.id.editTextPassword)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                }

            }
        });

        // First button: calls OnClose if a listener is set, then dismisses; nothing from the field
        // is passed.
        alertIcon.findViewById(R.id.textViewClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.OnClose();
                }

                alertIcon.dismiss();
            }
        });

        // Second button: passes the typed text whether it is shown masked or visible, since
        // masking only changes how it is displayed; an empty field gives an empty string.
        alertIcon.findViewById(R.id.textViewClose2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.OnClose2(((EditText) alertIcon.findViewById(R.id.editTextPassword)).getText().toString());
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

    private static OnClickListener onClickListener;
    /**
     * Writes the static field, so the last listener set wins for every dialog of this class.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * OnClose reports the first button, OnClose2 the second with the entered password.
     */
    public interface OnClickListener {
        void OnClose();
        void OnClose2(String UserData);
    }
}

/*
 * Shows a modal confirmation dialog with a single positive button that reports the press to an
 * optional ConfirmListener. Neither the back key nor a touch outside the dialog can close it, so
 * the positive button is the way out.
 */
package com.fenmevia.belribex.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fenmevia.belribex.R;

public class ConfirmDialogFragment extends android.support.v4.app.DialogFragment {
    /**
     * Stays null until setConfirmListener is called; a press with no listener set only closes the
     * dialog.
     */
    public ConfirmListener confirmListener;

    public final void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public final Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.c);
        // title, message and positive button are set on the builder's params
        builder.setTitle(getString(R.string.dc));
        builder.setMessage(getString(R.string.e3));
        builder.setPositiveButton(getString(R.string.cz), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                com.growingio.android.sdk.b.g.ʻ(dialogInterface, i);
                // The listener is optional, so the null check keeps a press without a listener
                // from throwing.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        // Making the dialog non-cancelable stops a back press or an outside touch from cancelling
        // it.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Returning true for the back key consumes it, so it never reaches the dialog; all
                // other keys return false and get default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return alertDialog;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}

/*
 * Builds a loading dialog that can only be closed by its Cancel button, which hides the dialog and
 * then calls the caller's listener. The caller must call show().
 */
package com.renvetra.cardreader.utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.renvetra.cardreader.R;

public class DialogUtility {
    public static Dialog generateLoading(Context context, final OnCancelListener callback) {
        final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Dialog);
        // Back press and outside touches can't dismiss the dialog, so the button is the only way
        // out.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_loading);

        Button cancel = dialog.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide() keeps the dialog intact, so a later show() can reuse it. The callback
                // must be non-null.
                dialog.hide();
                callback.onCancel();
            }
        });

        return dialog;
    }

    public interface OnCancelListener {
        void onCancel();
    }
}

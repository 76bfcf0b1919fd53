package com.melsaza.bangyourfriends;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogManager {

    /**
     * Shows a one-button alert; status true marks a success, false an error, null neither.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (status != null)
            builder.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
        // A null listener makes OK only dismiss the dialog; show() builds and displays it in one
        // call.
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}

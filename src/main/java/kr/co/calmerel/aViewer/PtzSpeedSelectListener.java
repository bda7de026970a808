/*
 * Handles OK in the speed dialog: it reads the checked row of the dialog's list and stores the
 * PTZSpeed whose number equals that position. The row order of the speed array must therefore
 * match the enum numbers.
 */
package kr.co.calmerel.aViewer;

import android.app.AlertDialog;
import android.content.DialogInterface;

import viewer.ProtoBufSettings;
import viewer.ViewerSettings;

class PtzSpeedSelectListener implements DialogInterface.OnClickListener {
    final PtzControlListener control;

    PtzSpeedSelectListener(PtzControlListener listener) {
        control = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ViewerSettings.setPtzSpeed(control.display, ProtoBufSettings.PTZSpeed.forNumber(((AlertDialog) dialog).getListView().getCheckedItemPosition()));
        dialog.dismiss();
    }
}

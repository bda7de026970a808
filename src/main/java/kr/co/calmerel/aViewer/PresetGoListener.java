/*
 * Handles the neutral button of the preset dialog: it sends a preset-go PTZ command for the index
 * last stored in the shared PtzControlListener, then closes the dialog.
 */
package kr.co.calmerel.aViewer;

import android.content.DialogInterface;

import cgi.CgiRequest;

class PresetGoListener implements DialogInterface.OnClickListener {
    final PtzControlListener control;

    PresetGoListener(PtzControlListener listener) {
        control = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        control.display.sendPtzCommand(CgiRequest.Ptzf.Cmd.CMD_PRESET_GO, control.selectedPreset);
        dialog.dismiss();
    }
}

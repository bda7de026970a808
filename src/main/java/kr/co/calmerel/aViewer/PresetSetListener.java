/*
 * Handles the positive button of the preset dialog: it sends a preset-set PTZ command with the
 * stored 0-based preset index, then closes the dialog.
 */
package kr.co.calmerel.aViewer;

import android.content.DialogInterface;

import cgi.CgiRequest;

class PresetSetListener implements DialogInterface.OnClickListener {
    final PtzControlListener control;

    PresetSetListener(PtzControlListener listener) {
        control = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        control.display.sendPtzCommand(CgiRequest.Ptzf.Cmd.CMD_PRESET_SET, control.selectedPreset);
        dialog.dismiss();
    }
}

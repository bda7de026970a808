/*
 * Records the tapped row of the preset list in the shared PtzControlListener so that Set and Go
 * act on it, where row 0 is "Preset 1".
 */
package kr.co.calmerel.aViewer;

import android.content.DialogInterface;

class PresetSelectListener implements DialogInterface.OnClickListener {
    final PtzControlListener control;

    PresetSelectListener(PtzControlListener listener) {
        control = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        control.selectedPreset = which;
    }
}

/*
 * Routes taps on the PTZ buttons of a DisplayActivity. Zoom, focus and iris open that activity's
 * options dialog. Preset opens a 99-row list with Set, Go and Cancel, and speed opens a speed
 * picker. The preset listeners share state through selectedPreset: the list writes it and the Set
 * and Go buttons read it, so a choice carries over between openings of the dialog for as long as
 * this listener exists.
 */
package kr.co.calmerel.aViewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.dam.cctv.viewer.R;

import viewer.ViewerSettings;

class PtzControlListener implements View.OnClickListener {
    /**
     * Holds the 0-based row of the preset list, which is sent unchanged as the preset number, so
     * the row labelled "Preset 1" sends 0.
     */
    int selectedPreset;
    final DisplayActivity display;

    PtzControlListener(DisplayActivity displayActivity) {
        display = displayActivity;
        selectedPreset = 0;
    }

    @Override
    public void onClick(View view) {
        // Stored speed as its enum number. It serves as the pre-checked row of the speed list and
        // is also passed to the options dialogs.
        int selectedIndex = ViewerSettings.getPtzSpeed(display).getNumber();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(display);
        switch (view.getId()) {
            case R.id.btn_zoom:
                display.showOptionsDialog(R.string.str_zoom, selectedIndex);
                break;
            case R.id.btn_focus:
                display.showOptionsDialog(R.string.str_focus, selectedIndex);
                break;
            case R.id.btn_iris:
                display.showOptionsDialog(R.string.str_iris, selectedIndex);
                break;
            case R.id.btn_preset:
                CharSequence[] items = new CharSequence[99];
                for (int i = 0; i < 99; i++)
                    items[i] = String.format("Preset %d", i + 1);

                dialogBuilder.setTitle(R.string.str_preset);
                // Tapping a row only records it and sends nothing; a command goes out only when
                // Set or Go is pressed.
                dialogBuilder.setSingleChoiceItems(items, selectedPreset, new PresetSelectListener(this));
                dialogBuilder.setPositiveButton(R.string.str_set, new PresetSetListener(this));
                dialogBuilder.setNeutralButton(R.string.str_go, new PresetGoListener(this));
                dialogBuilder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.show();
                break;
            case R.id.btn_speed:
                dialogBuilder.setTitle(R.string.str_speed);
                // No item listener is set, so the choice is read from the list's checked position
                // when OK is pressed. Cancel leaves the stored speed unchanged.
                dialogBuilder.setSingleChoiceItems(R.array.ptzfSpeed, selectedIndex, null);
                dialogBuilder.setPositiveButton(R.string.str_ok, new PtzSpeedSelectListener(this));
                dialogBuilder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.show();
                break;
        }
    }
}

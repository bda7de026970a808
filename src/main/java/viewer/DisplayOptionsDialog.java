package viewer;

import android.app.Dialog;
import android.view.View;

import com.dam.cctv.viewer.R;

import kr.co.calmerel.aViewer.DisplayActivity;

/**
 * Picks the 1, 4, 9 or 16 channel layout of DisplayActivity, starting at the first channel.
 */
public class DisplayOptionsDialog extends Dialog {

    public DisplayOptionsDialog(final DisplayActivity activity) {
        super(activity);
        setTitle(R.string.str_display_layout);
        setContentView(R.layout.dialog_display_options);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout is square: 1x1, 2x2, 3x3 or 4x4.
                int size = 1;
                switch (v.getId()) {
                    case R.id.btn_layout_4:
                        size = 2;
                        break;
                    case R.id.btn_layout_9:
                        size = 3;
                        break;
                    case R.id.btn_layout_16:
                        size = 4;
                        break;
                }
                activity.setChannelLayout(size, size, 0);
                dismiss();
            }
        };
        findViewById(R.id.btn_layout_1).setOnClickListener(listener);
        findViewById(R.id.btn_layout_4).setOnClickListener(listener);
        findViewById(R.id.btn_layout_9).setOnClickListener(listener);
        findViewById(R.id.btn_layout_16).setOnClickListener(listener);
    }
}

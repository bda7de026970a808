/*
 * Turns one dialog layout into a press-and-hold control. The constructor picks a command pair from
 * the title id. bind gives each button a touch listener that calls startPtz on press and stopPtz
 * on release or cancel, both on the DisplayActivity passed in as context.
 */
package viewer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import cgi.CgiRequest;

import com.dam.cctv.viewer.R;

import kr.co.calmerel.aViewer.DisplayActivity;

/**
 * A pair of PTZ buttons for zoom (in/out), focus (near/far) or iris (open/close), chosen by the
 * title string id. A button runs its command while pressed and stops on release. The context must
 * be a DisplayActivity.
 */
public class StyledDialog extends Dialog {

    /**
     * Kept so the touch listeners can reach DisplayActivity; the cast happens at each touch.
     */
    private final Context context;

    public StyledDialog(Context context, int titleId) {
        super(context);
        this.context = context;
        setTitle(titleId);
        setContentView(R.layout.dialog_styled);

        switch (titleId) {
            case R.string.str_focus:
                bind(R.id.btn_ptz_first, R.string.str_focus_near, CgiRequest.Ptzf.Cmd.CMD_FOCUS_NEAR);
                bind(R.id.btn_ptz_second, R.string.str_focus_far, CgiRequest.Ptzf.Cmd.CMD_FOCUS_FAR);
                break;
            case R.string.str_iris:
                bind(R.id.btn_ptz_first, R.string.str_iris_open, CgiRequest.Ptzf.Cmd.CMD_IRIS_OPEN);
                bind(R.id.btn_ptz_second, R.string.str_iris_close, CgiRequest.Ptzf.Cmd.CMD_IRIS_CLOSE);
                break;
            // Any title other than focus or iris gives the zoom pair.
            default:
                bind(R.id.btn_ptz_first, R.string.str_zoom_in, CgiRequest.Ptzf.Cmd.CMD_ZOOM_IN);
                bind(R.id.btn_ptz_second, R.string.str_zoom_out, CgiRequest.Ptzf.Cmd.CMD_ZOOM_OUT);
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bind(int buttonId, int textId, final CgiRequest.Ptzf.Cmd cmd) {
        Button button = findViewById(buttonId);
        button.setText(textId);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking drops the pointer index; extra fingers arrive as POINTER_DOWN or
                // POINTER_UP and moves as MOVE, none of which change the command.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        ((DisplayActivity) context).startPtz(cmd);
                        break;
                    case MotionEvent.ACTION_UP:
                    // CANCEL comes when the gesture is taken from the button, for example by a
                    // parent view; stopping here keeps the camera from moving on with no finger
                    // down.
                    case MotionEvent.ACTION_CANCEL:
                        ((DisplayActivity) context).stopPtz();
                        break;
                }
                // false lets the button show its pressed state.
                return false;
            }
        });
    }
}

/*
 * A GLSurfaceView that forwards zoom, display-rectangle, capture and clear requests to the
 * GLRenderer passed in through setupRenderer.
 */
package viewer;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GLDisplayView extends GLSurfaceView {

	private GLRenderer glRenderer = null;
	
	public GLDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GLDisplayView(Context context) {
		super(context);
	}
	
	/**
	 * Must be called before any other method here, because every other method dereferences
	 * glRenderer. It also allocates the renderer's per-channel arrays.
	 */
	public void setupRenderer(GLRenderer renderer) {
		glRenderer = renderer;
		glRenderer.initRenderer();
	}
	
	public void setDisplayRect(int channel, Rect desRect) {
		glRenderer.setDisplayRect(channel, desRect);
	}

	public Rect getDisplayRect(int channel) {
		return glRenderer.getDisplayRect(channel);
	}
	
	public void onTouchEventfn(MotionEvent event) {
		glRenderer.onTouchEvent(event);
	}
	
	public void resetScale() {
		glRenderer.resetScale();
	}
	
	public void clear() {
		glRenderer.clear();
	}
	
	public void displayClear() {
		glRenderer.displayClear();
	}
	
	public void setDisplayInfo(DisplayInfo displayInfo) {
		glRenderer.setDisplayInfo(displayInfo);
	}
	
	public void captureImage(CaptureCallback captureCB) {
		glRenderer.captureImage(captureCB);
	}
	
	public float getZoom() {
		return glRenderer.getZoom();
	}
}

/*
 * Draws up to 16 video channels through native GLES calls, each into its own display rectangle,
 * and applies one shared zoom and pan. initRenderer allocates the per-channel arrays that
 * onDrawFrame, setDisplayRect and setDisplayInfo index. clear releases them and native GL state.
 * Touch events drive pan and pinch-zoom through onPanZoomChanged, which clamps the values and
 * pushes them to native code. captureImage arms a flag that the next onDrawFrame consumes to read
 * back the frame.
 */
package viewer;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {

	private static final String TAG = "GLRenderer";
	/**
	 * Size of both per-channel arrays; channels are indexed 0 to 15.
	 */
	public static final int MAX_DVR_CHANNEL = 16;

	static {
		System.loadLibrary("Jni_gles");
		System.loadLibrary("Jni_eglSettings");
	}

	public native void nativeInitGL();

	public native void nativeClear();

	public native void nativeDeinitGL();

	public native void nativeResizeView(int width, int height);

	public native void nativeRenderFrame(int channel, Object model);

	public native void nativeSetRect(int channel, Object model);

	public native void nativeSetZoom(float scale);

	public native void nativeSetPan(float x, float y);

	public native boolean preserveBackBuffer();

	private Rect[] displayRect;
	private int mWidth, mHeight;
	private CaptureCallback interfaceCapture;
	/**
	 * Set on the caller's thread and consumed once on the next onDrawFrame.
	 */
	private boolean screenshot = false;

	private int imageWidth = 0, imageHeight = 0;

	private DisplayInfo[] displayInfo;

	private int displayProgram;

	/**
	 * Gesture state: DRAG after one finger goes down, ZOOM once a second finger is more than 10 px
	 * from the first.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;
	PointF start = new PointF();
	PointF mid = new PointF();

	/**
	 * Finger distance at the last zoom step, so each move scales by the ratio to the previous move
	 * rather than to the gesture start.
	 */
	float oldDist = 1f;

	float currentZoom = 1f;
	PointF currentPan = new PointF();

	/**
	 * Returns true only when the size differs from the last one stored, and stores it. For
	 * example, 1920x1080 after 1280x720 returns true, and the same call again returns false.
	 */
	private boolean isChangedResolution(int detected_width, int detected_height) {

		if (detected_width == imageWidth && detected_height == imageHeight)
			return false;

		imageWidth = detected_width;
		imageHeight = detected_height;

		return true;
	}

	/**
	 * The callback runs from onDrawFrame, which GLSurfaceView calls on its render thread, not on
	 * the UI thread.
	 */
	public void captureImage(CaptureCallback callback) {
		interfaceCapture = callback;
		screenshot = true;
	}

	/**
	 * After clear sets the arrays to null, this must run again before frames or rectangles are
	 * set.
	 */
	public void initRenderer() {
		displayRect = new Rect[MAX_DVR_CHANNEL];
		for (int i = 0; i < MAX_DVR_CHANNEL; i++) {
			displayRect[i] = new Rect();
		}
		displayInfo = new DisplayInfo[MAX_DVR_CHANNEL];
	}

	@Override
	@SuppressLint("NewApi")
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		nativeInitGL();
		nativeClear();

		if (preserveBackBuffer()) {
			Log.v(TAG, "eglSettings success");
		}
	}

	/**
	 * The pan is reset here because its clamp limits depend on mWidth and mHeight, which have just
	 * changed.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mWidth = width;
		mHeight = height;

		nativeResizeView(width, height);

		// reset translate position
		currentPan.set(0, 0);
		nativeSetPan(currentPan.x, currentPan.y);
	}

	@Override
	@SuppressLint("NewApi")
	public void onDrawFrame(GL10 gl) {
		nativeClear();

		for (int ch = 0; ch < MAX_DVR_CHANNEL; ch++) {

			// A channel is drawn only if it has a non-empty rectangle, frame data, and no
			// video-loss flag.
			if (displayRect[ch] != null
					&& displayRect[ch].width() != 0
					&& displayRect[ch].height() != 0
					&& displayInfo[ch] != null
					&& !displayInfo[ch].videoLoss) {
				nativeRenderFrame(ch, displayInfo[ch]);
			}
		}

		if (screenshot) {
			screenshot = false;
			// Reads the whole surface as RGBA bytes packed into ints. Red and blue end up in each
			// other's place, which the loop below undoes after the RGB565 conversion drops alpha.
			int[] iData = new int[mWidth * mHeight];
			IntBuffer intBuffer = IntBuffer.wrap(iData);
			intBuffer.position(0);
			GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);
			intBuffer.get(iData);
			Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
			// GL rows run bottom-up, so starting at the last row with a negative stride flips the
			// image. For a 4x3 surface the offset is 8 and the stride is -4.
			bitmap.setPixels(iData, mWidth * mHeight - mWidth, -mWidth, 0, 0, mWidth, mHeight);
			short[] s = new short[mWidth * mHeight];
			ShortBuffer sb = ShortBuffer.wrap(s);
			bitmap.copyPixelsToBuffer(sb);
			// swap red and blue in each RGB565 pixel
			for (int i = 0; i < mWidth * mHeight; ++i) {
				short v = s[i];
				s[i] = (short) ((v & 0xF800) >> 11 | (v & 0x07E0) | (v & 0x001F) << 11);
			}
			sb.rewind();
			bitmap.copyPixelsFromBuffer(sb);
			interfaceCapture.onCaptured(bitmap);
		}
	}

	/**
	 * Copies into the stored Rect rather than keeping the caller's object, then tells native code
	 * the new rectangle.
	 */
	public void setDisplayRect(int channel, Rect rect) {
		displayRect[channel].set(rect);
		nativeSetRect(channel, rect);
	}

	/**
	 * Returns the stored object itself, so changing it alters what onDrawFrame checks without
	 * informing native code.
	 */
	public Rect getDisplayRect(int channel) {
		return displayRect[channel];
	}

	/**
	 * Goes through onPanZoomChanged with a zero offset so native code receives zoom 1 and pan 0.
	 */
	public void resetScale() {
		currentZoom = 1f;
		currentPan.set(0, 0);
		onPanZoomChanged(0, 0);
	}

	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Zoom is clamped to 1–5. The pan offset then keeps the pinch midpoint roughly in place.
	 * Example: width 1000, zoom 1 to 2, center.x 500, pan 0 gives padX = (500/2000 - 500/1000) *
	 * 2000 = -500.
	 */
	private void doZoom(float scale, PointF center) {
		float previousZoom = currentZoom;
		currentZoom *= scale;
		currentZoom = Math.max(1f, currentZoom);
		currentZoom = Math.min(5f, currentZoom);
		float largeZoom = currentZoom * mWidth;
		float largeZoomH = currentZoom * mHeight;
		float smallZoom = previousZoom * mWidth;
		float smallZoomH = previousZoom * mHeight;
		float padX = (center.x - currentPan.x) / largeZoom - (center.x - currentPan.x) / smallZoom;
		float padY = (center.y - currentPan.y) / largeZoomH - (center.y - currentPan.y) / smallZoomH;
		padX *= largeZoom;
		padY *= largeZoomH;
		onPanZoomChanged(padX, padY);
	}

	private void doPan(float x, float y) {
		onPanZoomChanged(x, y);
	}

	/**
	 * Applies a pan offset, clamps the pan to the zoomed view and passes the current zoom and pan to the native
	 * renderer.
	 */
	private void onPanZoomChanged(float dx, float dy) {
		// Example: width 1000 at zoom 3 lets pan x range from -2000 to 0, so a new pan of -2500 is
		// clamped to -2000 and +50 to 0.
		float zeroX = mWidth;
		float zeroY = mHeight;
		float newPanX = currentPan.x + dx;
		float newPanY = currentPan.y + dy;

		if (currentZoom <= 1f) {
			// When zoomed out, lock panning to the origin
			currentPan.x = 0;
			currentPan.y = 0;
		}
		else {
			// When zoomed in, clamp panning to the zoomed area
			currentPan.x = Math.max(-zeroX * (currentZoom - 1), Math.min(0, newPanX));
			currentPan.y = Math.max(-zeroY * (currentZoom - 1), Math.min(0, newPanY));
		}
		nativeSetZoom(currentZoom);
		nativeSetPan(currentPan.x, currentPan.y);
	}

	/**
	 * Lifting any finger ends the gesture, so after a pinch no dragging happens until a new
	 * first-finger down resets start.
	 */
	public void onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				start.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// Pointers closer than 10 px are ignored to avoid a near-zero divisor and erratic
				// scale ratios.
				if (oldDist > 10f) {
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					doPan(event.getX() - start.x, event.getY() - start.y);
					// start moves with each event, so every move pans by the step since the last
					// event rather than since touch-down.
					start.set(event.getX(), event.getY());
				}
				else if (mode == ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						float scale = newDist / oldDist;
						oldDist = newDist;
						doZoom(scale, mid);
					}
				}
				break;
		}
	}

	public void setDisplayInfo(DisplayInfo mDisplayInfo) {
		// Out-of-range channel numbers are dropped instead of indexing past the array.
		if (mDisplayInfo.channel >= MAX_DVR_CHANNEL)
			return;
		displayInfo[mDisplayInfo.channel] = mDisplayInfo;
	}

	/**
	 * Drops all per-channel state and the arrays themselves, then releases native GL resources.
	 * initRenderer is needed before further use.
	 */
	public void clear() {
		for (int ch = 0; ch < MAX_DVR_CHANNEL; ch++) {
			displayRect[ch] = null;
			displayInfo[ch] = null;
		}
		displayRect = null;
		displayInfo = null;
		nativeDeinitGL();
		System.gc();
	}

	/**
	 * Forgets only frame data; rectangles stay, so channels reappear once new DisplayInfo arrives.
	 */
	public void displayClear() {
		for (int ch = 0; ch < MAX_DVR_CHANNEL; ch++) {
			displayInfo[ch] = null;
		}
	}

	public float getZoom() {
		return currentZoom;
	}
}

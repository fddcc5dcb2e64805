/*
 * Draws a rotatable dial and turns touch drags around it into model steps. The face turns with a
 * DialModel, and its glow ring darkens or brightens with the model's level. Textures are loaded by
 * colour name and turned into unit-square shaders. The face is pre-rendered once per size into an
 * OffscreenBuffer, which onDraw rotates on each frame. Gestures post RotateTask, RotateByFraction
 * and InvalidateTask runnables to the view's Handler. A FadeThread started at construction shares
 * fadeRunning and dragging with the view and is woken through its monitor on touch down and up.
 */
package evderix.finevolumev2.dial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import custompreferences.colorpicker.ColorPickerPreference;

import evderix.finevolumev2.BitmapScaler;

public class DialViewOriginal extends View implements
		GestureDetector.OnGestureListener, Tickable {
	private static final String tag = DialViewOriginal.class.getSimpleName();
	DialModel model;
	/**
	 * Holds the pre-rendered dial face; setColor and setColorIndex replace it and onSizeChanged
	 * gives it its size.
	 */
	private OffscreenBuffer surface;
	private Bitmap texture;
	private Bitmap glowRing;
	private Paint texturePaint;
	private Paint shadePaint;
	private Paint glowPaint;
	private Rect clipRect;
	private GestureDetector scrollDetector;
	private GestureDetector longPressDetector;
	/**
	 * Angle in degrees of the last touch inside the ring, or NaN when the gesture began outside
	 * it, which makes onScroll ignore the drag.
	 */
	private float touchAngle = Float.NaN;
	private float frame;
	private boolean flagged;
	/**
	 * Shared with the fade thread and written under that thread's monitor before each notify.
	 */
	volatile boolean fadeRunning;
	/**
	 * The default of 30 gives no shift of the glow in onDraw; see the worked example there.
	 */
	int speed; // speed of transition
	Handler handler;
	boolean dragging;
	private double angle;
	/**
	 * Random jitter in degrees, in [-0.5, 0.5), which onDraw adds to the model rotation and each
	 * tick replaces.
	 */
	private float wobble = 0;
	/**
	 * Angle at which the last whole step was posted; onScroll measures each turn from here, not
	 * from the previous move event.
	 */
	private float lastAngle;
  /**
   * Lower-case texture colour, or null to load the white textures that are tinted by colorIndex.
   */
  private String colorName;
  int colorIndex;
  private boolean fadeEnabled;
  FadeThread fadeThread;

	/**
	 * Anti-aliasing and bitmap filtering keep the scaled textures smooth when drawn at fractional
	 * unit-square coordinates.
	 */
	private static Paint createPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		return paint;
	}

	/**
	 * Turn on or off the fade animation. Default is on.
	 */
	public final void setFadeEnabled(boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
	}

	public final double getAngle() {
		return angle;
	}

	/**
	 * Reloads both textures at the new value and requests layout, since onMeasure sizes the view
	 * from the texture width.
	 */
	public final void setAngle(double angle) {
		this.angle = angle;
		loadTextures(angle, getContext(), colorName);
		requestLayout();
	}

	/**
	 * Switches to the white textures tinted by the colour for index, then rebuilds and re-renders
	 * the face at the current width, which is 0 before the first layout.
	 */
	public final void setColorIndex(int index) {
		this.colorIndex = index;
		this.colorName = null;
		loadTextures(angle, getContext(), colorName);
		this.surface = new OffscreenBuffer();
		this.surface.resize(getWidth(), getHeight());
		renderShade(getWidth());
	}

	/**
	 * Maps a DialColor name in any case to its texture colour. A name that is no DialColor
	 * constant makes valueOf throw IllegalArgumentException, and constants not listed below keep
	 * "blue".
	 */
	public final void setColor(String colorName) {
		this.colorIndex = -1;
		DialColor color = DialColor.valueOf(colorName.toUpperCase());
		String dialColorName = "blue";
		switch (color) {
		case GREEN:
			dialColorName = "green";
			break;
		case RED:
			dialColorName = "red";
			break;
		case BLUE:
			dialColorName = "blue";
			break;
		case YELLOW:
			dialColorName = "yellow";
			break;
		case PINK:
			dialColorName = "pink";
			break;
		}
		this.colorName = dialColorName;
		loadTextures(angle, getContext(), colorName);
		this.surface = new OffscreenBuffer();
		this.surface.resize(getWidth(), getHeight());
		renderShade(getWidth());
		requestLayout();
	}

	/**
	 * Builds texture, glowRing and the three paints for colorName, falling back to white when it
	 * is null. Each bitmap is looked up by resource name, so every colour needs both a
	 * dial_texture_ and a glowring_ drawable.
	 */
	private void loadTextures(double angle, Context context, String colorName) {
		// Load the dial texture
		this.clipRect = new Rect();
		String colour;
		if (colorName == null) {
			colour = "white";
		} else {
			colour = colorName.toLowerCase();
		}
		String uri = "evderix.finevolumev2:drawable/dial_texture_" + colour;
		int imageResource = context.getResources().getIdentifier(uri, null, null);
		texture =  BitmapFactory.decodeResource(context.getResources(),
				imageResource);
		texture = BitmapScaler.scale(texture, angle, angle);
		// Load the glow-ring
		uri = "evderix.finevolumev2:drawable/glowring_" + colour;
		imageResource = context.getResources().getIdentifier(uri, null, null);
		glowRing = BitmapFactory.decodeResource(context.getResources(),
				imageResource);
		glowRing = BitmapScaler.scale(glowRing, angle, angle);
		// Set up the texture shaders
		texturePaint = createPaint();
		shadePaint = createPaint();
		glowPaint = createPaint();
		BitmapShader textureShader = new BitmapShader(texture,
				Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
		BitmapShader glowShader = new BitmapShader(glowRing,
				Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		// The local matrix shrinks the bitmap to a 1x1 tile, so a shape drawn in the unit
		// coordinates set up by renderShade covers exactly one copy of the texture.
		Matrix matrix = new Matrix();
		matrix.setScale(1f / texture.getWidth(), 1f / texture.getHeight());
		textureShader.setLocalMatrix(matrix);
		texturePaint.setShader(textureShader);
		texturePaint.setMaskFilter(new BlurMaskFilter(0.05f, BlurMaskFilter.Blur.OUTER));
		matrix = new Matrix();
		matrix.setScale(1f / glowRing.getWidth(), 1f / glowRing.getHeight());
		float scale = 1.01f;
		matrix.postScale(scale, scale, 0.5f, 0.5f);
		glowShader.setLocalMatrix(matrix);
		glowPaint.setShader(glowShader);
		shadePaint.setShader(textureShader);
		// Coloured textures chosen through setColor skip this branch and are drawn untinted.
		if (colour.compareToIgnoreCase("white") == 0) {
			// tint the white textures with the chosen colour
			ColorMatrix colorMatrix = new ColorMatrix();
			buildColorMatrix(ColorPickerPreference.toArgbString(colorIndex), colorMatrix, 1);
			Paint glowColored = createPaint();
			ColorMatrixColorFilter cFilter = new ColorMatrixColorFilter(colorMatrix);
			glowColored.setColorFilter(cFilter);
			// The decoded bitmap is copied to a mutable one so the type-1 matrix can be baked into
			// its pixels once, by drawing the copy onto itself.
			glowRing = glowRing.copy(glowRing.getConfig(), true);
			Canvas canvas = new Canvas(glowRing);
			canvas.drawBitmap(glowRing, 0, 0, glowColored);
			colorMatrix = new ColorMatrix();
			buildColorMatrix(ColorPickerPreference.toArgbString(colorIndex), colorMatrix, 0);
			cFilter = new ColorMatrixColorFilter(colorMatrix);
			// The face gets the type-0 matrix as a paint filter instead, applied each time
			// renderShade draws with shadePaint.
			shadePaint.setColorFilter(cFilter);
		}
	}

	/**
	 * Views inflated from XML leave colorName null, so they load the white textures.
	 */
	public DialViewOriginal(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
		startFade();
	}

	public DialViewOriginal(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		initialize();
		startFade();
	}

	/**
	 * The angle is stored before initialize because loadTextures inside it reads the field; a null
	 * angle throws NullPointerException on unboxing.
	 */
	public DialViewOriginal(Context context, Double angle, int colorIndex) {
		super(context);
		// This constructor does not use an xml layout file.
		this.angle = angle;
		this.colorName = "white";
		this.colorIndex = colorIndex;
		this.flagged = false;
		this.frame = 0;
		initialize();
		startFade();
	}

	/**
	 * Creates and starts the fade thread only while none is held; stopFade clears the field so a
	 * later call starts a new one.
	 */
	private void startFade() {
		if (fadeThread == null) {
			fadeThread = new FadeThread(this);
			fadeThread.start();
			fadeThread.setName("mFadeThread");
			synchronized (fadeThread) {
				fadeRunning = true;
			}
		}
	}

	/**
	 * Loads textures first because onMeasure reads texture. Two detectors split touches: one for
	 * scrolls with long press off, the other for long presses near the centre.
	 */
	private void initialize() {
		handler = new Handler();
		fadeEnabled = true;
		speed = 30;
		dragging = false;
		loadTextures(angle, getContext(), colorName);
		scrollDetector = new GestureDetector(getContext(), this);
		scrollDetector.setIsLongpressEnabled(false);
		longPressDetector = new GestureDetector(getContext(),
				new DialGestureListener(this));
		longPressDetector.setIsLongpressEnabled(true);
		DialModel model = new DialModel();
		// An existing model keeps its state and listener, and the freshly built one is discarded.
		if (this.model == null) { // don't recreate new model
			this.model = model;
			this.model.setListener(this);
			this.invalidate();
		} else {
			this.invalidate();
		}
		this.handler = new Handler();
		// The buffer starts unsized; onSizeChanged or a colour change gives it dimensions before
		// renderShade draws into it.
		this.surface = new OffscreenBuffer();
	}

	public final DialModel getModel() {
		return model;
	}

	@Override
	protected final void onMeasure(int widthSpec, int heightSpec) {
		// Keeps the view square, sized from the scaled texture width, and re-renders the face at
		// every measure so it matches the new size.
		DialMeasurer measurer = new DialMeasurer(texture.getWidth());
		measurer.measure(widthSpec, heightSpec);
		setMeasuredDimension(measurer.getMeasuredSize(),
				measurer.getMeasuredSize());
		renderShade(measurer.getMeasuredSize());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws in the clip bounds unless the clip is smaller than the view, in which case the
		// whole view is used.
		canvas.getClipBounds(clipRect);
		if (clipRect.width() < getWidth() || clipRect.height() < getHeight()) {
			clipRect.set(0, 0, getWidth(), getWidth());
		}
		final int saveCount = canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.translate(clipRect.left, clipRect.top);
		float angle = model.getRotation() + wobble;
		frame++;
		float centerX = (clipRect.width() / 2f);
		float centerY = (clipRect.height() / 2f);
		// The face rotates about the centre of the drawing area by model rotation plus wobble;
		// rotating back leaves the glow ring unrotated.
		canvas.rotate(angle, centerX, centerY);
		surface.drawTo(canvas);
		canvas.rotate(-angle, centerX, centerY);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale((float) getHeight() / (float) glowRing.getHeight(),
				(float) getWidth() / (float) glowRing.getWidth());
		// glow strength follows the model value, shifted by the fade speed
		int unscaledOffset = model.getMax();
		// Offset runs linearly from 0 at the maximum level to 184 at level 0.
		int offset = (int) ((float) (unscaledOffset - model.getLevel()) * ((float) (360 - 176) / (float) unscaledOffset));
		float stepFraction = (float) speed / 30.0f;
		int animOffset = Math.round(stepFraction * (float) (240 - 160));
		String anims = animOffset + "";
		// Example: max 184, level 46 and speed 15 give offset 138, stepFraction 0.5 and animOffset
		// 40; since 46 is at most 92, the offset drops by 40 to 98, so alpha is 202. At the
		// default speed of 30, animOffset is 80 and nothing shifts.
		if (model.getLevel() <= model.getMax() / 2) {
			offset -= 80 - animOffset;
		} else {
			offset += 80 - animOffset;
		}
		// Clamping to 1..183 keeps alpha below within 117..255.
		if (offset >= 184) {
			offset = 183;
		}
		if (offset <= 0) {
			offset = 1;
		}
		int alpha = 300 - offset;
		if (alpha >= 255) {
			alpha = 255;
		}
		// offset << 24 is black with alpha offset; SRC_ATOP lays it over the glow's own pixels, so
		// lower levels darken the ring as well as fading it through alpha.
		PorterDuffColorFilter glowColored = new PorterDuffColorFilter(
				offset << 24, PorterDuff.Mode.SRC_ATOP);
		glowPaint.setColorFilter(glowColored);
		glowPaint.setAlpha(alpha);
		canvas.drawBitmap(glowRing, 0, 0, glowPaint);
		canvas.restore();
		canvas.restoreToCount(saveCount);
	}

	@Override
	public final void tick() {
		// Each tick redraws with fresh jitter, so the face shakes by up to half a degree between
		// frames.
		wobble = (float) (Math.random() * 1f - 0.5);
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Clears fadeRunning under the thread's monitor and wakes it, then drops the reference so
	 * startFade can create a new thread.
	 */
	public final void stopFade() {
		if (fadeThread != null) {
			synchronized (fadeThread) {
				fadeRunning = false;
				fadeThread.notify();
			}
		}
		fadeThread = null;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Precondition: state is the Bundle built by onSaveInstanceState, otherwise the cast
		// throws ClassCastException.
		Bundle bundle = (Bundle) state;
		Parcelable superState = bundle.getParcelable("superState");
		super.onRestoreInstanceState(superState);
		model.restoreState(bundle);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		Bundle bundle = new Bundle();
		bundle.putParcelable("superState", superState);
		// The model writes its own keys next to superState in the same bundle.
		model.saveState(bundle);
		return bundle;
	}

	private static float angleOf(float x, float y) {
		// Angle in degrees of the point around the dial centre, or NaN when
		// the point lies outside the ring between radius 0.1 and 0.5.
		if (PointF.length(x - 0.5f, y - 0.5f) < 0.1f
				|| PointF.length(x - 0.5f, y - 0.5f) > 0.5f) {
			return Float.NaN;
		}
		// Coordinates are fractions of width and height, and atan2 takes x first, so 0 degrees
		// points straight down from the centre and results lie in -180..180.
		return (float) Math.toDegrees(Math.atan2(x - 0.5f, y - 0.5f));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean gesture = false;
		// Radius is measured in fractions of the view size, so 0.5 is the edge of the dial.
		float radius = PointF.length(event.getX() / getWidth() - 0.5f,
				event.getY() / getHeight() - 0.5f);
		// Lifting the finger ends the drag in both the model and the view, and wakes the fade
		// thread with fadeRunning false.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			model.setDragging(false);
			dragging = false;
			if (fadeEnabled && fadeThread != null) {
				synchronized (fadeThread) {
					dragging = false;
					fadeRunning = false;
					fadeThread.notify();
				}
			}
			invalidate();
		}
		// touches near the centre go to the long-press detector first
		if (radius < 0.2f) {
			gesture = longPressDetector.onTouchEvent(event);
		} 
		//try with scrollDetector anyway
		if (!gesture && !scrollDetector.onTouchEvent(event)) {
			// Only events that neither detector consumed reach the default View handling.
			return super.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * A down inside the ring starts a drag and wakes the fade thread; outside it, touchAngle
	 * becomes NaN and the following scroll is ignored. It returns true either way so the detector
	 * keeps delivering the gesture.
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		float x = event.getX() / getWidth();
		float y = event.getY() / getHeight();
		touchAngle = angleOf(x, y);
		lastAngle = touchAngle;
		if (!Float.isNaN(touchAngle)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				model.setDragging(true);
				dragging = true;
				if (fadeEnabled && fadeThread != null) {
					synchronized (fadeThread) {
						dragging = true;
						fadeRunning = false;
						fadeThread.notify();
					}
				}
				invalidate();
			}
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent,
			float velocityX, float velocityY) {
		return true;
	}

	/**
	 * Re-bases both angles at the long-press position, so a drag that continues after it is
	 * measured from there.
	 */
	@Override
	public void onLongPress(MotionEvent event) {
		float x = event.getX() / getWidth();
		float y = event.getY() / getHeight();
		touchAngle = angleOf(x, y);
		lastAngle = touchAngle;
	}

	/**
	 * Turns a drag around the ring into whole steps posted as RotateTask and, away from the
	 * limits, a fractional RotateByFraction; returns false when the drag began outside the ring.
	 */
	@Override
	public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent,
			float distanceX, float distanceY) {
		if (!Float.isNaN(touchAngle)) {
			float x = moveEvent.getX() / getWidth();
			float y = moveEvent.getY() / getHeight();
			float degree = angleOf(x, y);
			if (!Float.isNaN(degree)) {
				// Degrees per step; with 20 steps each step is 18 degrees.
				float numDegrees = 360.0f / model.getStepCount();
				float deltaDegree = touchAngle - degree;
				// angles wrap at the top of the dial, so the turn is taken the short way round
				float turned = lastAngle - degree;
				// Example: lastAngle 170 and degree -170 give turned 340; round(340/360) is 1, so
				// turned becomes -20, a 20-degree turn rather than 340.
				turned -= 360f * Math.round(turned / 360f);

				// whole steps turned since the last step was posted
				float q = (float) Math.floor(Math.abs(turned) / numDegrees);
				// With 18-degree steps, -20 gives q 1 and diff -1; lastAngle then jumps to the
				// current angle, so the 2 leftover degrees are not carried forward.
				float diff = (float) (Math.signum(turned) * q);
				if ((int) diff != 0) {
					lastAngle = degree;
					// Posted rather than called, so the model changes after this touch event
					// returns, on the Handler's thread.
					handler.post(new RotateTask(this, (int) diff));
				}
				touchAngle = degree;
				// The fractional turn uses the raw difference since the previous move event. It is
				// skipped at level 0 or max, and for changes under one degree.
				if (model.getLevel() != model.getMax() && model.getLevel() != 0 && !(deltaDegree < 1 && deltaDegree > -1)) {
					handler.post(new RotateByFraction(this, deltaDegree));
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// The buffer is resized before renderShade draws into its canvas.
		surface.resize(width, height);
		renderShade(width);
	}

	/**
	 * Draws the face as a circle of radius 0.445 around the centre, in unit coordinates scaled by
	 * width, filled through shadePaint.
	 */
	private void renderShade(int width) {
		float size = width;
		Canvas canvas = surface.getCanvas();
		// Set up a canvas-based coordinate system in range [0..1]
		canvas.scale(size * 1, size * 1);
		// Draw the shaded dial face
		canvas.save();
		float sampleRadius = 0.445f;
		canvas.drawCircle(0.5f, 0.5f, sampleRadius, shadePaint);
		canvas.restore();
	}

	// posts a redraw to the handler
	static void requestRedraw(DialViewOriginal dial) {
		// Goes through the handler so invalidate runs on the looper of the thread that built the
		// view, whichever thread calls this.
		dial.handler.post(new InvalidateTask(dial));
	}

	// Ends a fade step run: the fade thread waits until the next touch wakes it.
	final void stopFadeThread() {
		fadeRunning = true;
	}

	// The glow has faded out while dragging: the fade thread waits until the finger lifts.
	final void startDialer() {
		fadeRunning = true;
	}
	
	/**
	 * Parses an #AARRGGBB string, with null meaning #ff757575, and fills dest with a tint matrix;
	 * a string that is not 8 hex digits long leaves each channel at -1.
	 */
	private static void buildColorMatrix(String color, ColorMatrix dest,
			int type) {
		color = color == null ? "#ff757575" : color;
		if (color.startsWith("#")) {
			color = color.replace("#", "");
		}
		int red = -1;
		int green = -1;
		int blue = -1;
		if (color.length() == 8) {
			int alpha = Integer.parseInt(color.substring(0, 2), 16);
			red = Integer.parseInt(color.substring(2, 4), 16);
			green = Integer.parseInt(color.substring(4, 6), 16);
			blue = Integer.parseInt(color.substring(6, 8), 16);
		}
		// Type 0 keeps each channel and adds the colour byte minus 210. For #ff3366cc the offsets
		// are -159, -108 and -6, so a white pixel becomes 96, 147, 249.
		if (type == 0) {
			float[] blueMat = {
					1, 0, 0, 0, red - 210, 0, 1, 0, 0, green - 210, 0, 0, 1, 0,
					blue - 210, 0, 0, 0, 1, 0 };
			dest.set(blueMat);
		} else if (type == 1) {
			float[] glowMat = { 2, -1, 0, 0, red - 254, -1, 2, 0, 0,
					green - 254, 0, -1, 2, 0, blue - 254, 0, 0, 0, 1.5f, 0 };
			dest.set(glowMat);
		}
	}
}

/*
 * Custom view that draws the meter screen. The layers are a title bar, a 50-division tick scale
 * and a gold marker at the glide position. Over these go the current, average and maximum
 * decibels, the clock and date, a bottom panel with a derived Hz value and the credits line, and a
 * threshold line toggled by tapping the bottom fifth. updateNoiseView feeds each NoiseResult to
 * the shared VoiceGlide instance and plays a chirp at or above Util.THRESHOLD_dB. onDraw advances
 * the glide one step per frame, and onSizeChanged sets the shared Util.txtDecSize that scales most
 * of the text.
 */
package com.brasavio.deciber;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

@SuppressWarnings("deprecation")
public class NoiseView extends View implements View.OnTouchListener {

	/**
	 * Static, so the tap toggle is shared by every instance of the view.
	 */
	private static boolean showMeta = false; // Check for tap action
	private Paint mForePaint = new Paint();
	private RectF rectF = new RectF();
	private static Rect bounds = new Rect();
	Rect rect;
	private static int SizeChange = 0;
	int h, w;
	private VoiceGlide glide;
	private Context context;
	private static final String TAG = "NoiseLevel";

	public NoiseView(Context context) {
		super(context);
		this.context = context;
		if (!isInEditMode())
			init();
	}

	public NoiseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if (!isInEditMode())
			init();
	}

	public NoiseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		if (!isInEditMode())
			init();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		if (w != oldw || h != oldh) {
			this.w = w;
			this.h = h;

			float density = getScreenDensity();

			// Text starts at 120 scaled by density. If the sample "888D" is wider than 40% of the
			// view, the size is scaled down: with w 1000 and density 2 the size is 240, and a
			// measured width of 500 is above 400, so the new size is 120 × 400 / 500 × 2 = 192.
			mForePaint.setTextSize(120 * density);
			Util.txtDecSize = 120 * density;
			if (mForePaint.measureText("888D") > (float) (w * 0.4)) {
				Util.txtDecSize = getTextSizeForWidth(mForePaint, 120,
						(float) (w * 0.4), "888D") * getScreenDensity();
			}
			SizeChange++;
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}

	private float getTextSizeForWidth(Paint paint, float prefTextSize,
			float desiredWidth, String Text) {

		paint.getTextBounds(Text, 0, Text.length(), bounds);

		// Assumes text width grows in proportion to text size; the bounds are measured at the
		// paint's current size.
		return prefTextSize * desiredWidth / bounds.width();
	}

	private float getScreenDensity() {
		return getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Only a release inside the bottom fifth, from 80% of the height down, toggles the
			// threshold line, and returning true consumes every touch event.
			rect = new Rect(0, (int) (0.80 * h), w, h);
			if (rect.contains((int) event.getX(), (int) event.getY()))
				showMeta = !showMeta;
		}
		return true;
	}

	public void updateNoiseView(NoiseResult res) {
		glide.update(res);
		// Each update at or above the threshold asks for a chirp, and HomeActivity.playChirp
		// applies its own spacing.
		if (res.decibel >= Util.THRESHOLD_dB)
			HomeActivity.playChirp();
		invalidate();
	}

	private void init() {
		setOnTouchListener(this);
		mForePaint.setStyle(Paint.Style.FILL);
		mForePaint.setStrokeWidth(1.8F);
		mForePaint.setAntiAlias(true);
		mForePaint.setTextSize(40);
		glide = VoiceGlide.getInstance();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Advances the glide one frame before drawing, so the marker shows the newest step.
		glide.updateAnim();

		/* Panel and Title */
		mForePaint.setColor(Color.argb(225, 150, 98, 103));
		canvas.drawRect(0, 0, canvas.getWidth(),
				(int) (canvas.getHeight() / 10.0), mForePaint);
		mForePaint.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"billabong.ttf"));
		mForePaint.setTextSize(48 * getScreenDensity());
		mForePaint.setColor(Color.WHITE);

		// Centres a title width estimated as eight characters of 15 dp: a width of 1080 at density
		// 3 gives (1080 − 360) / 2 = 360.
		int offSetX = (int) ((canvas.getWidth() - (15 * getScreenDensity() * 8)) / 2.0);
		canvas.drawText(Util.AppName, offSetX, 100, mForePaint); // Main Title

		/* Frequency Bar */
		mForePaint.setColor(Color.WHITE);
		mForePaint.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"opensanslight.ttf"));
		mForePaint.setColor(Color.rgb(255, 255, 255));
		int gap = 0;
		// Draws 51 ticks at 2% spacing. Every fifth tick is 50 px tall and the others are 24 px,
		// and all of them end one pixel above the panel at 80% of the height.
		for (int i = 0; i <= 50; i++) {
			if (i % 5 == 0)
				canvas.drawLine((int) (canvas.getWidth() * i / 50.0),
						((int) (canvas.getHeight() * 4 / 5.0)) - 1,
						(int) (canvas.getWidth() * i / 50.0),
						((int) (canvas.getHeight() * 4 / 5.0)) - (gap + 50),
						mForePaint);
			else
				canvas.drawLine((int) (canvas.getWidth() * i / 50.0),
						((int) (canvas.getHeight() * 4 / 5.0)) - 1,
						(int) (canvas.getWidth() * i / 50.0),
						((int) (canvas.getHeight() * 4 / 5.0)) - (gap + 24),
						mForePaint);
		}

		/* Draw the glider */
		mForePaint.setColor(Color.argb(255, 255, 215, 0));
		// The marker's horizontal position comes from getDrawX, so it moves left and right.
		rectF.set(glide.getDrawX() - 3, (int) (canvas.getHeight() * 4 / 5.0)
				- 40, glide.getDrawX() + 3, (int) (canvas.getHeight() * 4 / 5.0) + 3);
		canvas.drawRoundRect(rectF, 3, 3, mForePaint);

		/* This is what we get down to business */
		mForePaint.setColor(Color.argb(240, 255, 255, 255));
		mForePaint.setTextSize(Util.txtDecSize);

		String decibel = "" + glide.getDecibel();
		// The bounds of the current value place the "dB" label 10 px after it and raise it by 40%
		// of the value's height.
		mForePaint.getTextBounds(decibel, 0, decibel.length(), bounds);
		canvas.drawText(decibel, (float) (0.1 * w), (float) (0.32 * h),
				mForePaint); // Decibel @ Left
		mForePaint.setTextSize(Util.txtDecSize * 0.6f);
		canvas.drawText("dB", (float) (0.1 * w) + bounds.width() + 10,
				(float) ((0.32 * h) - (0.4 * bounds.height())), mForePaint);

		if (glide.getDBListSize() > 0) {
			mForePaint
					.setTextSize(Util.txtDecSize * 0.75f);
			canvas.drawText("AVG: " + glide.getAvgDB(), (float) (w / 2.0) + 10,
					(float) (0.33 * h), mForePaint); // AVG Decibel @ Right
			
			// Measures the value text again at the 0.75 size, so the MAX line sits 1.5 text
			// heights below AVG.
			mForePaint.getTextBounds(decibel, 0, decibel.length(), bounds);
			int size = glide.getDBListSize();
			// Shows the last element of getDBList as MAX; the size check above ensures there is at
			// least one element.
			canvas.drawText("MAX: "
					+ String.valueOf(glide.getDBList().get(size - 1)),
					(float) (w / 2.0) + 4,
					(float) ((0.33 * h) + (1.5 * bounds.height())), mForePaint); // MAX Decibel @
																		// Right
		}

		canvas.drawLine((int) (0.2 * w), (float) (0.47 * h), (int) (0.8 * w),
				(float) (0.47 * h), mForePaint); // separation line

		// Reduces to about 3.5 × 23 dp from the left edge for any width: at density 2 it is 1080 −
		// (int) 919 = 161.
		int timeX = (int) (canvas.getWidth()
				- (int) (canvas.getWidth() - (3.5 * getScreenDensity() * 23)));
		mForePaint.setTextSize(Util.txtDecSize * 0.42f);
		canvas.drawText(Util.getFormattedTime(), timeX, (float) (0.53 * h),
				mForePaint); // Current time
		mForePaint.getTextBounds(Util.getFormattedTime(), 0,
				Util.getFormattedTime().length(), bounds);
		mForePaint.setTextSize(Util.txtDecSize * 0.32f);
		canvas.drawText(glide.getDateTime(), timeX,
				(float) ((0.53 * h)) + (float) (1.27 * bounds.height()), mForePaint); // Current
																				// Date

		/* Tap Wizard */
		mForePaint.setColor(Color.argb(248, 75, 45, 74));
		// The top edge of this panel matches the tap area tested in onTouch.
		canvas.drawRect(0, (int) (canvas.getHeight() * 4 / 5.0),
				canvas.getWidth(), canvas.getHeight(), mForePaint);

		mForePaint.setColor(Color.argb(208, 165, 45, 74));
		// A rounded box behind the Hz label, whose baseline at height − 135 falls between the
		// box's top at −180 and its bottom at −120.
		rectF.set((int) (canvas.getWidth() * 3 / 5.0), canvas.getHeight() - 180,
				canvas.getWidth() - 135, canvas.getHeight() - 120);
		canvas.drawRoundRect(rectF, 12, 12, mForePaint);

		/* Bottom Panel */
		mForePaint.setColor(Color.rgb(255, 255, 255));
		mForePaint.setTextSize(10 * getScreenDensity() * 2);
		// Truncated toward zero: a target of 20.5 shows 307Hz.
		int freq = (int) (glide.getTargetX() * 15);
		canvas.drawText(freq + "Hz", (int) (canvas.getWidth() * 3.15 / 5.0),
				canvas.getHeight() - 135, mForePaint);

		mForePaint.setTextSize(13 * getScreenDensity());
		canvas.drawText(Util.CREDITS, (int) (0.04 * canvas.getWidth()),
				canvas.getHeight() - 25, mForePaint);

		if (showMeta) { // Tap on the Wizard to reveal more info
			mForePaint.setTextSize(10 * getScreenDensity() * 2);
			canvas.drawText("Threshold: " + Util.THRESHOLD_dB, (float) (0.1 * w),
					canvas.getHeight() - 135, mForePaint);
		}
		// Requests the next frame at once, so the view keeps redrawing even when no new readings
		// arrive.
		invalidate();
	}

}

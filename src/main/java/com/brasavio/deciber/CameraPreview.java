package com.brasavio.deciber;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the camera preview behind NoiseView: a plain surface, since no line of the app
 * opens a camera.
 */
public class CameraPreview extends SurfaceView {

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}

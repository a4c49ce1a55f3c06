/*
 * Holds shared constants and the sample math. getNoiseResult turns a buffer of 16-bit samples into
 * an RMS amplitude and whole decibels, both clamped at zero. It also formats the clock text and
 * keeps a text size shared with the view.
 */
package com.brasavio.deciber;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Util {

	public static final String AppName = "Deciber";
	public static final int THRESHOLD_dB = 120;
	public static final String CREDITS = "Copyright \u00a9 2015-2018 Jane Doe, All Rights Reserved.";
	/**
	 * Minimum gaps in ms before the first, second and third chirp, used by HomeActivity.canPlay.
	 */
	public static final long[] playTimes = {0, 5 * 1000, 20 * 1000};
	public static float txtDecSize = 0;
	
	public static String getFormattedTime() {
		Calendar cal = Calendar.getInstance();
		DateFormat formatter = new SimpleDateFormat("hh:mm a");
		return formatter.format(cal.getTime());
	}
	
	public static Double getDecibel(short[] data) {
		return 20 * Math.log10(getRootMeanSquared(data));
	}
	
	
	protected static NoiseResult getNoiseResult(short[] data) {
		NoiseResult result = new NoiseResult();
		double rms = getRootMeanSquared(data);
		rms = rms < 0? 0 : rms;		
		// Decibels relative to one sample unit, so an RMS of 1000 gives 60. Silence gives
		// log10(0), which is negative infinity; the cast turns it into Integer.MIN_VALUE, which is
		// then clamped to 0.
		result.decibel = (int) (20 * Math.log10(rms));
		result.decibel = result.decibel < 0? 0 : result.decibel;
		result.amplitude = (float) rms;
		return result;
	}
	
	public static boolean isAudible(short[] data) {
		double rms = getRootMeanSquared(data);
		return rms > 198 && 5600 > rms;
	}

	public static double getRootMeanSquared(short[] data) {
		double ms = 0;
		for (int i = 0; i < data.length; i++) {
			// The product is computed as an int; 32768 squared still fits, so no single sample
			// overflows.
			ms += (data[i] * data[i]);
		}
		ms /= data.length;
		return Math.sqrt(ms);
	}

}

/*
 * Keeps one shared Animate, created lazily under a class lock and fed each reading through update,
 * and formats today's date in the default zone as day name, day, month and year.
 */
package com.brasavio.deciber;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The one marker animation that NoiseView draws, fed with each reading.
 */
public class VoiceGlide extends Animate {

	private static VoiceGlide instance;

	public static synchronized VoiceGlide getInstance() {
		if (instance == null)
			instance = new VoiceGlide();
		return instance;
	}

	public void update(NoiseResult result) {
		setTarget(result);
	}

	public String getDateTime() {
		DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy");
		return formatter.format(Calendar.getInstance().getTime());
	}

}

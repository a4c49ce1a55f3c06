/*
 * Checks level maths without a device. Util's RMS, decibel and audible-band functions run on
 * square-wave buffers, alongside Animate's reading history and marker glide and Util's 12-hour
 * clock under a forced time zone.
 */
package com.brasavio.deciber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

public class LevelMathsTest {

	/**
	 * 64 samples alternating +a and −a have a mean square of a², so RMS is exactly a, and
	 * 20·log10(1000) = 60.
	 */
	private static short[] square(int amplitude) {
		short[] data = new short[64];
		for (int i = 0; i < data.length; i++)
			data[i] = (short) (i % 2 == 0 ? amplitude : -amplitude);
		return data;
	}

	@Test
	public void rmsAndDecibelOfABuffer() {
		assertEquals(1000, Util.getRootMeanSquared(square(1000)), 1e-9);
		assertEquals(60, Util.getDecibel(square(1000)), 1e-9);
		NoiseResult result = Util.getNoiseResult(square(1000));
		assertEquals(60, result.decibel);
		assertEquals(1000, result.amplitude, 1e-3);
		// Silence and an empty buffer both yield 0 dB.
		assertEquals(0, Util.getNoiseResult(square(0)).decibel);
		assertEquals(0, Util.getNoiseResult(new short[0]).decibel);
		// The loudest 16-bit buffer stays below the threshold.
		assertEquals(90, Util.getNoiseResult(square(32767)).decibel);
	}

	@Test
	public void audibleBandIsOpenAtBothEnds() {
		// 199 and 5599 are the outermost accepted amplitudes; 198 and 5600 fall outside.
		assertFalse(Util.isAudible(square(198)));
		assertTrue(Util.isAudible(square(199)));
		assertTrue(Util.isAudible(square(5599)));
		assertFalse(Util.isAudible(square(5600)));
	}

	@Test
	public void averageAndMaximumOfTheReadings() {
		Animate glide = new Animate();
		glide.setTarget(new NoiseResult(100, 60));
		glide.setTarget(new NoiseResult(300, 80));
		glide.setTarget(new NoiseResult(200, 71));
		// The same amplitude again is not a new reading.
		glide.setTarget(new NoiseResult(200, 99));
		// The ignored 99 leaves 71 current; 211/3 ≈ 70.3 gives 70, and the list comes back
		// ascending.
		assertEquals(71, glide.getDecibel());
		assertEquals(70, glide.getAvgDB());
		assertEquals(Arrays.asList(60, 71, 80), glide.getDBList());
	}

	@Test
	public void markerReachesItsTargetIn32Frames() {
		Animate glide = new Animate();
		glide.setTarget(new NoiseResult(64, 60));
		// 31 frames leave the marker at 62; two more reach 64.
		for (int frame = 0; frame < 31; frame++)
			glide.updateAnim();
		assertEquals(62, glide.getDrawX(), 1e-3);
		glide.updateAnim();
		glide.updateAnim();
		assertEquals(64, glide.getDrawX(), 1e-3);
	}

	@Test
	public void clockReadsTwelveAfterNoon() {
		TimeZone zone = TimeZone.getDefault();
		// A zone in which it is now about half past noon.
		long now = System.currentTimeMillis() % (24 * 3600 * 1000);
		// The offset moves local time from now to 12:30.
		int offset = (int) ((12 * 60 + 30) * 60 * 1000 - now);
		// Truncated to whole minutes; local time still lands near 12:30, far from either hour
		// edge.
		TimeZone.setDefault(new SimpleTimeZone(offset / 60000 * 60000, "noon"));
		try {
			String time = Util.getFormattedTime();
			assertTrue(time, time.startsWith("12:") && time.endsWith("PM"));
		} finally {
			// Restored in finally so later tests see the real zone.
			TimeZone.setDefault(zone);
		}
	}

}

package com.brasavio.deciber;

/**
 * Amplitude and Decibel will be populated here for further processing
 */
public class NoiseResult {
	/**
	 * Filled with the RMS amplitude by Util.getNoiseResult, not a frequency.
	 */
	public float freq;
	public int decibel;

	public NoiseResult() {
	}

	public NoiseResult(float freq, int decibel) {
		this.freq = freq;
		this.decibel = decibel;
	}

}

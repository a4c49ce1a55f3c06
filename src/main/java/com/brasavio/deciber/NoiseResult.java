package com.brasavio.deciber;

/**
 * Amplitude and Decibel will be populated here for further processing
 */
public class NoiseResult {
	/**
	 * Filled with the RMS amplitude by Util.getNoiseResult.
	 */
	public float amplitude;
	public int decibel;

	public NoiseResult() {
	}

	public NoiseResult(float amplitude, int decibel) {
		this.amplitude = amplitude;
		this.decibel = decibel;
	}

}

/*
 * Callback that the recording loop uses to hand each NoiseResult onward.
 */
package com.brasavio.deciber;

public interface UIHelper {
	void updateNoiseView(NoiseResult result);
}

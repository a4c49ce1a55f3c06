/*
 * Tracks a marker position that glides toward the latest amplitude and keeps each decibel reading
 * it accepts. setTarget records a new target and a per-frame step, updateAnim then moves the
 * position for up to 32 frames, and the getters expose the position, the latest reading, the
 * sorted readings and their average.
 */
package com.brasavio.deciber;

import java.util.ArrayList;
import java.util.Collections;

public class Animate {

	private ArrayList<Integer> decibelList = new ArrayList<Integer>();
	final float life = 32;

	float drawX=-100;
	private float targetX=0;
	private float speed;
	int timer = 0,decibel;

	public Animate() {
		drawX=targetX=0;
	}

	protected void setTarget(NoiseResult result) {
		if( targetX!=result.amplitude ){
			timer=0;
			targetX = result.amplitude;
			decibel = result.decibel;
			decibelList.add(decibel);
			// Spreads the distance over the 32 frames of life: from 0 to a target of 64 the step
			// is 2 per frame.
			speed = (targetX-drawX)/life;
		}
	}

	public int getDBListSize(){
		return decibelList.size();
	}

	public ArrayList<Integer> getDBList(){
		// Sorts the stored list in place, so afterwards its last element is the largest reading.
		Collections.sort(decibelList);
		return decibelList;
	}

	public int getAvgDB() {
		int sum = 0;
		for (Integer temp : decibelList)
			sum += temp;
		// Integer division truncates, and an empty list throws ArithmeticException, so check
		// getDBListSize first.
		return sum / decibelList.size();
	}

	public float getDrawX(){
		return drawX;
	}

	public int getDecibel(){
		return decibel;
	}

	public float getTargetX(){
		return targetX;
	}

	protected void updateAnim() {
		timer++;
		if( timer<=life ){
			if( drawX==-100 ){
				drawX = targetX;
			}else{
				render();
			}
		}
	}

	private void render() {
		if( Math.abs(targetX-drawX)>0 )
			drawX+=speed;
	}

}

package com.brasavio.deciber;

import java.util.ArrayList;
import java.util.Collections;

public class Animate {

	private ArrayList<Integer> decibelList = new ArrayList<Integer>();
	final float life = 32;

	float drawY=-100;
	private float targetY=0;
	private float speed;
	int timer = 0,decibel;

	public Animate() {
		drawY=targetY=0;
	}

	protected void setTarget(NoiseResult result) {
		if( targetY!=result.amplitude ){
			timer=0;
			targetY = result.amplitude;
			decibel = result.decibel;
			decibelList.add(decibel);
			// Spreads the move over life frames, e.g. from 0 to a target of 64 at 2 per frame.
			speed = (targetY-drawY)/life;
		}
	}

	public int getDBListSize(){
		return decibelList.size();
	}

	public ArrayList<Integer> getDBList(){
		// Sorts in place, so the stored list stays ascending and its last element is the maximum.
		Collections.sort(decibelList);
		return decibelList;
	}

	public int getAvgDB() {
		int sum = 0;
		for (Integer temp : decibelList)
			sum += temp;
		// Integer division; an empty list throws, so check getDBListSize first.
		return sum / decibelList.size();
	}

	public float getDrawY(){
		return drawY;
	}

	public int getDesibel(){
		return decibel;
	}

	public float getTargetY(){
		return targetY;
	}

	protected void updateAnim() {
		timer++;
		if( timer<=life ){
			if( drawY==-100 ){
				drawY = targetY;
			}else{
				render();
			}
		}
	}

	private void render() {
		if( Math.abs(targetY-drawY)>0 )
			drawY+=speed;
	}

}

/*
 * One touch point: float coordinates plus the touch state given to the constructor.
 */
package com.almero.app.skypen.component;

public class DrawDataPoint {
	public float x, y;
	public int touchState = -1;
	
	public DrawDataPoint(float X, float Y, int state){
		x = X;
		y = Y;
		touchState = state;
	}
}

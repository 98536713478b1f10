package com.ralverex.scratchguess.logo.classes;

import java.io.Serializable;

/**
 * One step of ImageViewDraw's stroke. Type 1 is moveTo(x1, y1); type 0 is quadTo with control
 * point (x1, y1) and end point (x2, y2). Serializable, so the list of steps can be stored as bytes.
 */
public class PathInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private float x1, y1, x2, y2;
	private int pathActionType;

	public float getX1() {
		return x1;
	}

	public void setX1(float x1) {
		this.x1 = x1;
	}

	public float getY1() {
		return y1;
	}

	public void setY1(float y1) {
		this.y1 = y1;
	}

	public float getX2() {
		return x2;
	}

	public void setX2(float x2) {
		this.x2 = x2;
	}

	public float getY2() {
		return y2;
	}

	public void setY2(float y2) {
		this.y2 = y2;
	}

	public int getPathActionType() {
		return pathActionType;
	}

	public void setPathActionType(int pathActionType) {
		this.pathActionType = pathActionType;
	}
}

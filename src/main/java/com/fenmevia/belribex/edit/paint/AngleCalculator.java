/*
 * Converts the direction of a move between two points into a whole-degree angle from 0 to 359.
 */
package com.fenmevia.belribex.edit.paint;

public final class AngleCalculator {
	/**
	 * The absolute value of the slope gives an atan angle of 0 to 90 degrees, and the signs of dx
	 * and dy then pick the quadrant. From (0,0), a move to (1,1) gives 45, to (-1,1) gives 135,
	 * and to (1,-1) gives 315. Equal x values, whose slope is infinite, get a fixed 90 or 270, and
	 * identical points give 0.
	 */
	public static int calculateAngle(float oldX, float oldY, float newX, float newY){
		double angle = 0;

		double m1 = 0.0;

		double m2 = (double) (newY - oldY) / (newX - oldX);

		double n = Math.abs(m1 - m2) / (m1 * m2 + 1.0);

		double a = Math.atan(n);

		double Pi = Math.PI;

		angle = a / Pi * 180;

		if ((newX > oldX) && (newY < oldY)) {

			angle = 360 - angle;

		} else if (!(newX > oldX) || !(newY > oldY)) {

			if ((newX < oldX) && (newY > oldY)) {
				angle = 180 - angle;
			} else if ((newX < oldX) && (newY < oldY)) {
				angle = angle + 180;
			} else if ((newX == oldX) && (newY < oldY)) {
				angle = 270;
			} else if ((newX == oldX) && (newY > oldY)) {
				angle = 90;
			} else if ((newX < oldX) && (newY == oldY)) {
				angle = 180;
			} else if ((newX > oldX) && (newY == oldY)) {
				angle = 0;
			} else {
				angle = 0;
			}
		}
		return (int) angle;
	}
}

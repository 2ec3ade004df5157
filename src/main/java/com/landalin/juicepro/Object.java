/*
 * Models one fruit or ice cube. The constructor scales the bitmap and scatters random bubbles
 * inside its square, and setScreenSize gives the height at which movDirect 2 turns. Movement
 * advances X and Y each frame from the tilt, Rotate draws the scaled image and its bubbles about
 * their centre, and Destroy ends this object's use of its bitmaps.
 */
package com.landalin.juicepro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.landalin.utils.Constants;
import com.landalin.utils.Mathematic;

/**
 * A piece of fruit or ice with bubbles on it. Its bitmap is brought to size × size; ice arrives
 * at that size already, fruit does not.
 */
public class Object {
	public Bitmap img;
	public float Y, angle, speed;
	float X;
	// 1 sinks; 2 sinks to the bottom of the screen, floats back up to the top, and sinks again.
	public int movDirect = 1;
	private Bitmap source, bubImg;
	private int direct, screenHeight;
	/**
	 * floating is kept between calls, so an object in movDirect 2 keeps rising until it reaches
	 * the top, not just for one frame.
	 */
	private boolean floating;
	// Place and size of each bubble on the object, relative to its top left corner.
	private float[] bubX, bubY, bubSize;
	private final RectF rect = new RectF();

	public Object(Bitmap _img, int _x, int _y, int _size, float _speed, int _direct, Bitmap _bubImg, int _bubNumber) {
		source = _img;
		img = Bitmap.createScaledBitmap(_img, _size, _size, true);
		X = _x;
		Y = _y;
		speed = _speed;
		direct = _direct;
		bubImg = _bubImg;
		Mathematic math = new Mathematic();
		bubX = new float[_bubNumber];
		bubY = new float[_bubNumber];
		bubSize = new float[_bubNumber];
		for (int i = 0; i < _bubNumber; i++) {
			// Bubble sizes run from a 25th to a 10th of _size, so a _size of 200 gives 8 to 20
			// pixels. The position range keeps each bubble inside the square. Because of integer
			// division, a _size under 10 gives bubbles of size 0.
			bubSize[i] = math.rndRange(_size / 25, _size / 10);
			bubX[i] = math.rndRange(0, _size - (int) bubSize[i]);
			bubY[i] = math.rndRange(0, _size - (int) bubSize[i]);
		}
	}

	/**
	 * The height bounds the sinking and floating of movDirect 2.
	 */
	public void setScreenSize(int width, int height) {
		screenHeight = height;
	}

	public void setY(int _y) {
		Y = _y;
	}

	public void setXY(float _x, float _y) {
		X = _x;
		Y = _y;
	}

	/**
	 * Draws the object and its bubbles turned by _angle degrees about its centre, in the sense of
	 * direct, and leaves the canvas as it found it.
	 */
	public void Rotate(Canvas canvas, float _angle) {
		canvas.save();
		canvas.rotate(direct * _angle, X + img.getWidth() / 2f, Y + img.getHeight() / 2f);
		canvas.drawBitmap(img, X, Y, null);
		for (int i = 0; i < bubSize.length; i++) {
			rect.set(X + bubX[i], Y + bubY[i], X + bubX[i] + bubSize[i], Y + bubY[i] + bubSize[i]);
			canvas.drawBitmap(bubImg, null, rect, null);
		}
		canvas.restore();
	}

	/**
	 * Sinks at its speed, drifting sideways with the tilt; the angle is clamped only from above
	 * and _dir scales it, as in Dot.MoveAngle. Floating goes the opposite way.
	 */
	public void Movement(double _angle, float _dir) {
		if (_angle > Constants.MAX_ANGLE) _angle = Constants.MAX_ANGLE;
		float dx = (float) (speed * Math.sin(_dir * _angle));
		float dy = (float) (speed * Math.cos(_dir * _angle));
		if (movDirect == 2) {
			// The edge checks run before the move. Once the bottom is at or past screenHeight the
			// object floats, and once Y is at or above 0 it sinks again. Between the two edges it
			// keeps its last direction.
			if (Y + img.getHeight() >= screenHeight)
				floating = true;
			else if (Y <= 0)
				floating = false;
			if (floating) {
				dx = -dx;
				dy = -dy;
			}
		}
		X += dx;
		Y += dy;
	}

	/**
	 * Recycles only the bitmap this object scaled for itself; the one handed in belongs to the
	 * theme's TypedArray or to the caller.
	 */
	public void Destroy() {
		// createScaledBitmap can hand back the source itself when the size already matches, and
		// this reference check keeps that shared bitmap from being recycled.
		if (img != source)
			img.recycle();
		source = null;
		bubImg = null;
	}
}

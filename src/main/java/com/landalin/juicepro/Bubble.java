/*
 * Holds one rising glass bubble. MoveAngleBoost adds boost plus variation to speed on every call
 * and then moves the top left corner against the tilt. Draw stretches the shared bitmap over a
 * size × size square at that corner.
 */
package com.landalin.juicepro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.landalin.utils.Constants;

/**
 * Glass bubble drawn from a bitmap at its size. It rises faster each frame, by its boost plus its
 * variation. All bubbles of a kind share one bitmap.
 */
public class Bubble {
	public float Y, speed;
	private float X;
	private Bitmap img;
	private int size;
	private float variation, boost;
	private final RectF rect = new RectF();

	public Bubble(Bitmap _img, int _x, int _y, int _size, float _variation, float _boost) {
		img = _img;
		X = _x;
		Y = _y;
		size = _size;
		variation = _variation;
		boost = _boost;
	}

	/**
	 * Speeds up, then rises as Dot.MoveAngle does: the angle is clamped only from above and _dir
	 * scales it.
	 */
	public void MoveAngleBoost(double _angle, float _dir) {
		if (_angle > Constants.MAX_ANGLE) _angle = Constants.MAX_ANGLE;
		// Nothing in this class lowers speed, so it keeps growing. With boost 0.1 and variation
		// 0.05 it is 0.15, 0.3 and then 0.45 over three calls.
		speed += boost + variation;
		X -= speed * Math.sin(_dir * _angle);
		Y -= speed * Math.cos(_dir * _angle);
	}

	public void Draw(Canvas canvas) {
		// The one rect is refilled on each call, so Draw allocates nothing per frame.
		rect.set(X, Y, X + size, Y + size);
		canvas.drawBitmap(img, null, rect, null);
	}

	public void setXY(float _x, float _y) {
		X = _x;
		Y = _y;
	}

	/**
	 * Drops the bitmap without recycling it, since the other bubbles of its kind still draw it.
	 */
	public void Destroy() {
		img = null;
	}
}

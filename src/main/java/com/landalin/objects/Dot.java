/*
 * A circular particle for a Canvas. It keeps its center, its start point and a radius equal to
 * half its size. Callers pick one motion per frame: MoveUp scrolls it upward and wraps at the top,
 * MoveAngle drifts it along a tilt and sends it back to its start point, and Expanse grows it,
 * fades it out and respawns it. Draw then paints the circle with the current paint.
 */
package com.landalin.objects;

import android.graphics.Canvas;

import com.landalin.utils.Constants;
import com.landalin.utils.Mathematic;

public class Dot extends Shape {
    public double cosExplodeAngle;
    public float curExplodeRadius;
    public double explodeAngle;
    public float explodeSpeed;
    public float maxExplodeRadius;
    public double sinExplodeAngle;
    float radius;
    private Mathematic math;
    //x0 & y0 variables is used for store initial location
    private float x0, y0;

    public Dot(float _center_x, float _center_y, float _speed, float _size, int _color, int _alpha) {
        super(_center_x, _center_y, _speed, _size, _color, _alpha);
        // Size is a diameter, so the radius for drawCircle is half of it.
        radius = _size / 2;
        center_x = _center_x;
        center_y = _center_y;
        x0 = _center_x;
        y0 = _center_y;
        math = new Mathematic();
    }

    public void Destroy() {
        math = null;
    }

    @Override
    public void setColor(int _color) {
        color = _color;
        paint.setColor(color);
    }

    @Override
    public void Move(float deltaX, float deltaY) {
        this.center_x += deltaX;
        this.center_y += deltaY;
    }

    /**
     * Crossing the top edge adds maxY, so the dot wraps to the bottom: y 3, speed 10, maxY 800
     * gives -7, then 793.
     */
    public void MoveUp(int maxY) {
        Move(0, -speed);
        if (center_y < 0) Move(0, maxY);
    }

    /**
     * Only the upper bound of the angle is clamped. At angle 0 the dot moves straight up by speed,
     * and at pi/2 with _dir 1 it moves left by speed.
     */
    public void MoveAngle(double _angle, float _dir) {
        if (_angle > Constants.MAX_ANGLE) _angle = Constants.MAX_ANGLE;
        center_x -= speed * Math.sin(_dir * _angle);
        center_y -= speed * Math.cos(_dir * _angle);
        if (center_y < 0) {
            center_x = x0;
            center_y = y0;
        }
    }

    @Override
    public void Expanse(int _xmax, int _ymax) {
        // The dot grows by speed per call until maxSize, then loses speed alpha per call. With
        // alpha 255 and speed 10 it reaches -5 on the 26th call and respawns at a random point
        // with zero size.
        if (size >= maxSize) {
            alpha = (int) (alpha - speed);
            if (alpha <= 0) {
                center_x = math.rndRange(0, _xmax);
                center_y = math.rndRange(0, _ymax);
                alpha = maxAlpha;
                size = 0;
            }
        } else size += speed;
        // The paint alpha and the radius are refreshed on every call so Draw shows the latest
        // state.
        paint.setAlpha(alpha);
        radius = size / 2;
    }

    @Override
    public void Draw(Canvas canvas) {
        canvas.drawCircle(center_x, center_y, radius, paint);
    }
}

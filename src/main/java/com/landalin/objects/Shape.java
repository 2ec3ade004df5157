/*
 * Declares the state every shape shares and the four operations each must implement; subclasses
 * read the protected fields directly. The colour is set before the alpha because Paint.setColor
 * also overwrites the paint's alpha.
 */
package com.landalin.objects;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Base of the moving shapes: centre, speed, size and a paint that starts with the given colour
 * and alpha. The given size and alpha are also the maxima that Expanse grows and fades from.
 */
public abstract class Shape {
    protected float center_x, center_y, speed, size, maxSize;
    protected int color, alpha, maxAlpha;
    protected Paint paint;

    public Shape(float _center_x, float _center_y, float _speed, float _size, int _color, int _alpha) {
        center_x = _center_x;
        center_y = _center_y;
        speed = _speed;
        size = _size;
        maxSize = _size;
        color = _color;
        alpha = _alpha;
        // maxSize and maxAlpha are copied once here and never change in this class, so they stay
        // the values Expanse returns to.
        maxAlpha = _alpha;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setAlpha(alpha);
    }

    public abstract void setColor(int _color);

    public abstract void Move(float deltaX, float deltaY);

    public abstract void Expanse(int _xmax, int _ymax);

    public abstract void Draw(Canvas canvas);
}

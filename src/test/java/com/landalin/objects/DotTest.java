/*
 * Exercises Dot through the fields it reads directly from the same package: rising with a reset
 * and a clamped angle, the grow-and-fade cycle of Expanse, and drawing at a moved centre.
 */
package com.landalin.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DotTest {

	@Test
	public void risesWithResetOrWrap() {
		Dot dot = new Dot(100, 15, 10, 2, Color.WHITE, 255);
		// The dot rises by 10 per move, from 15 to 5. The next move puts it back at (100, 15)
		// instead of −5.
		dot.MoveAngle(0, 0.8f);
		assertEquals(5, dot.center_y, 0.001);
		dot.MoveAngle(0, 0.8f);
		assertEquals(100, dot.center_x, 0.001);
		assertEquals(15, dot.center_y, 0.001);
		// An angle above MAX_ANGLE is clamped to it: with _dir 1 the dot moves only sideways.
		dot.MoveAngle(Math.PI, 1);
		assertEquals(90, dot.center_x, 0.001);
		assertEquals(15, dot.center_y, 0.001);

		dot.MoveUp(800);
		dot.MoveUp(800);
		assertEquals(795, dot.center_y, 0.001);
	}

	@Test
	public void expanseGrowsFadesAndRespawnsInsideTheBounds() {
		Dot dot = new Dot(500, 500, 60, 100, Color.WHITE, 100);
		// The first call fades alpha from 100 to 40 and keeps the centre. The second sets size 0
		// and alpha 100 and respawns inside 50 × 80. The third brings size to 60.
		dot.Expanse(50, 80);
		assertEquals(40, dot.alpha);
		assertEquals(500, dot.center_x, 0);
		dot.Expanse(50, 80);
		assertEquals(100, dot.alpha);
		assertEquals(0, dot.size, 0);
		assertTrue(dot.center_x >= 0 && dot.center_x <= 50 && dot.center_y >= 0 && dot.center_y <= 80);
		dot.Expanse(50, 80);
		assertEquals(60, dot.size, 0);
		assertEquals(100, dot.paint.getAlpha());
	}

	@Test
	public void drawsInItsColourWhereItMoved() {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Dot dot = new Dot(10, 10, 1, 10, Color.WHITE, 255);
		dot.setColor(Color.RED);
		dot.Move(20, 15);
		dot.Draw(new Canvas(bitmap));
		// Move shifts by the deltas, so the centre goes from (10, 10) to (30, 25) and the old spot
		// stays transparent.
		assertEquals(Color.RED, bitmap.getPixel(30, 25));
		assertEquals(0, bitmap.getPixel(10, 10));
	}
}

/*
 * Checks the engine through WallpaperHost's helpers: theme colours at one pixel, and how fruit,
 * ice and glass bubbles move, wrap and turn. It also covers drift from the roll, theme changes on
 * a shake, rebuilds and frame rate after preference edits, and frames and listeners stopping and
 * starting with visibility. The tests write preferences with commit rather than apply, so the
 * engine's response has happened by the next assertion.
 */
package com.landalin.juicepro;

import static com.landalin.juicepro.WallpaperHost.run;
import static com.landalin.juicepro.WallpaperHost.sense;
import static com.landalin.juicepro.WallpaperHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;

import com.landalin.juicepro.WallpaperHost.BitmapHolder;
import com.landalin.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperLiveTest {
	static final int WIDTH = 360, HEIGHT = 640;
	BitmapHolder holder = new BitmapHolder(WIDTH, HEIGHT);
	SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREFS_NAME, 0);
	}

	/**
	 * Draws one frame with the glass bubbles moved to the corner and reads the pixel at the front
	 * gradient's centre, where nothing else is drawn in the first frames.
	 */
	static int centreColour(WallpaperLive.WallpaperEngine engine, BitmapHolder holder) {
		// Moving every glass bubble to the corner keeps them off the sampled pixel, and the frame
		// is drawn afterwards so that the pixel shows this frame.
		for (Bubble b : engine.glBubbles)
			b.setXY(0, 0);
		for (Bubble b : engine.glBlurBubbles)
			b.setXY(0, 0);
		engine.drawFrame();
		// The sample point is the horizontal centre, seven eighths of the way down, which is (180,
		// 560) on the 360 × 640 bitmap.
		return holder.bitmap.getPixel(holder.bitmap.getWidth() / 2, holder.bitmap.getHeight() * 7 / 8);
	}

	/**
	 * At the front gradient's centre the theme's backColorLight lies at alpha 200 over its
	 * lightColor, the middle of the centre band.
	 */
	static void assertThemeColours(int lightColor, int backColorLight, int pixel) {
		int[] shifts = { 16, 8, 0 };
		for (int shift : shifts) {
			// This is alpha blending with weights 200 and 55 out of 255. A backColorLight channel
			// of 255 over a lightColor channel of 0 gives 255 × 200 / 255 = 200. Each channel may
			// differ by up to 3.
			int expected = (((backColorLight >> shift) & 255) * 200 + ((lightColor >> shift) & 255) * 55) / 255;
			assertEquals("pixel " + Integer.toHexString(pixel), expected, (pixel >> shift) & 255, 3);
		}
	}

	@Test
	public void startDrawsTheSceneInTheThemeColours() throws Exception {
		WallpaperLive.WallpaperEngine engine = start(holder);
		run(20);
		// At least ten frames in 20 ms of looper time shows that frames keep being scheduled
		// rather than drawn once.
		assertTrue(holder.frames >= 10);
		// The default theme, Strawberry in water.
		assertThemeColours(-1974559, -263941, centreColour(engine, holder));
	}

	@Test
	public void fruitAndIceSinkAndWrapWhileGlassBubblesRiseFasterAndRespawn() throws Exception {
		WallpaperLive.WallpaperEngine engine = start(holder);
		run(5);
		// Object here is this package's fruit-and-ice class, which hides java.lang.Object inside
		// com.landalin.juicepro.
		Object fruit = engine.fruits[0], ice = engine.ice[0];
		Bubble bubble = engine.glBubbles[0];
		float fruitY = fruit.Y, iceY = ice.Y, bubbleY = bubble.Y, bubbleSpeed = bubble.speed;
		// With no tilt, objects fall straight by their speed. The bubble first gains speed and
		// then rises by the new speed, so the boost comes before the move.
		engine.drawFrame();
		assertEquals(fruitY + fruit.speed, fruit.Y, 0.01);
		assertEquals(iceY + ice.speed, ice.Y, 0.01);
		assertTrue(bubble.speed > bubbleSpeed);
		assertEquals(bubbleY - bubble.speed, bubble.Y, 0.01);

		// Placed a full bitmap height below the screen, fruit and ice wrap to −HEIGHT on the next
		// frame. A bubble six screens up respawns on screen with its speed back at 0.
		fruit.setXY(100, HEIGHT + fruit.img.getHeight());
		ice.setXY(100, HEIGHT + ice.img.getHeight());
		bubble.setXY(100, -HEIGHT * 6);
		engine.drawFrame();
		assertEquals(-HEIGHT, fruit.Y, 0.01);
		assertEquals(-HEIGHT, ice.Y, 0.01);
		assertEquals(0, bubble.speed, 0);
		assertTrue(bubble.Y >= 0 && bubble.Y <= HEIGHT);
	}

	@Test
	public void sinkThenFloatComesBackUpAndSinksAgain() throws Exception {
		WallpaperLive.WallpaperEngine engine = start(holder);
		prefs.edit().putString("move_fruit_key", "All sink then float").putString("move_ice_key", "Some sink, some float")
				.commit();
		// "Some sink, some float" leaves odd indices sinking.
		assertEquals(1, engine.ice[1].movDirect);
		for (Object o : new Object[] { engine.fruits[0], engine.fruits[1], engine.ice[0] }) {
			assertEquals(2, o.movDirect);
			// With its bottom on the screen edge the object turns on the next frame. Because
			// floating is remembered, it keeps rising on the frame after, so Y drops by 2 × speed.
			o.setXY(100, HEIGHT - o.img.getHeight());
			engine.drawFrame();
			engine.drawFrame();
			assertEquals(HEIGHT - o.img.getHeight() - 2 * o.speed, o.Y, 0.01);
			o.setXY(100, 0);
			engine.drawFrame();
			assertEquals(o.speed, o.Y, 0.01);
		}
	}

	@Test
	public void tiltDriftsSidewaysUnlessTheGyroscopeIsOff() throws Exception {
		WallpaperLive.WallpaperEngine engine = start(holder);
		Object fruit = engine.fruits[0];
		float x = fruit.X;
		engine.drawFrame();
		assertEquals(x, fruit.X, 0);

		// Roll 30 degrees in portrait: sinking fruit drifts left by speed × sin(0.8 × 30°).
		sense(Sensor.TYPE_ORIENTATION, 0, 0, 30);
		engine.drawFrame();
		// 0.8 × 30° is 0.4189 rad, whose sine is about 0.407, so the fruit moves left by about
		// 0.41 × speed.
		assertEquals(x - fruit.speed * Math.sin(0.8 * Math.toRadians(30)), fruit.X, 0.01);

		prefs.edit().putBoolean("gyroscope", false).commit();
		fruit = engine.fruits[0];
		x = fruit.X;
		sense(Sensor.TYPE_ORIENTATION, 0, 0, 30);
		engine.drawFrame();
		assertEquals(x, fruit.X, 0);
	}

	@Test
	public void shakeMovesToTheNextThemeAndGentleMovesDoNot() throws Exception {
		WallpaperLive.WallpaperEngine engine = start(holder);
		sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		sense(Sensor.TYPE_ACCELEROMETER, 0, 1, 9.81f);
		assertEquals("Strawberry in water", prefs.getString("wallpaper_themes", "Strawberry in water"));

		shake();
		assertEquals("Grapefruit", prefs.getString("wallpaper_themes", null));
		assertThemeColours(-69883, -2558, centreColour(engine, holder));
		shake();
		assertEquals("Lemon", prefs.getString("wallpaper_themes", null));
		assertThemeColours(-4915716, -16585985, centreColour(engine, holder));
	}

	@Test
	public void shakeOntoTheSavedThemeStillRebuilds() throws Exception {
		// A shake is expected to leave Grapefruit stored even though that value is already there,
		// and the scene must still show Grapefruit's colours afterwards.
		prefs.edit().putString("wallpaper_themes", "Grapefruit").commit();
		WallpaperLive.WallpaperEngine engine = start(holder);
		shake();
		assertEquals("Grapefruit", prefs.getString("wallpaper_themes", null));
		assertThemeColours(-69883, -2558, centreColour(engine, holder));
	}

	private static void shake() {
		sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		sense(Sensor.TYPE_ACCELEROMETER, 0, 20, 9.81f);
	}

	@Test
	public void settingsChangeRebuildsTheScene() throws Exception {
		WallpaperLive.WallpaperEngine engine = start(holder);
		// The 4 objects are expected to split into 2 fruit and 2 ice, and Stronglyaerated to give
		// 15 glass bubbles. With fruits false the fruit array is still built, while isFruits turns
		// off.
		prefs.edit().putString("frame_rate", "30").putString("fizzy_key", "Stronglyaerated").putInt("objects_numbers", 4)
				.putInt("fruit_size", 200).putBoolean("fruits", false).commit();
		assertEquals(2, engine.fruits.length);
		assertEquals(2, engine.ice.length);
		assertEquals(15, engine.glBubbles.length);
		assertTrue(engine.fruits[0].img.getWidth() <= 200);
		assertTrue(!engine.isFruits && engine.isIce);
		int frames = holder.frames;
		run(1000);
		// At frame_rate 30, one second of looper time should post 30 frames, give or take 2.
		assertEquals(30, holder.frames - frames, 2);
	}

	@Test
	public void hidingStopsFramesAndSensorsShowingResumesAndDestroyingStops() throws Exception {
		WallpaperLive.WallpaperEngine engine = start(holder);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		run(10);
		assertTrue(holder.frames > 0);
		assertTrue(shadowOf(sensors).getListeners().size() > 0);

		// Hiding has to stop both the frame posts and the sensor listeners, and showing again
		// restarts both.
		engine.onVisibilityChanged(false);
		int frames = holder.frames;
		run(10);
		assertEquals(frames, holder.frames);
		assertEquals(0, shadowOf(sensors).getListeners().size());

		engine.onVisibilityChanged(true);
		run(10);
		assertTrue(holder.frames > frames);
		assertTrue(shadowOf(sensors).getListeners().size() > 0);

		engine.onSurfaceDestroyed(holder);
		frames = holder.frames;
		run(10);
		assertEquals(frames, holder.frames);
		assertEquals(0, shadowOf(sensors).getListeners().size());

		engine.onVisibilityChanged(true);
		engine.onDestroy();
		run(10);
		assertEquals(frames, holder.frames);
		assertEquals(0, shadowOf(sensors).getListeners().size());
		// A destroyed engine no longer rebuilds, or registers sensors, on a settings change.
		Object[] fruits = engine.fruits;
		prefs.edit().putInt("objects_numbers", 4).commit();
		assertSame(fruits, engine.fruits);
		assertEquals(0, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void rotationAngleInDegrees() throws Exception {
		WallpaperLive.WallpaperEngine engine = start(holder);
		// Surface rotation constants 0 to 3 map to degrees, 90 for each step.
		assertEquals(0, engine.getRotationAngle(Surface.ROTATION_0));
		assertEquals(90, engine.getRotationAngle(Surface.ROTATION_90));
		assertEquals(180, engine.getRotationAngle(Surface.ROTATION_180));
		assertEquals(270, engine.getRotationAngle(Surface.ROTATION_270));
	}
}

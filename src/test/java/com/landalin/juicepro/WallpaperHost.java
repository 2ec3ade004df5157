/*
 * Drives the wallpaper service inside Robolectric. start fakes the sensors, builds the service and
 * engine, injects a Bitmap-backed holder and replays the lifecycle callbacks. sense and run then
 * feed sensor events and advance the main looper, and write saves the bitmap. The other tests
 * reuse these static helpers in the order start, then any mix of sense and run.
 */
package com.landalin.juicepro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The start: plays the system's wallpaper manager and device, and nothing more. It starts
 * WallpaperLive, takes the engine from onCreateEngine(), hands it a phone-sized surface that draws
 * on a Bitmap, shows it, runs frames and writes the first and the last to target/wallpaper-1.png
 * and target/wallpaper-2.png. -Droll=DEGREES tilts the device sideways and -Dshakes=N shakes it
 * N times before the last frames. Run: mvn -B test -Dtest=WallpaperHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHost {

	/**
	 * A surface whose canvas draws on a Bitmap; it counts the frames posted.
	 */
	static class BitmapHolder extends BaseSurfaceHolder {
		/**
		 * Every lockCanvas wraps this one bitmap, so each frame draws over the previous one and
		 * the file written always holds the latest frame.
		 */
		final Bitmap bitmap;
		/**
		 * Only posts are counted, so the tests measure drawing by how this number changes across a
		 * run.
		 */
		int frames;

		BitmapHolder(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas() {
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frames++;
		}

		@Override
		public void onUpdateSurface() {
		}

		@Override
		public void onRelayoutContainer() {
		}

		@Override
		public boolean onAllowLockCanvas() {
			return true;
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}
	}

	/**
	 * Gives the device an accelerometer and an orientation sensor, starts the service and its
	 * engine, and shows the engine on the holder's surface.
	 */
	static WallpaperLive.WallpaperEngine start(BitmapHolder holder) throws Exception {
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE));
		// Both sensors are added before the service starts, so that getDefaultSensor finds them,
		// both for the engine's listeners and for sense.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		WallpaperLive service = Robolectric.setupService(WallpaperLive.class);
		WallpaperLive.WallpaperEngine engine = (WallpaperLive.WallpaperEngine) service.onCreateEngine();
		// WallpaperService.Engine keeps its holder in the private field mSurfaceHolder. Replacing
		// that field by reflection makes the engine's getSurfaceHolder return the bitmap holder
		// even though no window is ever attached.
		Field surfaceHolder = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
		surfaceHolder.setAccessible(true);
		surfaceHolder.set(engine, holder);
		// The callbacks follow the system's order: create, surface created, surface changed, then
		// visible. The bitmap's own size is passed, so the engine lays out for exactly the pixels
		// that are written.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, holder.bitmap.getWidth(), holder.bitmap.getHeight());
		engine.onVisibilityChanged(true);
		return engine;
	}

	/**
	 * Delivers one event of the given sensor type with the given values to the registered listeners.
	 */
	static void sense(int type, float... values) {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(manager.getDefaultSensor(type)).setValues(values).build());
	}

	/**
	 * Lets the main looper run for the given time; at the "Maximum" frame rate a frame takes 1 ms.
	 */
	static void run(long millis) {
		// idleFor advances the paused main looper's clock and runs every message due in that
		// window, so delayed frame posts fire as if that much time had passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void run() throws Exception {
		BitmapHolder holder = new BitmapHolder(1080, 1920);
		start(holder);
		run(100);
		write(holder, "target/wallpaper-1.png");
		// Orientation values are azimuth, pitch and roll. Only roll is set, from the roll
		// property, which defaults to 0.
		sense(Sensor.TYPE_ORIENTATION, 0, 0, Float.parseFloat(System.getProperty("roll", "0")));
		for (int i = Integer.getInteger("shakes", 0); i > 0; i--) {
			// Each shake is a resting reading followed by one with 20 on the y axis. The tests
			// treat that jump as a shake, while a y of 1 does not count.
			sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
			sense(Sensor.TYPE_ACCELEROMETER, 0, 20, 9.81f);
		}
		run(100);
		write(holder, "target/wallpaper-2.png");
	}

	private static void write(BitmapHolder holder, String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			holder.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("WallpaperHost: " + holder.bitmap.getWidth() + "x" + holder.bitmap.getHeight()
				+ " surface, " + holder.frames + " frames drawn, last one in " + new File(path).getAbsolutePath());
	}
}

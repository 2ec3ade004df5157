/*
 * Runs an Android live wallpaper whose engine paints a themed gradient and animates rotating fruit
 * and ice sprites among layers of rising bubbles, redrawn on a Handler loop. Every
 * shared-preference change reloads all settings, re-registers sensors, loads the theme's colors,
 * bitmaps and image arrays, and rebuilds every animated object. The orientation sensor supplies a
 * tilt angle, xz_angle, which each mover reads every frame, and a strong enough accelerometer jolt
 * advances to the next theme by writing it back to preferences. chooseTheme must run before
 * initObjects, because initFruits and initIce read the TypedArrays that chooseTheme obtains and
 * then recycle them.
 */
package com.landalin.juicepro;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.landalin.objects.Dot;
import com.landalin.utils.Constants;
import com.landalin.utils.Mathematic;
import com.landalin.utils.Theme;

/**
 * The service's own lifecycle overrides only defer to the superclass; all drawing state lives in
 * the engine.
 */
public class WallpaperLive extends WallpaperService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		// Each call builds a separate engine, so every wallpaper instance has its own objects,
		// sensor registration and preference listener.
		return new WallpaperEngine();
	}

	/**
	 * Owns all wallpaper state, and is also the preference listener that rebuilds the scene
	 * whenever any setting changes.
	 */
	class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * Replaced by the sensor's value array on each orientation event; only the tilt derived
		 * from it is used for drawing.
		 */
		float orientation[] = new float[3];
		/**
		 * Passed together with xz_angle to every mover's step, scaling how strongly tilt pushes
		 * objects.
		 */
		private float tiltFactor = 0.8f;
		/**
		 * Frames per second; each redraw is scheduled 1000 / frameRate milliseconds later by
		 * integer division, so 30 gives 33 ms and 1000 gives 1 ms.
		 */
		int frameRate;
		/**
		 * Sprite arrays, each holding maxObjects / 2 entries that carry their own image, speed,
		 * spin angle and bubble trail.
		 */
		Object[] fruits, ice;
		Bitmap bubImg, glBubbleImg, glBlurBubbleImg;
		/**
		 * Two glass-bubble layers: the blurred one is painted behind the sprites and the sharp one
		 * on top of everything.
		 */
		Bubble[] glBubbles, glBlurBubbles;
		/**
		 * Small dot particles: a narrow column drawn in white and a full-width field drawn in the
		 * theme's backColorLight.
		 */
		Dot[] oxiBubbles, wideOxiBubbles;
		Light[] lights;
		TypedArray iceList, fruitList;
		Mathematic math = new Mathematic();
		private Paint backPaint, centerPaint, frontPaint, txtPaint;
		/**
		 * Compile-time defaults that onSharedPreferenceChanged overwrites before any object is
		 * built; the three bubble counts are then reset by chooseFizzy.
		 */
		private int maxSpeed = Constants.MAX_SPEED, maxObjects = Constants.MAX_OBJECTS,
				maxFruitSize = Constants.MAX_FRUIT_SIZE, maxIceSize = Constants.MAX_ICE_SIZE, oxiBubNumber = 200,
				glBubNumber = 7, objBubNumber = 20;
		private String bTheme, fizzy;
		/**
		 * The Handler has no looper argument, so it posts to the looper of the thread that built
		 * the engine; all frames run there.
		 */
		private final Handler mHandler = new Handler();
		float scaleFactor = 1.0f;
		private SharedPreferences mPrefs;

		/**
		 * The single repeating draw task; because it is one instance, removeCallbacks(mDraw)
		 * cancels every pending frame at once.
		 */
		private final Runnable mDraw = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		/**
		 * Read by drawFrame to decide whether to schedule the next frame, so clearing it stops the
		 * loop after the current frame.
		 */
		private boolean mVisible;
		private int screen_width, screen_height;

		int[] lightColors;
		/**
		 * Theme colors feeding the three gradients in initPaints; backColorLight also colors the
		 * wide dot field.
		 */
		private int darkColor, lightColor, backColorLight, backColorDark;
		/**
		 * Scratch geometry shared by the two radial gradients built in initPaints.
		 */
		int paintRadius, paintX, paintY;
		int backAlpha, frontAlpha;
		/**
		 * Position in the wallpaper_themesfix list for shake cycling; it starts at 0 whatever
		 * theme is saved, so the first shake always jumps to the second entry.
		 */
		int themeIndex = 0;
		String moveIceString, moveFruitString;
		/**
		 * Movement codes from chooseMovement: 0 all sink, 1 all sink then float, 2 alternate by
		 * index, -1 for an unknown string, which matches no branch in the init methods.
		 */
		int moveIce, moveFruit;
		/**
		 * Tilt in radians, negated from the sensor angle; it stays 0 while gyro is off.
		 */
		private double xz_angle;
		int count = 0;
		boolean isFruits, isIce, isShake, isGyro, isLights, isFizzy;

		private SensorManager mSensorManager;
		long curMillis;
		/**
		 * Squared acceleration magnitudes of the previous and current accelerometer samples, used
		 * by the shake test.
		 */
		float lastAccel = 0, currentAccel = 0, accel;
		int back_x, back_y;

		/**
		 * One listener serves both sensor types and dispatches on the event's sensor type.
		 */
		private final SensorEventListener mListener = new SensorEventListener() {
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				// Do nothing.
			}

			public void onSensorChanged(SensorEvent event) {
				Sensor sensor = event.sensor;

				if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					if (isShake == true) {
						float x = event.values[0];
						float y = event.values[1];
						float z = event.values[2];
						lastAccel = currentAccel;
						// Squared length of the acceleration vector, with no square root; a device
						// at rest reads about 9.81 squared, roughly 96.
						currentAccel = (x * x + y * y + z * z);
						// Scales the sample-to-sample change by the current magnitude: a rest
						// reading of 96 jumping to 400 gives 400 × 304 = 121600, above 90000, so
						// the theme changes, while a steady reading gives near 0 and a sudden drop
						// gives a negative value that never triggers.
						accel = currentAccel * (currentAccel - lastAccel);
						if (accel > 90000) {
							changeTheme();
							accel = 0;
						}
					}
				} else if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
					orientation = event.values;
					// In portrait, tilt comes from roll, values[2]; in landscape from pitch,
					// values[1]; a 30-degree roll in portrait gives an xz_angle of about -0.52
					// rad.
					if (screen_height > screen_width) {
						xz_angle = -Math.toRadians(orientation[2]);
					} else {
						xz_angle = -Math.toRadians(orientation[1]);
					}
					// enableSensors only registers and never unregisters, so orientation events
					// can keep arriving when shake alone is on; this pins the tilt at zero in that
					// case.
					if (isGyro == false)
						xz_angle = 0;
				}
			}
		};

		/**
		 * Reads the display size as a first guess; onSurfaceChanged later replaces it with the
		 * real surface size.
		 */
		WallpaperEngine() {
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			screen_width = display.getWidth();
			screen_height = display.getHeight();

			// The flags still hold their default false here, so this always takes the disable
			// branch, which does nothing while no manager is held; real registration happens in
			// the preference load just below.
			if (isGyro == false && isShake == false)
				disableSensors();
			else
				enableSensors();

			mPrefs = WallpaperLive.this.getSharedPreferences(Constants.SHARED_PREFS_NAME, MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// A null key forces the full load once, so all settings, the theme and the objects
			// exist before the first frame.
			onSharedPreferenceChanged(mPrefs, null);
		}

		/**
		 * Fetches the manager again on each call and registers only the sensors whose flags are
		 * set.
		 */
		private void enableSensors() {
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			if (isShake == true)
				mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_GAME);
			if (isGyro == true)
				mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
						SensorManager.SENSOR_DELAY_GAME);
		}

		/**
		 * Unregisters both sensor types, then drops the manager so later calls return at once
		 * until enableSensors runs again.
		 */
		private void disableSensors() {
			if (mSensorManager != null) {
				mSensorManager.unregisterListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
				mSensorManager.unregisterListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION));
				mSensorManager = null;
			}
		}

		/**
		 * Ignores which key changed: every change reloads all settings, reapplies sensors, reloads
		 * theme resources and rebuilds all objects.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			bTheme = prefs.getString("wallpaper_themes", "Strawberry in water");
			String strFrame = prefs.getString("frame_rate", "Maximum");
			// "Maximum" maps to 1000 frames per second, which is a 1 ms delay; any other value
			// must be a numeric string, since parseInt throws on text.
			if (strFrame.equalsIgnoreCase("Maximum"))
				frameRate = 1000;
			else
				frameRate = Integer.parseInt(strFrame);
			fizzy = prefs.getString("fizzy_key", "Poorlyaerated");
			maxSpeed = prefs.getInt("objects_speed", Constants.DEF_SPEED);
			maxObjects = prefs.getInt("objects_numbers", Constants.DEF_OBJECTS);
			maxFruitSize = prefs.getInt("fruit_size", Constants.DEF_FRUIT_SIZE);
			maxIceSize = prefs.getInt("ice_size", Constants.DEF_ICE_SIZE);
			isIce = prefs.getBoolean("ice", true);
			moveIceString = prefs.getString("move_ice_key", "All sink");
			moveIce = chooseMovement(moveIceString);
			isFruits = prefs.getBoolean("fruits", true);
			moveFruitString = prefs.getString("move_fruit_key", "All sink");
			moveFruit = chooseMovement(moveFruitString);

			isGyro = prefs.getBoolean("gyroscope", true);
			isShake = prefs.getBoolean("shake", true);
			if (isGyro == false && isShake == false)
				disableSensors();
			else
				enableSensors();
			// Theme first, because initObjects reads the colors and TypedArrays it sets.
			chooseTheme(bTheme);
			initObjects();
		}

		/**
		 * Converts a Surface rotation constant to degrees, returning 0 for any value outside the
		 * four constants.
		 */
		public int getRotationAngle(int scrRot) {
			int rotate = 0;
			switch (scrRot) {
				case Surface.ROTATION_0:
					rotate = 0;
					break;
				case Surface.ROTATION_90:
					rotate = 90;
					break;
				case Surface.ROTATION_180:
					rotate = 180;
					break;
				case Surface.ROTATION_270:
					rotate = 270;
					break;
			}
			return rotate;
		}

		/**
		 * Compares case-insensitively and returns -1 for any other string.
		 */
		private int chooseMovement(String moveKey) {
			if (moveKey.equalsIgnoreCase("All sink")) {
				return 0;
			} else if (moveKey.equalsIgnoreCase("All sink then float")) {
				return 1;
			} else if (moveKey.equalsIgnoreCase("Some sink, some float")) {
				return 2;
			} else
				return -1;
		}

		/**
		 * Sets the bubble counts used when the arrays are sized, and whether bubbles are drawn at
		 * all; an unrecognized string leaves the previous counts and flag untouched.
		 */
		private void chooseFizzy() {
			if (fizzy.equalsIgnoreCase("Stronglyaerated")) {
				glBubNumber = 15;
				oxiBubNumber = 400;
				objBubNumber = 45;
				isFizzy = true;
			} else if (fizzy.equalsIgnoreCase("Poorlyaerated")) {
				glBubNumber = 7;
				oxiBubNumber = 200;
				objBubNumber = 20;
				isFizzy = true;
			} else if (fizzy.equalsIgnoreCase("Notaerated")) {
				glBubNumber = 7;
				oxiBubNumber = 200;
				objBubNumber = 10;
				isFizzy = false;
			}
		}

		/**
		 * Each branch decodes fresh bitmaps and obtains new TypedArrays, which initFruits and
		 * initIce later recycle; a name matching no branch keeps every asset from before.
		 */
		public void chooseTheme(String thName) {
			if (thName.equalsIgnoreCase("Strawberry in water")) {
				// Colors are packed ARGB ints.
				darkColor = Color.BLACK;
				lightColor = -1974559;
				backColorLight = -263941;
				backColorDark = Color.BLACK;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_black);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_black);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_black);
				iceList = getResources().obtainTypedArray(R.array.blackice);
				fruitList = getResources().obtainTypedArray(R.array.strawberry);
				lightColors = Theme.Orange;
			} else if (thName.equalsIgnoreCase("Grapefruit")) {
				darkColor = Color.BLACK;
				lightColor = -69883;
				backColorLight = -2558;
				backColorDark = -4784128;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_yellow);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_yellow);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_yellow);
				iceList = getResources().obtainTypedArray(R.array.yellowice);
				fruitList = getResources().obtainTypedArray(R.array.grapefruits);
				lightColors = Theme.Orange;
			} else if (thName.equalsIgnoreCase("Lemon")) {
				darkColor = Color.BLACK;
				lightColor = -4915716;
				backColorLight = -16585985;
				backColorDark = -16640203;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_blue);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blue);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_blue);
				iceList = getResources().obtainTypedArray(R.array.blueice);
				fruitList = getResources().obtainTypedArray(R.array.lemons);
				lightColors = Theme.Blue;
			} else if (thName.equalsIgnoreCase("Lime")) {
				darkColor = Color.BLACK;
				lightColor = -7143675;
				backColorLight = -6226100;
				backColorDark = Color.BLACK;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_green);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_green);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_green);
				iceList = getResources().obtainTypedArray(R.array.greenice);
				fruitList = getResources().obtainTypedArray(R.array.limes);
				lightColors = Theme.Green;
			} else if (thName.equalsIgnoreCase("Orange")) {
				darkColor = Color.BLACK;
				lightColor = -143100;
				backColorLight = -177660;
				backColorDark = -10878976;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_orange);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_orange);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_orange);
				iceList = getResources().obtainTypedArray(R.array.orangeice);
				fruitList = getResources().obtainTypedArray(R.array.oranges);
				lightColors = Theme.Orange;
			} else if (thName.equalsIgnoreCase("\u0421itrus mix")) {
				darkColor = Color.BLACK;
				lightColor = -3219456;
				backColorLight = -1769728;
				backColorDark = -8289535;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_yellowgreen);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_yellowgreen);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_yellowgreen);
				iceList = getResources().obtainTypedArray(R.array.yellowgreenice);
				fruitList = getResources().obtainTypedArray(R.array.citrus_mix);
				lightColors = Theme.Orange;
			} else if (thName.equalsIgnoreCase("Cherry")) {
				darkColor = Color.BLACK;
				lightColor = -46775;
				backColorLight = -129530;
				backColorDark = Color.BLACK;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_red);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_red);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_red);
				iceList = getResources().obtainTypedArray(R.array.redice);
				fruitList = getResources().obtainTypedArray(R.array.cherryes);
				lightColors = Theme.Red;
			} else if (thName.equalsIgnoreCase("Kiwi")) {
				darkColor = Color.BLACK;
				lightColor = -1376341;
				backColorLight = -3080960;
				backColorDark = -15779071;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_green);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_green);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_green);
				iceList = getResources().obtainTypedArray(R.array.greenice);
				fruitList = getResources().obtainTypedArray(R.array.kiwi);
				lightColors = Theme.Green;
			} else if (thName.equalsIgnoreCase("Strawberry")) {
				darkColor = Color.BLACK;
				lightColor = -1309692;
				backColorLight = -181248;
				backColorDark = Color.BLACK;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_red);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_red);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_red);
				iceList = getResources().obtainTypedArray(R.array.redice);
				fruitList = getResources().obtainTypedArray(R.array.strawberry);
				lightColors = Theme.Red;
			} else if (thName.equalsIgnoreCase("Pineapple")) {
				darkColor = Color.BLACK;
				lightColor = -362;
				backColorLight = -135680;
				backColorDark = -7180541;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_yellow);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_yellow);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_yellow);
				iceList = getResources().obtainTypedArray(R.array.yellowice);
				fruitList = getResources().obtainTypedArray(R.array.pineapple);
				lightColors = Theme.Red;
			} else if (thName.equalsIgnoreCase("Watermelon")) {
				darkColor = Color.BLACK;
				lightColor = -4716793;
				backColorLight = -53971;
				backColorDark = Color.BLACK;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_red);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_red);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_red);
				iceList = getResources().obtainTypedArray(R.array.redice);
				fruitList = getResources().obtainTypedArray(R.array.watermelon);
				lightColors = Theme.Red;
			} else if (thName.equalsIgnoreCase("Papaya")) {
				darkColor = Color.BLACK;
				lightColor = -196863;
				backColorLight = -25599;
				backColorDark = -4784128;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_orange);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_orange);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_orange);
				iceList = getResources().obtainTypedArray(R.array.orangeice);
				fruitList = getResources().obtainTypedArray(R.array.papaya);
				lightColors = Theme.Orange;
			} else if (thName.equalsIgnoreCase("Blackberry")) {
				darkColor = Color.BLACK;
				lightColor = -4521918;
				backColorLight = -195749;
				backColorDark = Color.BLACK;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_blackberry);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blackberry);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_blackberry);
				iceList = getResources().obtainTypedArray(R.array.blackbarryice);
				fruitList = getResources().obtainTypedArray(R.array.blackberry);
				lightColors = Theme.Orange;
			} else if (thName.equalsIgnoreCase("Berries")) {
				darkColor = Color.BLACK;
				lightColor = -4915716;
				backColorLight = -16585985;
				backColorDark = -16640203;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_blue);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blue);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_blue);
				iceList = getResources().obtainTypedArray(R.array.blueice);
				fruitList = getResources().obtainTypedArray(R.array.berries);
				lightColors = Theme.Orange;
			} else if (thName.equalsIgnoreCase("Apple")) {
				darkColor = Color.BLACK;
				lightColor = -1127936;
				backColorLight = -132607;
				backColorDark = -8048128;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_yellow);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_yellow);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_yellow);
				iceList = getResources().obtainTypedArray(R.array.yellowice);
				fruitList = getResources().obtainTypedArray(R.array.apple);
				lightColors = Theme.Orange;
			} else if (thName.equalsIgnoreCase("Peach")) {
				darkColor = -5699833;
				lightColor = -274427;
				backColorLight = -264187;
				backColorDark = -3990528;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_orange);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_orange);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_orange);
				iceList = getResources().obtainTypedArray(R.array.orangeice);
				fruitList = getResources().obtainTypedArray(R.array.peach);
				lightColors = Theme.Orange;
			} else if (thName.equalsIgnoreCase("Unreal")) {
				darkColor = Color.BLACK;
				lightColor = -5095684;
				backColorLight = -260964;
				backColorDark = -9895568;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_violet);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_violet);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_violet);
				iceList = getResources().obtainTypedArray(R.array.violetice);
				fruitList = getResources().obtainTypedArray(R.array.violets);
				lightColors = Theme.Violet;
			} else if (thName.equalsIgnoreCase("Rainbow lemon")) {
				darkColor = Color.BLACK;
				lightColor = -4915716;
				backColorLight = -16585985;
				backColorDark = -16640203;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_blue);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blue);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_blue);
				iceList = getResources().obtainTypedArray(R.array.blueice);
				fruitList = getResources().obtainTypedArray(R.array.rainbow_lemons);
				lightColors = Theme.Blue;
			} else if (thName.equalsIgnoreCase("Raspberries")) {
				darkColor = Color.BLACK;
				lightColor = -1178002;
				backColorLight = -130100;
				backColorDark = -8583875;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_crimson);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_crimson);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_crimson);
				iceList = getResources().obtainTypedArray(R.array.crimsonice);
				fruitList = getResources().obtainTypedArray(R.array.raspberry);
				lightColors = Theme.Blue;
			} else if (thName.equalsIgnoreCase("Apricot")) {
				darkColor = -8571390;
				lightColor = -264187;
				backColorLight = -71599;
				backColorDark = -3137790;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_orange);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_orange);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_orange);
				iceList = getResources().obtainTypedArray(R.array.orangeice);
				fruitList = getResources().obtainTypedArray(R.array.apricots);
				lightColors = Theme.Orange;
			} else if (thName.equalsIgnoreCase("Pear")) {
				darkColor = Color.BLACK;
				lightColor = -1127936;
				backColorLight = -132607;
				backColorDark = -8048128;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_yellow);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_yellow);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_yellow);
				iceList = getResources().obtainTypedArray(R.array.yellowice);
				fruitList = getResources().obtainTypedArray(R.array.pears);
				lightColors = Theme.Orange;
			} else if (thName.equalsIgnoreCase("Fruit mix")) {
				darkColor = Color.BLACK;
				lightColor = -16586358;
				backColorLight = -16652643;
				backColorDark = -16776424;
				bubImg = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_mix);
				glBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_mix);
				glBlurBubbleImg = BitmapFactory.decodeResource(getResources(), R.drawable.gl_bub_blur_mix);
				iceList = getResources().obtainTypedArray(R.array.mixice);
				fruitList = getResources().obtainTypedArray(R.array.fruits);
				lightColors = Theme.Blue;
			}
		}

		/**
		 * Tears down the current objects, then steps through the fixed theme list with
		 * wrap-around: with 20 names, index 19 becomes 20, exceeds 19 and resets to 0.
		 */
		private void changeTheme() {
			destroyObjects();
			String[] themeList = getResources().getStringArray(R.array.wallpaper_themesfix);
			themeIndex = themeIndex + 1;
			if (themeIndex > themeList.length - 1)
				themeIndex = 0;
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("wallpaper_themes", themeList[themeIndex]);
			// When the name changes, commit also notifies this engine's registered preference
			// listener, which reloads the settings and rebuilds, recycling the TypedArrays. The
			// theme is chosen after commit, so initObjects always gets fresh ones.
			editor.commit();
			chooseTheme(themeList[themeIndex]);
			initObjects();
		}

		/**
		 * Scatters the glass bubbles across the width and far below the top, from 0 to 4 screen
		 * heights for the sharp layer and to 3 for the blurred one; the per-bubble variance is a
		 * whole number from the range times 0.00001, so 1 to 5 gives 0.00001 to 0.00005.
		 */
		private void initGlassBubbles() {
			glBubbles = new Bubble[glBubNumber];
			for (int i = 0; i < glBubbles.length; i++) {
				int x = math.rndRange(0, screen_width);
				int y = math.rndRange(0, screen_height * 4);
				int size = math.rndRange(4, 50);
				float bubVar = math.rndRange(1, 5);
				bubVar *= 0.00001f;
				glBubbles[i] = new Bubble(glBubbleImg, x, y, size, bubVar, 0.001f);
			}
			glBlurBubbles = new Bubble[glBubNumber];
			for (int i = 0; i < glBlurBubbles.length; i++) {
				int x = math.rndRange(0, screen_width);
				int y = math.rndRange(0, screen_height * 3);
				int size = math.rndRange(4, 40);
				float bubVar = math.rndRange(1, 3);
				bubVar *= 0.00001f;
				glBlurBubbles[i] = new Bubble(glBlurBubbleImg, x, y, size, bubVar, 0.001f);
			}
		}

		/**
		 * Places the dots inside the column minX to maxX, starting one to three screen heights
		 * down, rising two to five times maxSpeed; the float bounds are truncated to int.
		 */
		private void initOxiBubbles(float minX, float maxX) {
			oxiBubbles = new Dot[oxiBubNumber];
			for (int i = 0; i < oxiBubbles.length; i++) {
				float x = math.rndRange((int) minX, (int) maxX);
				float y = math.rndRange(screen_height, screen_height * 3);
				float speed = math.rndRange(maxSpeed * 2, maxSpeed * 5);
				float size = math.rndRange(1, 3);
				int color = Color.WHITE;
				int alpha = math.rndRange(100, 255);
				oxiBubbles[i] = new Dot(x, y, speed, size, color, alpha);
			}
		}

		/**
		 * Spreads opaque dots over the full width, starting two to three screen heights down,
		 * moving at one to two times maxSpeed.
		 */
		private void initWideOxiBubbles() {
			wideOxiBubbles = new Dot[oxiBubNumber];
			for (int i = 0; i < wideOxiBubbles.length; i++) {
				float x = math.rndRange(0, screen_width);
				float y = math.rndRange(screen_height * 2, screen_height * 3);
				float speed = math.rndRange(maxSpeed, maxSpeed * 2);
				float size = math.rndRange(1, 4);
				int color = backColorLight;
				int alpha = 255;
				wideOxiBubbles[i] = new Dot(x, y, speed, size, color, alpha);
			}
		}

		/**
		 * Reuses each Paint when it exists but always installs a new shader, so new theme colors
		 * or a new screen size take effect on every rebuild.
		 */
		private void initPaints() {
			if (backPaint == null) {
				backPaint = new Paint();
			}
			backPaint.setDither(true);
			backPaint.setAntiAlias(true);
			backAlpha = 255;
			backPaint.setAlpha(backAlpha);
			paintRadius = 0;
			// The radius is the larger screen dimension, so the gradient reaches every corner: a
			// 1080 × 1920 screen gets 1920, centered at (540, 1920).
			if (screen_width > screen_height) {
				paintRadius = screen_width;
			} else {
				paintRadius = screen_height;
			}
			paintX = screen_width / 2;
			paintY = screen_height;
			backPaint.setShader(new RadialGradient(paintX, paintY, paintRadius, lightColor, darkColor, Shader.TileMode.CLAMP));

			if (frontPaint == null) {
				frontPaint = new Paint();
			}
			frontPaint.setDither(true);
			frontPaint.setAntiAlias(true);
			frontAlpha = 200;
			frontPaint.setAlpha(frontAlpha);
			if (screen_width > screen_height) {
				paintRadius = screen_width;
			} else {
				paintRadius = screen_height;
			}
			paintX = screen_width / 2;
			// The front gradient sits at seven eighths of the height, 1680 on a 1920-pixel screen,
			// and uses the theme's back colors.
			paintY = screen_height * 7 / 8;
			frontPaint.setShader(new RadialGradient(paintX, paintY, paintRadius, backColorLight, backColorDark,
					Shader.TileMode.CLAMP));

			if (centerPaint == null) {
				centerPaint = new Paint();
			}
			centerPaint.setDither(true);
			centerPaint.setAntiAlias(true);
			centerPaint.setAlpha(255);
			// A horizontal band that is dark at both edges, backColorLight at 35% and 65%, and
			// lightColor in the middle.
			int colors[] = { darkColor, backColorLight, lightColor, backColorLight, darkColor };
			float[] positions = { 0.0f, 0.35f, 0.5f, 0.65f, 1.0f };
			centerPaint.setShader(new LinearGradient(0, 0, screen_width, 0, colors, positions, Shader.TileMode.CLAMP));

			// txtPaint is rebuilt on every call rather than reused like the others.
			txtPaint = new Paint();
			txtPaint.setColor(Color.WHITE);
			txtPaint.setTextSize(20);
		}

		/**
		 * Builds maxObjects / 2 ice cubes by integer division, so 15 gives 7 and 1 gives an empty
		 * array; sizes lie between maxIceSize - 50 and maxIceSize, and each cube starts up to
		 * three screen heights above the top.
		 */
		public void initIce() {
			ice = new Object[maxObjects / 2];
			for (int i = 0; i < ice.length; i++) {
				int size = math.rndRange(maxIceSize - 50, maxIceSize);
				// Caps x at width minus half the size, so at most half of a cube can start past
				// the right edge.
				int x = math.rndRange(0, (this.screen_width - size / 2));
				int y = (math.rndRange(0, this.screen_height * 3)) * -1;
				float speed = math.rndRange(5, this.maxSpeed);
				// Covers a random range that yields zero or less, for example when maxSpeed is set
				// below 5.
				if (speed <= 0)
					speed = 5;
				int direct;
				// Even indexes get +1 and odd indexes -1, so the cubes alternate their direct
				// value.
				if (i % 2 == 0) {
					direct = 1;
				} else {
					direct = -1;
				}

				// Picks a random entry of the theme's ice array; the cast needs every entry to be
				// a bitmap drawable.
				Drawable d = iceList.getDrawable(math.rndRange(0, iceList.length() - 1));
				Bitmap iceImg = ((BitmapDrawable) d).getBitmap();

				// Scales the image to size × size so each cube is drawn at its chosen size.
				iceImg = Bitmap.createScaledBitmap(iceImg, size, size, false);
				ice[i] = new Object(iceImg, x, y, size, speed, direct, bubImg, objBubNumber);
				ice[i].setScreenSize(screen_width, screen_height);

				if (moveIce == 0) {
					ice[i].movDirect = 1;
				} else if (moveIce == 1) {
					ice[i].movDirect = 2;
					// Floating cubes restart just above the top, between half a screen height and
					// their own image height above it, rather than up to three screen heights
					// away.
					y = math.rndRange(ice[i].img.getHeight(), screen_height / 2) * -1;
					ice[i].setY(y);
				} else if (moveIce == 2) {
					if (i % 2 == 0) {
						ice[i].movDirect = 2;
						y = math.rndRange(ice[i].img.getHeight(), screen_height / 2) * -1;
						ice[i].setY(y);
					} else {
						ice[i].movDirect = 1;
					}
				}
			}
			// After this the array cannot be read again, so the next build needs a new one from
			// chooseTheme.
			iceList.recycle();
		}

		/**
		 * Builds fruit with the same random rules as initIce, except the image is handed over
		 * unscaled with the size passed along.
		 */
		private void initFruits() {
			fruits = new Object[maxObjects / 2];
			for (int i = 0; i < fruits.length; i++) {
				int size = math.rndRange(maxFruitSize - 50, maxFruitSize);
				int x = math.rndRange(0, this.screen_width - size / 2);
				int y = (math.rndRange(0, screen_height * 3)) * -1;
				float speed = math.rndRange(5, this.maxSpeed);
				if (speed <= 0)
					speed = 5;
				int direct;
				if (i % 2 == 0) {
					direct = 1;
				} else {
					direct = -1;
				}
				Drawable d = fruitList.getDrawable(math.rndRange(0, fruitList.length() - 1));
				Bitmap fruitImg = ((BitmapDrawable) d).getBitmap();

				// Berry themes shrink the chosen size by 1.5, so 150 becomes 100; bTheme is the
				// name last read from preferences, not the argument given to chooseTheme.
				if (bTheme.equalsIgnoreCase("Cherry") || bTheme.equalsIgnoreCase("Blackberry")
						|| bTheme.equalsIgnoreCase("Berries") || bTheme.equalsIgnoreCase("Raspberries"))
					size = (int) (size / 1.5f);

				fruits[i] = new Object(fruitImg, x, y, size, speed, direct, bubImg, objBubNumber);
				fruits[i].setScreenSize(screen_width, screen_height);

				if (moveFruit == 0) {
					fruits[i].movDirect = 1;
				} else if (moveFruit == 1) {
					fruits[i].movDirect = 2;
					y = math.rndRange(fruits[i].img.getHeight(), screen_height / 2) * -1;
					fruits[i].setY(y);
				} else if (moveFruit == 2) {
					if (i % 2 == 0) {
						fruits[i].movDirect = 2;
						y = math.rndRange(fruits[i].img.getHeight(), screen_height / 2) * -1;
						fruits[i].setY(y);
					} else {
						fruits[i].movDirect = 1;
					}
				}
			}
			// Recycles the fruit array, which chooseTheme must obtain again before the next build.
			fruitList.recycle();
		}

		/**
		 * Clears the paints so initPaints makes new ones, calls Destroy on every sprite and glass
		 * bubble, and nulls those arrays; frontPaint and the dot arrays stay until they are
		 * rebuilt.
		 */
		private void destroyObjects() {
			if (backPaint != null)
				backPaint = null;

			if (centerPaint != null)
				centerPaint = null;

			if (fruits != null) {
				for (Object f : fruits) {
					f.Destroy();
				}
				fruits = null;
			}
			if (ice != null) {
				for (Object i : ice) {
					i.Destroy();
				}
				ice = null;
			}
			if (glBubbles != null)
				for (Bubble b : glBubbles) {
					b.Destroy();
				}
			if (glBlurBubbles != null)
				for (Bubble b : glBlurBubbles) {
					b.Destroy();
				}
			glBubbles = null;
			glBlurBubbles = null;
		}

		/**
		 * Order matters: paints need the theme colors, chooseFizzy must set the counts before
		 * bubble arrays are sized, and sprites take objBubNumber from it.
		 */
		public void initObjects() {
			System.gc();
			initPaints();
			chooseFizzy();
			initFruits();
			initIce();
			// The white dot column is one tenth of the width: at 1080 pixels the range is 108,
			// minX falls between 20 and 952, and the column therefore stays within 20 to 1060.
			int range = screen_width / 10;
			int minX = math.rndRange(20, screen_width - range - 20);
			int maxX = minX + range;
			initOxiBubbles(minX, maxX);
			initWideOxiBubbles();
			initGlassBubbles();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// A 32-bit surface format keeps the smooth gradients; touch events are enabled, but
			// the handler does nothing beyond the superclass.
			surfaceHolder.setFormat(PixelFormat.RGBA_8888);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mDraw);
			disableSensors();
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		}

		/**
		 * Showing the wallpaper restarts the frame loop and sensors; hiding it cancels the loop
		 * and releases all sensors.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				mHandler.postDelayed(mDraw, 1000 / frameRate);
				if (isGyro == false && isShake == false)
					disableSensors();
				else
					enableSensors();
			} else {
				mHandler.removeCallbacks(mDraw);
				disableSensors();
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.screen_width = width;
			this.screen_height = height;

			chooseTheme(bTheme);
			initObjects();
			mHandler.postDelayed(mDraw, 1000 / frameRate);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);

		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing the flag stops a frame already running from rescheduling itself.
			mVisible = false;
			mHandler.removeCallbacks(mDraw);
			disableSensors();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset,
									 int yPixelOffset) {
			// Posts an extra frame on scroll; drawFrame's cancellation step folds it into the
			// single running loop.
			mHandler.postDelayed(mDraw, 1000 / frameRate);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			final int eventaction = event.getAction();

			switch (eventaction) {

				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_MOVE:
					break;

				case MotionEvent.ACTION_UP:
					break;
			}
			super.onTouchEvent(event);
		}

		/**
		 * Locks the canvas, draws one frame and posts it, then schedules the next; a null canvas,
		 * when the surface is not ready, skips drawing but keeps the loop going.
		 */
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					animate(c);
				}
			} finally {
				if (c != null) {
					try {
						// An IllegalArgumentException from posting the canvas is swallowed, so one
						// failed post does not end the loop.
						holder.unlockCanvasAndPost(c);
					} catch (IllegalArgumentException e) {

					}
				}
			}
			// Removes every queued copy of mDraw before queueing one more, so extra posts from
			// visibility, offset or surface changes never grow into parallel loops.
			mHandler.removeCallbacks(mDraw);
			if (mVisible) {
				mHandler.postDelayed(mDraw, 1000 / frameRate);
			}
		}

		void drawTouchPoint(Canvas c) {

		}

		/**
		 * Paints back to front: center band, front gradient, blurred bubbles, fruit, ice, both dot
		 * layers and finally the sharp bubbles; the save and restore pair undoes any canvas
		 * changes the movers leave behind.
		 */
		private void animate(Canvas canvas) {
			canvas.save();
			canvas.drawRect(0, 0, this.screen_width, this.screen_height, centerPaint);
			canvas.drawRect(0, 0, this.screen_width, this.screen_height, frontPaint);

			if (isFizzy) {
				for (Bubble gb : this.glBlurBubbles) {
					gb.MoveAngleBoost(xz_angle, tiltFactor);
					gb.Draw(canvas);
					// A blurred bubble that has risen three screen heights above the top is put
					// back at a random spot on screen with its speed reset to zero.
					if (gb.Y <= -this.screen_height * 3) {
						float x = math.rndRange(0, screen_width);
						float y = math.rndRange(0, screen_height);
						gb.setXY(x, y);
						gb.speed = 0.0f;
					}
				}
			}
			if (isFruits) {
				for (Object f : fruits) {
					// Spin grows with speed each frame: a speed of 10 adds 1 to the angle, while
					// ice below turns half as fast at 0.05.
					f.angle += f.speed * 0.1f;
					// Each sprite is drawn at its current angle before Movement advances it, so
					// its drawn position lags its state by one frame.
					f.Rotate(canvas, f.angle);
					f.Movement(xz_angle, tiltFactor);
					// A fruit that falls a full image height past the bottom wraps to a random x
					// one screen height above the top; floating sprites have no wrap here.
					if (f.Y > this.screen_height + f.img.getHeight()) {
						float x = math.rndRange(0, screen_width);
						f.setXY(x, -this.screen_height);
					}
				}
			}
			if (isIce) {
				for (Object i : ice) {
					i.angle += i.speed * 0.05f;
					i.Rotate(canvas, i.angle);
					i.Movement(xz_angle, tiltFactor);
					// Ice uses the same bottom wrap as fruit.
					if (i.Y > this.screen_height + i.img.getHeight()) {
						float x = math.rndRange(0, screen_width);
						i.setXY(x, -this.screen_height);
					}
				}
			}
			if (isFizzy) {
				// The dots are moved and drawn with no reset step here.
				for (Dot o : oxiBubbles) {
					o.MoveAngle(xz_angle, tiltFactor);
					o.Draw(canvas);
				}
				for (Dot o : wideOxiBubbles) {
					o.MoveAngle(xz_angle, tiltFactor);
					o.Draw(canvas);
				}
				for (Bubble gb : this.glBubbles) {
					gb.MoveAngleBoost(xz_angle, tiltFactor);
					gb.Draw(canvas);
					// Sharp bubbles rise twice as far as blurred ones, six screen heights, before
					// being reset on screen with zero speed.
					if (gb.Y <= -this.screen_height * 6) {
						float x = math.rndRange(0, screen_width);
						float y = math.rndRange(0, screen_height);
						gb.setXY(x, y);
						gb.speed = 0.0f;
					}
				}
			}
			canvas.restore();
		}
	}
}

/*
 * Runs the real settings activity beside a started engine and drives its rows by position: a list
 * dialog for the theme, a seek-bar dialog for the number of objects and a tap on the ice row. The
 * assertions read both the preferences file and the engine, which shows that the shared file name
 * links the two.
 */
package com.landalin.juicepro;

import static com.landalin.juicepro.WallpaperLiveTest.assertThemeColours;
import static com.landalin.juicepro.WallpaperLiveTest.centreColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.landalin.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperSettingsTest {

	@Test
	public void choicesReachTheRunningEngine() throws Exception {
		WallpaperHost.BitmapHolder holder = new WallpaperHost.BitmapHolder(360, 640);
		WallpaperLive.WallpaperEngine engine = WallpaperHost.start(holder);
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		ListView rows = settings.getListView();

		// Theme: the fourth entry, Lime.
		AlertDialog dialog = open(rows, 0);
		dialog.getListView().performItemClick(null, 3, 0);
		// Number of objects: the seek bar at its end.
		dialog = open(rows, 4);
		// NumberPreference returns its SeekBar as the dialog's own view, which AlertDialog places
		// under android.R.id.custom, so the bar is that container's first child.
		SeekBar seekBar = (SeekBar) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		seekBar.setProgress(seekBar.getMax());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Ice: off.
		rows.performItemClick(null, 8, 0);
		// Idling runs the posted work, so the preference writes and the engine's response are
		// finished before anything is read.
		shadowOf(Looper.getMainLooper()).idle();

		SharedPreferences prefs = settings.getSharedPreferences(Constants.SHARED_PREFS_NAME, 0);
		assertEquals("Lime", prefs.getString("wallpaper_themes", null));
		assertEquals(Constants.MAX_OBJECTS, prefs.getInt("objects_numbers", 0));
		assertFalse(prefs.getBoolean("ice", true));
		// MAX_OBJECTS is split between fruit and ice, so fruit gets half of it.
		assertEquals(Constants.MAX_OBJECTS / 2, engine.fruits.length);
		assertFalse(engine.isIce);
		assertThemeColours(-7143675, -6226100, centreColour(engine, holder));
	}

	/**
	 * Taps a row and returns the dialog it opens, once shown.
	 */
	private static AlertDialog open(ListView rows, int row) {
		rows.performItemClick(null, row, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}

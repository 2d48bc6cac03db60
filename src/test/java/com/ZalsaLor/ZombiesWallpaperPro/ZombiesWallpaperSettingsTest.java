/*
 * Opens the wallpaper's settings screen the way the picker does: it finds the wallpaper service
 * through the package manager, reads the settings activity from its metadata and starts it. pick
 * clicks the single row and then a dialog item, running the main looper in between so the choice
 * reaches the shared preferences that preferences() reads. The tests check the stored value, that
 * running and new engines draw the chosen background, and that a destroyed engine drops it.
 */
package com.ZalsaLor.ZombiesWallpaperPro;

import static com.ZalsaLor.ZombiesWallpaperPro.WallpaperSurface.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen as the wallpaper picker opens it, and the engine's answer to it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZombiesWallpaperSettingsTest
{
	/**
	 * Shared with the service test so both classes compare against the same pixel colour.
	 */
	static final int BACKGROUND_1 = ZombiesWallpaperServiceTest.BACKGROUND_1;
	static final int BACKGROUND_3 = 0xff5a2230;

	/** Opens the wallpaper's settings the way the wallpaper picker does. */
	static PreferenceActivity openSettings() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// get(0) takes the first service that answers the wallpaper intent, and throws if none is
		// declared.
		ResolveInfo service = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
		// The settings class comes from the service's wallpaper metadata, so the manifest decides
		// which screen opens.
		String settings = new WallpaperInfo(context, service).getSettingsActivity();
		Class<? extends Activity> activity = Class.forName(settings).asSubclass(Activity.class);
		// setup() creates, starts and resumes the activity, which builds its preference list.
		return (PreferenceActivity) Robolectric.buildActivity(activity).setup().get();
	}

	/** Picks a background through the list: its row, then the item in the dialog that opens. */
	static void pick(PreferenceActivity settings, int item)
	{
		// Row 0 is the only row, the background list, as settingsScreenStoresTheChosenBackground
		// checks.
		shadowOf(settings.getListView()).performItemClick(0);
		// The dialog lays out its list, and later stores the choice as it is dismissed
		run(100);
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The index is zero-based: item 2 picks the third entry, which is stored as "Background
		// 3".
		shadowOf(choices).performItemClick(item);
		run(100);
	}

	static SharedPreferences preferences()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences(ZombiesWallpaperService.SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	@Test
	public void settingsScreenStoresTheChosenBackground() throws Exception
	{
		PreferenceActivity settings = openSettings();
		assertEquals(ZombiesWallpaperSettings.class, settings.getClass());
		assertEquals(1, settings.getListView().getAdapter().getCount());
		ListPreference list = (ListPreference) settings.getListView().getAdapter().getItem(0);
		assertEquals(8, list.getEntries().length);
		assertEquals("Background 1", list.getEntries()[0]);
		assertEquals("Background 8", list.getEntryValues()[7]);
		pick(settings, 2);
		assertEquals("Background 3", preferences().getString("backgroud_change", null));
	}

	@Test
	public void chosenBackgroundAppliesToRunningAndNewEngines() throws Exception
	{
		WallpaperSurface running = new WallpaperSurface(480, 800);
		assertEquals(BACKGROUND_1, running.bitmap.getPixel(10, 10));
		pick(openSettings(), 2);
		// pick's last run(100) spans more than two 40 ms frames, so the running engine has already
		// redrawn.
		assertEquals(BACKGROUND_3, running.bitmap.getPixel(10, 10));
		WallpaperSurface preview = new WallpaperSurface(480, 800);
		assertEquals(BACKGROUND_3, preview.bitmap.getPixel(10, 10));
		preview.engine.onDestroy();
		// Outside 1..8
		preferences().edit().putString("backgroud_change", "Background 9").commit();
		// One 40 ms frame lets the running engine redraw after the preference change.
		run(40);
		assertEquals(BACKGROUND_1, running.bitmap.getPixel(10, 10));
		// A destroyed engine, such as the picker's preview, no longer follows the settings
		assertNull(WallpaperSurface.get(preview.engine, "background"));
	}
}

package com.ZalsaLor.ZombiesWallpaperPro;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZombiesWallpaperSettingsTest
{
	static final int BACKGROUND_3 = 0xff5a2230;

	@Test
	public void newEngineStartsWithTheStoredBackground() throws Exception
	{
		RuntimeEnvironment.getApplication().getSharedPreferences(ZombiesWallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
			.edit().putString("backgroud_change", "Background 3").commit();
		WallpaperSurface wallpaper = new WallpaperSurface(480, 800);
		assertEquals(BACKGROUND_3, wallpaper.bitmap.getPixel(10, 10));
	}
}

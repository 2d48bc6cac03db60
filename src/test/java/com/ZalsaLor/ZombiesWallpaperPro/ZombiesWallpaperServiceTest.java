package com.ZalsaLor.ZombiesWallpaperPro;

import static com.ZalsaLor.ZombiesWallpaperPro.WallpaperSurface.get;
import static com.ZalsaLor.ZombiesWallpaperPro.WallpaperSurface.run;
import static com.ZalsaLor.ZombiesWallpaperPro.WallpaperSurface.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The engine that the system binds, run on a surface as the wallpaper system gives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZombiesWallpaperServiceTest
{
	static final int BACKGROUND_1 = 0xff4a3b28;
	static final int DIE = 0xffd01818;
	static final List<Integer> WALK_FRAMES = Arrays.asList(0xff2e8b57, 0xff32cd32, 0xff7cfc00, 0xff00c896);

	@Test
	public void wallpaperRunsZombiesInRowsAcrossTheBackground() throws Exception
	{
		WallpaperSurface wallpaper = new WallpaperSurface(480, 854);
		// The 800 px background is stretched over the window's 854 px
		assertEquals(BACKGROUND_1, wallpaper.bitmap.getPixel(2, 2));
		assertEquals(BACKGROUND_1, wallpaper.bitmap.getPixel(477, 851));
		List<?> zombies = wallpaper.zombies();
		// onSurfaceChanged and onVisibilityChanged drew a frame each, and each frame adds a zombie
		assertEquals(2, zombies.size());
		run(40);
		assertEquals(3, zombies.size());
		run(800);
		// Rows 64 px apart from the bottom up, until the top of the window
		assertEquals(12, zombies.size());
		for (int i = 0; i < zombies.size(); i++)
			{
			assertEquals(854 - 64 - 64 * i, value(zombies.get(i), "position_y"), 0);
			// Nobody walks before the shortest delay, 1 s
			assertEquals(-(480 + 128), value(zombies.get(i), "position_x"), 0);
			}
		run(12000);
		assertEquals(12, zombies.size());
		int drawn = 0;
		for (Object zombie : zombies)
			{
			float x = value(zombie, "draw_pos_x");
			assertTrue(value(zombie, "position_x") > -(480 + 128) + 7 * 50);
			if (x >= 0 && x < 480 - 64)
				{
				assertTrue(WALK_FRAMES.contains(wallpaper.bitmap.getPixel((int) x + 32, (int) value(zombie, "draw_pos_y") - 32)));
				drawn++;
				}
			}
		assertTrue(drawn > 5);
		// Walking at 50 px/s, the first zombie is past the background's 960 px after about 33 s
		Object first = null;
		for (int t = 13; t < 40 && first == null; t++)
			{
			run(1000);
			for (Object zombie : zombies)
				{
				if (value(zombie, "position_x") > 960 - 50)
					{
					first = zombie;
					}
				}
			}
		run(2000);
		assertTrue(value(first, "position_x") < 0);
	}

	@Test
	public void parallaxShiftsBackgroundAndZombiesTogether() throws Exception
	{
		// A window wider than the background shows its edges
		WallpaperSurface wallpaper = new WallpaperSurface(1200, 800);
		run(6000);
		// Scrolling events come between the frames
		run(20);
		wallpaper.bitmap.eraseColor(0);
		wallpaper.engine.onOffsetsChanged(0f, 0f, 0.5f, 0f, 0, 0);
		Object zombie = wallpaper.zombies().get(0);
		assertEquals(240, value(zombie, "draw_pos_x") - value(zombie, "position_x"), 0);
		assertEquals(0, wallpaper.bitmap.getPixel(350, 400));
		assertEquals(BACKGROUND_1, wallpaper.bitmap.getPixel(370, 400));
		assertEquals(BACKGROUND_1, wallpaper.bitmap.getPixel(850, 400));
		run(20);
		wallpaper.bitmap.eraseColor(0);
		wallpaper.engine.onOffsetsChanged(1f, 0f, 0.5f, 0f, 0, 0);
		// Both move left by half the background's 960 px
		assertEquals(-240, value(zombie, "draw_pos_x") - value(zombie, "position_x"), 0);
		assertEquals(BACKGROUND_1, wallpaper.bitmap.getPixel(350, 400));
		assertEquals(0, wallpaper.bitmap.getPixel(850, 400));
	}

	@Test
	public void touchKillsTheZombieUnderTheFinger() throws Exception
	{
		WallpaperSurface wallpaper = new WallpaperSurface(480, 854);
		run(13000);
		List<?> zombies = wallpaper.zombies();
		// Empty ground
		wallpaper.tap(479, 0);
		run(40);
		assertEquals(12, zombies.size());
		for (Object zombie : zombies)
			{
			assertFalse((Boolean) get(zombie, "is_death"));
			}
		Object zombie = wallpaper.zombieOnScreen();
		int x = (int) value(zombie, "draw_pos_x") + 32;
		int y = (int) value(zombie, "draw_pos_y") - 32;
		wallpaper.tap(x, y);
		run(40);
		assertTrue((Boolean) get(zombie, "is_death"));
		assertEquals(DIE, wallpaper.bitmap.getPixel(x, y));
		assertEquals(13, zombies.size());
		run(9000);
		assertTrue((Boolean) get(zombie, "is_death"));
		run(1500);
		assertFalse((Boolean) get(zombie, "is_death"));
		// Back at the left and still waiting to walk: a tap where it died misses it
		wallpaper.tap(x, y);
		run(40);
		assertFalse((Boolean) get(zombie, "is_death"));
		assertEquals(13, zombies.size());
		run(5000);
		assertTrue(value(zombie, "position_x") > -(480 + 128));
	}

	@Test
	public void hiddenOrDestroyedSurfaceStopsTheFrames() throws Exception
	{
		WallpaperSurface wallpaper = new WallpaperSurface(480, 854);
		run(1000);
		wallpaper.engine.onVisibilityChanged(false);
		wallpaper.bitmap.eraseColor(0);
		run(1000);
		assertEquals(0, wallpaper.bitmap.getPixel(10, 10));
		wallpaper.engine.onVisibilityChanged(true);
		wallpaper.bitmap.eraseColor(0);
		run(40);
		assertEquals(BACKGROUND_1, wallpaper.bitmap.getPixel(10, 10));
		wallpaper.engine.onSurfaceDestroyed(wallpaper.engine.getSurfaceHolder());
		wallpaper.bitmap.eraseColor(0);
		run(1000);
		assertEquals(0, wallpaper.bitmap.getPixel(10, 10));
		// Running again, then torn down
		wallpaper.engine.onVisibilityChanged(true);
		Bitmap walk = ((List<Bitmap>) get(wallpaper.zombies().get(0), "bitmaps")).get(0);
		wallpaper.engine.onDestroy();
		assertTrue(walk.isRecycled());
		assertTrue(wallpaper.zombies().isEmpty());
		wallpaper.bitmap.eraseColor(0);
		run(1000);
		assertEquals(0, wallpaper.bitmap.getPixel(10, 10));
	}
}

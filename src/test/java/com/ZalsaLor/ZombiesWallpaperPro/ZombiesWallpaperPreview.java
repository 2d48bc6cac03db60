package com.ZalsaLor.ZombiesWallpaperPro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: shows the wallpaper the way the system does, on a 480 x 800 phone screen, and writes
 * what it draws to target/preview/wallpaper.png; then opens the wallpaper's settings the way the
 * wallpaper picker does and writes that screen to target/preview/settings.png.
 * Run it with: mvn test -Dtest=ZombiesWallpaperPreview
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZombiesWallpaperPreview
{
	@Test
	public void preview() throws Exception
	{
		WallpaperSurface wallpaper = new WallpaperSurface(480, 800);
		// The first of three home screens
		wallpaper.engine.onOffsetsChanged(0f, 0f, 0.5f, 0f, 0, 0);
		WallpaperSurface.run(14000);
		Object zombie = wallpaper.zombieOnScreen();
		wallpaper.tap(WallpaperSurface.value(zombie, "draw_pos_x") + 32, WallpaperSurface.value(zombie, "draw_pos_y") - 32);
		WallpaperSurface.run(1000);
		write(wallpaper.bitmap, "wallpaper.png");
	}

	@Test
	public void settings() throws Exception
	{
		View screen = ZombiesWallpaperSettingsTest.openSettings().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		write(bitmap, "settings.png");
	}

	static void write(Bitmap bitmap, String name) throws Exception
	{
		File file = new File("target/preview", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
			{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		System.out.println("Wrote " + file.getAbsolutePath());
	}
}

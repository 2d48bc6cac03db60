package com.ZalsaLor.ZombiesWallpaperPro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * Test-side stand-in for the wallpaper system's part of showing a wallpaper, which Robolectric
 * leaves out: it binds the service, takes its engine and hands that engine a surface that draws
 * into a bitmap.
 */
class WallpaperSurface extends Surface
{
	final Bitmap bitmap;
	final WallpaperService.Engine engine;

	WallpaperSurface(int width, int height) throws Exception
	{
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		WallpaperService service = Robolectric.buildService(ZombiesWallpaperService.class,
				new Intent(WallpaperService.SERVICE_INTERFACE)).create().bind().get();
		engine = service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		set(holder, "mSurface", this);
		set(engine, "mDrawingAllowed", true);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
	}

	@Override
	public Canvas lockCanvas(Rect dirty)
	{
		return new Canvas(bitmap);
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas)
	{
	}

	/** Lets the wallpaper run for the given time of the main looper's clock, 40 ms a frame. */
	static void run(long millis)
	{
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void tap(float x, float y)
	{
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	List<?> zombies() throws Exception
	{
		return (List<?>) get(engine, "zombies");
	}

	/** The first zombie whose sprite lies wholly within the surface's width. */
	Object zombieOnScreen() throws Exception
	{
		for (Object zombie : zombies())
			{
			float x = value(zombie, "draw_pos_x");
			if (x >= 0 && x < bitmap.getWidth() - 64)
				{
				return zombie;
				}
			}
		return null;
	}

	static float value(Object zombie, String name) throws Exception
	{
		return (Float) get(zombie, name);
	}

	/** Reads a field of the engine or one of its zombies, wherever it is declared. */
	static Object get(Object owner, String name) throws Exception
	{
		return field(owner, name).get(owner);
	}

	static void set(Object owner, String name, Object value) throws Exception
	{
		field(owner, name).set(owner, value);
	}

	private static Field field(Object owner, String name) throws NoSuchFieldException
	{
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
			{
			try
				{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
				}
			catch (NoSuchFieldException e)
				{
				}
			}
		throw new NoSuchFieldException(name);
	}
}

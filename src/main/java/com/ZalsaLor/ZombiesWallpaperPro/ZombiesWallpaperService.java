/*
 * Runs an animated live wallpaper: an engine draws a horizontally scrolling background, scaled to
 * the screen height, and rows of four-frame sprites that walk left to right across it. Every frame
 * goes through drawFrame, which draws the background and then the sprites, and re-posts itself on
 * the handler every 40 ms while visible. The background is chosen by a shared preference and
 * reloaded whenever that preference changes. A touch marks nearby sprites dead; each dead sprite
 * shows a marker, can add one more sprite, and is later respawned by FillInfo into the next free
 * lane, with lanes assigned from the bottom of the screen upward.
 */
package com.ZalsaLor.ZombiesWallpaperPro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Random;
import java.util.Vector;

public class ZombiesWallpaperService extends WallpaperService 
{
	/**
	 * The settings activity writes to this same preference file, so the engine's listener sees its
	 * changes.
	 */
	public static final String SHARED_PREFS_NAME = "zombies_wallpaper_settings";	
	/**
	 * Created with the service, so posted draw runnables run on the thread that constructed the
	 * service.
	 */
	private final Handler mHandler = new Handler();

	private static Context context = null;
			   
	@Override
	public void onCreate() 
	{
		super.onCreate();
		context = getApplicationContext();
	}
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	@Override
	public Engine onCreateEngine() 
	{
		return new BubblesEngine();
	}
	
	private class BubblesEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener 
	{		
		private Random random;
		private Bitmap  background;
		
		private int   width_window=0;
		private int   height_window=0;
		
		/**
		 * Launcher scroll fractions from onOffsetsChanged, used to place both the background and
		 * the sprites.
		 */
		private float offset_x;
		private float offset_y;
		/**
		 * Halves of background_1, integer-divided and then widened (961 px gives 480.0); they are
		 * not recomputed when the preference loads another background.
		 */
		private float bacground_half_w;
		private float bacground_half_h;
		
		private boolean is_visible = true;
		private boolean is_first_init = true;
		private boolean is_wait_to_creating = false;
		private boolean is_add_new_zombie = false;

		private DrawFilter filter;
		private long start_elapsed_time;
		
		private final int zombies_count = 20;
		private Vector<Zombies> zombies;
		
		private float center_window_x = 0;
		private float center_window_y = 0;
		private float count_home_screens = 0;
		/**
		 * Counted in the 10 ms units of DrawZombies; it is reset to 0 when the lanes wrap, and
		 * respawns need it above 1000, about 10 s.
		 */
		private float timeout_to_create_next_zombies = 1000;
		/**
		 * Next lane's y, lowered by 64 in each FillInfo call; -100 until onSurfaceChanged sets it.
		 */
		private float zombie_next_position_y = -100;
		private final Runnable run_draw_bubbles = new Runnable() 
		{
			public void run() 
			{
				drawFrame();
			}
		};
		
		private SharedPreferences preference;
		
		public BubblesEngine() 
		{
			if (android.os.Build.VERSION.RELEASE.contains("2.2"))
				{
				count_home_screens = 5.0f;
				} 
			else
				{
				count_home_screens = 3.0f;
				}
			// Baseline for the first frame's elapsed delta in DrawZombies.
			start_elapsed_time = SystemClock.elapsedRealtime();	
			
			// Create a new random number generator
			random = new Random(1234);
				
			// Decoded here only to size the half extents; the preference call below recycles it
			// and loads the selected background.
			background = BitmapFactory.decodeResource(getResources(), R.drawable.background_1);
			bacground_half_w = background.getWidth()/2;
			bacground_half_h = background.getHeight()/2;
			filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);		
			zombies = new Vector<Zombies>(zombies_count);	
			
		    preference = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		    preference.registerOnSharedPreferenceChangeListener(this);
		    // A null-key call applies the stored choice once, since the listener fires only on
		    // later changes.
		    onSharedPreferenceChanged(preference, null);
		}
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
		{	
		    // These fire when a preference has changed.
			// Get a name that is the same as the one defined in the xml file
		    String background_name = prefs.getString("backgroud_change", "Background 1");
		    // For example, "Background 3" becomes "3" and then index 3; a value without a number
		    // after the prefix makes parseInt throw NumberFormatException.
		    background_name = background_name.replaceAll("Background ", "");		    
		    // Indices outside 2..8 fall back to background_1 in GetBackgroundResourceId.
		    int background_index = Integer.parseInt(background_name);
		    if (background!=null)
		    	{
		    	background.recycle();
		    	background = null;
		    	}
			background = BitmapFactory.decodeResource(getResources(), GetBackgroundResourceId(background_index));
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) 
		{
			super.onCreate(surfaceHolder);
			// Accept touch events
			setTouchEventsEnabled(true);
		}
		
		@Override
		public void onDestroy() 
		{
			super.onDestroy();
			background = null;
			random = null;
			filter = null;
			for (int i=0;i<zombies.size();i++)
				{
				Zombies _zombie = zombies.get(i);
				for(int j=0;j<_zombie.bitmaps.size();j++)
					{
					_zombie.bitmaps.get(j).recycle();
					}
				_zombie.bitmaps.clear();
				}
			zombies.clear();
			// Removing the pending runnable stops drawFrame from running after teardown.
			mHandler.removeCallbacks(run_draw_bubbles);
			preference.unregisterOnSharedPreferenceChangeListener(this);
		}
	
		@Override
		public void onVisibilityChanged(boolean visible) 
		{
			is_visible = visible;
			if (is_visible) 
				{
				// drawFrame keeps re-posting itself while is_visible is true; when hidden, only
				// the pending draw is dropped.
				drawFrame();
				} 
			else 
				{
				mHandler.removeCallbacks(run_draw_bubbles);
				}
		}
	
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) 
		{
			super.onSurfaceChanged(holder, format, width, height);
			width_window = width;
			height_window = height;
			// The first lane sits 64 px above the bottom, for example 736 on an 800 px screen.
			zombie_next_position_y = height_window - 64.0f;
			center_window_x = width_window/2.0f;
			center_window_y = height_window/2.0f;
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) 
		{
			super.onSurfaceCreated(holder);		
		}
	
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) 
		{
			super.onSurfaceDestroyed(holder);
			// Clearing the flag stops drawFrame from re-posting.
			is_visible = false;
			mHandler.removeCallbacks(run_draw_bubbles);
		}
				
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,float xStep, float yStep, int xPixels, int yPixels) 
		{
			offset_x = xOffset;
			offset_y = yOffset;
			// For example, an xStep of 0.25 gives 5 screens.
			count_home_screens = (1/xStep) + 1;
			drawFrame();
		}
	
		@Override
		public void onTouchEvent(MotionEvent event) 
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
				// Only the initial press tests for hits; moves and releases are ignored.
				UpdateTouchZombies(event.getX(), event.getY());
				} 
			super.onTouchEvent(event);
		}		
	
		/*
		 * Draw one frame of the animation. This method gets called repeatedly
		 * by posting a delayed Runnable.
		 */
		void drawFrame() 
		{
			final SurfaceHolder holder = getSurfaceHolder();
			
			Canvas canvas = null;
			try 
				{
				// lockCanvas may return null when no surface is ready; then nothing is drawn and
				// only the rescheduling below runs.
				canvas = holder.lockCanvas();
				if (canvas != null) 
					{
					if (filter!=null)
						{
						canvas.setDrawFilter(filter);
						}
					DrawBackgroud(canvas);
					DrawZombies(canvas);
					}
				} 
			finally 
				{
				if (canvas != null)
					{
					// Unlocking in finally posts the canvas even if drawing throws.
					holder.unlockCanvasAndPost(canvas);
					}
				}
	
			// Reschedule the next redraw
			mHandler.removeCallbacks(run_draw_bubbles);
			// Removing first keeps at most one pending draw, although several callbacks call
			// drawFrame; 40 ms gives about 25 frames a second.
			if (is_visible)
				{
				mHandler.postDelayed(run_draw_bubbles, 40);
				}
		}
		
		private void DrawZombies(Canvas canvas)
		{	
			// Keep track of the time that has passed, to ensure smooth animation
			// speed on different devices
			long current_elapsed = SystemClock.elapsedRealtime();
			// Elapsed time in units of 10 ms, so a 40 ms frame adds about 4; resetting the start
			// time makes each delta cover one frame.
			float elapsed_time = (current_elapsed - start_elapsed_time) / 10.0f;
			start_elapsed_time = current_elapsed;
			timeout_to_create_next_zombies += elapsed_time;
			
			int i=0;
			//*** death emotion ***
			for (i=0;i<zombies.size();i++)
				{
				Zombies _zombie = zombies.get(i);
				if (_zombie.is_death)
					{
					canvas.save();
					// With a half width of 480, an offset of 0 shifts right by 240 and 1 shifts
					// left by 240, matching the background's scroll; an offset_y of 0 adds nothing
					// vertically.
					_zombie.draw_pos_x = (0.5f - offset_x)*bacground_half_w + _zombie.position_x;
					_zombie.draw_pos_y = (bacground_half_h/2) - (0.5f - offset_y)*bacground_half_h + _zombie.position_y;
					//** draw logo death
					canvas.drawBitmap(_zombie.bitmap_die, _zombie.draw_pos_x, _zombie.draw_pos_y - 64.0f, null);		
					
					canvas.restore();
					}				
				}
			for (i=0;i<zombies.size();i++)
				{
				Zombies _zombie = zombies.get(i);
				//** death emotion
				if (_zombie.is_death)
					{
					// A dead sprite respawns once this exceeds 1000 units (about 10 s) and the
					// global timer also allows it.
					_zombie.death_timeout += elapsed_time;
					//*** Try to create new zombie  
					if (is_add_new_zombie)
						{
						// At most one sprite is added per frame; below 19 sprites the flag is
						// consumed, otherwise it stays set.
						if (zombies.size() < (zombies_count-1))
							{
							is_add_new_zombie = false;
							LoadZombies(-1,-1);
							}	
						}
					//*** respawn zombie
					if (_zombie.death_timeout > (1 * 1000) && (timeout_to_create_next_zombies > 1000))
						{
						_zombie = FillInfo(_zombie);
						}
					continue;
					}			
				
				canvas.save();
				
				// A new sprite stands still until current_time reaches its random timeout of 100
				// to 500 units (1 to 5 s).
				_zombie.current_time += elapsed_time;
				_zombie.frame_update += elapsed_time;
				
				// A sprite past the background's right edge respawns on the left when the timer
				// allows; it then has current_time 0, so it is not drawn this frame.
				if (_zombie.position_x > background.getWidth())
					{
					if (timeout_to_create_next_zombies > 1000)
						{
						_zombie = FillInfo(_zombie);
						}
					}
				if (_zombie.current_time > _zombie.timeout)
					{	
					// Clamped so the counter stays at the timeout and does not grow without bound.
					_zombie.current_time = _zombie.timeout;
					// At 0.5 px per unit and about 4 units per frame, a sprite moves about 2 px
					// per frame, roughly 50 px/s.
					_zombie.position_x += ((_zombie.speed_move * elapsed_time));
					_zombie.draw_pos_x = (0.5f - offset_x)*bacground_half_w + _zombie.position_x;
					_zombie.draw_pos_y = (bacground_half_h/2) - (0.5f - offset_y)*bacground_half_h + _zombie.position_y;
	
					//*** rotate matrix
					canvas.rotate(-90.0f,_zombie.draw_pos_x, _zombie.draw_pos_y);				
					int zombie_bitmap_count = _zombie.bitmaps.size();
					if ((zombie_bitmap_count > 0) && (_zombie.is_death == false))
						{
						//** draw glow
						canvas.drawBitmap(_zombie.bitmap_glow, _zombie.draw_pos_x - 28.0f, _zombie.draw_pos_y - 28.0f, null);						
						Paint paint = new Paint();
						// An alpha of 98 out of 255 draws the shadow at about 38% opacity.
						paint.setAlpha(98);
						//** draw shadow						
						canvas.drawBitmap(_zombie.shadows.get(_zombie.zombie_animation_index), 
								          _zombie.draw_pos_x - 10.0f, _zombie.draw_pos_y + 10.0f, paint);
						
						//** draw bitmap	
						canvas.drawBitmap(_zombie.bitmaps.get(_zombie.zombie_animation_index),	_zombie.draw_pos_x, _zombie.draw_pos_y, null);															
						//** Change animation
						if (_zombie.frame_update > 1.5f)
							{
							// The threshold is 1.5 units (15 ms), so at 40 ms frames the picture
							// advances every frame, cycling through indices 0 to 3, one for each
							// loaded bitmap.
							_zombie.frame_update = 0;
							_zombie.zombie_animation_index++;
							if (_zombie.zombie_animation_index > 3)
								{
								_zombie.zombie_animation_index = 0;
								}
							}						
						}				
					}
				canvas.restore();
				}
			//*** Create new zombies ***
			if (is_first_init)
				{
				// The initial fill adds one sprite per frame until the next lane drops below 64;
				// an 800 px screen gets lanes 736 down to 96, which makes 11 sprites.
				if (is_wait_to_creating == false && zombie_next_position_y < 64.0f)
					{				
					if (zombies.size() < (zombies_count-1))
						{
						is_first_init = false;
						is_wait_to_creating = true;
						}
					}			
				if (is_wait_to_creating == false)
					{	
					LoadZombies(-1,-1);				
					}
				// The fill also stops once 20 sprites exist.
				if (zombies.size() > (zombies_count-1))
					{
					is_first_init = false;
					}
				}
			}
		private void UpdateTouchZombies(float _x, float _y)
			{
			for (int i=0; i<zombies.size();i++)
				{
				Zombies _zombie = zombies.get(i);
				// The hit box is 128 by 128 around the unrotated screen draw point, and every
				// sprite inside it dies from one touch.
				if ((_zombie.draw_pos_x - 64.0f) < _x && _x < (_zombie.draw_pos_x + 64.0f))
					{
					if ((_zombie.draw_pos_y - 64.0f) < _y && _y < (_zombie.draw_pos_y + 64.0f))
						{
						is_add_new_zombie = true;
						_zombie.is_death = true;
						}
					}
				}
			}
		private void DrawBackgroud(Canvas canvas)
			{
			canvas.save();
			// For a 960 px background in a 480 px window, an offset of 0 translates by 0 and an
			// offset of 1 by -480, which lines up the right edge.
			float x = (0.5f - offset_x) * bacground_half_w;
			canvas.translate(center_window_x - bacground_half_w + x, 0.0f);
			// Only the height is scaled to fit the window; the width keeps its bitmap size.
			canvas.scale(1.0f, (float)height_window / background.getHeight());
			canvas.drawBitmap(background, 0.0f, 0.0f, null);			
			canvas.restore();
			}
		private void LoadZombies(float pos_x, float pos_y)
			{
			Zombies zombie = new Zombies();
			zombie = FillInfo(zombie);
			zombies.add(zombie);
			}
		private Zombies FillInfo(Zombies _zombie_old)
		{
			//*** Create new zombie			
			_zombie_old.current_time = 0;
			_zombie_old.death_timeout = 0;
			_zombie_old.zombie_animation_index = 0;
			_zombie_old.is_death = false;
			
			// When the lane drops below 64, it wraps to the window height and the timer is zeroed,
			// which holds back later respawns for about 10 s.
			if (zombie_next_position_y < 64.0f)
				{
				timeout_to_create_next_zombies = 0.0f;
				zombie_next_position_y = height_window;
				}
			
			// Each sprite starts the window width plus 128 px left of the origin, off screen.
			_zombie_old.position_x = -(width_window + 128.0f);
			_zombie_old.position_y = zombie_next_position_y;
			zombie_next_position_y -= 64.0f;
			_zombie_old.draw_pos_x = (0.5f - offset_x)*bacground_half_w + _zombie_old.position_x;
			_zombie_old.draw_pos_y = (bacground_half_h/2) - (0.5f - offset_y)*bacground_half_h + _zombie_old.position_y;
			_zombie_old.frame_update = 0;
			_zombie_old.timeout = getRandomArbitary(100,500);
			_zombie_old.speed_move = 0.5f;
			// Every call decodes a fresh set of bitmaps for the sprite.
			_zombie_old.bitmap_die = BitmapFactory.decodeResource(getResources(), GetResourceId(4));
			_zombie_old.bitmap_glow = BitmapFactory.decodeResource(getResources(), GetResourceId(5));
			_zombie_old.bitmaps = new Vector<Bitmap>(4);
			_zombie_old.shadows = new Vector<Bitmap>(4);
			for(int i = 0;i<4;i++)
				{
				_zombie_old.bitmaps.add(BitmapFactory.decodeResource(getResources(),GetResourceId(i)));		
				// An index of i + 10 maps to shadow_00 through shadow_03 in GetResourceId.
				_zombie_old.shadows.add(BitmapFactory.decodeResource(getResources(),GetResourceId(i + 10)));				
				}
			return _zombie_old;
		}
		private int GetResourceId(int index)
		{
			// Indices 0 to 3 give animation frames, 4 die, 5 glow and 10 to 13 shadows; any other
			// index gives animation_00.
			int resource_id = R.drawable.animation_00;
			if (index == 1)
				{
				resource_id = R.drawable.animation_01;
				}
			else
			if (index == 2)
				{
				resource_id = R.drawable.animation_02;
				}
			else
				if (index == 3)
					{
					resource_id = R.drawable.animation_03;
					}
				else
					if (index == 4)
						{
						resource_id = R.drawable.die;
						}
					else
						if (index == 5)
							{
							resource_id = R.drawable.glow;
							}
						else
							if (index == 10)
								{
								resource_id = R.drawable.shadow_00;
								}
							else
								if (index == 11)
									{
									resource_id = R.drawable.shadow_01;
									}
								else
									if (index == 12)
										{
										resource_id = R.drawable.shadow_02;
										}
									else
										if (index == 13)
											{
											resource_id = R.drawable.shadow_03;
											}	
			return resource_id;
		}			
		private int GetBackgroundResourceId(int index)
		{
			// Indices 2 to 8 pick that background; any other index gives background_1.
			int resource_id = R.drawable.background_1;
			if (index == 2)
				{
				resource_id = R.drawable.background_2;
				}
			else
				if (index == 3)
					{
					resource_id = R.drawable.background_3;
					}
				else
					if (index == 4)
						{
						resource_id = R.drawable.background_4;
						}
					else
						if (index == 5)
							{
							resource_id = R.drawable.background_5;
							}
						else
							if (index == 6)
								{
								resource_id = R.drawable.background_6;
								}
							else
								if (index == 7)
									{
									resource_id = R.drawable.background_7;
									}
								else
									if (index == 8)
										{
										resource_id = R.drawable.background_8;
										}	
			return resource_id;
		}
		//*** the int random In the range of parameter min-max	
		private int getRandomInt(int min, int max) 
			{
			return (int) (Math.floor(random.nextInt() * (max - min + 1)) + min);
			}
		//*** the float random In the range of parameter min-max
		private float getRandomArbitary(float min, float max) 
			{
			// Uniform in [min, max); for example, min 100, max 500 and nextFloat 0.5 give 300.
			return random.nextFloat() * (max - min) + min;
			}
	}
	/**
	 * Plain per-sprite record, mutated in place by the engine's drawing and FillInfo.
	 */
	private class Zombies
	{
		/**
		 * Background-space position; draw_pos_x and draw_pos_y hold the screen position after
		 * scroll offsets, also used for hit tests.
		 */
		public float position_x;
		public float position_y;
		public float draw_pos_x;
		public float draw_pos_y;
		/**
		 * These timers use the same 10 ms units as elapsed_time in DrawZombies.
		 */
		public float current_time;
		public float timeout;
		public float speed_move;
		public float frame_update;
		public float death_timeout;
		public int zombie_animation_index;
		public boolean is_death;
		Bitmap bitmap_die;
		Bitmap bitmap_glow;
		public Vector<Bitmap> bitmaps;
		public Vector<Bitmap> shadows;
	};

}

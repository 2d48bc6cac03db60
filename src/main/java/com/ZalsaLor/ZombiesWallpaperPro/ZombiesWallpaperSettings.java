package com.ZalsaLor.ZombiesWallpaperPro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Settings screen for the wallpaper; the preference list sits in a 100 px top section, and a
 * second 100 px section is kept for an ad.
 */
public class ZombiesWallpaperSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener 
{
	@Override
	protected void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);

		// Create the LinearLayout that will display in our preference screen
		LinearLayout	rootView;
		rootView = new LinearLayout(this);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		rootView.setOrientation(LinearLayout.VERTICAL);

		// Create the top of the screen. This is where we will show
		// the list view of preferences
		LinearLayout pref_root_view = new LinearLayout(this);
		pref_root_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 100));
		pref_root_view.setGravity(Gravity.TOP);

		// Add the top part of the screen to our root view
		rootView.addView(pref_root_view);

		// Create the bottom part of the screen, reserved for the ad
		LinearLayout ad_root_view = new LinearLayout(this);
		ad_root_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 100));
		ad_root_view.setGravity(Gravity.BOTTOM);

		// Add the bottom section to the root view
		rootView.addView(ad_root_view);

		// Create the list view for the preferences
		ListView preferenceView = new ListView(this);
		preferenceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// PreferenceActivity looks up its list by android.R.id.list, so this id is needed.
		preferenceView.setId(android.R.id.list);
		
		// Bind the listview to the preference screen
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		screen.bind(preferenceView);
		preferenceView.setAdapter(screen.getRootAdapter());

		// Add the listview to the top section
		pref_root_view.addView(preferenceView);

		// Finally, set the root view
		setContentView(rootView);

		// Attach the preference screen
		setPreferenceScreen(screen);
		
		// Must come before addPreferencesFromResource so the settings are stored in the file the
		// engine reads and listens to.
		getPreferenceManager().setSharedPreferencesName(ZombiesWallpaperService.SHARED_PREFS_NAME);
		
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.settings);

		// Listen for preference changes
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }    

	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	protected void onDestroy() 
	{
		// Unregistered here, in the same place the listener was registered from, so the activity
		// does not keep getting callbacks after it is destroyed.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	/**
	 * No action is taken here; the wallpaper engine reacts to changes through its own listener.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			                              String key) 
	{
	}
}

/*
 * Launcher activity that locks portrait full-screen mode, sets the ad ids and initializes
 * AdManager, and opens the preferences file for PrefsHelper. It then starts Main right away in a
 * new task. It stores itself in the static instance field. It finishes itself on resume once
 * Main.exiting is set, so it does not remain behind Main.
 */
package bradezo.make.avatar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.bradezo.dresspack.PrefsHelper;
import com.bradezo.framework_library.AdManager;

public class Start extends Activity
{
	Configuration configuration;
	static Activity instance = null;

	private void openMain()
	{
		Intent i = new Intent( this , Main.class );
		i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity(i);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); // portrait, following the sensor
		requestWindowFeature(Window.FEATURE_NO_TITLE); // no title
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // full screen
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		System.gc();

		//---------------------Ads
		AdManager.interstitialAdUnitId = "ca-app-pub-0000000000000000/0000000001";
		AdManager.bannerAdUnitId = "ca-app-pub-0000000000000000/0000000002";
		AdManager.appId = "ca-app-pub-0000000000000000~0000000003";
		AdManager.initialize( this);

		//---------------------Settings
		PrefsHelper.prefsFileName = "MakeAvatarPrefsFile";
		// The file name is set first because the preferences are opened with it.
		PrefsHelper.preferences = getSharedPreferences( PrefsHelper.prefsFileName , MODE_PRIVATE );

		PrefsHelper.initialize( this );

		// Read once here; onConfigurationChanged does not refresh this field.
		configuration = getResources().getConfiguration();
		instance = this;
		openMain();	}

	@Override
	public void onResume()
	{
		super.onResume();
		// When Main has set its exiting flag, returning to this activity closes it at once.
		if (Main.exiting)
		{
			this.finish();
		}
	}
}

/*
 * Base activity that opens a FlurryAgent analytics session in onStart, closes it in onStop and
 * logs a page view on each onResume, ignoring any Exception these calls throw.
 */
package org.norroro.boogledroid;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

public class FlurryActivity extends Activity {
	
	@Override
	public void onStart() 
	{
	 super.onStart();
	 try
	 {
	 FlurryAgent.onStartSession(this, getString(R.string.flurrykeylite));
	 }
	 catch (Exception e) 
	 {
	}
	}
	 
	@Override
	public void onStop() 
	{
	 super.onStop(); 
	 try
	 {
	 FlurryAgent.onEndSession(this);
	 }
	 catch (Exception e) 
	 {
	}
}
	
	@Override
	public void onResume()
	{
	 super.onResume();
	 try
	 {
	 FlurryAgent.onPageView();
	 }
	 catch (Exception e) 
	 {
	}
	}
}

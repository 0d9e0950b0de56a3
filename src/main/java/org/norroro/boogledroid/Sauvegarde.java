/*
 * Gives the whole app one shared access point to the private 'boggledroid' preferences file.
 * getInstance builds the singleton from the first Context it receives, and every later call
 * returns that same instance. Each setter writes through the shared editor and commits at once.
 * The static save and retrieve copy a Save object to and from whatever preferences the caller
 * passes in.
 */
package org.norroro.boogledroid;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Sauvegarde {
	/**
	 * Static, so these stay bound to the file opened on the first getInstance call.
	 */
	private static SharedPreferences sharedPreferences = null;
	private static SharedPreferences.Editor editor = null;
	private static Sauvegarde sauvegarde = null;
	
	private Sauvegarde(SharedPreferences s) {
		super();
		sharedPreferences = s;	
		editor = sharedPreferences.edit();
	}

	
	public static Sauvegarde getInstance(Context context) {
		if (sauvegarde==null)
		{
			sharedPreferences = context.getSharedPreferences("boggledroid", 0);
			sauvegarde = new Sauvegarde(sharedPreferences);
		}
		return sauvegarde;
	}
	
	public String getString(String key, String defvalue)
	{
		return sharedPreferences.getString(key, defvalue);
	}
	
	public void setString(String key, String value)
	{
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored by the time the setter returns.
		editor.commit();
	}

	public int getInt(String key, int intvalue)
	{
		return sharedPreferences.getInt(key, intvalue);
	}

	public void setInt(String key, int intvalue)
	{
		editor.putInt(key, intvalue);
		editor.commit();
	}

	public void setBoolean(String key, boolean booleanvalue)
	{
		editor.putBoolean(key, booleanvalue);
		editor.commit();
	}

	public boolean getBoolean(String key, boolean booleanvalue)
	{
		return sharedPreferences.getBoolean(key, booleanvalue);
	}

	/**
	 * Only stages the values; the caller must commit or apply the editor.
	 */
	public static void save(SharedPreferences.Editor editor, Save data) {
		editor.putString("version", data.version);
		editor.putString("name", data.name);
		editor.putInt("langue2", data.langue);
		editor.putInt("grid", data.grid);
		editor.putBoolean("animation", data.animation);
		editor.putBoolean("vibration", data.vibration);
		editor.putBoolean("son", data.son);
		editor.putBoolean("voted", data.voted);
	}

	/**
	 * Defaults are sound, vibration and animation on, grid and language 1, name 'player', not
	 * voted, and the installed version name.
	 */
	public static Save retrieve(SharedPreferences myPrefs, Context c) {
		
		Save data = new Save();        
		data.son = myPrefs.getBoolean("son", true);
		data.vibration = myPrefs.getBoolean("vibration", true);
		data.animation = myPrefs.getBoolean("animation", true);
		data.grid = myPrefs.getInt("grid", 1);
		data.langue = myPrefs.getInt("langue2", 1);
		data.version = myPrefs.getString("version",  getVersion(c, Sauvegarde.class));
		data.name = myPrefs.getString("name", "player");
		data.voted = myPrefs.getBoolean("voted", false);
		return data;
	}
	
	public static String getVersion(Context context, Class cls)
	  {
	    String ret = null;

	    try {
	      ComponentName comp = new ComponentName(context, cls);
	      // Returns the installed package's version name, or null if the package manager cannot
	      // find the package.
	      PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
	      ret = pinfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) { 
	      return null; } 
	    
	    return ret;
	  }


	public static boolean onpause = false;
	/**
	 * An instance field, but there is only one instance, so it is shared app-wide. Results sets it
	 * before opening the high scores.
	 */
	public boolean isSubmitting = false;



}

/*
 * Settings screen built from R.xml.preferences that shows on/off toggles and a language list,
 * keeps their checked state and summaries in step with stored values, and copies each change into
 * the Sauvegarde store. onCreate inflates the screen and looks up each preference by key. onResume
 * reloads states and summaries and registers this activity as a change listener, and onPause
 * unregisters it. onSharedPreferenceChanged then updates the summary or title for the changed key
 * and mirrors its value into Sauvegarde under the same key.
 */
package org.norroro.boogledroid;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These keys serve twice: to find the preferences on the screen and as the keys written to
     * Sauvegarde.
     */
    public static final String KEY_CHECKBOX_PREFERENCE_VIBRATION = "vibration";
    public static final String KEY_CHECKBOX_PREFERENCE_SON = "son";
    public static final String KEY_CHECKBOX_PREFERENCE_ANIMATION = "animation";
    public static final String KEY_CHECKBOX_PREFERENCE_VISUAL_HELP = "visual";
    public static final String KEY_CHECKBOX_PREFERENCE_ROTATION = "rotation";
    public static final String KEY_CHECKBOX_PREFERENCE_HEYZAP = "heyzap";
    public static final String KEY_LIST_PREFERENCE_THEME = "theme";
    /**
     * The same key that Grille and NewGrille read from Sauvegarde as an int (default 1) to choose
     * which puzzle language to unpack.
     */
    public static final String KEY_LIST_PREFERENCE_LANGUE = "langue2";
    
    /**
     * Indexed by the parsed language value, so the stored string must parse to an int from 0 to 4
     * or the title lookup throws.
     */
    public static String[] langues = {"Français", "English", "Deutsch","Italiano" , "Español" };
    
    private CheckBoxPreference mCheckBoxPreferenceVibration;
    private CheckBoxPreference mCheckBoxPreferenceSon;
    private CheckBoxPreference mCheckBoxPreferenceAnimation;
    private CheckBoxPreference mCheckBoxPreferenceVisual;
    private CheckBoxPreference mCheckBoxPreferenceRotation;
    private CheckBoxPreference mCheckBoxPreferenceHeyzap;
    private ListPreference mListPreference;
    
    /**
     * Default shared preferences of the app, read by onResume; onSharedPreferenceChanged uses its
     * own parameter of the same name, which shadows this field.
     */
    private SharedPreferences sharedPreferences;

    
    /**
     * Must run before any content is added to the window, because requestWindowFeature is rejected
     * after that; onCreate calls it first for this reason.
     */
    public void setFullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before the findPreference lookups below, which
        // otherwise return null.
        addPreferencesFromResource(R.xml.preferences);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Each cast assumes the XML declares that key with the matching preference type; a null
        // result here surfaces later as a crash in onResume.
        mCheckBoxPreferenceSon = (CheckBoxPreference) getPreferenceScreen().findPreference(KEY_CHECKBOX_PREFERENCE_SON);
        mCheckBoxPreferenceVibration = (CheckBoxPreference) getPreferenceScreen().findPreference(KEY_CHECKBOX_PREFERENCE_VIBRATION);
        mCheckBoxPreferenceAnimation = (CheckBoxPreference) getPreferenceScreen().findPreference(KEY_CHECKBOX_PREFERENCE_ANIMATION);
        mCheckBoxPreferenceRotation = (CheckBoxPreference) getPreferenceScreen().findPreference(KEY_CHECKBOX_PREFERENCE_ROTATION);
        mCheckBoxPreferenceHeyzap = (CheckBoxPreference) getPreferenceScreen().findPreference(KEY_CHECKBOX_PREFERENCE_HEYZAP);
        mCheckBoxPreferenceVisual = (CheckBoxPreference) getPreferenceScreen().findPreference(KEY_CHECKBOX_PREFERENCE_VISUAL_HELP);
        mListPreference = (ListPreference) getPreferenceScreen().findPreference(KEY_LIST_PREFERENCE_LANGUE);
    }


    @SuppressWarnings("deprecation")
	@Override
    protected void onResume() {
        super.onResume();
        // Sound state comes from Sauvegarde with default off, while every other toggle comes from
        // the default shared preferences; their defaults are vibration, animation, Heyzap and
        // visual help on, rotation off.
        mCheckBoxPreferenceSon.setChecked(Sauvegarde.getInstance(this.getApplicationContext()).getBoolean(KEY_CHECKBOX_PREFERENCE_SON, false));
        mCheckBoxPreferenceVibration.setChecked(sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_VIBRATION, true));
        mCheckBoxPreferenceAnimation.setChecked(sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_ANIMATION, true));
        mCheckBoxPreferenceRotation.setChecked(sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_ROTATION, false));
        mCheckBoxPreferenceHeyzap.setChecked(sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_HEYZAP, true));
        mCheckBoxPreferenceVisual.setChecked(sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_VISUAL_HELP, true));
        // Each summary names the action a tap would take: a true value shows the desactivate
        // string, false shows the activate string.
        mCheckBoxPreferenceSon.setSummary(Sauvegarde.getInstance(this.getApplicationContext()).getBoolean(KEY_CHECKBOX_PREFERENCE_SON, false) ? getString(R.string.desactivate_sound) : getString(R.string.activate_sound));
        mCheckBoxPreferenceVibration.setSummary(sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_VIBRATION, true) ? getString(R.string.desactivate_vibration) : getString(R.string.activate_vibration));
        mCheckBoxPreferenceAnimation.setSummary(sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_ANIMATION, true) ? getString(R.string.desactivate_animation) : getString(R.string.activate_animation));
        mCheckBoxPreferenceRotation.setSummary(sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_ROTATION, false) ? getString(R.string.desactivate_rotation) : getString(R.string.activate_rotation));
        mCheckBoxPreferenceHeyzap.setSummary(sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_HEYZAP, true) ? getString(R.string.desactivate_heyzap) : getString(R.string.activate_heyzap));
        mCheckBoxPreferenceVisual.setSummary(sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_VISUAL_HELP, true) ? getString(R.string.desactivate_visual) : getString(R.string.activate_visual));
        // The title shows the chosen language name instead of a fixed label; with nothing stored
        // the default "1" gives langues[1], "English", and a stored "3" gives "Italiano".
        mListPreference.setTitle(langues[Integer.parseInt(sharedPreferences.getString(KEY_LIST_PREFERENCE_LANGUE, "1"))]);
        // Registered here and removed in onPause, so changes are handled only while this screen is
        // in the foreground and the listener is not left attached after it leaves.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same SharedPreferences instance as the registration in onResume, so this call
        // detaches exactly that listener.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }


    @SuppressWarnings("deprecation")
	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Each branch refreshes the matching summary and then copies the new value into Sauvegarde
        // under the same key, so code that reads Sauvegarde instead of shared preferences sees the
        // change.
        if (key.equals(KEY_CHECKBOX_PREFERENCE_SON)) {
            mCheckBoxPreferenceSon.setSummary(sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_SON, false) ? getString(R.string.desactivate_sound) : getString(R.string.activate_sound));
            Sauvegarde.getInstance(this.getApplicationContext()).setBoolean(KEY_CHECKBOX_PREFERENCE_SON, sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_SON, true) );
        } else if (key.equals(KEY_CHECKBOX_PREFERENCE_VIBRATION)) {
            mCheckBoxPreferenceVibration.setSummary(sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_VIBRATION, true) ? getString(R.string.desactivate_vibration) : getString(R.string.activate_vibration));
            Sauvegarde.getInstance(this.getApplicationContext()).setBoolean(KEY_CHECKBOX_PREFERENCE_VIBRATION, sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_VIBRATION, true) );
        } else if (key.equals(KEY_CHECKBOX_PREFERENCE_ANIMATION)) {
            mCheckBoxPreferenceAnimation.setSummary(sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_ANIMATION, true) ? getString(R.string.desactivate_animation) : getString(R.string.activate_animation));
            Sauvegarde.getInstance(this.getApplicationContext()).setBoolean(KEY_CHECKBOX_PREFERENCE_ANIMATION, sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_ANIMATION, true) );
        } else if (key.equals(KEY_CHECKBOX_PREFERENCE_ROTATION)) {
            mCheckBoxPreferenceRotation.setSummary(sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_ROTATION, true) ? getString(R.string.desactivate_rotation) : getString(R.string.activate_rotation));
            Sauvegarde.getInstance(this.getApplicationContext()).setBoolean(KEY_CHECKBOX_PREFERENCE_ROTATION, sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_ROTATION, true) );
        } else if (key.equals(KEY_CHECKBOX_PREFERENCE_HEYZAP)) {
            mCheckBoxPreferenceHeyzap.setSummary(sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_HEYZAP, true) ? getString(R.string.desactivate_heyzap) : getString(R.string.activate_heyzap));
            Sauvegarde.getInstance(this.getApplicationContext()).setBoolean(KEY_CHECKBOX_PREFERENCE_HEYZAP, sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_HEYZAP, true) );
        } else if (key.equals(KEY_CHECKBOX_PREFERENCE_VISUAL_HELP)) {
            mCheckBoxPreferenceVisual.setSummary(sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_VISUAL_HELP, true) ? getString(R.string.desactivate_visual) : getString(R.string.activate_visual));
            Sauvegarde.getInstance(this.getApplicationContext()).setBoolean(KEY_CHECKBOX_PREFERENCE_VISUAL_HELP, sharedPreferences.getBoolean(KEY_CHECKBOX_PREFERENCE_VISUAL_HELP, true) );
        } else if (key.equals(KEY_LIST_PREFERENCE_LANGUE)) {
            // The list preference stores its value as a string, so it is parsed both to pick the
            // title and to store an int.
            mListPreference.setTitle(langues[Integer.parseInt(sharedPreferences.getString(key, "1"))]);
            // Example: a stored string "2" sets the title to "Deutsch" and writes int 2 under
            // "langue2", which the next puzzle load then passes to UnPacker.
            Sauvegarde.getInstance(this.getApplicationContext()).setInt(KEY_LIST_PREFERENCE_LANGUE, Integer.parseInt(sharedPreferences.getString(key, "1")));
        } else if (key.equals(KEY_LIST_PREFERENCE_THEME)) {
        }
    }
}

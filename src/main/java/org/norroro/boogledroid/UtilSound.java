/*
 * A lazily built singleton that creates five MediaPlayers once from the application context, so no
 * activity stays referenced. Later calls return the same players whatever context is passed.
 */
package org.norroro.boogledroid;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The game's sounds, loaded once for the process.
 */
public class UtilSound {
	private static UtilSound utilsound = null;

	public MediaPlayer sound_word_good, sound_word_bad, sound_end, sound_clock, sound_tic;

	private UtilSound(Context context) {
		sound_word_good = MediaPlayer.create(context, R.raw.good);
		sound_word_bad = MediaPlayer.create(context, R.raw.bad);
		sound_end = MediaPlayer.create(context, R.raw.fin);
		sound_clock = MediaPlayer.create(context, R.raw.chrono);
		sound_tic = MediaPlayer.create(context, R.raw.tic);
	}

	public static UtilSound getInstance(Context context) {
		if (utilsound == null)
			utilsound = new UtilSound(context.getApplicationContext());
		return utilsound;
	}
}

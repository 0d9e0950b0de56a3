/*
 * A lazily created, unsynchronized singleton of public mutable fields; the Context argument is
 * unused. No code here resets the fields, so each screen sets the mode flags it depends on.
 */
package org.norroro.boogledroid;

import android.content.Context;

import java.util.ArrayList;

/**
 * Process-wide game mode and two-player state: the game screens set the mode, and the first
 * player's grid, words and score wait here for the second player's results.
 */
public class UtilSettings {
	private static UtilSettings utilsettings = null;

	public boolean notime = false;
	public boolean twoplayers = false;
	public String player1, player2;
	public int currentplayer = 0;
	public ArrayList<String> listelettres, fullresults, playerresults;
	public int nbMotsTrouves, nbMotsToFind, score;

	public static UtilSettings getInstance(Context context) {
		if (utilsettings == null)
			utilsettings = new UtilSettings();
		return utilsettings;
	}
}

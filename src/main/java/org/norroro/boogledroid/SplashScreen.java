/*
 * Builds a fullscreen menu whose buttons set the shared UtilSettings mode before starting a game
 * screen. The modes button opens a dialog with the untimed, two-player and challenge entries. The
 * two-player entry opens a second dialog that asks for names. Both dialogs go in one field so each
 * entry's click can dismiss whichever dialog is showing. Every menu button gives haptic feedback
 * unless the saved vibration setting is off.
 */
package org.norroro.boogledroid;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.scoreloop.android.coreui.ChallengesActivity;

import org.norroro.boogledroid.file.Constantes;

/**
 * The start menu: timed game, the other modes (untimed, two players, challenges) and settings.
 */
public class SplashScreen extends FlurryActivity {

	private UtilSettings utilsettings;
	private AlertDialog alertDialog;

	public void setFullscreen() {
		// Window features must be requested before setContentView, so onCreate calls this first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullscreen();
		setContentView(R.layout.splashscreen);
		utilsettings = UtilSettings.getInstance(this);

		((Button) findViewById(R.id.newgame)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				vibrate(v);
				// UtilSettings lasts for the process, so the flag is cleared here in case an
				// earlier two-player game left it set.
				utilsettings.twoplayers = false;
				startActivity(new Intent(SplashScreen.this, GameActivity.class));
			}
		});
		((Button) findViewById(R.id.settings)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				vibrate(v);
				startActivity(new Intent(SplashScreen.this, Preferences.class));
			}
		});
		((Button) findViewById(R.id.modes)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				vibrate(v);
				show_modes();
			}
		});
	}

	private void show_modes() {
		View layout = getLayoutInflater().inflate(R.layout.gamemode, null);
		layout.findViewById(R.id.notime).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// At this point the field holds the modes dialog, which is replaced before the
				// next one opens.
				alertDialog.dismiss();
				utilsettings.twoplayers = false;
				startActivity(new Intent(SplashScreen.this, TimelessActivity.class));
			}
		});
		layout.findViewById(R.id.two).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				show_twoplayers();
			}
		});
		layout.findViewById(R.id.challenge).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				// Challenges are always played solo, even after a two-player game has started.
				utilsettings.twoplayers = false;
				startActivity(new Intent(SplashScreen.this, ChallengesActivity.class));
			}
		});
		alertDialog = new AlertDialog.Builder(this).setView(layout).create();
		alertDialog.show();
	}

	/**
	 * Asks both names, then player 1 starts on a shared grid from 2 to 497.
	 */
	private void show_twoplayers() {
		View layout = getLayoutInflater().inflate(R.layout.dialog_twoplayers, null);
		final EditText player1 = (EditText) layout.findViewById(R.id.player1);
		final EditText player2 = (EditText) layout.findViewById(R.id.player2);
		layout.findViewById(R.id.startBtn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				utilsettings.twoplayers = true;
				// Player 1, index 0, plays first.
				utilsettings.currentplayer = 0;
				utilsettings.player1 = player1.getText().toString();
				utilsettings.player2 = player2.getText().toString();
				// Math.random() stays below 1, so the grid number goes from LOWER up to HIGHER
				// minus 1 and never reaches HIGHER. It is saved so both turns deal the same grid.
				Sauvegarde.getInstance(SplashScreen.this).setInt("gridtwo", (int) (Math.random() * (Constantes.HIGHER - Constantes.LOWER)) + Constantes.LOWER);
				startActivity(new Intent(SplashScreen.this, GameActivity.class));
			}
		});
		alertDialog = new AlertDialog.Builder(this).setView(layout).create();
		alertDialog.show();
	}

	public void vibrate(View v) {
		// Vibration is on unless it was saved as off.
		if (Sauvegarde.getInstance(this).getBoolean("vibration", true))
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}
}

/*
 * Runs a timed word hunt on a four-by-four grid of letter buttons. Startup loads views, fonts and
 * saved scores on the main thread behind a progress dialog, then shows a touch-to-start overlay
 * whose tap calls new_game; new_game builds a Grille, fills the buttons and starts the
 * chronometer. Letters are chosen by swipe, where the gesture callbacks map touch points to cells,
 * or by tap through MonListenerBouton. miseAJour grows the path in buttonTempo while motCourant
 * collects its letters, and testVictoire scores the word against the grid's solution set. Several
 * callbacks check for expired time and, guarded by passe, end the round once, which leads to a
 * save dialog, a challenge result screen, the second player's turn or the Results activity.
 */
package org.norroro.boogledroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.heyzap.sdk.HeyzapLib;
import com.scoreloop.android.coreui.ScoreloopManager;
import com.scoreloop.client.android.core.model.Challenge;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TreeSet;

import org.norroro.boogledroid.file.Constantes;

public class GameActivity extends FlurryActivity implements
		 GestureOverlayView.OnGestureListener {
	public int challengeLangue;
	
	public int challengeGrid;
	/**
	 * Letters of the displayed grid in row-major order; rebuilt by new_game and both rotations,
	 * and handed to the results screen.
	 */
	public ArrayList<String> listelettres;

	/**
	 * Entry i below nbButton is the cell at row i / 4, column i % 4. Each fill appends the same
	 * row children again, and all lookups by index use only the first nbButton entries.
	 */
	private ArrayList<Button> tableauBouton = new ArrayList<Button>();
	private ArrayList<TableRow> tableauLigne = new ArrayList<TableRow>();
	private Grille jeu;
	private Chronometer timer2;
	private String motCourant = "";
	private int pointsTotal = 0;
	/**
	 * Per cell: 0 when the cell is not on the current path, otherwise its 1-based step number in
	 * that path.
	 */
	private int[] buttonTempo;
	/**
	 * tailleChemin is the step number last written into buttonTempo; nbMotsToFind is fixed when a
	 * grid is built, before found words are removed from the solution set.
	 */
	private int nbMotsToFind, tailleChemin, nbMotsTrouves;
	private int nbButton = 16;
	private int nbcolones = 4;
	public static final String KEY_GRID = "GAME_GRID";
	public static final String KEY_MODE = "GAME_MODE";
	public static final String KEY_RESULT = "GAME_RESULT";
	private TextView timerString, timerString2, total, points, points2, total2;
	private TextView motsOk, motsOk2;
	private String motsTrouves;
	private ArrayList<String> scoresUser = new ArrayList<String>();
	private int nCurrentGrid = 1;
	private TreeSet<String> solutionsCourantes;
	/**
	 * passe is set when a round has ended so the end steps run once; en_cours tells alertDialog to
	 * show the end dialog (true) or start a new game at once (false).
	 */
	private boolean en_cours = true, passe = false;
	private ArrayList<String> fullresults = new ArrayList<String>();
	private ArrayList<String> playerresults = new ArrayList<String>();
	/** Popup alerte */
	private AlertDialog alertDialog;
	static final int MENU_RESET = 0;
	static final int MENU_SELECT = 2;
	static final int MENU_SETTINGS = 6;
	private SharedPreferences prefs;
	static final int MENU_RRIGTH = 4;
	static final int MENU_RLEFT = 5;
	private Typeface tf, tf2;
	Menu menu;
	private int maxGrille;

	/**
	 * Indexed by word length, so words under three letters score 0 and a five-letter word scores
	 * 3. A path covers at most 16 cells, so index 16 is the largest reachable.
	 */
	private int[] correspondance_points = new int[] { 0, 0, 0, 1, // 3
			2, // 4
			3, // 5
			5, // 6
			7, // 7
			11, // 8
			15, // 9
			25, // 10
			35, // 11
			45, // 12
			55, // 13
			65, // 14
			75, // 15
			250 // 16
	};
	/**
	 * density converts the dp layout figures used by the gesture handlers into pixels.
	 */
	float sizeW, sizeH, density;
	private Dialog dialog;
	private ProgressDialog progressDialog;
	private UtilSound utilsound;
	private UtilSettings utilsettings;
	Sauvegarde sauvegarde;
	/**
	 * true means cells are chosen by tapping buttons, false means by swiping over the board.
	 */
	public boolean selectbyclick = false;
	MenuItem menuRR;
	MenuItem menuRL;
	MenuItem menuNew;
	MenuItem menuSelect;
	MenuItem menuSettings;
	/**
	 * isChallenge is set when a challenge is present at start; isChallengeconfirm when that
	 * challenge was already accepted; isTwo mirrors the two-player setting.
	 */
	public boolean isChallenge = false;
	private boolean isChallengeconfirm = false;
	private boolean isTwo = false;
	private View layoutgame, layoutflags;

	// ------------------------------------------------------------------------

	public void onCheckinClicked(View v) {
		// Found-word percentage plus one, times the word points: 5 of 20 words with 12 points
		// gives (25 + 1) * 12 = 312. With no words to find and none found, 0 / 0 is NaN, which
		// casts to 0, so the score equals pointsTotal.
		int finalscore = ((int) (100.0F * nbMotsTrouves / nbMotsToFind) + 1)
				* pointsTotal;
		// "#1" in the template string is replaced by the computed score.
		HeyzapLib.checkin(this,
				getString(R.string.justdid).replace("#1",
						String.valueOf(finalscore)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		this.menu = menu;

		menuRL = menu.add(0, MENU_RLEFT, 0, getString(R.string.rotate_left));
		menuRL.setIcon(R.drawable.rotate_left);

		menuRR = menu.add(0, MENU_RRIGTH, 0, getString(R.string.rotate_right));
		menuRR.setIcon(R.drawable.rotate_right);

		menuNew = menu.add(0, MENU_RESET, 0, getString(R.string.reload));
		menuNew.setIcon(R.drawable.reload);

		// Labelled for swipe mode by default and switched below when tap mode is active, so the
		// item always shows the current mode.
		menuSelect = menu.add(0, MENU_SELECT, 0, "Swipe");

		if (selectbyclick) {
			menuSelect.setIcon(R.drawable.tap);
			menuSelect.setTitle("Tap");
		}

		else {
			menuSelect.setIcon(R.drawable.swipe);
			menuSelect.setTitle("Swipe");
		}

		menuNew = menu.add(0, MENU_SETTINGS, 0, getString(R.string.menu_settings));
		menuNew.setIcon(R.drawable.settings);
		
		return true;
	}

  public void vibrate(){
	  // Haptic feedback goes through timerString, which longmethod enables for it; the "vibration"
	  // preference defaults to on.
	  if(sauvegarde.getBoolean("vibration", true))
		  timerString.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
  }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		vibrate();
		boolean result=true;
		switch (item.getItemId()) {
		case MENU_RESET:
			// A manual restart is refused in challenge and two-player games, whose grids are
			// chosen elsewhere.
			if(!isChallenge && !isTwo){
			// en_cours false and passe false let new_game start a fresh round without the end
			// dialog.
			en_cours = false;
			this.timer2.stop();
			passe = false;
			new_game();
			}
			else{
			Toast toast=Toast.makeText(this, getString(R.string.unavailable), Toast.LENGTH_SHORT);
			toast.show();	
			}
			break;

		case MENU_SELECT:
			// Toggles between tap and swipe selection and keeps the menu title and icon in step
			// with the flag.
			if (selectbyclick) {
				menuSelect.setTitle("Swipe");
				menuSelect.setIcon(R.drawable.swipe);
				selectbyclick = false;
			} else {
				menuSelect.setTitle("Tap");
				menuSelect.setIcon(R.drawable.tap);
				selectbyclick = true;
			}
			break;

		case MENU_RRIGTH:
			rotate_right();
			break;

		case MENU_RLEFT:
			rotate_left();
			break;
	
		case MENU_SETTINGS:
			if(!isChallenge && !isTwo)
			startActivity(new Intent(this, Preferences.class));
			else{
				Toast toast=Toast.makeText(this, getString(R.string.unavailable), Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
	
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Turns the grid a quarter turn and redraws the buttons; the optional animation plays on the
	 * table layout only.
	 */
	private void rotate_left() {
		TableLayout image = (TableLayout) findViewById(R.id.TableLayout01);

		if (sauvegarde.getBoolean("animation", true)) {
			Animation hyperspaceJump = AnimationUtils.loadAnimation(this,
					R.anim.animation_left);
			image.startAnimation(hyperspaceJump);
		}

		// The turned grid is built in a separate array because writing into jeu.grille while
		// reading it would overwrite cells still to be read.
		char[][] tampon = new char[Grille.MAX_LINE][Grille.MAX_COL];
		listelettres.clear();
		for (int j = 0; j < tableauLigne.size(); j++) {
			for (int i = 0; i < tableauLigne.get(j).getChildCount(); i++) {
				// New cell (j, i) takes old row i, column MAX_COL - 1 - j, so the new top row is
				// the old last column read from top to bottom.
				char value = jeu.grille[i][Grille.MAX_COL - j - 1];

				tampon[j][i] = value;

				listelettres.add("" + value);

				// The listener is rebuilt with the cell's coordinates, which map to the same index
				// as before the turn.
				tableauBouton.add((Button) tableauLigne.get(j).getChildAt(i));
				tableauBouton.get(tableauBouton.size() - 1)
						.setOnClickListener(new MonListenerBouton(j, i));
				tableauBouton.get(tableauBouton.size() - 1).setText("" + value);
				tableauBouton.get(tableauBouton.size() - 1).setTextSize(30);
				tableauBouton.get(tableauBouton.size() - 1)
						.setTextColor(Color.BLACK);
				tableauBouton.get(tableauBouton.size() - 1).setTypeface(tf);

			}
		}
		// Only cells off the path lose their highlight; buttonTempo itself is not remapped, so
		// path marks stay at the same indexes while the letters move.
		for (int i = 0; i < nbButton; i++) {
			if (buttonTempo[i] == 0)
				tableauBouton.get(i)
						.setBackgroundResource(
								R.drawable.editbox_background_normal);
		}

		// Swapped in only after every cell was read from the old grid.
		jeu.grille = tampon;
	}

	/**
	 * Mirror of rotate_left turning the other way.
	 */
	private void rotate_right() {
		TableLayout image = (TableLayout) findViewById(R.id.TableLayout01);

		if (sauvegarde.getBoolean("animation", true)) {
			Animation hyperspaceJump = AnimationUtils.loadAnimation(this,
					R.anim.animation_right);

			image.startAnimation(hyperspaceJump);
		}

		char[][] tampon = new char[Grille.MAX_LINE][Grille.MAX_COL];
		listelettres.clear();
		for (int j = 0; j < tableauLigne.size(); j++) {
			for (int i = 0; i < tableauLigne.get(j).getChildCount(); i++) {

				// New cell (j, i) takes old row MAX_LINE - 1 - i, column j, so the new top row is
				// the old first column read from bottom to top.
				char value = jeu.grille[Grille.MAX_LINE - i - 1][j];
				tampon[j][i] = value;
				listelettres.add("" + value);
				tableauBouton.add((Button) tableauLigne.get(j).getChildAt(i));
				tableauBouton.get(tableauBouton.size() - 1)
						.setOnClickListener(new MonListenerBouton(j, i));
				tableauBouton.get(tableauBouton.size() - 1).setText("" + value);
				tableauBouton.get(tableauBouton.size() - 1).setTextSize(30);
				tableauBouton.get(tableauBouton.size() - 1)
						.setTextColor(Color.BLACK);
				tableauBouton.get(tableauBouton.size() - 1).setTypeface(tf);
			}
		}

		for (int i = 0; i < nbButton; i++) {
			if (buttonTempo[i] == 0)
				tableauBouton.get(i)
						.setBackgroundResource(
								R.drawable.editbox_background_normal);
		}

		jeu.grille = tampon;
	}

	public void setFullscreen() {
		// Window features must be requested before content is set, which is why onCreate calls
		// this before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Loads views, fonts and saved scores behind a progress dialog. The thread hands the work to
	 * the main thread through both handlers, which belong to it because they are built with the
	 * activity, so views and fields are touched there alone. The start dialog is posted before
	 * the dismiss message, so it is shown first.
	 */
	private void processThread2() {
		progressDialog = ProgressDialog.show(this, "",
				this.getString(R.string.sl_loading));

		Thread thread = new Thread() {
			@Override
			public void run() {

				Looper.prepare();
				// longmethod is posted before mUpdateResults on the same handler, so views and
				// fonts exist before the start overlay uses points and tf.
				mHandler.post(new Runnable() {
					public void run() {
						longmethod();
					}
				});

				mHandler.post(mUpdateResults);
				handler2.sendEmptyMessage(0);
			}
		};

		thread.start();

	}

	/**
	 * Created with the activity on the main thread, so the dismissal runs there.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			progressDialog.dismiss();

		}
	};
	/**
	 * Also bound to the main thread at construction; everything posted here touches views.
	 */
	final Handler mHandler = new Handler();

	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};

	public void onStop() {
		super.onStop();
		if (timer2 != null) {
			// Ends a round whose time ran out while the activity was leaving the screen, with the
			// same steps as the chronometer tick; passe keeps them from running twice.
			if (Integer
					.parseInt("" + timer2.getText().toString().charAt(1)) > Constantes.CHRONO_END

					&& !passe) {
				en_cours = true;

				passe = true;

				timer2.stop();

				this.reset_table(true);
				alertDialog();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneListener,
				PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LinearLayout linear = (LinearLayout) findViewById(R.id.LinearLayoutmain);

		// Orientation 0 picks the portrait background, any other value the landscape one; both
		// arrays are indexed by the saved "theme" value.
		if (getWindow().getWindowManager().getDefaultDisplay().getOrientation() == 0)
			linear.setBackgroundResource(GalleryExample.mImageIds[Sauvegarde
					.getInstance(getApplicationContext()).getInt("theme", 0)]);
		else
			linear.setBackgroundResource(GalleryExample.mImageIdsLand[Sauvegarde
					.getInstance(getApplicationContext()).getInt("theme", 0)]);

		// Same expiry check as in onStop, run after a configuration change.
		if (timer2 != null) {
			if (Integer
					.parseInt("" + timer2.getText().toString().charAt(1)) > Constantes.CHRONO_END

					&& !passe) {
				en_cours = true;

				passe = true;

				timer2.stop();

				this.reset_table(true);
				alertDialog();
			}
		}
	}

	public void onResume() {
		super.onResume();

		// Orientation follows the sensor only when the "rotation" preference is on; otherwise it
		// is locked to portrait.
		if (!Sauvegarde.getInstance(this).getBoolean("rotation", false))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		
		LinearLayout linear = (LinearLayout) findViewById(R.id.LinearLayoutmain);

		if (getWindow().getWindowManager().getDefaultDisplay().getOrientation() == 0)
			linear.setBackgroundResource(GalleryExample.mImageIds[Sauvegarde
					.getInstance(getApplicationContext()).getInt("theme", 0)]);
		else
			linear.setBackgroundResource(GalleryExample.mImageIdsLand[Sauvegarde
					.getInstance(getApplicationContext()).getInt("theme", 0)]);

		// Same expiry check, so a round whose time passed while paused ends as soon as the
		// activity returns.
		if (timer2 != null) {
			if (Integer
					.parseInt("" + timer2.getText().toString().charAt(1)) > Constantes.CHRONO_END

					&& !passe) {
				en_cours = true;

				passe = true;

				timer2.stop();

				this.reset_table(true);
				alertDialog();
			}
		}

	}

	/**
	 * Shows the full-screen touch-to-start overlay; the round's timer only starts when this
	 * overlay is tapped.
	 */
	private void updateResultsInUi() {
		points.setTypeface(tf);
		points2.setTypeface(tf);

		// Back to the touch screen
		LayoutInflater inflater = getLayoutInflater();
		layoutgame = inflater.inflate(R.layout.dialoggame_lite, null);

		LinearLayout back = (LinearLayout) layoutgame
				.findViewById(R.id.layout_root);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping anywhere on the overlay dismisses it and starts the game.
				vibrate();
				dialog.dismiss();
				new_game();
			}
		});
		// Dark tint at alpha 150 of 255, so the board stays visible underneath.
		back.setBackgroundColor(Color.argb(150, 11, 11, 11));
		TextView title = (TextView) layoutgame.findViewById(R.id.dialogtitle);
		title.setTypeface(tf2);
		TextView ready = (TextView) layoutgame.findViewById(R.id.playAgain);
		ready.setTypeface(tf2);

		// In two-player mode the title names the first player; otherwise it is removed.
		if (isTwo)

			title.setText(" " + utilsettings.player1 + "\n -");

		else
			title.setVisibility(View.GONE);
		
		// Set dialog image
		if (getWindow().getWindowManager().getDefaultDisplay().getOrientation() == 0)
			layoutgame
					.setBackgroundResource(GalleryExample.mImageIds[Sauvegarde
							.getInstance(getApplicationContext()).getInt(
									"theme", 0)]);
		else
			layoutgame
					.setBackgroundResource(GalleryExample.mImageIdsLand[Sauvegarde
							.getInstance(getApplicationContext()).getInt(
									"theme", 0)]);

		dialog = new Dialog(GameActivity.this, R.style.Translucent);
		dialog.setContentView(layoutgame);
		// Not cancelable, so the back key cannot skip the overlay without starting a game.
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * Must run before any new_game call: it binds the timer and score views, loads fonts, reads
	 * screen metrics, gets the settings singletons, reads saved scores and registers the gesture
	 * and tick listeners.
	 */
	public void longmethod() {
		this.timer2 = (Chronometer) findViewById(R.id.timer);
		this.timerString = (TextView) findViewById(R.id.timerString);
		this.timerString2 = (TextView) findViewById(R.id.timerString2);
		this.timerString.setHapticFeedbackEnabled(true);
		tf = Typeface.createFromAsset(getAssets(), "fonts/groteskbold.ttf");
		tf2 = Typeface.createFromAsset(getAssets(), "fonts/impro.ttf");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sizeW = dm.widthPixels;
		sizeH = dm.heightPixels;
		density = dm.density;
		utilsound = UtilSound.getInstance(this);
		sauvegarde = Sauvegarde.getInstance(this);
		// Loaded once here so save_score can rewrite the file with old and new entries together.
		get_score();
		passe = false;
		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
		gestures.addOnGestureListener(this);

		this.timer2.setOnChronometerTickListener(this.chronometerTic);

		this.motsOk = (TextView) findViewById(R.id.foundwords);

		this.total = (TextView) findViewById(R.id.totalwords);

		this.points = (TextView) findViewById(R.id.points);

		this.motsOk2 = (TextView) findViewById(R.id.foundwords2);

		this.total2 = (TextView) findViewById(R.id.totalwords2);

		this.points2 = (TextView) findViewById(R.id.points2);

		// The order rows are added here defines row index j in every fill and in the cell index 4
		// * row + column.
		tableauLigne.add((TableRow) findViewById(R.id.ligne1));
		tableauLigne.add((TableRow) findViewById(R.id.ligne2));
		tableauLigne.add((TableRow) findViewById(R.id.ligne3));
		tableauLigne.add((TableRow) findViewById(R.id.ligne4));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView because window features cannot be requested afterwards.
		setFullscreen();
	
			maxGrille = 1;


		// Solo play cycles through grids 1 to maxGrille.
		maxGrille = 60;

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Listens to call state to stop and restart the timer; onDestroy removes this listener.
		tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		setContentView(R.layout.main);

		isChallengeconfirm = false;
		isChallenge = false;

		utilsettings = UtilSettings.getInstance(this);
		utilsettings.notime = false;
		isTwo = utilsettings.twoplayers;
		// A current challenge puts the game in challenge mode; an already accepted one also sets
		// isChallengeconfirm, which makes the grid follow the challenge's own level and mode.
		if (ScoreloopManager.hasCurrentChallenge()) {

			Challenge challenge = ScoreloopManager.getCurrentChallenge();
			if (challenge.isAccepted())
				isChallengeconfirm = true;

			isChallenge = true;
		}

		// The rest of setup runs through the progress dialog and the start overlay.
		processThread2();
	}

	/**
	 * With all true the path is cleared first; in both cases every cell off the path gets the
	 * normal background, so cells on the path keep their result colour.
	 */
	private void reset_table(boolean all) {

		if (all) {
			for (int i = 0; i < nbButton; i++)
				buttonTempo[i] = 0;
		}
		for (int i = 0; i < nbButton; i++)
			if (buttonTempo[i] == 0)
				tableauBouton.get(i)
						.setBackgroundResource(
								R.drawable.editbox_background_normal);
	}

	private void new_game() {
		initialisationNiveau();
		// Fresh lists per game, so found words and letters from the last round are not carried
		// over.
		this.playerresults = new ArrayList<String>();
		listelettres = new ArrayList<String>();
		for (int j = 0; j < tableauLigne.size(); j++) {
			for (int i = 0; i < tableauLigne.get(j).getChildCount(); i++) {
				// Fills buttons in row-major order from the new grid.
				char value = jeu.grille[j][i];

				listelettres.add("" + value);
				tableauBouton.add((Button) tableauLigne.get(j).getChildAt(i));

				tableauBouton.get(tableauBouton.size() - 1)
						.setOnClickListener(new MonListenerBouton(j, i));

				tableauBouton.get(tableauBouton.size() - 1).setText("" + value);
				tableauBouton.get(tableauBouton.size() - 1).setTextSize(30);
				tableauBouton.get(tableauBouton.size() - 1)
						.setTextColor(Color.BLACK);
				tableauBouton.get(tableauBouton.size() - 1).setTypeface(tf);

			}
		}

		for (int i = 0; i < nbButton; i++) {
			if (buttonTempo[i] == 0)
				tableauBouton.get(i)
						.setBackgroundResource(
								R.drawable.editbox_background_normal);

			// When animation is on, each button gets its own random scale and spin.
			if (sauvegarde.getBoolean("animation", true)) {
				AnimationSet rootSet = new AnimationSet(true);
				rootSet.setInterpolator(new AccelerateInterpolator());
				rootSet.setRepeatMode(Animation.INFINITE);

				// Math.random() * 4 lies in [0, 4), casts to 0..3, and minus 2 gives -2..1;
				// negative factors mirror the button and 0 collapses it during the animation.
				int anisizeX = (int) (Math.random() * 4) - 2;
				int anisizeY = (int) (Math.random() * 4) - 2;

				ScaleAnimation scale = new ScaleAnimation(1, anisizeX, 1, anisizeY,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(800);
				scale.setFillAfter(true);

				// Spin angle from -1000 to 999 degrees.
				int alpha = (int) (Math.random() * 2000) - 1000;

				RotateAnimation rotate = new RotateAnimation(0, alpha,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);

				rotate.setFillAfter(true);
				rotate.setDuration(800);

				rootSet.addAnimation(scale);
				rootSet.addAnimation(rotate);
				tableauBouton.get(i).startAnimation(rootSet);
			}
		}

		timerString.setTextColor(Color.BLACK);
		timerString.setTypeface(tf);

		timerString2.setTextColor(Color.BLACK);

		// Base set to now so the chronometer text starts at 00:00 and the countdown shown by the
		// tick listener starts full.
		timer2.setBase(SystemClock.elapsedRealtime());

		timerString2.setTypeface(tf);
		// Cleared so the expiry checks can end this new round.
		passe = false;
		timer2.start();

	}

	/**
	 * Picks and builds the grid for the current mode and resets all per-round counters.
	 */
	private void initialisationNiveau() {

		nCurrentGrid =  sauvegarde.getInt("grid", 1);

		// An accepted challenge stores its mode as the language; a new challenge gets a random
		// level and takes its mode from the current language.
		if (isChallengeconfirm) {
			sauvegarde.setInt("langue2", ScoreloopManager
					.getCurrentChallenge().getMode());
		} else if (isChallenge) {

			// The floor of Math.random() times the span gives a level from LOWER to HIGHER - 1.
			int initgrid = (int) (Math.random() * (Constantes.HIGHER - Constantes.LOWER)) + Constantes.LOWER;
			ScoreloopManager.getCurrentChallenge().setLevel(initgrid);
			ScoreloopManager.getCurrentChallenge()
					.setMode(sauvegarde.getInt("langue2", 1));
		}

		this.jeu = new Grille();
		pointsTotal = 0;
		
		/*Double*/
		if (isTwo)
			jeu.createGrille(this, sauvegarde.getInt("gridtwo", 1));
		/*challenge*/
		else if (isChallenge) {
			System.out.println("creategrid4");
			jeu.createGrille(this, ScoreloopManager.getCurrentChallenge()
					.getLevel());
		}

		else {
			/*solo*/
			if (nCurrentGrid >= maxGrille) {

				nCurrentGrid = 1;
			} else
				nCurrentGrid++;
			sauvegarde.setInt("grid",  nCurrentGrid);

			jeu.createGrille(this,  nCurrentGrid);
		}
		// The same set object as jeu.solutions, so words removed on scoring leave the grid's own
		// set too; fullresults keeps the complete solution list.
		this.solutionsCourantes = jeu.solutions;
		this.fullresults = jeu.solutionsList;

		this.buttonTempo = new int[this.nbButton];

		for (int i = 0; i < this.nbButton; i++) {
			buttonTempo[i] = 0;
		}
		this.tailleChemin = 0;
		this.motCourant = "";
		this.motsTrouves = "";
		this.nbMotsTrouves = 0;
		this.nbMotsToFind = this.solutionsCourantes.size();
		
		// Flag and counters are refreshed for the new grid before it is shown.
		MajLang();
		updateDisplay();

	}

	private void updateDisplay() {
		// Same formula as the final score, so the displayed points already include the found-word
		// percentage.
		int pts = ((int) (100.0F * this.nbMotsTrouves / this.nbMotsToFind) + 1)
				* pointsTotal;

		// Both view sets get identical text.
		total.setText(nbMotsTrouves + " / " + nbMotsToFind);
		motsOk.setText(motsTrouves);
		points.setText(String.valueOf(pts));

		total2.setText(nbMotsTrouves + " / " + nbMotsToFind);
		motsOk2.setText(motsTrouves);
		points2.setText(String.valueOf(pts));

	}

	/**
	 * Colours only the cells on the path: 0 green, 1 red, 2 blue, 3 orange, anything else the
	 * normal background.
	 */
	private void majcouleur(int couleur) {
		for (int i = 0; i < nbButton; i++) {

			if (buttonTempo[i] != 0)
				switch (couleur) {
				case 0:
					tableauBouton.get(i).setBackgroundResource(R.drawable.vert);
					break;
				case 1:
					tableauBouton.get(i).setBackgroundResource(R.drawable.rouge);
					break;
				case 2:
					tableauBouton.get(i).setBackgroundResource(R.drawable.bleu);
					break;
				case 3:
					tableauBouton.get(i)
							.setBackgroundResource(R.drawable.orange);
					break;

				default:
					tableauBouton.get(i)
							.setBackgroundResource(
									R.drawable.editbox_background_normal);
					break;
				}
		}
	}

	private void miseAJour(int ligne, int colonne) {

		// Row-major index: row 2, column 1 gives 4 * 2 + 1 = 9.
		int currentButton = nbcolones * ligne + colonne;
		boolean verif = false;

		for (int i = 0; i < nbButton; i++) {

			if (buttonTempo[i] == 0)
				tableauBouton.get(i)
						.setBackgroundResource(
								R.drawable.editbox_background_normal);
		}
		// The cell gets the next step number and the orange mark before the neighbour checks,
		// which compare against tailleChemin - 1.
		buttonTempo[currentButton] = ++tailleChemin;
		tableauBouton.get(currentButton).setBackgroundResource(
				R.drawable.orange);

		tableauBouton.get(currentButton).setHapticFeedbackEnabled(true);
		vibrate();

		boolean green = sauvegarde.getBoolean("visual", true);

		// Each of the eight neighbour checks below lights an unselected neighbour green when the
		// "visual" preference is on; otherwise it sets verif if that neighbour holds the previous
		// step number. This one is the upper-left cell, index - 5.
		if (currentButton > nbcolones) {
			if (colonne != 0) {
				if (buttonTempo[currentButton - (nbcolones + 1)] == 0 && green)
					tableauBouton.get(currentButton - (nbcolones + 1))
							.setBackgroundResource(R.drawable.greenlight);
				else if (buttonTempo[currentButton - (nbcolones + 1)] == tailleChemin - 1)
					verif = true;
			}
		}

		// The cell above, index - 4, exists from the second row on.
		if (currentButton > (nbcolones - 1)) {
			if (buttonTempo[currentButton - nbcolones] == 0 && green)
				tableauBouton.get(currentButton - nbcolones)
						.setBackgroundResource(R.drawable.greenlight);
			else if (buttonTempo[currentButton - nbcolones] == tailleChemin - 1)
				verif = true;
		}

		// The upper-right cell, index - 3, exists from the second row on and not from the last
		// column.
		if (currentButton > (nbcolones - 1)) {
			if (colonne != nbcolones - 1) {
				if (buttonTempo[currentButton - (nbcolones - 1)] == 0 && green)
					tableauBouton.get(currentButton - (nbcolones - 1))
							.setBackgroundResource(R.drawable.greenlight);
				else if (buttonTempo[currentButton - (nbcolones - 1)] == tailleChemin - 1)
					verif = true;
			}

		}

		// The left cell, index - 1, exists unless in the first column.
		if (colonne != 0) {

			if (buttonTempo[currentButton - 1] == 0 && green)
				tableauBouton.get(currentButton - 1).setBackgroundResource(
						R.drawable.greenlight);

			else if (buttonTempo[currentButton - 1] == tailleChemin - 1)
				verif = true;
		}

		// The right cell, index + 1, exists unless in the last column.
		if (colonne != nbcolones - 1) {
			if (buttonTempo[currentButton + 1] == 0 && green)
				tableauBouton.get(currentButton + 1).setBackgroundResource(
						R.drawable.greenlight);
			else if (buttonTempo[currentButton + 1] == tailleChemin - 1)
				verif = true;
		}

		// The lower-left cell, index + 3, needs a column to its left.
		if (currentButton < nbButton - (nbcolones - 1)) {
			if (colonne != 0) {
				if (buttonTempo[nbcolones - 1 + currentButton] == 0 && green)
					tableauBouton.get(nbcolones - 1 + currentButton)
							.setBackgroundResource(R.drawable.greenlight);
				else if (buttonTempo[nbcolones + currentButton - 1] == (tailleChemin - 1))
					verif = true;
			}
		}

		// The cell below, index + 4, exists for indexes under 12.
		if (currentButton < nbButton - nbcolones) {
			if (buttonTempo[nbcolones + currentButton] == 0 && green)
				tableauBouton.get(nbcolones + currentButton)
						.setBackgroundResource(R.drawable.greenlight);
			else if (buttonTempo[nbcolones + currentButton] == (tailleChemin - 1))
				verif = true;
		}

		// The lower-right cell, index + 5, needs a column to its right.
		if (currentButton < nbButton - (nbcolones + 1)) {
			if (colonne != nbcolones - 1) {
				if (buttonTempo[nbcolones + 1 + currentButton] == 0 && green)
					tableauBouton.get(nbcolones + 1 + currentButton)
							.setBackgroundResource(R.drawable.greenlight);
				else if (buttonTempo[nbcolones + 1 + currentButton] == (tailleChemin - 1))
					verif = true;
			}
		}

		// Without an adjacent previous step the path restarts at this cell. On a first tap with
		// "visual" on, every neighbour takes the green branch, so verif stays false and
		// reinitchemin starts the word; with "visual" off, neighbours hold 0, which equals
		// tailleChemin - 1, so the letter is appended to the empty word.
		if (!verif)
			reinitchemin(ligne, colonne, currentButton);
		else
			motCourant += tableauBouton.get(currentButton).getText().toString();

	}

	/**
	 * Scores the current word, or ends the round if time has run out.
	 */
	private void testVictoire() {

		// Past the time limit the word is not scored and the round ends instead.
		if (Integer
				.parseInt("" + timer2.getText().toString().charAt(1)) > Constantes.CHRONO_END) {

			if (!passe) {
				en_cours = true;

				passe = true;

				timer2.stop();

				this.reset_table(true);
				alertDialog();

			}
		} else {

			if (motCourant.length() > 0) {
				if (solutionsCourantes.contains(motCourant)) {
					// Points come from the word length, e.g. a four-letter word adds 2.
					pointsTotal += correspondance_points[motCourant.length()];

					// Removing the word means a second submission falls into the already-found
					// branch below.
					solutionsCourantes.remove(motCourant);

					playerresults.add(motCourant);
					// Found words are joined with " - " after the first.
					if (nbMotsTrouves > 0)
						motsTrouves += " - " + motCourant;
					else
						motsTrouves += motCourant;

					nbMotsTrouves++;

					if (sauvegarde.getBoolean("son", false))
						utilsound.sound_word_good.start();
					// Path cells keep their marks so majcouleur can colour them green.
					this.reset_table(false);
					majcouleur(0);
					this.processThread();
					updateDisplay();
				}

				else if (playerresults.contains(motCourant)) {
					if (sauvegarde.getBoolean("son", false))
						utilsound.sound_word_bad.start();
					this.reset_table(false);
					majcouleur(2);
					this.processThread();
				} else if (motCourant.length() > 2) {
					if (sauvegarde.getBoolean("son", false))
						utilsound.sound_word_bad.start();
					this.reset_table(false);
					majcouleur(1);
					this.processThread();
				}

				// More than 15 steps means nearly the whole board was used; the path is cleared.
				if (tailleChemin > 15)
					this.reset_table(true);

				// Words under three letters are cleared at once; longer ones are cleared by
				// processThread after its short delay so the colour stays visible.
				if (motCourant.length() < 3) {

					this.reset_table(true);
				} else
					this.processThread();

			}
		}

	}

	/**
	 * Waits 250 ms on a worker thread, then asks the main-thread handler to clear the path, so the
	 * result colour shows briefly.
	 */
	private void processThread() {
		Thread thread = new Thread() {
			@Override
			public void run() {

				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}

	/**
	 * Built with the activity on the main thread, so reset_table runs where the views live.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			reset_table(true);

		}
	};

	/* Is called when game is over */
	public void alertDialog() {

		if (sauvegarde.getBoolean("son", false))
			utilsound.sound_end.start();
		
		// Final score by the same formula as updateDisplay.
		final int finalscore = ((int) (100.0F * nbMotsTrouves / nbMotsToFind) + 1)
				* pointsTotal;

	
			
			// In two-player mode the end dialog is skipped and results are handed on directly.
			if (!isTwo) {
				if (ScoreloopManager.hasCurrentChallenge()) {

					// A challenge game reports the score to the challenge result screen and closes
					// this activity.
					Intent intent = new Intent(this,
							com.scoreloop.android.coreui.GameResultActivity.class);
					intent.putExtra(KEY_RESULT, finalscore);
					startActivity(intent);
					finish();

				} else {

					// Every timed end sets en_cours before calling here, so the save dialog is
					// shown; with en_cours false a new game starts instead.
					if (en_cours) {

						LayoutInflater factory = LayoutInflater.from(this);
						final View DialogView = factory.inflate(
								R.layout.dialog_endofgame, null);
						Button heyzap = (Button) DialogView
								.findViewById(R.id.check_heyzap);
						heyzap.setHapticFeedbackEnabled(true);
						heyzap.setTypeface(tf2);
						Button facebook= (Button) DialogView
								.findViewById(R.id.facebook);
						facebook.setHapticFeedbackEnabled(true);
						facebook.setTypeface(tf2);
						facebook.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								final int finalscore = ((int) (100.0F * nbMotsTrouves / nbMotsToFind) + 1)
										* pointsTotal;
								partagerFacebook(getString(R.string.justdid).replace("#1",
										String.valueOf(finalscore)));
								
							}
						});

						if (!sauvegarde.getBoolean("heyzap", true))
							heyzap.setVisibility(View.GONE);
						else
							heyzap.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									final int finalscore = ((int) (100.0F * nbMotsTrouves / nbMotsToFind) + 1)
											* pointsTotal;

									HeyzapLib.checkin(
											GameActivity.this,
											getString(R.string.justdid)
													.replace(
															"#1",
															String.valueOf(finalscore)));

								}
							});

						final EditText text = (EditText) DialogView
								.findViewById(R.id.nameEdit);

						// Prefilled with the last saved name, "player" by default.
						text.setText(sauvegarde.getString("name", "player"));

						text.setSingleLine();

						AlertDialog.Builder alert = new AlertDialog.Builder(this);

						Button bouton = (Button) DialogView
								.findViewById(R.id.saveBtn);
						bouton.setTypeface(tf2);
						bouton.setHapticFeedbackEnabled(true);
						// Saves the typed name first so start_allresults records the score under
						// it.
						bouton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								sauvegarde.setString("name", text.getText()
										.toString());
								vibrate();
								start_allresults(finalscore);
							}
						});

						Button playAgain = (Button) DialogView
								.findViewById(R.id.playAgain);
						playAgain.setHapticFeedbackEnabled(true);
						playAgain.setTypeface(tf2);
						// Starts another round without saving the score.
						playAgain.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								vibrate();
								alertDialog.dismiss();
								new_game();
							}
						});

						alert.setView(DialogView);

						alertDialog = alert.create();
						alertDialog.setTitle("Score: " + finalscore);
						alertDialog.setIcon(R.drawable.trophy);

						// The dialog can only be left through its buttons.
						alertDialog.setCancelable(false);
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.show();
					} else {

						new_game();
						en_cours = true;
					}
				}

			} else
				start_allresults(finalscore);
		
	}
	
	/**
	 * Sends the score text with a store link to any app that accepts plain text, via the system
	 * chooser.
	 */
	public void partagerFacebook(String score)
	{
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, score + " http://market.android.com/details?id=org.norroro.boogledroid");
		sendIntent.putExtra(Intent.EXTRA_TITLE, score);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Dialog title text"));
	}

	/**
	 * Records or hands on the round's results: saves a solo score, switches to the second player,
	 * or opens the Results screen.
	 */
	protected void start_allresults(int score) {

		if (!isTwo) {
			// Solo only: closes the end dialog and appends a score entry.
			this.alertDialog.dismiss();
			Calendar rightNow = Calendar.getInstance();
			// Day/month/year; one is added because Calendar months start at 0.
			String date = rightNow.get(Calendar.DAY_OF_MONTH) + "/"
					+ (rightNow.get(Calendar.MONTH) + 1) + "/"
					+ rightNow.get(Calendar.YEAR);
			// Adding 100000 keeps scores below 900000 at six digits, so the string sort in
			// save_score orders entries by score: 312 becomes "100312".
			scoresUser.add((100000 + score) + "#" + date + "#"
					+ sauvegarde.getString("name", "player"));
			save_score();
		}

		// After the first player's turn, that player's results are parked in the shared settings
		// object and the second player gets a start overlay.
		if (isTwo && utilsettings.currentplayer == 0) {
			utilsettings.currentplayer = 1;
			utilsettings.listelettres = listelettres;
			utilsettings.fullresults = fullresults;
			utilsettings.playerresults = playerresults;
			utilsettings.nbMotsTrouves = nbMotsTrouves;
			utilsettings.nbMotsToFind = nbMotsToFind;
			utilsettings.score = score;
			// Posted so the found-word text is cleared on the main thread.
			final Handler refresh = new Handler();
			refresh.post(new Runnable() {

				public void run() {

					motsOk.setText("");

					motsOk2.setText("");

				}
			});

			// Back to the touch screen
			LayoutInflater inflater = getLayoutInflater();
			layoutgame = inflater.inflate(R.layout.dialoggame_lite, null);

			LinearLayout back = (LinearLayout) layoutgame
					.findViewById(R.id.layout_root);
			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					vibrate();
					dialog.dismiss();

					// new_game builds the grid from "gridtwo" again, so both players get the same
					// grid.
					new_game();
				}
			});

			back.setBackgroundColor(Color.argb(150, 11, 11, 11));
			TextView title = (TextView) layoutgame
					.findViewById(R.id.dialogtitle);
			title.setTypeface(tf2);
			TextView ready = (TextView) layoutgame.findViewById(R.id.playAgain);
			ready.setTypeface(tf2);
			// isTwo is always true in this branch, so the title names the second player.
			if (isTwo)
				title.setText(" " + utilsettings.player2 + "\n -");
			else
				title.setVisibility(View.GONE);
			
			// Set dialog image
			if (getWindow().getWindowManager().getDefaultDisplay()
					.getOrientation() == 0)
				layoutgame
						.setBackgroundResource(GalleryExample.mImageIds[Sauvegarde
								.getInstance(getApplicationContext()).getInt(
										"theme", 0)]);
			else
				layoutgame
						.setBackgroundResource(GalleryExample.mImageIdsLand[Sauvegarde
								.getInstance(getApplicationContext()).getInt(
										"theme", 0)]);

			dialog = new Dialog(GameActivity.this, R.style.Translucent);
			dialog.setContentView(layoutgame);
			dialog.setCancelable(false);
			dialog.show();


		} else {
			// Reached for solo games after saving and for the second player's turn; currentplayer
			// returns to 0 so the next two-player game starts with player one.
			finish();
			utilsettings.currentplayer = 0;
			Intent intent = new Intent(this, Results.class);
			intent.putStringArrayListExtra("jeu", listelettres);
			intent.putStringArrayListExtra("full", fullresults);
			intent.putStringArrayListExtra("player", playerresults);
			intent.putExtra("nbmotstotal", nbMotsToFind);
			intent.putExtra("nbmotsfound", nbMotsTrouves);
			intent.putExtra("score", score);

			startActivity(intent);
		}

	}

	/**
	 * Starts a new path at the given cell, used when the chosen cell is not next to the last one.
	 */
	private void reinitchemin(int ligne, int colonne, int currentButton) {
		for (int i = 0; i < nbButton; i++)
			buttonTempo[i] = 0;
		for (int i = 0; i < nbButton; i++) {
			if (buttonTempo[i] == 0)
				tableauBouton.get(i)
						.setBackgroundResource(
								R.drawable.editbox_background_normal);
		}
		tailleChemin = 0;
		// tailleChemin is reset first, so the cell becomes step 1.
		buttonTempo[currentButton] = ++tailleChemin;
		tableauBouton.get(currentButton).setBackgroundResource(
				R.drawable.orange);

		// The path was just cleared, so every existing neighbour is lit without checking
		// buttonTempo; the bounds match those in miseAJour.
		if (sauvegarde.getBoolean("visual", true)) {

			if (currentButton > nbcolones) {
				if (colonne != 0) {
					tableauBouton.get(currentButton - (nbcolones + 1))
							.setBackgroundResource(R.drawable.greenlight);
				}
			}

			if (currentButton > (nbcolones - 1))
				tableauBouton.get(currentButton - nbcolones)
						.setBackgroundResource(R.drawable.greenlight);

			if (currentButton > (nbcolones - 1)) {
				if (colonne != nbcolones - 1) {
					tableauBouton.get(currentButton - (nbcolones - 1))
							.setBackgroundResource(R.drawable.greenlight);
				}

			}

			if (colonne != 0)
				tableauBouton.get(currentButton - 1).setBackgroundResource(
						R.drawable.greenlight);

			if (colonne != nbcolones - 1)
				tableauBouton.get(currentButton + 1).setBackgroundResource(
						R.drawable.greenlight);

			if (currentButton < nbButton - (nbcolones - 1)) {
				if (colonne != 0)
					tableauBouton.get(nbcolones - 1 + currentButton)
							.setBackgroundResource(R.drawable.greenlight);
			}

			if (currentButton < nbButton - nbcolones)
				tableauBouton.get(nbcolones + currentButton).setBackgroundResource(
						R.drawable.greenlight);

			if (currentButton < nbButton - (nbcolones + 1)) {
				if (colonne != nbcolones - 1)
					tableauBouton.get(nbcolones + 1 + currentButton)
							.setBackgroundResource(R.drawable.greenlight);
			}

		}
		// The word restarts with this cell's letter.
		motCourant = tableauBouton.get(currentButton).getText().toString();
	}

	private PhoneStateListener mPhoneListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			// timer2 is assigned by longmethod after this listener is registered in onCreate. An
			// early call state change would therefore hit a null timer, and the exception is
			// swallowed.
			try {
				switch (state) {
				// A ringing phone stops the timer; every other call state starts it.
				case (TelephonyManager.CALL_STATE_OFFHOOK): {
					timer2.start();

					break;
				}
				case (TelephonyManager.CALL_STATE_RINGING): {
					timer2.stop();
					break;
				}
				case (TelephonyManager.CALL_STATE_IDLE): {
					// Start Game Here
					timer2.start();
					break;
				}

				default: {
					timer2.start();
					break;
				}

				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Colours the countdown, plays the warning sound, ends the round and redraws the remaining
	 * time on each tick.
	 */
	private Chronometer.OnChronometerTickListener chronometerTic = new Chronometer.OnChronometerTickListener() {

		public void onChronometerTick(Chronometer timerOne) {

			// Text turns orange at CHRONO30 and red at CHRONO10.
			if (timerOne.getText().toString().equals(Constantes.CHRONO30)) {
				timerString.setTextColor(Color.argb(255, 255, 185, 10));
				timerString2.setTextColor(Color.argb(255, 255, 185, 10));
			}

			if (timerOne.getText().toString().equals(Constantes.CHRONO10)) {
				timerString.setTextColor(Color.RED);

				timerString2.setTextColor(Color.RED);
			}
			if ((timerOne.getText().toString().equals(Constantes.CHRONO5))) {

				if (sauvegarde.getBoolean("son", false))
					utilsound.sound_clock.start();

			}
			// An exact match with CHRONO ends the round, guarded by passe like the check below.
			if ((timerOne.getText().toString().equals(Constantes.CHRONO)) && !passe) {

				en_cours = true;

				passe = true;

				timer2.stop();

				reset_table(true);

				alertDialog();
			}

			// charAt(1) is the units digit of the minutes in the "MM:SS" text, so a value above
			// CHRONO_END (2) means at least 03:00 has elapsed. The passe flag makes the end-of-game
			// steps run only once, however many ticks or events see the expired time.
			if (Integer.parseInt("" + timerOne.getText().toString().charAt(1)) > Constantes.CHRONO_END
					&& !passe) {

				en_cours = true;

				passe = true;

				timer2.stop();

				reset_table(true);

				alertDialog();
			}
			// Shows remaining time digit by digit from the "MM:SS" text: elapsed "01:23" gives 2 -
			// 1, 5 - 2 and 9 - 3, shown as "1:36". Nothing is drawn once the minute digit passes
			// CHRONO_END.
			if ((Constantes.CHRONO_END - Integer.parseInt(timerOne.getText().toString()
					.substring(1, 2))) >= 0) {

				String string = (Constantes.CHRONO_END - Integer.parseInt(timerOne.getText()
						.toString().substring(1, 2)))
						+ ":"
						+ (5 - Integer.parseInt(timerOne.getText().toString()
								.substring(3, 4)))
						+ (9 - Integer.parseInt(timerOne.getText().toString()
								.substring(4, 5)));
				timerString.setText(string);
				timerString2.setText(string);
			}
		}

	};

	/**
	 * Reads one score entry per line; a missing file leaves the list empty.
	 */
	private void get_score() {
		try {

			InputStream in = this.openFileInput("boogle_scores.txt");
			InputStreamReader ipsr = new InputStreamReader(in);
			BufferedReader br = new BufferedReader(ipsr);
			if (br != null) {
				String init = br.readLine();
				while (init != null) {
					scoresUser.add(init);
					init = br.readLine();
				}
				br.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();

		}
	}

	private void save_score() {
		// MODE_PRIVATE replaces the file, so the whole sorted list is written each time.
		try (FileOutputStream fOut = openFileOutput("boogle_scores.txt",
					MODE_PRIVATE);
				OutputStreamWriter osw = new OutputStreamWriter(fOut)) {

			// Ascending string order, which follows the score thanks to the 100000 offset.
			Collections.sort(scoresUser);

			for (int i = 0; i < scoresUser.size(); i++) {
				osw.write(scoresUser.get(i) + "\n");

			}

			osw.flush();

		} catch (Throwable throwable) {
			// Any failure while writing only shows a toast.
			Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Extends the path as the finger moves; only points over the board area in swipe mode count.
	 */
	public void onGesture(GestureOverlayView view, MotionEvent arg1) {
		view.setGestureVisible(false);

		if (!selectbyclick && arg1.getY() < (320 * density)) {
			float x = arg1.getX();
			float y = arg1.getY();

			int colonne, ligne;
			// Cells are laid out 70 dp apart from a 20 dp margin, and only the band from 10 to 60
			// dp inside each cell counts as a hit.
			float gauche = 20 * density, haut = 20 * density, largeur = 70
					* density, dedans_droite = 60 * density, dedans_gauche = 10 * density;
			// From 20 to 300 dp spans 280 dp, four cells of 70 dp each way.
			if (x > 20 * density && x < 300 * density && y > 20 * density
					&& y < 300 * density) {

				// At density 1, x = 115 gives 95 % 70 = 25, inside the band, and column 95 / 70 =
				// 1; x = 85 gives 65, outside the band, so crossing the gap between cells selects
				// nothing.
				if ((x - gauche) % largeur > dedans_gauche
						&& (x - gauche) % largeur < dedans_droite) {
					if ((y - haut) % largeur > dedans_gauche
							&& (y - haut) % largeur < dedans_droite) {

						colonne = (int) ((x - gauche) / largeur);
						ligne = (int) ((y - haut) / largeur);

						// Only cells not yet on the path are taken, so holding or dragging back
						// over a cell does not add it again.
						if (buttonTempo[nbcolones * ligne + colonne] == 0) {
							if (sauvegarde.getBoolean("son", false))
								utilsound.sound_tic.start();
							if (!passe)
								miseAJour(ligne, colonne);
						}
					}
				}
			}
		}
	}

	public void onGestureCancelled(GestureOverlayView arg0, MotionEvent arg1) {

	}

	public void onGestureEnded(GestureOverlayView arg0, MotionEvent arg1) {

		// Ends an expired round before any scoring.
		if (Integer.parseInt("" + timer2.getText().toString().charAt(1)) > Constantes.CHRONO_END
				&& !passe) {
			en_cours = true;

			passe = true;

			timer2.stop();

			reset_table(true);

			alertDialog();
		}

		// In swipe mode, lifting the finger over the board submits the word while the round is
		// running.
		if (!selectbyclick && arg1.getY() < (320 * density) && !passe) {

			testVictoire();
		}
	}

	/**
	 * Same mapping as onGesture, so the cell under the finger is selected as soon as it touches
	 * down.
	 */
	public void onGestureStarted(GestureOverlayView view, MotionEvent arg1) {
		view.setGestureVisible(false);
		if (Integer.parseInt("" + timer2.getText().toString().charAt(1)) > Constantes.CHRONO_END
				&& !passe) {
			en_cours = true;

			passe = true;

			timer2.stop();

			reset_table(true);

			alertDialog();
		}
		

		if (!selectbyclick && arg1.getY() < (320 * density)) {
			float x = arg1.getX();
			float y = arg1.getY();

			int colonne, ligne;

			float gauche = 20 * density, haut = 20 * density, largeur = 70
					* density, dedans_droite = 60 * density, dedans_gauche = 10 * density;

			if (x > 20 * density && x < 300 * density && y > 20 * density
					&& y < 300 * density) {

				if ((x - gauche) % largeur > dedans_gauche
						&& (x - gauche) % largeur < dedans_droite) {
					if ((y - haut) % largeur > dedans_gauche
							&& (y - haut) % largeur < dedans_droite) {

						colonne = (int) ((x - gauche) / largeur);
						ligne = (int) ((y - haut) / largeur);

						if (buttonTempo[nbcolones * ligne + colonne] == 0) {
							if (sauvegarde.getBoolean("son", false))
								utilsound.sound_tic.start();
							if (!passe)
								miseAJour(ligne, colonne);
						}
					}
				}
			}
		}
	}

	/**
	 * Tap-mode handler bound to one cell.
	 */
	class MonListenerBouton implements OnClickListener {
		private int ligne, colonne, current;

		public MonListenerBouton(int ligne, int colonne) {
			this.ligne = ligne;
			this.colonne = colonne;
			// Row-major index computed once, matching miseAJour.
			this.current = nbcolones * ligne + colonne;
		}

		@Override
		public void onClick(View arg0) {
			// Ignored in swipe mode; tapping a cell not yet chosen extends the path, tapping one
			// already on it submits the word.
			if (selectbyclick)
				if (buttonTempo[current] == 0) {
					if (sauvegarde.getBoolean("son", false))
						utilsound.sound_tic.start();
					miseAJour(ligne, colonne);
				} else
					testVictoire();

		}
	}

	/**
	 * Shows the flag for the saved "langue2" index, 0 to 4, with English for any other value.
	 */
	public void MajLang() {

		ImageView flag = (ImageView) findViewById(R.id.currentflag);
		ImageView flag2 = (ImageView) findViewById(R.id.currentflag2);

		switch (Sauvegarde.getInstance(this).getInt("langue2",
				1)) {
		case 0:
			flag.setImageResource(R.drawable.french_small);
			flag2.setImageResource(R.drawable.french_small);
			break;
		case 1:
			flag.setImageResource(R.drawable.english_small);
			flag2.setImageResource(R.drawable.english_small);
			break;
		case 2:
			flag.setImageResource(R.drawable.german_small);
			flag2.setImageResource(R.drawable.german_small);
			break;
		case 3:
			flag.setImageResource(R.drawable.italy_small);
			flag2.setImageResource(R.drawable.italy_small);
			break;
		case 4:
			flag.setImageResource(R.drawable.spanish_small);
			flag2.setImageResource(R.drawable.spanish_small);
			break;
		default:
			flag.setImageResource(R.drawable.english_small);
			flag2.setImageResource(R.drawable.english_small);
			break;
		}

	}

	@Override
	public void onBackPressed() {

		// The quit overlay is offered only while the end-of-game dialog is not showing.
		if (alertDialog == null || !alertDialog.isShowing()) {
				LayoutInflater inflater = getLayoutInflater();
				layoutgame = inflater.inflate(R.layout.dialoggame_back, null);

				LinearLayout back = (LinearLayout) layoutgame
						.findViewById(R.id.layout_root);
				back.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Quitting a challenge game still reports the current score to the
						// challenge result screen.
						if (ScoreloopManager.hasCurrentChallenge()) {

							Intent intent = new Intent(
									GameActivity.this,
									com.scoreloop.android.coreui.GameResultActivity.class);

							int finalscore = ((int) (100.0F * nbMotsTrouves / nbMotsToFind) + 1)
									* pointsTotal;

							intent.putExtra(KEY_RESULT, finalscore);

							startActivity(intent);
							finish();
						} else
							finish();

					}

				});

				back.setBackgroundColor(Color.argb(150, 11, 11, 11));
				TextView backtocancel = (TextView) layoutgame
						.findViewById(R.id.backToCancel);
				backtocancel.setTypeface(tf2);
				TextView touchtoquit = (TextView) layoutgame
						.findViewById(R.id.touchToFinish);
				touchtoquit.setTypeface(tf2);
				if (getWindow().getWindowManager().getDefaultDisplay()
						.getOrientation() == 0)
					layoutgame
							.setBackgroundResource(GalleryExample.mImageIds[Sauvegarde
									.getInstance(getApplicationContext())
									.getInt("theme", 0)]);
				else
					layoutgame
							.setBackgroundResource(GalleryExample.mImageIdsLand[Sauvegarde
									.getInstance(getApplicationContext())
									.getInt("theme", 0)]);

				dialog = new Dialog(GameActivity.this, R.style.Translucent);
				dialog.setContentView(layoutgame);
				// Left cancelable, so the back key closes the overlay and the round goes on.
				dialog.show();

		}

	}

}

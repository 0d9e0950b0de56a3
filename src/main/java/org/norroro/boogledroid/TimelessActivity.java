/*
 * Runs a 4x4 letter-grid word game with no countdown, where the player ends the round with the
 * STOP label. onCreate shows a progress dialog while a worker thread looks up views and fonts. It
 * then shows a start dialog, and tapping that dialog deals a grid through new_game. A swipe or a
 * tap run builds motCourant cell by cell: buttonTempo records each cell's step in the path,
 * miseAJour checks that each cell touches the previous one, and testVictoire scores the word
 * against the words still unfound. sauveState and getState write and read the whole round through
 * Sauvegarde keys, so onResume and new_game(true) can resume it, and start_allresults hands the
 * outcome to Results.
 */
package org.norroro.boogledroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.norroro.boogledroid.file.Constantes;

public class TimelessActivity extends FlurryActivity implements GestureOverlayView.OnGestureListener{
	
	/**
	 * Buttons are appended on every deal and rotation, so this list keeps growing; indexes 0 to
	 * nbButton-1 still reach the grid's buttons because each pass adds the same row children in
	 * the same row-major order.
	 */
	private ArrayList<Button> tableauBouton= new ArrayList<Button>();
	private ArrayList<TableRow> tableauLigne= new ArrayList<TableRow>();
	
	private int nbMotsToFind=0; // Nombre de mots à trouver sur cette grille.
	
	private String motCourant="";
	
	private int pointsTotal=0;
	
	private ArrayList<String> scoresUser= new ArrayList<String>();
	
	private boolean en_cours=true;  //indique si la partie est en cours
	
	private boolean passe=false; // si l'utilisateur a passé son tour, alors on bloque tout !
	
	public ArrayList<String> listelettres;
	private ArrayList<String> fullresults=new ArrayList<String>();
	private ArrayList<String> playerresults=new ArrayList<String>();
	
	ImageView flagfr;
	ImageView flagen;
	ImageView flagge;
	ImageView flagit;
	ImageView flagsp;
	
	
	private TextView timerString;
	private TextView points;
	private TextView total;
	private TextView motsOk;
	
	private TextView timerString2;
	private TextView points2;
	private TextView total2;
	private TextView motsOk2;
	
	
	public int challengeLangue;
	public int challengeGrid;
	
	/**
	 * Words of the grid not yet found; testVictoire removes each found word, so on a restored game
	 * this holds only the remaining ones.
	 */
	private TreeSet<String> solutionsCourantes;
	private String motsTrouves;
	private int nbMotsTrouves;

	/**
	 * One entry per cell in row-major order (index = 4*row + column): 0 means the cell is off the
	 * current path, otherwise it holds the cell's 1-based step in the path.
	 */
	private int[] buttonTempo;
	/**
	 * Indexed by word length, so a 3-letter word earns 1 point, a 6-letter word 5, and a 16-letter
	 * word, which uses every cell, earns 250.
	 */
	private int[] correspondance_points={ 0,0,0,1,2,3,5,7,11,15,25,35,45,55,65,75,250};             // en fonction de la longueur du mot trouvé
	/**
	 * Length of the current path. testVictoire does not reset it after a word, so the next touched
	 * cell finds no neighbour at step tailleChemin-1, and a fresh path starts.
	 */
	private int tailleChemin;
	private int nbButton=16;
	private int nbcolones = 4;

	private int nbgrille;
	private int maxGrille;
	private Grille jeu;

	private ProgressDialog progressDialog;

	private Typeface tf;
	private Typeface tf2;

	private View layoutgame;

	private Dialog dialog;
	public boolean selectbyclick=false;
	Sauvegarde sauvegarde;

	MenuItem menuSettings;
	MenuItem menuNew;
	MenuItem menuSelect;
	MenuItem menuRR;
	MenuItem menuRL;
	Menu menu;
	static final int MENU_SELECT= 2;
	static final int MENU_RESET= 0;
	static final int MENU_RRIGTH= 4;
	static final int MENU_RLEFT= 5;
	static final int MENU_SETTINGS= 6;
	public boolean isChallenge=false;
	private boolean isChallengeconfirm=false;

	private boolean isNoTime=false; //indique si il y a gestion du temps ou pas.

	public static final String KEY_MODE = "GAME_MODE";
	public static final String KEY_GRID = "GAME_GRID";
	public static final String KEY_RESULT = "GAME_RESULT";
	private boolean isTwo=false;

	private UtilSettings utilsettings;
	private UtilSound utilsound;

	private SharedPreferences prefs;
	private AlertDialog alertDialog;

	float sizeW;
	float sizeH;
	float density;
	private View layoutflags;

	/**
	 * Created with the activity on the main thread, so runnables posted to it from the worker
	 * thread run on the UI thread.
	 */
	final Handler mHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		this.menu=menu;
		menuRL = menu.add(0,MENU_RLEFT,0,getString(R.string.rotate_left));
		menuRL.setIcon(R.drawable.rotate_left);
		menuRR = menu.add(0,MENU_RRIGTH,0,getString(R.string.rotate_right));
		menuRR.setIcon(R.drawable.rotate_right);
		menuNew = menu.add(0,MENU_RESET,0,getString(R.string.reload));
		menuNew.setIcon(R.drawable.reload);
		menuSelect = menu.add(0,MENU_SELECT,0,"Swipe");
		if (selectbyclick){
			menuSelect.setIcon(R.drawable.tap);
			menuSelect.setTitle("Tap");
		} else {
			menuSelect.setIcon(R.drawable.swipe);
			menuSelect.setTitle("Swipe");
		}
		menuNew = menu.add(0,MENU_SETTINGS,0,getString(R.string.menu_settings));
		menuNew.setIcon(R.drawable.settings);
		return true;
	}
	/**
	 * Haptic feedback goes through timerString, so it needs longmethod to have run first. It is
	 * skipped when the "vibration" preference is off, and that preference defaults to on.
	 */
	public void vibrate(){
		if (sauvegarde.getBoolean("vibration", true))
			timerString.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

	}
	/**
	 * Reset deals a brand-new grid (restore false) instead of resuming the saved one. Select flips
	 * between swipe and tap entry, which the gesture callbacks and MonListenerBouton check through
	 * selectbyclick.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		vibrate();
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_RESET:{
			en_cours=false;

			passe=false;

			new_game(false);

			break;
		}
		case MENU_SELECT:{
			if (selectbyclick){
				menuSelect.setTitle("Swipe");
				menuSelect.setIcon(R.drawable.swipe);
				selectbyclick=false;
			} else {
				menuSelect.setTitle("Tap");
				menuSelect.setIcon(R.drawable.tap);
				selectbyclick=true;
			}

			break;
		}
		case (MENU_RRIGTH):{

			rotate_right();
			break;
		}

		case (MENU_RLEFT):{
			rotate_left();
			break;
		}
		case (MENU_SETTINGS):{
			Intent i = new Intent(this, Preferences.class);
			startActivity(i);
			break;
		}
		default:
			result = super.onOptionsItemSelected(item);

		}

		return result;
	}
	/**
	 * Turns the letters a quarter turn counter-clockwise. It rebuilds listelettres and rebinds
	 * each button's text and click listener, then repaints every cell that is not on the path.
	 */
	private void rotate_left(){
		TableLayout image = (TableLayout) findViewById(R.id.TableLayout01);
		if (sauvegarde.getBoolean("animation", true)){
			Animation hyperspaceJump = AnimationUtils.loadAnimation(this, R.anim.animation_left);
			image.startAnimation(hyperspaceJump);
		}

		// The rotation must read the old grid while it writes the new one, so the result goes into
		// a separate buffer that replaces jeu.grille only after the loop.
		char[][] tampon = new char[Grille.MAX_LINE][Grille.MAX_COL];
		listelettres.clear();
		for(int j=0;j<tableauLigne.size();j++){
			for (int i=0;i<tableauLigne.get(j).getChildCount();i++){
				// new[j][i] = old[i][3-j]; for example new[0][0] takes old[0][3], so the old
				// top-right letter moves to the top-left.
				final char value = jeu.grille[i][Grille.MAX_COL-j-1];
				tampon[j][i]=value;
				listelettres.add(""+value);
				tableauBouton.add((Button)tableauLigne.get(j).getChildAt(i));

				tableauBouton.get(tableauBouton.size()-1).setOnClickListener(new MonListenerBouton(j,i));
				tableauBouton.get(tableauBouton.size()-1).setText(""+value);
				tableauBouton.get(tableauBouton.size()-1).setTextSize(30);
				tableauBouton.get(tableauBouton.size()-1).setTextColor(Color.BLACK);
				tableauBouton.get(tableauBouton.size()-1).setTypeface(tf);

			}
		}


		for(int i=0;i<nbButton;i++){
			if (buttonTempo[i]==0){
				tableauBouton.get(i).setBackgroundResource(R.drawable.editbox_background_normal);
			}
		}
		jeu.grille=tampon;

	}
	/**
	 * Turns the letters a quarter turn clockwise, with the same rebuild of letters, listeners and
	 * backgrounds as rotate_left.
	 */
	private void rotate_right(){
		TableLayout image = (TableLayout) findViewById(R.id.TableLayout01);
		if (sauvegarde.getBoolean("animation", true)){
			Animation hyperspaceJump = AnimationUtils.loadAnimation(this, R.anim.animation_right);
			image.startAnimation(hyperspaceJump);
		}
		char[][] tampon = new char[Grille.MAX_LINE][Grille.MAX_COL];
		listelettres.clear();
		for(int j=0;j<tableauLigne.size();j++){
			for (int i=0;i<tableauLigne.get(j).getChildCount();i++){
				// new[j][i] = old[3-i][j]; for example new[0][0] takes old[3][0], so the old
				// bottom-left letter moves to the top-left.
				final char value = jeu.grille[Grille.MAX_LINE-i-1][j];
				tampon[j][i]=value;
				listelettres.add(""+value);
				tableauBouton.add((Button)tableauLigne.get(j).getChildAt(i));

				tableauBouton.get(tableauBouton.size()-1).setOnClickListener(new MonListenerBouton(j,i));
				tableauBouton.get(tableauBouton.size()-1).setText(""+value);
				tableauBouton.get(tableauBouton.size()-1).setTextSize(30);
				tableauBouton.get(tableauBouton.size()-1).setTextColor(Color.BLACK);
				tableauBouton.get(tableauBouton.size()-1).setTypeface(tf);
			}
		}
		for(int i=0;i<nbButton;i++){
			if (buttonTempo[i]==0){
				tableauBouton.get(i).setBackgroundResource(R.drawable.editbox_background_normal);
			}
		}

		jeu.grille=tampon;
	}

	/**
	 * Swaps the background to the theme's portrait or landscape image, picking portrait when the
	 * display orientation is 0, using the saved "theme" index.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LinearLayout linear = (LinearLayout) findViewById(R.id.LinearLayoutmain);
		if (getWindow().getWindowManager().getDefaultDisplay().getOrientation()==0)
			linear.setBackgroundResource(org.norroro.boogledroid.GalleryExample.mImageIds[Sauvegarde.getInstance(getApplicationContext()).getInt("theme",0)]);
		else
			linear.setBackgroundResource(org.norroro.boogledroid.GalleryExample.mImageIdsLand[Sauvegarde.getInstance(getApplicationContext()).getInt("theme",0)]);
	}

	/**
	 * requestWindowFeature only works before content is set, which is why onCreate calls this
	 * ahead of setContentView.
	 */
	public void setFullscreen(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);			
	}

	/**
	 * The progress dialog stays up while longmethod runs off the UI thread. After it, the start
	 * dialog is posted to mHandler and the dismiss message is sent to handler2, both of which run
	 * on the main thread.
	 */
	private void processThread2() {
		progressDialog = ProgressDialog.show(TimelessActivity.this, "", getString(R.string.sl_loading));
		new Thread() {
			public void run() {
				Looper.prepare();

				longmethod();
				mHandler.post(mUpdateResults);
				handler2.sendEmptyMessage(0);

			}
		}.start();
	}

	/**
	 * Bound to the main thread at construction; any message simply closes the loading dialog that
	 * processThread2 opened.
	 */
	private Handler handler2= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();

		}

	};

	@Override
	public void onStop () {
		super.onStop ();
	}
	/**
	 * Locks the screen to portrait unless the "rotation" preference is on, and reapplies the
	 * themed background. It then loads the saved round with getState.
	 */
	@Override
	public void onResume () {
		super.onResume ();
		if (! Sauvegarde.getInstance(this).getBoolean("rotation",false))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		LinearLayout linear = (LinearLayout) findViewById(R.id.LinearLayoutmain);
		if (getWindow().getWindowManager().getDefaultDisplay().getOrientation()==0)
			linear.setBackgroundResource(org.norroro.boogledroid.GalleryExample.mImageIds[Sauvegarde.getInstance(getApplicationContext()).getInt("theme",0)]);
		else
			linear.setBackgroundResource(org.norroro.boogledroid.GalleryExample.mImageIdsLand[Sauvegarde.getInstance(getApplicationContext()).getInt("theme",0)]);
		// Every method that reads preferences goes through sauvegarde, and this is where it is
		// first assigned; onCreate leaves it null.
		sauvegarde=Sauvegarde.getInstance(this);
		findViewById(R.id.timer).setVisibility(View.GONE);
		getState();
	}

	/**
	 * Builds the non-cancelable start dialog on the UI thread. Tapping anywhere on its root closes
	 * it and deals a grid with restore true, so an unfinished saved round resumes.
	 */
	private void updateResultsInUi() {
		points.setTypeface(tf);
		points2.setTypeface(tf);
		
		layoutgame = getLayoutInflater().inflate(R.layout.dialoggame_lite, null);

		LinearLayout back = (LinearLayout) layoutgame.findViewById(R.id.layout_root);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				vibrate();
				dialog.dismiss();
				new_game(true);
			}
		});
		back.setBackgroundColor(Color.argb(150,11,11,11));
		TextView title =  (TextView)layoutgame.findViewById(R.id.dialogtitle);
		title.setTypeface(tf2);
		TextView ready =  (TextView)layoutgame.findViewById(R.id.playAgain);
		ready.setTypeface(tf2);
		// In two-player mode the title shows player one's name; otherwise the title is hidden.
		if (isTwo){
			title.setText(utilsettings.player1+"\n -");
		}
		else{
			title.setVisibility(View.GONE);
		}

		if (getWindow().getWindowManager().getDefaultDisplay().getOrientation()==0)
			layoutgame.setBackgroundResource(org.norroro.boogledroid.GalleryExample.mImageIds[Sauvegarde.getInstance(getApplicationContext()).getInt("theme",0)]);
		else
			layoutgame.setBackgroundResource(org.norroro.boogledroid.GalleryExample.mImageIdsLand[Sauvegarde.getInstance(getApplicationContext()).getInt("theme",0)]);    	

		dialog = new Dialog(this,R.style.Translucent);
		dialog.setContentView(layoutgame);
		dialog.setCancelable(false);
		dialog.show();        	

	}

	/**
	 * Runs on the worker thread. It caches the views, fonts and screen metrics that the rest of
	 * the class uses, loads the score file, and registers this activity as the gesture listener.
	 */
	public void longmethod(){
		timerString = (TextView) findViewById(R.id.timerString);
		timerString2 = (TextView) findViewById(R.id.timerString2);
		timerString.setHapticFeedbackEnabled(true);

		tf = Typeface.createFromAsset(getAssets(),"fonts/groteskbold.ttf");
		tf2 = Typeface.createFromAsset(getAssets(), "fonts/impro.ttf");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sizeW=dm.widthPixels;
		sizeH=dm.heightPixels;
		// density turns the dp constants in the gesture hit test into pixels.
		density=dm.density;
		utilsound=UtilSound.getInstance(this);

		get_score();
		passe=false;
		GestureOverlayView gestures =(GestureOverlayView) findViewById(R.id.gestures);
		gestures.addOnGestureListener(this);

		motsOk= (TextView) findViewById(R.id.foundwords);
		total=(TextView) findViewById(R.id.totalwords);
		points=(TextView) findViewById(R.id.points);

		motsOk2= (TextView) findViewById(R.id.foundwords2);
		total2=(TextView) findViewById(R.id.totalwords2);
		points2=(TextView) findViewById(R.id.points2);

		// Row order here fixes the row index j used by every dealing loop and by the 4*row +
		// column button index.
		tableauLigne.add((TableRow)findViewById(R.id.ligne1));
		tableauLigne.add((TableRow)findViewById(R.id.ligne2));
		tableauLigne.add((TableRow)findViewById(R.id.ligne3));
		tableauLigne.add((TableRow)findViewById(R.id.ligne4));
	}

	/**
	 * Unlike onResume, this sets the background with the portrait image list whatever the
	 * orientation. The grid itself is only dealt after processThread2 and the start dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setFullscreen();
		maxGrille=1;
		maxGrille=60;

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		setContentView(R.layout.main);  

		LinearLayout linear = (LinearLayout) findViewById(R.id.LinearLayoutmain);
		linear.setBackgroundResource(org.norroro.boogledroid.GalleryExample.mImageIds[Sauvegarde.getInstance(getApplicationContext()).getInt("theme",0)]);

		utilsettings=UtilSettings.getInstance(this);
		// Marks the shared settings as untimed for this mode.
		utilsettings.notime=true;
		processThread2();

	}

	/**
	 * With all true, the whole path is cleared; either way, every cell with buttonTempo 0 gets the
	 * plain background. Path cells keep whatever colour majcouleur or miseAJour gave them.
	 */
	private void reset_table(boolean all){
		if (all){
			for(int i=0;i<nbButton;i++){
				buttonTempo[i]=0;
			}
		}
		for(int i=0;i<nbButton;i++){
			if (buttonTempo[i]==0){
				tableauBouton.get(i).setBackgroundResource(R.drawable.editbox_background_normal);
			}
		}

	}

	/* Creation d'une nouvelle grille
         @param restore : reprendre la partie sauvegardee si elle existe
	 */
	private void new_game(boolean restore){
		// Fresh lists are needed before initialisationNiveau, because a restore replaces them from
		// saved state and a new grid fills them here.
		playerresults=new ArrayList<String>();
		listelettres =new ArrayList<String>();
		initialisationNiveau(restore);
		// A resumed game's saved letters are dealt again from its grid below.
		listelettres.clear();
		// Deals jeu.grille row by row onto the buttons, so listelettres ends up in the same
		// row-major order as buttonTempo.
		for(int j=0;j<tableauLigne.size();j++){
			for (int i=0;i<tableauLigne.get(j).getChildCount();i++){
				final char value = jeu.grille[j][i];
				listelettres.add(""+value);
				tableauBouton.add((Button)tableauLigne.get(j).getChildAt(i));

				tableauBouton.get(tableauBouton.size()-1).setOnClickListener(new MonListenerBouton(j,i));
				tableauBouton.get(tableauBouton.size()-1).setText(""+value);
				tableauBouton.get(tableauBouton.size()-1).setTextSize(30);
				tableauBouton.get(tableauBouton.size()-1).setTextColor(Color.BLACK);
				tableauBouton.get(tableauBouton.size()-1).setTypeface(tf);
			}
		}
		// Saved again with the letters, which onResume's getState reads back.
		sauveState();

		for(int i=0;i<nbButton;i++){
			if (buttonTempo[i]==0){
				tableauBouton.get(i).setBackgroundResource(R.drawable.editbox_background_normal);
			}
			// When the "animation" preference is on, each button plays a random 800 ms
			// scale-and-spin. setFillAfter keeps the final transform on the button.
			if (sauvegarde.getBoolean("animation", true)){
				AnimationSet rootSet = new AnimationSet(true);
				rootSet.setInterpolator(new AccelerateInterpolator());

				rootSet.setRepeatMode(Animation.INFINITE);


				// Each scale factor is an integer from -2 to 1. For example, a random value of 0.3
				// gives (int)1.2 - 2 = -1, which mirrors the button.
				int anisizeX=(int) (4*Math.random())-2;
				int anisizeY=(int) (4*Math.random())-2;

				ScaleAnimation anim1 = new ScaleAnimation(1.00f, anisizeX,1.00f,anisizeY,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				anim1.setDuration(800);
				anim1.setFillAfter(true);
				// The spin is between -1000 and 999 degrees around the button's centre.
				int alpha=(int)(2000*Math.random())-1000;
				RotateAnimation anim2 = new RotateAnimation(0,alpha,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				anim2.setFillAfter(true);
				anim2.setDuration(800);
				rootSet.addAnimation(anim1);
				rootSet.addAnimation(anim2);

				tableauBouton.get(i).startAnimation(rootSet);
			}
		}	
		// The timer label is reused as the STOP button, and both copies end the round with the
		// current score.
		timerString.setText("STOP");
		timerString2.setText("STOP");
		timerString.setTextColor(Color.WHITE);
		timerString2.setTextColor(Color.WHITE);
		timerString.setTypeface(tf2);
		timerString2.setTypeface(tf2);
		timerString.setBackgroundResource(R.drawable.btn_black);
		timerString2.setBackgroundResource(R.drawable.btn_black);
		timerString.setHapticFeedbackEnabled(true);
		timerString2.setHapticFeedbackEnabled(true);
		timerString.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				vibrate();
				start_allresults(pointsTotal*(1+(int)(100f*nbMotsTrouves/nbMotsToFind)));					
			}
		});
		timerString2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				vibrate();
				start_allresults(pointsTotal*(1+(int)(100f*nbMotsTrouves/nbMotsToFind)));					
			}
		});

	}

	/** Initialisations pour le niveau
	 * @param restore : reprendre la partie sauvegardee si elle existe
	 */
	private void initialisationNiveau(boolean restore){

		// Reads the saved grid number and word count. A count of -1, written by start_allresults,
		// marks that no round is in progress.
		nbgrille=sauvegarde.getInt("nbgrille", -1);
		nbMotsToFind=sauvegarde.getInt("nbMotsToFind", -1);
		jeu = new Grille();
		pointsTotal=0;
		// Grid number in [LOWER, HIGHER-1], because Math.random() is below 1.
		int random=(int) (Math.random()*(Constantes.HIGHER-Constantes.LOWER))+Constantes.LOWER;
		// It resumes only when a saved round exists and a restore was asked for. It then rebuilds
		// that grid and reloads the lists, found words and score that sauveState wrote.
		if (nbMotsToFind!=-1 && restore){

			jeu.createGrille(this,nbgrille);
			getState();
		} else {
			jeu.createGrille(this,random);
			nbgrille=random;
			solutionsCourantes=jeu.solutions;
			fullresults=jeu.solutionsList;
			motsTrouves="";
			nbMotsTrouves=0;
			nbMotsToFind = solutionsCourantes.size();
		}
		// The path always starts empty, even on a resumed round.
		buttonTempo= new int[nbButton];			
		for(int i=0;i<nbButton;i++){
			buttonTempo[i]=0;
		}

		tailleChemin=0;
		motCourant="";
		// Saved at once, so leaving right after dealing still leaves a resumable round.
		sauveState();
		MajLang();
		updateDisplay();

	}

	private void updateDisplay() {
		// Score = points times (1 + whole percentage of words found). For example, 10 points with
		// 3 of 40 words gives 100*3/40 = 7.5, truncated to 7, so 10*8 = 80. With 0 of 0 words,
		// 0f/0 is NaN, which casts to 0, so the score is just the points.
		final int pts = pointsTotal*(1+(int)(100f*nbMotsTrouves/nbMotsToFind));
		total.setText(nbMotsTrouves + " / " + nbMotsToFind);
		motsOk.setText(motsTrouves);
		points.setText(String.valueOf(pts));
		
		total2.setText(nbMotsTrouves + " / " + nbMotsToFind);
		motsOk2.setText(motsTrouves);
		points2.setText(String.valueOf(pts));
	}

	/**
	 * Colours only cells on the path: 0 green for a good word, 1 red for an unknown word, 2 blue
	 * for a repeated word, 3 orange. Any other value restores the plain background.
	 */
	private void majcouleur(int couleur){
		for(int i=0;i<nbButton;i++){
			if (buttonTempo[i]!=0){
				switch (couleur){
				case 0: tableauBouton.get(i).setBackgroundResource(R.drawable.vert);
				break;
				case 1: tableauBouton.get(i).setBackgroundResource(R.drawable.rouge);
				break;
				case 2: tableauBouton.get(i).setBackgroundResource(R.drawable.bleu);
				break;
				case 3: tableauBouton.get(i).setBackgroundResource(R.drawable.orange);
				break;

				default:
					tableauBouton.get(i).setBackgroundResource(R.drawable.editbox_background_normal);
					break;
				}
			}
		}
	}

	/** Mise a jour de la selection
	 * @param ligne et colonne du bouton survole
	 */
	private void miseAJour(int ligne, int colonne){
		// Row-major index; for example row 2, column 1 gives 9, whose eight neighbours are 4, 5,
		// 6, 8, 10, 12, 13 and 14.
		int currentButton= nbcolones*ligne+colonne;
		boolean verif=false;
		for(int i=0;i<nbButton;i++){
			if (buttonTempo[i]==0){
				tableauBouton.get(i).setBackgroundResource(R.drawable.editbox_background_normal);
			}
		}
		// The new cell takes the next step number before its neighbours are checked, so the
		// previous cell is the one holding tailleChemin-1.
		tailleChemin++;
		buttonTempo[currentButton]=tailleChemin;
		tableauBouton.get(currentButton).setBackgroundResource(R.drawable.orange);
		tableauBouton.get(currentButton).setHapticFeedbackEnabled(true);
		vibrate();

		boolean green=sauvegarde.getBoolean("visual", true);


		// Each of the eight checks first rules out a neighbour that would fall outside the grid by
		// index or column. A free neighbour is lit green when the "visual" hint is on; otherwise
		// the check looks for the cell at the previous step, which proves this cell extends the
		// path.
		if ((currentButton>nbcolones && (colonne!=0))) {
			if ((buttonTempo[currentButton-(nbcolones+1)]==0) && green)
				tableauBouton.get(currentButton-(nbcolones+1)).setBackgroundResource(R.drawable.greenlight);
			else if (buttonTempo[currentButton-(nbcolones+1)]==tailleChemin-1)
				verif=true;
		}
		if (currentButton>nbcolones-1){
			if (buttonTempo[currentButton-nbcolones]==0 && green)
				tableauBouton.get(currentButton-nbcolones).setBackgroundResource(R.drawable.greenlight);
			else if (buttonTempo[currentButton-nbcolones]==tailleChemin-1)
				verif=true;
		}
		if ((currentButton>(nbcolones-1)) && (colonne!=nbcolones-1)){
			if ((buttonTempo[currentButton-(nbcolones-1)]==0) && green)
				tableauBouton.get(currentButton-(nbcolones-1)).setBackgroundResource(R.drawable.greenlight);
			else if (buttonTempo[currentButton-(nbcolones-1)]==tailleChemin-1)
				verif=true;
		}
		if (colonne!=0){
			if (buttonTempo[currentButton-1]==0 && green)
				tableauBouton.get(currentButton-1).setBackgroundResource(R.drawable.greenlight);
			else if (buttonTempo[currentButton-1]==tailleChemin-1)
				verif=true;
		}
		if (colonne!=nbcolones-1){
			if (buttonTempo[currentButton+1]==0 && green)
				tableauBouton.get(currentButton+1).setBackgroundResource(R.drawable.greenlight);
			else if (buttonTempo[currentButton+1]==tailleChemin-1)
				verif=true;
		}

		if ((currentButton<(nbButton-(nbcolones-1))) && (colonne!=0)){
			if ((buttonTempo[nbcolones-1+currentButton]==0) && green)
				tableauBouton.get(nbcolones-1+currentButton).setBackgroundResource(R.drawable.greenlight);
			else if (buttonTempo[nbcolones+currentButton-1]==tailleChemin-1)
				verif=true;
		}
		if (currentButton<(nbButton-nbcolones)){
			if (buttonTempo[nbcolones+currentButton]==0 && green)
				tableauBouton.get(nbcolones+currentButton).setBackgroundResource(R.drawable.greenlight);
			else if (buttonTempo[nbcolones+currentButton]==tailleChemin-1)
				verif=true;
		}
		if (currentButton<(nbButton-(nbcolones+1))&& (colonne!=nbcolones-1)){
			if ((buttonTempo[nbcolones+1+currentButton]==0) && green)
				tableauBouton.get(nbcolones+1+currentButton).setBackgroundResource(R.drawable.greenlight);
			else if (buttonTempo[nbcolones+1+currentButton]==tailleChemin-1)
				verif=true;
		}

		// If no neighbour held the previous step, the touch is not adjacent, so the path restarts
		// at this cell. On a game's first cell tailleChemin-1 is 0, so with the hint off any free
		// neighbour matches and the letter is appended to the empty word instead.
		if (!verif){
			reinitchemin(ligne,colonne,currentButton);
		}else
			motCourant=motCourant+tableauBouton.get(currentButton).getText().toString();

	}

	/**
	 * Called when a swipe ends or a path cell is tapped. It scores or rejects motCourant, flashes
	 * the path colour, and then lets a delayed reset_table(true) clear the grid.
	 */
	private void testVictoire(){
		if (motCourant.length()>0){

			if (solutionsCourantes.contains(motCourant)){
				// For example, a 6-letter word adds correspondance_points[6] = 5.
				pointsTotal=pointsTotal+correspondance_points[motCourant.length()];                 		
				// Removing the word sends any later repeat to the blue branch below instead of
				// scoring it again.
				solutionsCourantes.remove(motCourant);
				playerresults.add(motCourant);
				if (nbMotsTrouves>0)
					motsTrouves=motsTrouves+" - "+motCourant;
				else
					motsTrouves=motsTrouves+motCourant;
				
				nbMotsTrouves=nbMotsTrouves+1;
				if (sauvegarde.getBoolean("son", false)) utilsound.sound_word_good.start(); 
				reset_table(false);
				majcouleur(0);
				processThread();
				updateDisplay();
				sauveState();
			} else {
				if (playerresults.contains(motCourant)){
					if (sauvegarde.getBoolean("son", false)) utilsound.sound_word_bad.start();
					reset_table(false);
					majcouleur(2);
					processThread();
				} else {
					// Unknown words of one or two letters get no sound or colour.
					if (motCourant.length()>2) {
						if (sauvegarde.getBoolean("son", false)) utilsound.sound_word_bad.start();
						reset_table(false);
						majcouleur(1);
						processThread();
					}
				}
			}

			// Paths of 16 cells and words under 3 letters are cleared at once; longer words are
			// cleared after the 250 ms flash.
			if (tailleChemin>15)
				reset_table(true);
			if (motCourant.length()<3)
				reset_table(true);
			else
				processThread();

		}

	}

	/**
	 * The worker only waits 250 ms, so the colour set by majcouleur stays visible. handler then
	 * clears the path on the UI thread.
	 */
	private void processThread() {
		new Thread() {
			public void run() {
				try {
					sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}

		}.start();
	}

	/**
	 * Bound to the main thread, so the reset it runs may touch the buttons.
	 */
	private Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			reset_table(true);
		}

	};
	/**
	 * The activity finishes first, then Results gets the letters, the full word list, the player's
	 * words, the counts and the score.
	 */
	protected  void start_allresults(int score){
		finish();
		utilsettings.currentplayer=0;
		Intent allresults = new Intent(this,Results.class);
		allresults.putStringArrayListExtra("jeu", listelettres );
		allresults.putStringArrayListExtra("full", fullresults);
		allresults.putStringArrayListExtra("player", playerresults);
		allresults.putExtra("nbmotstotal", nbMotsToFind);
		allresults.putExtra("nbmotsfound", nbMotsTrouves);
		allresults.putExtra("score", score);
		// Setting -1 and saving it marks the round as over, so the next new_game(true) deals a new
		// grid instead of resuming this one.
		nbMotsToFind=-1;
		sauvegarde.setInt("nbMotsToFind", nbMotsToFind);
		sauveState();
		startActivity(allresults);

	}

	/**
	 * Starts a new path at the touched cell: it clears all steps, makes the cell step 1 and lights
	 * all of its in-grid neighbours when the hint is on.
	 */
	private void reinitchemin(int ligne, int colonne, int currentButton){

		for(int i=0;i<nbButton;i++){
			buttonTempo[i]=0;
		}
		for(int i=0;i<nbButton;i++){
			if (buttonTempo[i]==0){
				tableauBouton.get(i).setBackgroundResource(R.drawable.editbox_background_normal);
			}
		}
		tailleChemin=0;
		tailleChemin++;
		buttonTempo[currentButton]=tailleChemin;
		tableauBouton.get(currentButton).setBackgroundResource(R.drawable.orange);
		if (sauvegarde.getBoolean("visual", true)){
			if ((currentButton>nbcolones && (colonne!=0))) {
				tableauBouton.get(currentButton-(nbcolones+1)).setBackgroundResource(R.drawable.greenlight);
			}
			if (currentButton>nbcolones-1){
				tableauBouton.get(currentButton-nbcolones).setBackgroundResource(R.drawable.greenlight);
			}
			if ((currentButton>(nbcolones-1)) && (colonne!=nbcolones-1)){
				tableauBouton.get(currentButton-(nbcolones-1)).setBackgroundResource(R.drawable.greenlight);
			}
			if (colonne!=0){
				tableauBouton.get(currentButton-1).setBackgroundResource(R.drawable.greenlight);
			}
			if (colonne!=nbcolones-1){
				tableauBouton.get(currentButton+1).setBackgroundResource(R.drawable.greenlight);
			}

			if ((currentButton<(nbButton-(nbcolones-1))) && (colonne!=0)){
				tableauBouton.get(nbcolones-1+currentButton).setBackgroundResource(R.drawable.greenlight);
			}
			if (currentButton<(nbButton-nbcolones)){
				tableauBouton.get(nbcolones+currentButton).setBackgroundResource(R.drawable.greenlight);}
			if (currentButton<(nbButton-(nbcolones+1))&& (colonne!=nbcolones-1)){
				tableauBouton.get(nbcolones+1+currentButton).setBackgroundResource(R.drawable.greenlight);
			}
		}
		// The word restarts as this cell's single letter.
		motCourant=tableauBouton.get(currentButton).getText().toString();

	}
	/**
	 * Reads each line of the private file boogle_scores.txt into scoresUser; a missing file leaves
	 * the list unchanged.
	 */
	private void get_score(){

		try
		{
			try{		  
				// Lecture du fichier
				InputStream in = openFileInput("boogle_scores.txt");

				InputStreamReader ipsr = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(ipsr);

				String init = null;

				if (br != null)
				{
					init = br.readLine();


					while (init != null){
						scoresUser.add(init);
						init=br.readLine();

					}          	
					br.close();
				}
			} catch (FileNotFoundException e) {
			}
		}
		catch (IOException e)
		{e.printStackTrace();
		}

	}

	/**
	 * In swipe mode, maps each move event to a cell and adds it to the path if it is not already
	 * there. Events below 320 dp are left alone.
	 */
	@Override
	public void onGesture(GestureOverlayView overlay, MotionEvent event) {
		overlay.setGestureVisible(false);
		if ((!selectbyclick) && (event.getY()<320*density)){

			int colonne;
			int ligne;
			float x=  event.getX();
			float y=  event.getY(); 
			float left=20*density;
			float up=20*density;
			// Cells sit every 70 dp from a 20 dp margin, and only the band from 10 to 60 dp inside
			// each cell counts. The 20 dp dead zone between cells lets a diagonal swipe pass a
			// corner without picking up side cells.
			final float toucheWidth=70*density;
			float touchInsideRight=60*density;
			float touchInsideLeft=10*density;
			if ((x>(20*density) && ( x < (300*density)))&&
					(y>(20*density) && (y< (300*density))))
			{
				// At density 1.5, x = 200 px gives (200-30) % 105 = 65, which lies between 15 and
				// 90, so the column is (int)(170/105) = 1.
				if ( (((x-left)%(toucheWidth))>touchInsideLeft) && (((x-left)%(toucheWidth))<touchInsideRight) ){
					if ((((y-up)%(toucheWidth))>touchInsideLeft) &&( ((y-up)%(toucheWidth))<touchInsideRight)){
						colonne= (int)((x-left)/toucheWidth); 
						ligne = (int)((y-up)/(toucheWidth));
						// A cell already on the path is ignored, so moving back over it neither
						// adds it twice nor breaks the path. When passe is set, the path cannot
						// grow.
						if ( buttonTempo[nbcolones*ligne+colonne]==0){
							if (sauvegarde.getBoolean("son", false)) utilsound.sound_tic.start();
							if (!passe) miseAJour(ligne,colonne);
						}
					}
				}
			}

		}
	}
	@Override
	public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {

	}
	/**
	 * Lifting the finger submits the swiped word, under the same mode and height rules as the move
	 * events.
	 */
	@Override
	public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
		if ((!selectbyclick) && (event.getY()<320*density)){
			if (!passe) testVictoire();}

	}
	/**
	 * Handles the first touch of a swipe with the same hit test as onGesture, so the starting cell
	 * joins the path.
	 */
	@Override
	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
		overlay.setGestureVisible(false);
		if ((!selectbyclick) && (event.getY()<320*density)){
			int colonne;
			int ligne;
			float x=  event.getX();
			float y=  event.getY(); 
			float left=20*density;
			float up=20*density;
			final float toucheWidth=70*density;
			float touchInsideRight=60*density;
			float touchInsideLeft=10*density;
			if ((x>(20*density) && ( x < (300*density)))&&
					(y>(20*density) && (y< (300*density))))
			{
				if ( (((x-left)%(toucheWidth))>touchInsideLeft) && (((x-left)%(toucheWidth))<touchInsideRight) ){
					if ((((y-up)%(toucheWidth))>touchInsideLeft) &&( ((y-up)%(toucheWidth))<touchInsideRight)){
						colonne= (int)((x-left)/toucheWidth); 
						ligne = (int)((y-up)/(toucheWidth));
						if ( buttonTempo[nbcolones*ligne+colonne]==0){
							if (sauvegarde.getBoolean("son", false)) utilsound.sound_tic.start();
							if (!passe) miseAJour(ligne,colonne);
						}
					}
				}
			}
		}  
	}

	/**
	 * Tap-mode handler for one grid button. The cell index is computed once from the row and
	 * column given at dealing time.
	 */
	class MonListenerBouton implements View.OnClickListener{
		private int ligne;
		private int colonne;
		private int current;
		public MonListenerBouton(int ligne,int colonne){
			this.ligne=ligne;
			this.colonne=colonne;
			current=nbcolones*ligne+colonne;
		}
		@Override
		public void onClick(View v){
			// Tapping a free cell extends the path, and tapping a cell already on the path submits
			// the word. In swipe mode, taps do nothing.
			if (selectbyclick){
				if (buttonTempo[current]==0){
					if (sauvegarde.getBoolean("son", false)) utilsound.sound_tic.start();
					miseAJour(ligne,colonne);}
				else testVictoire();

			}


		}

	}
	
	/**
	 * Shows the flag for the saved "langue2" index in both flag views; an unset or unknown index
	 * shows the English flag.
	 */
	public void MajLang(){
		ImageView flag;
		ImageView flag2;
		flag = (ImageView) findViewById(R.id.currentflag);
		flag2 = (ImageView) findViewById(R.id.currentflag2);
		switch (Sauvegarde.getInstance(this).getInt("langue2", 1)){
		case 0:flag.setBackgroundResource(R.drawable.french_small);
		flag2.setBackgroundResource(R.drawable.french_small);
		break;
		case 1:	flag.setBackgroundResource(R.drawable.english_small);
		flag2.setBackgroundResource(R.drawable.english_small);
		break;
		case 2: flag.setBackgroundResource(R.drawable.german_small);
		flag2.setBackgroundResource(R.drawable.german_small);
		break;
		case 3: flag.setBackgroundResource(R.drawable.italy_small);
		flag2.setBackgroundResource(R.drawable.italy_small);
		break;
		case 4: flag.setBackgroundResource(R.drawable.spanish_small);
		flag2.setBackgroundResource(R.drawable.spanish_small);
		break;

		default:flag.setBackgroundResource(R.drawable.english_small);
		flag2.setBackgroundResource(R.drawable.english_small);
		break;
		}

	}

	/**
	 * Joins the items with "&": ["ab","cd"] gives "ab&cd", and an empty list gives "".
	 */
	public String setStringArray(List<String> stringarray){
    	    StringBuffer packedString = new StringBuffer();
    	    for(int i = 0; i < stringarray.size(); i++) { 
    	      if(i > 0)
    		packedString.append("&");
    	      packedString.append(stringarray.get(i));
    	    }
    	    return packedString.toString();
    	}
	/**
	 * An empty string gives an empty list.
	 */
	public ArrayList<String> getStringArray(String packedString){
		ArrayList<String> result = packedString.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(packedString.split("&")));
		return result;
	}
	/**
	 * Splitting also drops duplicates and sorts. Unlike getStringArray, an empty string yields a
	 * set holding one empty string.
	 */
	public TreeSet<String> getTreeStringArray(String packedString){
		TreeSet<String> result = new TreeSet<String>(Arrays.asList(packedString.split("&")));
		return result;
	}
	/**
	 * Copies the set in its sorted order, so setStringArray can pack it.
	 */
	public ArrayList<String> treeToArray(TreeSet<String> packedString){
		ArrayList<String> result=new ArrayList<String>();
		for (String str : packedString) { 
			result.add(str);
		}
		return result;
	}
	/**
	 * Every list is packed with "&" under its own key; getState reads the same keys back with
	 * matching defaults.
	 */
	public void sauveState(){
		sauvegarde.setString("fullresults", setStringArray(fullresults));
		sauvegarde.setString("playerresults", setStringArray(playerresults));
		sauvegarde.setString("listelettres", setStringArray(listelettres));
		sauvegarde.setString("solutionsCourantes", setStringArray(treeToArray(solutionsCourantes)));
		sauvegarde.setString("motsTrouves", motsTrouves);
		sauvegarde.setInt("pointsTotal", pointsTotal);
		sauvegarde.setInt("nbMotsToFind", nbMotsToFind);
		sauvegarde.setInt("nbMotsTrouves", nbMotsTrouves);
		sauvegarde.setInt("nbgrille", nbgrille);
	}
	/**
	 * When nothing has been saved, the lists come back empty, and nbMotsToFind comes back as -1,
	 * the no-round marker.
	 */
	public void getState(){
		fullresults=getStringArray(sauvegarde.getString("fullresults", ""));
		playerresults=getStringArray(sauvegarde.getString("playerresults", ""));
		listelettres=getStringArray(sauvegarde.getString("listelettres", ""));
		solutionsCourantes=getTreeStringArray(sauvegarde.getString("solutionsCourantes", ""));
		motsTrouves=sauvegarde.getString("motsTrouves","");
		pointsTotal=sauvegarde.getInt("pointsTotal", 0);
		nbMotsToFind=sauvegarde.getInt("nbMotsToFind", -1);
		nbMotsTrouves=sauvegarde.getInt("nbMotsTrouves", 0);
		nbgrille=sauvegarde.getInt("nbgrille", 0);
	}
}

/*
 * Shows the end-of-round screen. It reads the grid letters, the word lists, the score and the
 * counts from the launching Intent. It then draws the 16-cell grid, a score summary and a list of
 * every possible word ordered by length, with the found words marked. In two-player mode a second
 * summary panel is filled from UtilSettings. Tapping a row opens an online dictionary for that
 * word. The play button starts the next round, or first asks for a rating, and the high-score
 * button passes the score to HighscoresActivity. Persistent flags and counters all go through the
 * Sauvegarde singleton.
 */
package org.norroro.boogledroid;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pontiflex.mobile.webview.sdk.AdManagerFactory;
import com.pontiflex.mobile.webview.sdk.IAdManager;
import com.scoreloop.android.coreui.HighscoresActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.norroro.boogledroid.file.Constantes;
import org.norroro.boogledroid.file.NetworkChecker;

public class Results extends ListActivity {

	private UtilSettings utilsettings;
	private ArticlesAdapter m_adapter;
	private Runnable viewArticles;
	private Typeface tf, tf2;
	private int nbmotstotal, nbmotsfound, pourcentage;
	private ArrayList<TableRow> tableauLigne = new ArrayList<TableRow>();
	private ArrayList<Button> tableauBouton = new ArrayList<Button>();
	/**
	 * Static, so these lists outlive this instance. onCreate replaces them from the Intent each
	 * time, and the adapter reads playerresult whenever it draws a row.
	 */
	static ArrayList<String> jeu, fullresult, playerresult, sort;
	/**
	 * Points per word length, indexed by length: 3 letters give 1, 5 give 3, 8 give 11 and 16 give
	 * 250. Lengths below 3 give 0, and a length above 16 would throw.
	 */
	private int[] correspondance_points = { 0, 0, 0, 1, 2, 3, 5, 7, 11, 15, 25,
			35, 45, 55, 65, 75, 250 };
	private int finalscore;
	/**
	 * Counts of found words per length bucket: 3, 4, 5 and 6 letters, then everything else, which
	 * is 7 or more letters plus any word shorter than 3.
	 */
	private int[] nbwords = new int[5];
	/**
	 * Sort prefix per word length: entry n holds 16 − n '#' characters, so n must stay within
	 * 0..16. '#' sorts before letters, so a shorter word gets a longer prefix and comes first. For
	 * example, a 3-letter word gets 13 '#' and a 5-letter word gets 11.
	 */
	String[] corres = { "################", "###############",
			"##############", "#############", "############", "###########",
			"##########", "#########", "########", "#######", "######",
			"#####", "####", "###", "##", "#", "" };

	/**
	 * Must run before setContentView, because window features can only be requested before content
	 * is set.
	 */
	public void setFullscreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("@@@@"
				+ Sauvegarde.getInstance(this).getString("hint3", "false"));
		// Shows the dictionary help dialog only once. After the first showing, 'hint3' is stored
		// as the string "true".
		if (!Sauvegarde.getInstance(this).getString("hint3", "false")
				.equals("true")) {
			start_about();
			Sauvegarde.getInstance(this).setString("hint3", "true");
		}

		LinearLayout linear = (LinearLayout) findViewById(R.id.LinearLayoutmain);

		// Orientation 0 picks from mImageIds and any other orientation picks from mImageIdsLand.
		// Both arrays are indexed by the saved 'theme', which defaults to 0.
		if (getWindow().getWindowManager().getDefaultDisplay().getOrientation() == 0) {
			linear.setBackgroundResource(GalleryExample.mImageIds[Sauvegarde
					.getInstance(getApplicationContext()).getInt("theme", 0)]);
		} else {
			linear.setBackgroundResource(GalleryExample.mImageIdsLand[Sauvegarde
					.getInstance(getApplicationContext()).getInt("theme", 0)]);

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IAdManager adManager = AdManagerFactory.createInstance(this.getApplication());
		adManager.showAd(2);
		
		setFullscreen();
		this.setContentView(R.layout.results);

		tf = Typeface.createFromAsset(getAssets(), "fonts/groteskbold.ttf");
		tf2 = Typeface.createFromAsset(getAssets(), "fonts/impro.ttf");

		LinearLayout results1 = (LinearLayout) this.findViewById(R.id.results1);
		LinearLayout results2 = (LinearLayout) this.findViewById(R.id.results2);
		utilsettings = UtilSettings.getInstance(this);

		// Two-player mode hides the single-player panel and fills the second panel from
		// UtilSettings. The percentage is truncated: 7 found of 20 gives 35%.
		if (utilsettings.twoplayers) {
			results1.setVisibility(View.GONE);
			TextView totalscore = (TextView) findViewById(R.id.finalscore2);
			TextView words = (TextView) findViewById(R.id.totalwords2);
			TextView pourcent = (TextView) findViewById(R.id.pourcentage2);
			TextView player1 = (TextView) findViewById(R.id.player1name);
			TextView player2 = (TextView) findViewById(R.id.player2name);
			TextView blank = (TextView) findViewById(R.id.blankspace);
			blank.setVisibility(View.GONE);
			player1.setText(utilsettings.player1);
			player2.setText(utilsettings.player2);
			totalscore.setText(utilsettings.score + "");
			totalscore.setTypeface(tf);
			player1.setTypeface(tf);
			player2.setTypeface(tf);
			words.setText(utilsettings.nbMotsTrouves + "/"
					+ utilsettings.nbMotsToFind);
			pourcent.setText((int) (100.0F * utilsettings.nbMotsTrouves / utilsettings.nbMotsToFind)
					+ "%");
		} else {
			results2.setVisibility(View.GONE);
		}

		Intent intent = getIntent();
		fullresult = new ArrayList<String>();
		playerresult = new ArrayList<String>();
		jeu = intent.getStringArrayListExtra("jeu");
		fullresult = intent.getStringArrayListExtra("full");
		playerresult = intent.getStringArrayListExtra("player");
		// Each missing extra defaults to 1, so an absent total still leaves a non-zero divisor for
		// the percentage.
		finalscore = intent.getIntExtra("score", 1);
		nbmotstotal = intent.getIntExtra("nbmotstotal", 1);
		nbmotsfound = intent.getIntExtra("nbmotsfound", 1);
		// sort all the results with the length of the words
		sort = new ArrayList<String>();
		// Prefixing each word with corres[length] makes plain string order give ascending length,
		// then alphabetical order within a length. getView strips the prefix again.
		for (int i = 0; i < fullresult.size(); i++)
			sort.add(corres[fullresult.get(i).length()] + fullresult.get(i));
		Collections.sort(sort);
		// Float division, then truncation: 7 of 20 gives 35. The float-to-int cast turns a zero
		// total into Integer.MAX_VALUE, or into 0 when both values are 0.
		pourcentage = (int) (100.0F * nbmotsfound / nbmotstotal);

		tableauLigne.add((TableRow) findViewById(R.id.ligne1));
		tableauLigne.add((TableRow) findViewById(R.id.ligne2));
		tableauLigne.add((TableRow) findViewById(R.id.ligne3));
		tableauLigne.add((TableRow) findViewById(R.id.ligne4));

		// Buttons are filled row by row, so the cell at row j, column i shows jeu[j*4+i]. This
		// needs 4 cells per row and at least 16 letters in jeu.
		for (int j = 0; j < tableauLigne.size(); j++) {
			for (int i = 0; i < tableauLigne.get(j).getChildCount(); i++) {
				String word = jeu.get(j * 4 + i);
				tableauBouton.add((Button) tableauLigne.get(j).getChildAt(i));
				tableauBouton.get(tableauBouton.size() - 1).setText(word);
				tableauBouton.get(tableauBouton.size() - 1).setTextSize(15);
				tableauBouton.get(tableauBouton.size() - 1).setTextColor(
						Color.BLACK);
				tableauBouton.get(tableauBouton.size() - 1).setTypeface(tf);

			}
		}

		// Relies on the four rows having produced exactly 16 buttons.
		for (int i = 0; i < 16; i++) {
			tableauBouton.get(i).setBackgroundResource(
					R.drawable.editbox_background_normal);
		}

		// The same adapter backs both the explicit list view and the ListActivity's own list.
		m_adapter = new ArticlesAdapter(this, R.layout.resultlist_item, sort);
		ListView listview2 = (ListView) findViewById(R.id.list2);
		listview2.setAdapter(m_adapter);// adapter to get the right view inflated
		setListAdapter(m_adapter);

		viewArticles = new Runnable() {
			public void run() {
				getOrders();
			}
		};

		TextView totalscore = (TextView) findViewById(R.id.finalscore);
		TextView words = (TextView) findViewById(R.id.totalwords);
		TextView pourcent = (TextView) findViewById(R.id.pourcentage);
		TextView nb3 = (TextView) findViewById(R.id.nb3);
		TextView nb4 = (TextView) findViewById(R.id.nb4);
		TextView nb5 = (TextView) findViewById(R.id.nb5);
		TextView nb6 = (TextView) findViewById(R.id.nb6);
		TextView nb7 = (TextView) findViewById(R.id.nb7);

		totalscore.setTypeface(tf);

		totalscore.setText(finalscore + "");
		words.setText(nbmotsfound + "/" + nbmotstotal);
		pourcent.setText(pourcentage + "%");
		// ///////// Calculate number per groups ////////////
		for (int i = 0; i < playerresult.size(); i++) {
			switch (playerresult.get(i).length()) {
			case 3: {
				nbwords[0]++;
				break;
			}
			case 4: {
				nbwords[1]++;
				break;
			}
			case 5: {
				nbwords[2]++;
				break;
			}
			case 6: {
				nbwords[3]++;
				break;
			}
			default: {
				nbwords[4]++;
			}
			}
		}
		nb3.setText(nbwords[0] + " x 1pt ");
		nb4.setText(nbwords[1] + " x 2pts");
		nb5.setText(nbwords[2] + " x 3pts");
		nb6.setText(nbwords[3] + " x 5pts");
		nb7.setText(nbwords[4] + " x >7pts");
		Button play = (Button) findViewById(R.id.playResults);
		play.setHapticFeedbackEnabled(true);
		play.setTypeface(tf2);
		play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The counter rises on every tap, even when the rating dialog replaces the new
				// game. Once it passes 6, the dialog appears on every tap until 'voted' is set.
				int nbPlayed = Sauvegarde.getInstance(Results.this).getInt("nbplayed", 0);
				Sauvegarde.getInstance(Results.this).setInt("nbplayed", nbPlayed + 1);
				
				// Goes straight to the next round if the player has already rated the game or has
				// played at most 6 times. On the 7th tap nbplayed becomes 7, so the dialog is
				// shown instead.
				if (Sauvegarde.getInstance(Results.this).getBoolean("voted", false) || Sauvegarde.getInstance(Results.this).getInt("nbplayed", 0) <= 6) {
					vibrate(v);
					if (utilsettings.twoplayers) {
						// This gives a value from 2 to 497: Math.random() * (HIGHER - LOWER)
						// truncates to 0..495, then LOWER (2) is added.
						Sauvegarde.getInstance(Results.this).setInt("gridtwo",
								(int) (Math.random() * (Constantes.HIGHER - Constantes.LOWER)) + Constantes.LOWER);
					}
					start_newgame();
				} else {
					// ask the player to rate the game
					AlertDialog.Builder builder = new AlertDialog.Builder(Results.this);
					View layout = getLayoutInflater().inflate(R.layout.thanks_layout, null);
					TextView text = (TextView) layout.findViewById(R.id.thanks_text);
					text.setTypeface(tf2);
					Button yes = (Button) layout.findViewById(R.id.thanks_text_yes);
					yes.setTypeface(tf2);
					yes.setHapticFeedbackEnabled(true);
					yes.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							// alertDialog is read when the button is tapped, and by then it holds
							// the dialog built below.
							alertDialog.dismiss();
							Sauvegarde.getInstance(Results.this).setBoolean("voted", true);
							String url = "http://market.android.com/details?id=org.norroro.boogledroid";
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(i);
						}
					});

					Button no = (Button) layout.findViewById(R.id.thanks_text_later);
					no.setHapticFeedbackEnabled(true);
					no.setTypeface(tf2);
					no.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Declining follows the same path as the direct case: a new two-player
							// grid number, then a new round. 'voted' is not set.
							alertDialog.dismiss();
							vibrate(v);
							if (utilsettings.twoplayers) {
								Sauvegarde.getInstance(Results.this).setInt("gridtwo",
										(int) (Math.random() * (Constantes.HIGHER - Constantes.LOWER)) + Constantes.LOWER);
							}
							start_newgame();
						}
					});
							
					builder.setView(layout);
					alertDialog = builder.create();
					// The dialog cannot be cancelled, so the player must pick one of its two
					// buttons.
					alertDialog.setCancelable(false);
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.show();
				}
			}
		});
				
		Button highAgain = (Button) findViewById(R.id.highResults);
		// The leaderboard button is hidden in untimed and two-player modes.
		if (utilsettings.notime || utilsettings.twoplayers)
			highAgain.setVisibility(View.INVISIBLE);

		highAgain.setHapticFeedbackEnabled(true);
		highAgain.setTypeface(tf2);
		highAgain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vibrate(v);
				start_high();
			}
		});

	}

	protected void start_high() {
		// Sets isSubmitting on the shared Sauvegarde instance, then closes this screen and opens
		// the high-score activity with the score as its 'score' extra.
		Sauvegarde.getInstance(this).isSubmitting = true;
		Intent uijava = new Intent(this, HighscoresActivity.class);
		uijava.putExtra("score", finalscore);
		finish();
		startActivity(uijava);
	}

	/**
	 * Closes the results and starts either the timeless or the timed game, depending on the notime
	 * setting.
	 */
	protected void start_newgame() {
		this.finish();
		if (utilsettings.notime)
			startActivity(new Intent(this, TimelessActivity.class));
		else
			startActivity(new Intent(this, GameActivity.class));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Repeats the background choice from onResume when the orientation changes without the
		// activity being recreated.
		super.onConfigurationChanged(newConfig);
		LinearLayout linear = (LinearLayout) findViewById(R.id.LinearLayoutmain);
		if (getWindow().getWindowManager().getDefaultDisplay().getOrientation() == 0) {
			linear.setBackgroundResource(GalleryExample.mImageIds[Sauvegarde
					.getInstance(getApplicationContext()).getInt("theme", 0)]);
			
		} else {
			linear.setBackgroundResource(GalleryExample.mImageIdsLand[Sauvegarde
					.getInstance(getApplicationContext()).getInt("theme", 0)]);
			
		}
	}

	private void getOrders() {
		if (sort != null && sort.size() > 0) {
			for (int i = 0; i < sort.size(); i++)
				m_adapter.add(sort.get(i));
			return;
		}

	}

	/**
	 * Renders each sorted entry as a word with its point value, marks the found words and turns
	 * each row into a dictionary link.
	 */
	private class ArticlesAdapter extends ArrayAdapter<String> {

		private ArrayList<String> items;

		public ArticlesAdapter(Context context, int textViewResourceId,
				ArrayList<String> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Reuses the recycled row when the list supplies one, and inflates a new row only when
			// it does not.
			if (v == null) {

				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.resultlist_item, null);

			}

			TextView word = (TextView) v.findViewById(R.id.word);
			TextView wordpoint = (TextView) v.findViewById(R.id.wordpoint);
			ImageView blue = (ImageView) v.findViewById(R.id.blue);
			ImageView green = (ImageView) v.findViewById(R.id.green);

			// strip the '#' prefix used for sorting by length
			final String theWord = items.get(position).substring(items.get(position).lastIndexOf("#") + 1,
					items.get(position).length());
			if (theWord != null) {
				word.setTypeface(tf);
				wordpoint.setTypeface(tf);
				word.setText(theWord);
				// The point value comes from the word's length, for example 6 letters give 5.
				wordpoint.setText(correspondance_points[theWord.length()] + "");
			}

			// In two-player mode, blue marks words found in UtilSettings.playerresults and green
			// marks words in the Intent's player list. Otherwise both icons are removed and found
			// words are coloured blue instead.
			if (utilsettings.twoplayers) {
				if (utilsettings.playerresults.contains(theWord)) {
					blue.setVisibility((View.VISIBLE));
				} else
					blue.setVisibility((View.INVISIBLE));

				if (playerresult.contains(theWord)) {
					green.setVisibility((View.VISIBLE));
				} else
					green.setVisibility((View.INVISIBLE));
			} else {
				blue.setVisibility(View.GONE);
				green.setVisibility(View.GONE);

				if (playerresult.contains(theWord)) {
					word.setTextColor(Color.BLUE);
					wordpoint.setTextColor(Color.BLUE);
				} else {
					word.setTextColor(Color.BLACK);
					wordpoint.setTextColor(Color.BLACK);
				}
			}

			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A dictionary opens only when NetworkChecker reports connectivity. The site
					// and language come from the 'langue2' setting, which defaults to 1.
					if (NetworkChecker.chkStatus(Results.this)) {
						String url = "";
						System.out.println("@@@@@langue44"
								+ Sauvegarde.getInstance(Results.this).getInt(
										"langue2", 1));
						switch (Sauvegarde.getInstance(Results.this).getInt(
								"langue2", 1)) {
						// Value 1 uses an English dictionary. Values 0, 2, 3 and 4 use the same
						// second service with French, German, Italian and Spanish locale codes.
						case 1:
							url = "http://www.thefreedictionary.com/"
									+ theWord;
							break;
						case 0:
							url = "http://m.sensagent.com/fr/definition-synonyme/definir.xhtml?w="
									+ theWord + "&stl=fr-fr";
							break;
						case 2:
							url = "http://m.sensagent.com/fr/definition-synonyme/definir.xhtml?w="
									+ theWord + "&stl=de-de";
							break;
						case 3:
							url = "http://m.sensagent.com/fr/definition-synonyme/definir.xhtml?w="
									+ theWord + "&stl=it-it";
							break;
						case 4:
							url = "http://m.sensagent.com/fr/definition-synonyme/definir.xhtml?w="
									+ theWord + "&stl=es-es";
							break;
						default:
							break;
						}
						Intent i = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						startActivity(i);
					}
				}
			});

			return v;
		}
	}

	public void vibrate(View v) {
		// Haptic feedback happens only while the 'vibration' setting is on, and that setting
		// defaults to on.
		if (Sauvegarde.getInstance(this).getBoolean("vibration", true)) {
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}

	}

	/**
	 * Holds whichever dialog was built last, either the help dialog or the rating dialog, so that
	 * the rating buttons can dismiss it.
	 */
	public AlertDialog alertDialog;

	/**
	 * Reuses the version dialog layout to show the dictionary hint, with its settings button
	 * hidden. Tapping outside the dialog dismisses it.
	 */
	protected void start_about() {
		LayoutInflater factory = getLayoutInflater();

		final View v = factory.inflate(R.layout.dialog_version, null);
		TextView help = (TextView) v.findViewById(R.id.new_version);
		help.setText(getString(R.string.click_dictionnary));
		Button gotosettings = (Button) v.findViewById(R.id.go_settings);
		gotosettings.setVisibility(View.GONE);
		AlertDialog.Builder builder = new AlertDialog.Builder(Results.this);
		builder.setView(v);
		alertDialog = builder.create();

		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);

		alertDialog.show();
	}
}

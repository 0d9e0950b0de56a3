/*
 * Sets up the screen for challenging one chosen player. Choosing an opponent opens the high-score
 * screen in direct selection mode. Playing builds a Challenge with the selected stake, the current
 * user as contender, the chosen opponent as contestant and a random level, stores it in
 * ScoreloopManager and starts GameActivity. The play button starts disabled and counts as enabled
 * only when the superclass allows it and an opponent is set. The third button opens the session's
 * payment URL.
 */
package com.scoreloop.android.coreui;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scoreloop.client.android.core.model.Challenge;
import com.scoreloop.client.android.core.model.Money;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import org.norroro.boogledroid.GalleryExample;
import org.norroro.boogledroid.GameActivity;
import org.norroro.boogledroid.R;
import org.norroro.boogledroid.Sauvegarde;
import org.norroro.boogledroid.file.Constantes;

public class DirectChallengeActivity extends NewChallengeActivity {

	private Typeface tf;
	private Button chooseOpponentButton;
	private Button getMoreButton;

	/**
	 * Drawn once per activity instance: a random fraction in [0, 1) is scaled by the range,
	 * truncated, then offset, which gives LOWER up to HIGHER minus one when HIGHER exceeds LOWER.
	 * With bounds 3 and 7, a fraction of 0.9 gives (int) 3.6 = 3, and adding 3 gives 6.
	 */
	int random = (int) (Math.random() * (Constantes.HIGHER - Constantes.LOWER)) + Constantes.LOWER;

	@Override
	public void onResume(){
		super.onResume();
		LinearLayout linear = (LinearLayout) findViewById(R.id.LinearLayoutmain);	
		linear.setBackgroundResource(GalleryExample.mImageIds[Sauvegarde.getInstance(getApplicationContext()).getInt("theme", 0)]);
	}


	@Override
	protected void initButtons() {

		playChallengeButton = (Button) findViewById(R.id.new_challenge_play_button);
		playChallengeButton.setEnabled(false);
		playChallengeButton.setTypeface(tf);

		playChallengeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {			
				Money stake = getSelectedStake();
				final Challenge challenge = new Challenge(stake);
				User me = Session.getCurrentSession().getUser();
				challenge.setContender(me);
				challenge.setContestant(opponent);
				challenge.setLevel(random);
				ScoreloopManager.setCurrentChallenge(challenge);
				Intent i = new Intent(DirectChallengeActivity.this, GameActivity.class);
				// The challenge reaches the game only through ScoreloopManager; the intent carries
				// just the "challenge" flag.
				i.putExtra("challenge", true);
				startActivity(i);
				close();
			}
		});


		chooseOpponentButton = (Button) findViewById(R.id.choose_opponent_button);
		chooseOpponentButton.setTypeface(tf);
		chooseOpponentButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(DirectChallengeActivity.this, HighscoresActivity.class);
				i.putExtra("ischallenge", true);
				// The selection-mode extra carries the DIRECT ordinal, and
				// FLAG_ACTIVITY_NO_HISTORY keeps the high-score screen off the back stack once the
				// user leaves it.
				i.putExtra(ChallengesActivity.EXTRA_HIGH_SCORES_SELECTION_MODE, ChallengesActivity.NewChallengeModes.DIRECT.ordinal());
				i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(i);
				close();
			}
		});

		getMoreButton = (Button) findViewById(R.id.getmore);
		getMoreButton.setTypeface(tf);
		
		getMoreButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Uses the same stored vibration setting and default as
				// ChallengesActivity.vibrate.
				if(Sauvegarde.getInstance(DirectChallengeActivity.this).getBoolean("vibration", true)){
					getMoreButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				}
				final String payment_url = Session.getCurrentSession().getPaymentUrl();

				if (payment_url != null) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri
							.parse(payment_url));
					startActivity(i);
				}

			}
		});
	}

	@Override
	protected void initChallengeInfo() {
		TextView challengeInfo = (TextView) findViewById(R.id.challenge_info);

		// Without an opponent, the info text is left as it is.
		if (null != opponent) {
			challengeInfo.setText(String.format(getString(R.string.new_direct_challenge), opponent.getLogin()));
		}
	}

	@Override
	protected boolean isPlayChallengeButtonEnabled(boolean cancelled) {
		return super.isPlayChallengeButtonEnabled(cancelled) && opponent != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.direct_challenge);
		tf = Typeface.createFromAsset(getAssets(), "fonts/impro.ttf");
	}
}

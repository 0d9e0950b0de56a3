/*
 * Sets its layout after the base onCreate and reapplies the saved theme background on every
 * resume. The play button puts a new challenge into ScoreloopManager, with the picked stake and
 * the current user as contender, before starting the game. The second button opens the session's
 * payment URL in a viewer when one is given.
 */
package com.scoreloop.android.coreui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.scoreloop.client.android.core.model.Challenge;
import com.scoreloop.client.android.core.model.Session;

import org.norroro.boogledroid.GalleryExample;
import org.norroro.boogledroid.GameActivity;
import org.norroro.boogledroid.R;
import org.norroro.boogledroid.Sauvegarde;

/**
 * Open challenge: anyone may take it up once the current user has played it.
 */
public class OpenChallengeActivity extends NewChallengeActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_challenge);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LinearLayout linear = (LinearLayout) findViewById(R.id.LinearLayoutmain);
		// The saved "theme" index defaults to 0 and must stay within mImageIds.
		linear.setBackgroundResource(GalleryExample.mImageIds[Sauvegarde.getInstance(getApplicationContext()).getInt("theme", 0)]);
	}

	@Override
	protected void initButtons() {
		playChallengeButton = (Button) findViewById(R.id.new_challenge_play_button);
		// GameActivity gives the challenge its grid and language, and GameResultActivity submits it.
		playChallengeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				final Challenge challenge = new Challenge(getSelectedStake());
				challenge.setContender(Session.getCurrentSession().getUser());
				ScoreloopManager.setCurrentChallenge(challenge);
				startActivity(new Intent(OpenChallengeActivity.this, GameActivity.class));
				// This screen closes, so going back from the game skips it.
				close();
			}
		});

		findViewById(R.id.getmore).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				final String payment_url = Session.getCurrentSession().getPaymentUrl();
				// With no payment URL the tap does nothing.
				if (payment_url != null) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payment_url)));
				}
			}
		});
	}
}

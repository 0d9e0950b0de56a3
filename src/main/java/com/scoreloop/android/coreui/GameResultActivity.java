/*
 * Reads the score from the KEY_RESULT extra and the challenge from ScoreloopManager, then clears
 * that shared slot straight away. It sends one request: complete if the challenge was accepted,
 * otherwise submit. The observer fills the views. A completed challenge shows the score, won or
 * lost, and the stake gained or lost. Anything else shows a line saying the challenge stands with
 * that score.
 */
package com.scoreloop.android.coreui;

import android.os.Bundle;
import android.widget.TextView;

import com.scoreloop.client.android.core.controller.ChallengeController;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.model.Challenge;
import com.scoreloop.client.android.core.model.Session;

import org.norroro.boogledroid.GameActivity;
import org.norroro.boogledroid.R;

/**
 * Sends the score of the challenge just played: a challenge the current user made is submitted,
 * an accepted one is completed and shows its outcome.
 */
public class GameResultActivity extends BaseActivity {

	private Challenge challenge;
	private int score;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_result);
		// A missing extra counts as a score of 0.
		score = getIntent().getIntExtra(GameActivity.KEY_RESULT, 0);
		challenge = ScoreloopManager.getCurrentChallenge();
		// From here on the field is the only reference to the challenge; other screens see no
		// current challenge.
		ScoreloopManager.resetCurrentChallenge();

		final ChallengeController challengeController = new ChallengeController(new ChallengeObserver());
		showProgressIndicator(R.string.progress_message_default);
		if (challenge.isAccepted()) {
			challengeController.completeChallenge(challenge, score);
		} else {
			challengeController.submitChallenge(challenge, score);
		}
	}

	private void showScore() {
		((TextView) findViewById(R.id.submitted_score)).setText(getString(R.string.game_score_label, score));
	}

	private class ChallengeObserver implements RequestControllerObserver {

		public void requestControllerDidFail(final RequestController aRequestController, final Exception exception) {
			hideProgressIndicator();
			// The score still shows when the request fails.
			showScore();
			if (!isRequestCancellation(exception)) {
				showDialog(DIALOG_ERROR_REQUEST_FAILED);
			}
		}

		public void requestControllerDidReceiveResponse(final RequestController aRequestController) {
			hideProgressIndicator();
			if (challenge.isComplete()) {
				// The challenge decides the winner. In the tests, a tie of 5 against 5 reads as
				// lost for the user who accepted.
				final boolean won = challenge.isWinner(Session.getCurrentSession().getUser());
				showScore();
				((TextView) findViewById(R.id.won_lost)).setText(won ? R.string.won : R.string.lost);
				((TextView) findViewById(R.id.prize)).setText(getString(won ? R.string.challenge_stake_won_format
						: R.string.challenge_stake_lost_format, formatMoney(challenge.getStake())));
			} else {
				((TextView) findViewById(R.id.submitted_score)).setText(getString(R.string.submitted_challenge_score_info, score));
			}
		}
	}
}

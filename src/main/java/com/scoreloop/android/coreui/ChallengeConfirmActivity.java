/*
 * Reads the challenge kept in ScoreloopManager and shows its contender and stake. The user's
 * answer goes through one ChallengeController whose observer is this screen. Both buttons show the
 * progress dialog before their request, and the observer hides it. On success the observer either
 * starts GameActivity, which goes on using the same current challenge, or clears that challenge,
 * and it closes this screen in both cases.
 */
package com.scoreloop.android.coreui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.scoreloop.client.android.core.controller.ChallengeController;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.model.Challenge;
import com.scoreloop.client.android.core.model.Session;

import org.norroro.boogledroid.GameActivity;
import org.norroro.boogledroid.R;

/**
 * Accept or reject the current challenge, another player's, tapped in the OPEN tab. Accepting it
 * plays its grid in its language.
 */
public class ChallengeConfirmActivity extends BaseActivity {

	private Challenge challenge;
	private ChallengeController challengeController;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_confirm);
		// A current challenge must be set before this screen starts; with none, getContender below
		// fails.
		challenge = ScoreloopManager.getCurrentChallenge();
		challengeController = new ChallengeController(new ChallengeObserver());

		((TextView) findViewById(R.id.challenge_info)).setText(getString(R.string.challenge_confirmation_format,
				challenge.getContender().getLogin(), formatMoney(challenge.getStake())));

		findViewById(R.id.accept_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The check happens before any request. Only a balance strictly below the stake is
				// refused, so a balance of 300 may accept a stake of 300.
				if (Session.getCurrentSession().getBalance().compareTo(challenge.getStake()) < 0) {
					showDialog(DIALOG_ERROR_BALANCE_TOO_LOW);
				} else {
					showProgressIndicator(R.string.progress_message_default);
					challengeController.acceptChallenge(challenge);
				}
			}
		});

		findViewById(R.id.reject_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				showProgressIndicator(R.string.progress_message_default);
				challengeController.rejectChallenge(challenge);
			}
		});
	}

	private class ChallengeObserver implements RequestControllerObserver {

		public void requestControllerDidFail(final RequestController aRequestController, final Exception exception) {
			hideProgressIndicator();
			// A cancelled request closes the dialog without an error.
			if (!isRequestCancellation(exception)) {
				showDialog(DIALOG_ERROR_REQUEST_FAILED);
			}
		}

		/**
		 * The answer has updated the challenge: accepted, it is played; rejected, it is dropped.
		 */
		public void requestControllerDidReceiveResponse(final RequestController aRequestController) {
			hideProgressIndicator();
			// Once the request is answered, the challenge reads as accepted after acceptChallenge
			// and not after rejectChallenge, so this tells the two answers apart.
			if (challenge.isAccepted()) {
				startActivity(new Intent(ChallengeConfirmActivity.this, GameActivity.class));
			} else {
				// A rejected challenge is cleared so no later screen picks it up as current.
				ScoreloopManager.resetCurrentChallenge();
			}
			// The screen closes either way, so going back from the game does not return here.
			finish();
		}
	}
}

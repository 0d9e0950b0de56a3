/*
 * Runs up to two requests in a row. When the saved submitting flag is set, a ScoreController
 * submits first, and its observer starts the ScoresController load whether or not the submit
 * worked. Otherwise the load starts at once. The progress dialog shown in onCreate is hidden by
 * whichever observer finishes or fails. The load's observer then binds the scores to the list
 * through an adapter that fills rank, login and result on each row.
 */
package com.scoreloop.android.coreui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoreController;
import com.scoreloop.client.android.core.controller.ScoresController;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;

import java.util.List;

import org.norroro.boogledroid.R;
import org.norroro.boogledroid.Sauvegarde;

/**
 * The best scores, best first. Opened from Results with Sauvegarde.isSubmitting set, it first
 * submits the "score" extra. Opened with "ischallenge", a tap on another player's row picks that
 * player as the opponent of a direct challenge.
 */
public class HighscoresActivity extends BaseActivity {

	private ListView listView;
	private ScoresController scoresController;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_highscores);
		listView = (ListView) findViewById(R.id.list_view);
		// Without the extra no click listener is set, so tapping a row does nothing.
		if (getIntent().getBooleanExtra("ischallenge", false)) {
			listView.setOnItemClickListener(new OnOpponentClickListener());
		}
		scoresController = new ScoresController(new ScoresObserver());

		showProgressIndicator(R.string.progress_message_default);
		final Sauvegarde sauvegarde = Sauvegarde.getInstance(this);
		if (sauvegarde.isSubmitting) {
			// The flag is cleared before submitting, so another opening of this screen loads the
			// list instead of submitting again.
			sauvegarde.isSubmitting = false;
			// A missing "score" extra submits 0.
			final Score score = new Score(getIntent().getIntExtra("score", 0), Session.getCurrentSession().getUser());
			new ScoreController(new ScoreObserver()).submitScore(score);
		} else {
			scoresController.loadScores();
		}
	}

	/**
	 * Shared by both observers; a cancelled request hides the dialog without an error.
	 */
	private void onRequestFailed(final Exception exception) {
		hideProgressIndicator();
		if (!isRequestCancellation(exception)) {
			showDialog(DIALOG_ERROR_REQUEST_FAILED);
		}
	}

	/**
	 * The list is loaded once the score is in, whether or not it got there.
	 */
	private class ScoreObserver implements RequestControllerObserver {

		public void requestControllerDidFail(final RequestController aRequestController, final Exception exception) {
			// The progress dialog is hidden here, so the load that follows runs without one while
			// the error dialog shows.
			onRequestFailed(exception);
			scoresController.loadScores();
		}

		public void requestControllerDidReceiveResponse(final RequestController aRequestController) {
			scoresController.loadScores();
		}
	}

	private class ScoresObserver implements RequestControllerObserver {

		public void requestControllerDidFail(final RequestController aRequestController, final Exception exception) {
			onRequestFailed(exception);
		}

		public void requestControllerDidReceiveResponse(final RequestController aRequestController) {
			hideProgressIndicator();
			// Each answer replaces the whole adapter.
			listView.setAdapter(new ScoreViewAdapter(HighscoresActivity.this, scoresController.getScores()));
		}
	}

	private class ScoreViewAdapter extends ArrayAdapter<Score> {

		public ScoreViewAdapter(final Context context, final List<Score> objects) {
			super(context, R.layout.sl_list_item, objects);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// A recycled row is reused; only a missing one is inflated.
			View rowView = convertView;
			if (rowView == null) {
				// The row is inflated with no parent.
				rowView = getLayoutInflater().inflate(R.layout.sl_list_item, null);
			}
			final Score score = getItem(position);
			((TextView) rowView.findViewById(R.id.rank)).setText(String.valueOf(score.getRank()));
			((TextView) rowView.findViewById(R.id.login)).setText(score.getUser().getLogin());
			((TextView) rowView.findViewById(R.id.result)).setText(String.valueOf(score.getResult()));
			return rowView;
		}
	}

	private class OnOpponentClickListener implements ListView.OnItemClickListener {

		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final Score score = (Score) parent.getItemAtPosition(position);
			// The user's own row is ignored, since a user can't challenge themselves.
			if (!score.getUser().equals(Session.getCurrentSession().getUser())) {
				final Intent intent = new Intent(HighscoresActivity.this, DirectChallengeActivity.class);
				// Only the login is passed; NewChallengeActivity builds the opponent User from it.
				intent.putExtra("opponent", score.getUser().getLogin());
				startActivity(intent);
				// The list closes, so going back from the new challenge screen skips it.
				finish();
			}
		}
	}
}

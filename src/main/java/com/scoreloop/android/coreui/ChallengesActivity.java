/*
 * Shows a three-tab challenge screen for the signed-in player: one tab to start a challenge or buy
 * more currency, one listing open challenges and one listing the player's past challenges. Each
 * tab switch runs tabChanged, which shows a progress indicator and starts a load. The open and
 * history tabs share one ChallengesController, whose observer fills whichever list matches the tab
 * current when the response arrives; the new tab reloads the user and then writes the login and
 * balance into its header. lastTab and initialized let onResume reopen the last tab and reload it
 * on every resume after the first.
 */
package com.scoreloop.android.coreui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pontiflex.mobile.webview.sdk.AdManagerFactory;
import com.scoreloop.client.android.core.controller.ChallengesController;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.controller.UserControllerObserver;
import com.scoreloop.client.android.core.model.Challenge;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import java.util.List;

import org.norroro.boogledroid.GalleryExample;
import org.norroro.boogledroid.R;
import org.norroro.boogledroid.Sauvegarde;

public class ChallengesActivity extends BaseActivity {

	/**
	 * Tab that tabChanged last loaded; restoreTab reselects it on resume.
	 */
	private Tabs lastTab;
	/**
	 * Stays false until the first onResume finishes, so restoreTab skips the first resume.
	 */
	private boolean initialized;
	/**
	 * Set only when the OPEN tab's content is first built, so it stays null until then; the
	 * response observer checks for that.
	 */
	private ListView openListView;
	private ListView historyListView;
	private ChallengesController challengesController;
	private UserController userController;
	private TabHost tabHost;
	/**
	 * Header views, looked up again on each updateUI call.
	 */
	TextView balance; 
	TextView wonlost; 
	private Typeface tf;
	/**
	 * The NEW tab's root view, kept so updateUI can find the header views; it is null until that
	 * tab's content is built.
	 */
	View layout;

	static final int DEFAULT_SCORE_VALUE = 0;

	static final String EXTRA_HIGH_SCORES_SELECTION_MODE = "HIGH_SCORES_SELECTION_MODE";

	/**
	 * Removing the adapters blanks both lists while a reload runs, so rows from the other tab or
	 * from the previous load are not shown.
	 */
	private void clearListViews() {
		if (openListView != null) {
			openListView.setAdapter(null);
		}
		if (historyListView != null) {
			historyListView.setAdapter(null);
		}
	}

	private View initHistoryChallengesLayout() {
		View layout = getLayoutInflater().inflate(R.layout.challenges_history_list, null);
		historyListView = (ListView) layout.findViewById(R.id.challenges_list);
		historyListView.setOnItemClickListener(new OnHistoryChallengeClickListener());
		return layout;
	}

	/**
	 * Precondition: layout must already hold the NEW tab's view, since the header views are looked
	 * up in it. Called from both outcomes of the user reload.
	 */
	public void updateUI() {
		balance = (TextView) layout.findViewById(R.id.challengebalance);
		wonlost = (TextView) layout.findViewById(R.id.challengewonlost);

		// The won/lost view shows the player's login.
		wonlost.setText(Session.getCurrentSession().getUser().getLogin());

		balance.setText(formatMoney(Session.getCurrentSession().getBalance()));
	}

	/**
	 * Builds the NEW tab: two buttons open the open-challenge and direct-challenge screens, and
	 * the third opens the session's payment URL in a viewer. When the session has no URL, that
	 * third button does nothing beyond the haptic feedback.
	 */
	private View initNewChallengeLayout() {
		layout = getLayoutInflater().inflate(R.layout.menuchallenge, null);

		final Button challengeanyone = (Button) layout.findViewById(R.id.anyoneplayer);
		final Button challengespecific = (Button) layout.findViewById(R.id.specificplayer);
		final Button getmore = (Button) layout.findViewById(R.id.getmore);
		challengeanyone.setHapticFeedbackEnabled(true);
		challengespecific.setHapticFeedbackEnabled(true);

		challengeanyone.setTypeface(tf);

		challengeanyone.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				vibrate(v);
				startActivity(new Intent(ChallengesActivity.this, OpenChallengeActivity.class));
			}
		});
		challengespecific.setTypeface(tf);

		challengespecific.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				vibrate(v);
				startActivity(new Intent(ChallengesActivity.this, DirectChallengeActivity.class));
			}
		});

		getmore.setTypeface(tf);

		getmore.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				vibrate(v);
				final String payment_url = Session.getCurrentSession().getPaymentUrl();

				if (payment_url != null) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri
							.parse(payment_url));
					startActivity(i);
				}

			}
		});


		return layout;
	}

	/*
	 * Vibrates your phone if vibration is enabled in the settings
	 */
	public void vibrate(View v){
		// Reads the stored "vibration" setting, which defaults to true when it was never saved.
		if(Sauvegarde.getInstance(this).getBoolean("vibration", true)){
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
	}


	private View initOpenChallengesLayout() {
		View layout = getLayoutInflater().inflate(R.layout.challenges_open_list, null);
		openListView = (ListView) layout.findViewById(R.id.challenges_list);
		openListView.setOnItemClickListener(new OnOpenChallengeClickListener());
		return layout;
	}

	/**
	 * Each tab's tag is a Tabs constant name, which lets tabChanged turn the tag back into the
	 * enum with valueOf. The content factories build each tab's view only when asked, so the list
	 * fields stay null until their tab is built. The change listener is attached before the tabs
	 * are added.
	 */
	private void initTabs() {
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(final String tabId) {
				tabChanged();
			}
		});

		initTab(tabHost, Tabs.NEW.name(), new TabHost.TabContentFactory() {
			public View createTabContent(final String tag) {
				return initNewChallengeLayout();
			}
		}, R.string.challenge_tab_new, getResources().getDrawable(R.drawable.ic_menu_cc));

		initTab(tabHost, Tabs.OPEN.name(), new TabHost.TabContentFactory() {
			public View createTabContent(final String tag) {

				return initOpenChallengesLayout();
			}
		}, R.string.challenge_tab_open, getResources().getDrawable(R.drawable.ic_menu_myplaces));

		initTab(tabHost, Tabs.HISTORY.name(), new TabHost.TabContentFactory() {
			public View createTabContent(final String tag) {
				return initHistoryChallengesLayout();
			}
		}, R.string.challenge_tab_history, getResources().getDrawable(R.drawable.ic_menu_recent_history));
	}

	private boolean isCurrentTabHistory() {
		// Compares against the tag set in initTabs; the response observer uses this and
		// isCurrentTabOpen to decide which list receives the loaded challenges.
		return tabHost.getCurrentTabTag().equals(Tabs.HISTORY.name());
	}

	private boolean isCurrentTabOpen() {
		return tabHost.getCurrentTabTag().equals(Tabs.OPEN.name());
	}

	/**
	 * The user reload refreshes the session user and balance; UserUpdateObserver hides the
	 * indicator and fills the header whether the request succeeds or fails.
	 */
	private void onTabNew() {
		showProgressIndicator(R.string.progress_message_default);
		userController = new UserController(new UserUpdateObserver());
		userController.loadUser();
	}

	/**
	 * Both list tabs share challengesController, so whichever load answers is written into the
	 * list of the tab that is current at that moment.
	 */
	private void onTabHistory() {
		showProgressIndicator(R.string.progress_message_default);
		clearListViews();
		challengesController.loadChallengeHistory();
	}

	private void onTabOpen() {
		showProgressIndicator(R.string.progress_message_default);
		clearListViews();
		challengesController.loadOpenChallenges();
	}

	/**
	 * Reselecting lastTab may not fire the change listener when that tab is already current, so
	 * tabChanged is called directly to force a fresh load.
	 */
	private void restoreTab() {
		if (initialized) {
			tabHost.setCurrentTabByTag(lastTab.name());
			tabChanged();
		}
	}

	private void tabChanged() {
		// The tags are Tabs names, so valueOf finds a constant; the default branch is reached only
		// if a constant is added to Tabs without a case here.
		final Tabs currentTab = Tabs.valueOf(tabHost.getCurrentTabTag());
		switch (currentTab) {
		case NEW: {
			onTabNew();


			break;
		}
		case OPEN: {
			onTabOpen();

			break;
		}
		case HISTORY: {
			onTabHistory();

			break;
		}
		default: {
			throw new IllegalStateException("Unhandled tab tag: " + currentTab.name());
		}
		}
		// Recorded after the load starts; restoreTab reads it on the next resume.
		lastTab = currentTab;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenges);
		// The typeface and the controller are set up before initTabs, because the tab content and
		// the loads started by tab changes use them.
		tf = Typeface.createFromAsset(getAssets(), "fonts/impro.ttf");
		challengesController = new ChallengesController(new ChallengesControllerObserver());
		initTabs();

	}    

	@Override
	protected void onResume() {
		super.onResume();
		// restoreTab runs before initialized flips to true, so the very first resume does not
		// reload through it.
		restoreTab();
		initialized = true;
		// Clears any challenge left in ScoreloopManager by a previous confirm or game screen.
		ScoreloopManager.resetCurrentChallenge();


		LinearLayout linear = (LinearLayout) findViewById(R.id.LinearLayoutmain);	
		// The stored "theme" index, default 0, selects the background image from
		// GalleryExample.mImageIds.
		linear.setBackgroundResource(GalleryExample.mImageIds[Sauvegarde.getInstance(getApplicationContext()).getInt("theme", 0)]);
	}

	/**
	 * Serves both list loads, since one controller handles the open and history requests.
	 */
	private class ChallengesControllerObserver implements RequestControllerObserver {

		public void requestControllerDidFail(final RequestController aRequestController, final Exception exception) {
			hideProgressIndicator();
			// Cancelled requests only hide the indicator; any other failure also shows the error
			// dialog.
			if (!isRequestCancellation(exception)) {
				showDialog(DIALOG_ERROR_REQUEST_FAILED);
			}
		}

		public void requestControllerDidReceiveResponse(final RequestController aRequestController) {
			// A null list means that tab's content was never built, so the response is dropped and
			// only the indicator is hidden.
			if (isCurrentTabOpen() && (openListView != null)) {
				final OpenChallengeViewAdapter openAdapter = new OpenChallengeViewAdapter(
						ChallengesActivity.this,
						R.layout.challenges_open_list,
						challengesController.getChallenges()
						);
				openListView.setAdapter(openAdapter);
			} else if (isCurrentTabHistory() && (historyListView != null)) {
				final HistoryChallengeViewAdapter historyAdapter = new HistoryChallengeViewAdapter(
						ChallengesActivity.this,
						R.layout.challenges_history_list,
						challengesController.getChallenges()
						);
				historyListView.setAdapter(historyAdapter);
			}
			hideProgressIndicator();
		}
	}



	/**
	 * Renders past challenges with the opponent's name, the stake and a coloured status; rows
	 * reuse convertView when one is given.
	 */
	private class HistoryChallengeViewAdapter extends ArrayAdapter<Challenge> {

		public HistoryChallengeViewAdapter(final Context context, final int textViewResourceId, final List<Challenge> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				final LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(R.layout.challenges_history_list_item, null);
			}
			final Challenge challenge = getItem(position);

			setUsernameForRow(rowView, challenge);
			setStakeTextForRow(rowView, challenge);
			setStatusTextForRow(rowView, challenge);

			return rowView;
		}

		private void setStakeTextForRow(final View rowView, final Challenge challenge) {
			final TextView challengeStake = (TextView) rowView.findViewById(R.id.stake);
			challengeStake.setText(formatMoney(challenge.getStake()));
		}

		/**
		 * Checks run in order and later matches override earlier ones: open or assigned shows
		 * pending in white, rejected shows rejected in light orange, and complete shows won in
		 * green or lost in red; anything else keeps the "other" text in white. A challenge that is
		 * both rejected and complete therefore ends up as won or lost.
		 */
		private void setStatusTextForRow(final View rowView, final Challenge challenge) {
			final TextView challengeStatus = (TextView) rowView.findViewById(R.id.status);
			String status = getString(R.string.challenge_other_cap);
			challengeStatus.setTextColor(Color.WHITE);
			if (challenge.isOpen()) {
				status = getString(R.string.challenge_pending_cap);
				challengeStatus.setTextColor(Color.WHITE);
			}
			if (challenge.isAssigned()) {
				status =getString(R.string.challenge_pending_cap);
				challengeStatus.setTextColor(Color.WHITE);
			}
			if (challenge.isRejected()) {
				status = getString(R.string.challenge_rejected_cap);
				challengeStatus.setTextColor(Color.rgb(255, 172, 117));
			}
			if (challenge.isComplete()) {
				if (challenge.isWinner(Session.getCurrentSession().getUser())) {
					status = getString(R.string.won);
				} else {
					status = getString(R.string.lost);
				}
				if (challenge.isWinner(Session.getCurrentSession().getUser())) {
					challengeStatus.setTextColor(Color.GREEN);
				} else {
					challengeStatus.setTextColor(Color.RED);

				}
			}
			challengeStatus.setText(status);
		}

		/**
		 * Starts with the invalid label, and no contestant gives the "anyone" label. When the
		 * player is the contender, the contestant's login is shown; when the player is the
		 * contestant and the contender is known, the contender's login is shown instead. A row
		 * where the player is neither side keeps the invalid label.
		 */
		private void setUsernameForRow(final View rowView, final Challenge challenge) {
			final TextView challengeName = (TextView) rowView.findViewById(R.id.name);
			String name = getString(R.string.challenge_invalid_cap);
			final User contender = challenge.getContender();
			final User contestant = challenge.getContestant();
			final User currentUser = Session.getCurrentSession().getUser();
			if (contestant == null) {
				name = getString(R.string.challenge_anyone_cap);
			} else {
				if (currentUser.equals(contender) && (contestant != null)) {
					name = contestant.getLogin();
				}
			}
			if (currentUser.equals(contestant) && contender != null) {
				name = contender.getLogin();
			}
			challengeName.setText(name);
		}
	}

	/**
	 * Its ordinal is passed to the high-score screen as the selection-mode extra.
	 */
	enum NewChallengeModes {
		NONE, OPEN, DIRECT
	}

	private class OnHistoryChallengeClickListener implements ListView.OnItemClickListener {

		/**
		 * Shows the creation date and the contestant's skill, with "---" when the skill is empty.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final Challenge challenge = (Challenge) parent.getItemAtPosition(position);
			assert challenge != null;
			assert challenge.getContender() != null;
			String msg = String.format(getString(R.string.history_challenge_info_format), 
					DEFAULT_DATE_FORMAT.format(challenge.getCreatedAt()),
					(isEmpty(challenge.getContestantSkill())) ? "---" : challenge.getContestantSkill());
			showInfoDialog(msg);
		}

	}

	private class OnOpenChallengeClickListener implements ListView.OnItemClickListener {

		/**
		 * Taps do nothing unless the integer part of the balance amount is above zero. After that,
		 * a challenge the player created shows the self-challenge error, and a balance that
		 * compares below the stake shows the low-balance error; for example, a balance of 50
		 * against a stake of 100 gives that error. Otherwise the player becomes the contestant and
		 * the challenge is stored in ScoreloopManager for the confirm screen.
		 */
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final Challenge tappedChallenge = (Challenge) parent.getItemAtPosition(position);
			final Session session = Session.getCurrentSession();
			final User currentUser = session.getUser();
			if (session.getBalance().getAmount().intValue() > 0) {
				assert tappedChallenge != null;
				assert tappedChallenge.getContender() != null;
				final User possibleContender = tappedChallenge.getContender();
				if (possibleContender.equals(currentUser)) {
					showDialog(DIALOG_ERROR_SELF_CHALLENGE);
				} 
				else if (session.getBalance().compareTo(tappedChallenge.getStake()) < 0) {
					showDialog(DIALOG_ERROR_BALANCE_TOO_LOW);
				} 
				else {
					tappedChallenge.setContestant(currentUser);
					tappedChallenge.setContender(possibleContender);
					ScoreloopManager.setCurrentChallenge(tappedChallenge);
					startActivity(new Intent(ChallengesActivity.this, ChallengeConfirmActivity.class));


				}
			}
		}
	}

	private class OpenChallengeViewAdapter extends ArrayAdapter<Challenge> {

		public OpenChallengeViewAdapter(final Context context, final int textViewResourceId, final List<Challenge> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				final LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(R.layout.challenges_open_list_item, null);
			}
			final TextView challengeName = (TextView) rowView.findViewById(R.id.name);
			final ImageView challengeFlag = (ImageView) rowView.findViewById(R.id.openflag);
			final TextView challengeStake = (TextView) rowView.findViewById(R.id.stake);
			final Challenge challenge = getItem(position);
			// Modes 0 to 4 each pick a flag drawable; any other value falls back to the same
			// drawable as mode 0.
			switch(challenge.getMode()){
			case 0: //fr
				challengeFlag.setImageResource(R.drawable.french_small);
				break;
			case 1: //en
				challengeFlag.setImageResource(R.drawable.english_small);
				break;
			case 2: //de
				challengeFlag.setImageResource(R.drawable.german_small);
				break;
			case 3: //it
				challengeFlag.setImageResource(R.drawable.italy_small);
				break;
			case 4://es
				challengeFlag.setImageResource(R.drawable.spanish_small);
				break;
			default:
				challengeFlag.setImageResource(R.drawable.french_small);
				break;
			}
			challengeName.setText(challenge.getContender().getLogin());
			// Open rows use the simple money format, while history rows use formatMoney.
			challengeStake.setText(formatMoneySimple(challenge.getStake()));
			return rowView;
		}
	}

	/**
	 * The constant names double as TabHost tags, so renaming one changes the tag it matches.
	 */
	enum Tabs {
		HISTORY, NEW, OPEN
	}

	/**
	 * Only the two request outcomes do any work; the e-mail and username callbacks are empty.
	 */
	private class UserUpdateObserver implements UserControllerObserver {

		public void onEmailAlreadyTaken(final UserController controller) {
		}

		public void onEmailInvalidFormat(final UserController controller) {
		}

		public void onUsernameAlreadyTaken(final UserController controller) {
		}

		/**
		 * On failure the header is still filled from whatever the session already holds, and no
		 * error dialog is shown.
		 */
		public void requestControllerDidFail(final RequestController aRequestController, final Exception exception) {
			hideProgressIndicator();
			updateUI();
		}

		public void requestControllerDidReceiveResponse(final RequestController aRequestController) {
			hideProgressIndicator();
			updateUI();    
			// An ad is requested only after a successful reload.
			AdManagerFactory.createInstance(getApplication()).showAd(3);
		}

		public void userControllerDidFailOnEmailAlreadyTaken(final UserController userController) {
		}

		public void userControllerDidFailOnInvalidEmailFormat(final UserController userController) {
		}

		public void userControllerDidFailOnUsernameAlreadyTaken(final UserController userController) {
		}
	}
}

/*
 * onCreate reads an optional opponent login. onPostCreate sizes the slider from the session
 * balance, shows the balance and a too-low notice, and calls the subclass hooks initButtons and
 * initChallengeInfo. It then wires the slider so every change refreshes the stake text and the
 * play button. initButtons must assign playChallengeButton, because updateStake uses it straight
 * after.
 */
package com.scoreloop.android.coreui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.scoreloop.client.android.core.model.Money;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import java.math.BigDecimal;

import org.norroro.boogledroid.R;

/**
 * Base of the screens that make a challenge: the stake is picked on a slider from 0 to the
 * balance. Subclasses set their layout in onCreate after this class's onCreate, so the views are
 * looked up in onPostCreate.
 */
public abstract class NewChallengeActivity extends BaseActivity {

	/**
	 * The starting stake, lowered to the balance when the balance is smaller.
	 */
	static final int DEFAULT_STAKE = 100;

	protected Button playChallengeButton;
	/**
	 * The contestant of a direct challenge, from the "opponent" extra (a login), else null.
	 */
	protected User opponent;
	private SeekBar stakeSlider;
	private TextView stakeDisplay;

	protected abstract void initButtons();

	protected void initChallengeInfo() {
	}

	protected void close() {
		finish();
	}

	protected Money getSelectedStake() {
		// The slider only moves in whole numbers, so stakes are whole amounts.
		return new Money(BigDecimal.valueOf(stakeSlider.getProgress()));
	}

	/**
	 * Play needs a stake above 0, so a balance above 0.
	 */
	protected boolean isPlayChallengeButtonEnabled(final boolean cancelled) {
		// Subclasses may override this with further conditions. With the slider at 0 the button is
		// always off.
		return !cancelled && (getSelectedStake().getAmount().signum() > 0);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String login = getIntent().getStringExtra("opponent");
		if (login != null) {
			opponent = new User(login);
		}
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		final Money balance = Session.getCurrentSession().getBalance();
		// intValue drops any fraction, and a negative balance is clamped to 0. For example a
		// balance of 990 gives a slider up to 990 starting at 100, and a balance of 50 gives one
		// up to 50 starting at 50.
		final int max = Math.max(balance.getAmount().intValue(), 0);
		((TextView) findViewById(R.id.new_challenge_balance)).setText(getString(R.string.new_challenge_balance, formatMoney(balance)));
		// The notice shows exactly when the slider can only sit at 0.
		findViewById(R.id.new_challenge_balance_too_low).setVisibility(max > 0 ? View.GONE : View.VISIBLE);
		stakeDisplay = (TextView) findViewById(R.id.new_challenge_stake_display);
		stakeSlider = (SeekBar) findViewById(R.id.new_challenge_stake_slider);
		stakeSlider.setMax(max);
		stakeSlider.setProgress(Math.min(DEFAULT_STAKE, max));

		// Both hooks run after the slider is sized, so subclasses can read the selected stake.
		initButtons();
		initChallengeInfo();

		// No listener is set when setProgress runs above, so the display is filled by the explicit
		// call below instead.
		stakeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
				updateStake();
			}

			public void onStartTrackingTouch(final SeekBar seekBar) {
			}

			public void onStopTrackingTouch(final SeekBar seekBar) {
			}
		});
		updateStake();
	}

	private void updateStake() {
		stakeDisplay.setText(formatMoney(getSelectedStake()));
		playChallengeButton.setEnabled(isPlayChallengeButtonEnabled(false));
	}
}

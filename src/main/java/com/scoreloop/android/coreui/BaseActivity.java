/*
 * Subclasses show the progress dialog before a request and hide it from their request observers,
 * keeping at most one open at a time. Error dialogs are built lazily by id through Activity's
 * managed-dialog callback, so each id's dialog is created once and reused. Money goes through
 * string resources using the amount's plain decimal form. onDestroy dismisses any progress dialog
 * still open before the activity goes away.
 */
package com.scoreloop.android.coreui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.widget.TabHost;

import com.scoreloop.client.android.core.model.Money;

import java.text.DateFormat;
import java.util.concurrent.CancellationException;

import org.norroro.boogledroid.R;

/**
 * Helpers shared by the Scoreloop screens: progress indicator, error dialogs, money and dates.
 */
public class BaseActivity extends Activity {

	/**
	 * Ids passed to showDialog and mapped to a message in onCreateDialog. They must stay distinct
	 * from each other and from ids that subclasses pass to the base class.
	 */
	static final int DIALOG_ERROR_REQUEST_FAILED = 3;
	static final int DIALOG_ERROR_SELF_CHALLENGE = 4;
	static final int DIALOG_ERROR_BALANCE_TOO_LOW = 9;

	/**
	 * Shared by all screens: a medium date with a short time. The tests build the same format to
	 * check a challenge's creation date.
	 */
	protected static final DateFormat DEFAULT_DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

	/**
	 * Null whenever no progress dialog is showing.
	 */
	private ProgressDialog progressDialog;

	protected static boolean isEmpty(final String string) {
		return (string == null) || (string.length() == 0);
	}

	protected String formatMoney(final Money money) {
		// toPlainString keeps BigDecimal from using exponent form, so an amount like 1E+3 still
		// prints as 1000.
		return getString(R.string.money_format, money.getAmount().toPlainString());
	}

	protected String formatMoneySimple(final Money money) {
		return getString(R.string.money_format_simple, money.getAmount().toPlainString());
	}

	protected void initTab(final TabHost tabHost, final String tag, final TabHost.TabContentFactory factory, final int label, final Drawable icon) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label), icon).setContent(factory));
	}

	protected boolean isRequestCancellation(final Exception exception) {
		return exception instanceof CancellationException;
	}

	protected void showProgressIndicator(final int message) {
		// Dismissing first means a second call replaces the earlier dialog instead of leaving it
		// on screen with no reference to it.
		hideProgressIndicator();
		progressDialog = ProgressDialog.show(this, "", getString(message), true);
	}

	protected void hideProgressIndicator() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes a repeated hide do nothing.
			progressDialog = null;
		}
	}

	protected void showInfoDialog(final String message) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {
		case DIALOG_ERROR_REQUEST_FAILED:
			return createErrorDialog(R.string.error_message_network);
		case DIALOG_ERROR_SELF_CHALLENGE:
			return createErrorDialog(R.string.error_message_self_challenge);
		case DIALOG_ERROR_BALANCE_TOO_LOW:
			return createErrorDialog(R.string.error_balance_to_low);
		default:
			// Unknown ids fall through to Activity.
			return super.onCreateDialog(id);
		}
	}

	private Dialog createErrorDialog(final int message) {
		// Only built here; showDialog shows it and keeps it for later calls with the same id.
		return new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).create();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed while its window still belongs to a live activity.
		hideProgressIndicator();
		super.onDestroy();
	}
}

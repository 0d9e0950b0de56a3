/*
 * Stand-in for the Scoreloop client (the game server's client), which can't be had here: a
 * challenge for a stake. The contender plays first and submits it; it then stands open (for
 * anyone) or assigned (to its contestant) until a contestant accepts or rejects it, and an
 * accepted one is complete once the contestant has played. The higher score wins; on a tie the
 * contender keeps the win. The objects given out are copies of the server's records.
 */
package com.scoreloop.client.android.core.model;

import java.util.Date;

public class Challenge {

	static final int CREATED = 0;
	static final int OPEN = 1;
	static final int ASSIGNED = 2;
	static final int ACCEPTED = 3;
	static final int REJECTED = 4;
	static final int COMPLETE = 5;

	/** The server record's number, 0 until submitted. */
	int identifier;
	int status = CREATED;
	private Money stake;
	private User contender;
	private User contestant;
	private int level;
	private int mode;
	Integer contenderScore;
	Integer contestantScore;
	Date createdAt = new Date();

	public Challenge(final Money stake) {
		this.stake = stake;
	}

	public Money getStake() {
		return stake;
	}

	public User getContender() {
		return contender;
	}

	public void setContender(final User contender) {
		this.contender = contender;
	}

	public User getContestant() {
		return contestant;
	}

	public void setContestant(final User contestant) {
		this.contestant = contestant;
	}

	/** The grid number. */
	public int getLevel() {
		return level;
	}

	public void setLevel(final int level) {
		this.level = level;
	}

	/** The language, 0 to 4 as the game's "langue2" setting. */
	public int getMode() {
		return mode;
	}

	public void setMode(final int mode) {
		this.mode = mode;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	/** The contestant's score in this challenge as text, null until the contestant has played. */
	public String getContestantSkill() {
		return (contestantScore == null) ? null : contestantScore.toString();
	}

	public boolean isOpen() {
		return status == OPEN;
	}

	public boolean isAssigned() {
		return status == ASSIGNED;
	}

	public boolean isAccepted() {
		return status == ACCEPTED;
	}

	public boolean isRejected() {
		return status == REJECTED;
	}

	public boolean isComplete() {
		return status == COMPLETE;
	}

	public boolean isWinner(final User user) {
		return isComplete() && (user != null) && user.equals(getWinner());
	}

	User getWinner() {
		return (contestantScore.intValue() > contenderScore.intValue()) ? contestant : contender;
	}

	User getLoser() {
		return contender.equals(getWinner()) ? contestant : contender;
	}

	Challenge copy() {
		final Challenge copy = new Challenge(stake);
		copyTo(copy);
		return copy;
	}

	void copyTo(final Challenge other) {
		other.identifier = identifier;
		other.status = status;
		other.stake = stake;
		other.contender = contender;
		other.contestant = contestant;
		other.level = level;
		other.mode = mode;
		other.contenderScore = contenderScore;
		other.contestantScore = contestantScore;
		other.createdAt = createdAt;
	}
}

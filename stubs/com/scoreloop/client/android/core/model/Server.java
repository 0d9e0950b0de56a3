/*
 * Stand-in for the Scoreloop client (the game server's client), which can't be had here: the game
 * server itself, kept in memory in static state. The controllers call it when their answer is
 * delivered; a refused request throws, and the controller reports the failure to its observer.
 * New users start with START_BALANCE coins. Session.reset() empties it.
 */
package com.scoreloop.client.android.core.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Server {

	static final BigDecimal START_BALANCE = new BigDecimal(1000);

	static final Map<User, BigDecimal> balances = new HashMap<User, BigDecimal>();
	/** Every submitted challenge, oldest first. */
	static final List<Challenge> challenges = new ArrayList<Challenge>();
	/** Every submitted score, oldest first. */
	static final List<Score> scores = new ArrayList<Score>();

	private Server() {
	}

	static BigDecimal balance(final User user) {
		BigDecimal balance = balances.get(user);
		if (balance == null) {
			balance = START_BALANCE;
			balances.put(user, balance);
		}
		return balance;
	}

	private static User currentUser() {
		return Session.getCurrentSession().getUser();
	}

	/**
	 * Open to the current user: open to anyone (the user's own included), or assigned to the user.
	 */
	private static boolean isOpenTo(final Challenge record, final User user) {
		return record.isOpen() || (record.isAssigned() && user.equals(record.getContestant()));
	}

	/** Challenges open to anyone, the current user's own included, and those assigned to the user. */
	public static List<Challenge> openChallenges() {
		final User user = currentUser();
		final List<Challenge> list = new ArrayList<Challenge>();
		for (final Challenge record : challenges) {
			if (isOpenTo(record, user)) {
				list.add(record.copy());
			}
		}
		return list;
	}

	/** The current user's challenges, as contender or contestant, newest first. */
	public static List<Challenge> challengeHistory() {
		final User user = currentUser();
		final List<Challenge> list = new ArrayList<Challenge>();
		for (int i = challenges.size() - 1; i >= 0; i--) {
			final Challenge record = challenges.get(i);
			if (user.equals(record.getContender()) || user.equals(record.getContestant())) {
				list.add(record.copy());
			}
		}
		return list;
	}

	/**
	 * Stores a new challenge of the current user with the user's score: it stands open, or assigned
	 * when it has a contestant. The given challenge is updated from the record.
	 */
	public static void submitChallenge(final Challenge challenge, final int score) {
		final User user = currentUser();
		if ((challenge.status != Challenge.CREATED) || !user.equals(challenge.getContender()) || user.equals(challenge.getContestant())) {
			throw new IllegalStateException("not a new challenge of " + user);
		}
		checkStake(user, challenge.getStake());
		final Challenge record = challenge.copy();
		record.identifier = challenges.size() + 1;
		record.status = (record.getContestant() == null) ? Challenge.OPEN : Challenge.ASSIGNED;
		record.contenderScore = Integer.valueOf(score);
		challenges.add(record);
		record.copyTo(challenge);
	}

	/** The current user takes up an open or assigned challenge of another user. */
	public static void acceptChallenge(final Challenge challenge) {
		final User user = currentUser();
		final Challenge record = findOpenTo(challenge, user);
		checkStake(user, record.getStake());
		record.setContestant(user);
		record.status = Challenge.ACCEPTED;
		record.copyTo(challenge);
	}

	public static void rejectChallenge(final Challenge challenge) {
		final User user = currentUser();
		final Challenge record = findOpenTo(challenge, user);
		record.setContestant(user);
		record.status = Challenge.REJECTED;
		record.copyTo(challenge);
	}

	/**
	 * The current user, contestant of an accepted challenge, has played it with this score. The
	 * stake goes from the loser's balance to the winner's.
	 */
	public static void completeChallenge(final Challenge challenge, final int score) {
		final User user = currentUser();
		final Challenge record = find(challenge);
		if (!record.isAccepted() || !user.equals(record.getContestant())) {
			throw new IllegalStateException("not accepted by " + user);
		}
		record.contestantScore = Integer.valueOf(score);
		record.status = Challenge.COMPLETE;
		final BigDecimal stake = record.getStake().getAmount();
		balances.put(record.getWinner(), balance(record.getWinner()).add(stake));
		balances.put(record.getLoser(), balance(record.getLoser()).subtract(stake));
		record.copyTo(challenge);
	}

	public static void submitScore(final Score score) {
		balance(score.getUser());
		scores.add(new Score(score.getResult(), score.getUser()));
	}

	/** Every score, best first (on a tie the earlier first), ranked from 1. */
	public static List<Score> scores() {
		final List<Score> list = new ArrayList<Score>();
		for (final Score score : scores) {
			int position = 0;
			while ((position < list.size()) && (list.get(position).getResult() >= score.getResult())) {
				position++;
			}
			list.add(position, new Score(score.getResult(), score.getUser()));
		}
		for (int i = 0; i < list.size(); i++) {
			list.get(i).rank = i + 1;
		}
		return list;
	}

	private static Challenge find(final Challenge challenge) {
		if ((challenge.identifier < 1) || (challenge.identifier > challenges.size())) {
			throw new IllegalStateException("unknown challenge");
		}
		return challenges.get(challenge.identifier - 1);
	}

	private static Challenge findOpenTo(final Challenge challenge, final User user) {
		final Challenge record = find(challenge);
		if (!isOpenTo(record, user) || user.equals(record.getContender())) {
			throw new IllegalStateException("not open to " + user);
		}
		return record;
	}

	private static void checkStake(final User user, final Money stake) {
		if ((stake.getAmount().signum() <= 0) || (stake.getAmount().compareTo(balance(user)) > 0)) {
			throw new IllegalStateException("stake out of the balance of " + user);
		}
	}
}

/*
 * Holds the card numbers of one hand, read once at construction.
 */
package com.valroren.android.game.net;

import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * One hand of a game message ("fh" or "sh"): its cards under "cs", as in the message itself. A
 * null object, or one without cards, gives null.
 */
public class PlayerHandCard {
	private int[] cards;

	public PlayerHandCard(ISFSObject obj) {
		// Reads "cs" from the object and converts it to an int array in two SFSObjectUtil steps.
		cards = SFSObjectUtil.getIntArray(SFSObjectUtil.getIntArray(obj, "cs"));
	}

	/**
	 * Returns the field itself, not a copy.
	 */
	public int[] getCardsAsArray() {
		return cards;
	}
}

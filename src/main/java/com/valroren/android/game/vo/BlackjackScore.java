/*
 * An empty type with no fields or methods; TourPlayer only stores a reference to it.
 */
package com.valroren.android.game.vo;

public class BlackjackScore {
}

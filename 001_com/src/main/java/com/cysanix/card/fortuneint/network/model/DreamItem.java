package com.cysanix.card.fortuneint.network.model;

/**
 * One dream interpretation: the dream, its lucky number and the interpretation.
 */
public class DreamItem {
	public String title;
	public String number;
	public String comment;
}

package com.cysanix.card.fortuneint.network.model;

/**
 * Today's two lucky numbers from the fortune server.
 */
public class LuckyNumberData {
	public String pk;
	public String first;
	public String second;
}

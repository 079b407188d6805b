package com.cysanix.card.fortuneint.network.model;

/**
 * Today's fortune from the fortune server: summary and detail text (parts end with ';').
 */
public class FortuneData {
	public String pk;
	public String summary;
	public String detail;
}

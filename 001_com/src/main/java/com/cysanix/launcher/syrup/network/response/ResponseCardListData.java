/*
 * Serializable holder for a list of cards plus a card count kept as a string; every field starts
 * empty, not null.
 */
package com.cysanix.launcher.syrup.network.response;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseCardListData implements Serializable {

	private static final long serialVersionUID = 123412847L;

	public ArrayList<CardList> cardList = new ArrayList<CardList>();
	
	public String cardCount = ""; 
	
	/**
	 * As a non-static inner class, each CardList keeps a reference to its enclosing
	 * ResponseCardListData, which is serialized along with it.
	 */
	public class CardList implements Serializable {

		private static final long serialVersionUID = 123412848L;
		
		public String id = "";
		public String type = "";
		public String membershipNo = "";
		public String name = "";
		public String image = "";
		public String logoImage = "";
		public String color = "";
		public String slogan = "";
		public String issueDate = "";
		public String isDeleted = "";
		public String barcodeType = "";
		public String barcode = "";
		public int  clickCount = 0;
	}
}

/*
 * Lets a card query network availability and a card's current type.
 */
package com.cysanix.cfw;

public interface ICardViewer {
	public boolean checkIfNetworkAvailable();
	public int getCurrentType( String cardId );
}

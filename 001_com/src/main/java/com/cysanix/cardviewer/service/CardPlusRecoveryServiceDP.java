/*
 * Subclass of CardPlusRecoveryService that adds no behaviour of its own.
 */
package com.cysanix.cardviewer.service;

public class CardPlusRecoveryServiceDP extends CardPlusRecoveryService {
	}

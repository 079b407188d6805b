/*
 * Picks the Korean or English text of category, box, card and rollup data by the operator's
 * language: the Korean field when the language is "ko" and the English field otherwise. A lazily
 * created singleton holds the operator read from PageController when the instance is made, and
 * clear drops the instance so the next getInstance reads the operator again.
 */
package com.cysanix.cardviewer.fragment.support;

import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.model.preview.RollupInfo;
import com.cysanix.cardviewer.network.data.response.ResponseAppItemObject;
import com.cysanix.cardviewer.network.data.response.ResponseCategoryItemObject;
import com.cysanix.cardviewer.network.data.response.ResponseContentItemObject;

public class CardDictionary {
	/**
	 * Null until the first getInstance call, and again after clear.
	 */
	private static CardDictionary mInstance = null;
	private CardViewerOperator mOperator;

	private CardDictionary() {
		// The operator is captured once, but its language is read on every getter call, so a
		// language change on the same operator is picked up.
		mOperator = PageController.getInstance().getCardViewerOperator();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized CardDictionary getInstance() {
		if(mInstance == null) {
			mInstance = new CardDictionary();
		}
		return mInstance;
	}
	
	public static void clear() {
		// The next getInstance after this builds a fresh instance with the operator current at
		// that time.
		mInstance = null;
	}
	
	public String getCategoryName(ResponseCategoryItemObject responseCategoryItemObject) {
		// Any language other than exactly "ko", including null, selects the English title.
		String categoryName = "ko".equals(mOperator.getLanguage()) ? responseCategoryItemObject.getTitle() : responseCategoryItemObject.getTitleEn();
		return categoryName;
	}
	
	public String getBoxTitle(ResponseContentItemObject responseContentItemObject) {
		String boxTitle = "ko".equals(mOperator.getLanguage()) ? responseContentItemObject.getTitle() : responseContentItemObject.getTitleEn();
		return boxTitle;
	}
	
	public String getCardTitle(ResponseAppItemObject responseAppItemObject) {
		String cardTitle = "ko".equals(mOperator.getLanguage()) ? responseAppItemObject.getTitle() : responseAppItemObject.getTitleEn();
		return cardTitle;
	}
	
	public String getCardCategory(ResponseAppItemObject responseAppItemObject) {
		String cardCategory = "ko".equals(mOperator.getLanguage()) ? responseAppItemObject.getCategoryName() : responseAppItemObject.getCategoryEn();
		return cardCategory;
	}
	
	public String getCardDescription(ResponseAppItemObject responseAppItemObject) {
		String cardDescription = "ko".equals(mOperator.getLanguage()) ? responseAppItemObject.getDescription() : responseAppItemObject.getDescriptionEn();
		return cardDescription;
	}
	

	public String getRollupDescription(RollupInfo rollUpInfo) {
		String rollUpDesc = "ko".equals(mOperator.getLanguage()) ? rollUpInfo.getDescription() : rollUpInfo.getDescriptionEn();
		return rollUpDesc;
	}

	public String getRollupOkButtonDesc(RollupInfo rollUpInfo) {
		String rollUpOkButtonDesc = "ko".equals(mOperator.getLanguage()) ? rollUpInfo.getOkButtonDescription() : rollUpInfo.getOkButtonDescriptionEn();
		return rollUpOkButtonDesc;
	}

	
	public String getRollupCancelButtonDesc(RollupInfo rollUpInfo) {
		String rollUpCancelButtonDesc = "ko".equals(mOperator.getLanguage()) ? rollUpInfo.getCancelButtonDescription() : rollUpInfo.getCancelButtonDescriptionEn();
		return rollUpCancelButtonDesc;
	}
}

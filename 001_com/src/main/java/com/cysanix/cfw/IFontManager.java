package com.cysanix.cfw;

import android.graphics.Typeface;

/**
 * 카드멀티뷰어의 기본 폰트 관련 제어를 위한 객체.<br/>
 */
public interface IFontManager extends IManager {
	
	/**
	 * return font.
	 * @param fontStyle 스타일
	 * @return Typeface 객체
	 */
	public Typeface getFont( final Fonts fontStyle );
	
	/**
	 * 사용중인 Font.
	 */
	public enum Fonts {
		
		/**
		 * The single constant, so it is the only style any caller can pass to getFont.
		 */
		NOT_SUPPORTED_YET(""),
		;
		
		/** 카드멀티뷰어 font 리소스명 */
		public String resourceFileName = "";
		
		Fonts( final String resourceFileName ) {
			this.resourceFileName = resourceFileName;
		}
	}
}

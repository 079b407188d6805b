package com.cysanix.cfw;

import com.cysanix.cfw.internal.CardPackageManager;
import com.cysanix.cfw.internal.FontManager;
import com.cysanix.cfw.internal.GlobalSettingManager;
import com.cysanix.cfw.internal.NetworkManager;
import com.cysanix.cfw.internal.TaskManager;
import com.cysanix.cfw.internal.UpdateManager;

/**
 * {@link IManager} 객체를 제공하는 팩토리 클래스.<br/>
 * Flag 값에 따라 구현체 객체를 return 한다.
 *
 */
public class CFWManagerFactory {

	
	/** 카드패키지 매니저 상수 */
	public static final int CARD_PACKAGE_MANAGER = 0x14;
	
	/** 네트워크 매니저 상수 */
	public static final int NETWORK_MANAGER = 0x28;
	
	/** 태스크 매니저 상수 */
	public static final int TASK_MANAGER = 0x32;

	/** 업데이트 매니저 상수 */
	public static final int UPDATE_MANAGER = 0x3C;
	
	/** 글로벌 세팅 매니저 상수 */
	public static final int GLOBAL_SETTING_MANAGER = 0x46;
	
	/** 폰트 매니저 상수 */
	public static final int FONT_MANAGER = 0x50;
	
	
	/**
	 * {@link IManager} 객체 return.<br/>
	 * 
	 * @param flag 
	 * 		{@link #CARD_PACKAGE_MANAGER} 상수로 들어오면 {@link CardPackageManager} 객체 return.<br/>
	 * 		{@link #NETWORK_MANAGER} 상수로 들어오면 {@link NetworkManager} 객체 return.<br/>
	 * 		{@link #TASK_MANAGER} 상수로 들어오면 {@link TaskManager} 객체 return.<br/>
	 * 		{@link #UPDATE_MANAGER} 상수로 들어오면 {@link UpdateManager} 객체 return.<br/>
	 * 		{@link #GLOBAL_SETTING_MANAGER} 상수로 들어오면 {@link GlobalSettingManager} 객체 return.<br/>
	 * 		{@link #FONT_MANAGER} 상수로 들어오면 {@link FontManager} 객체 return.<br/>
	 * 
	 * @return {@link IManager} 구현체 객체, 해당하지 않는 flag 이면 null
	 */
	public static IManager getManager( int flag ) {
		// Stays null for any flag that matches no constant, so callers must check the result.
		IManager manager = null;
		
		// Matching is by exact value, not by bits. The constants overlap as bits, for example 0x14
		// | 0x28 = 0x3C, which is UPDATE_MANAGER, so OR-ed flags select the wrong manager.
		switch( flag ) {
			case CARD_PACKAGE_MANAGER :
				manager = CardPackageManager.getInstance();
				break;
				
			case NETWORK_MANAGER :
				manager = NetworkManager.getInstance();
				break;
			
			case TASK_MANAGER :
				manager = TaskManager.getInstance();
				break;
				
			case UPDATE_MANAGER :
				manager = UpdateManager.getInstance();
				break;
				
			case GLOBAL_SETTING_MANAGER :
				manager = GlobalSettingManager.getInstance();
				break;
			
			case FONT_MANAGER :
				manager = FontManager.getInstance();
				break;
		}
		
		return manager;
	}
}

/*
 * Holds one test-menu row: its label, the service to call and the annotated method name used as
 * the action.
 */
package com.skt.aicloud.sdk.plugin;

public class AICloudTestMenu {

	private String _ServieName;
	private String _ActionName;	
	private String _TestName;
	

	public AICloudTestMenu(String testName, String service, String action)
	{
		_TestName = testName;
		_ServieName= service;
		_ActionName = action;
	}

	public String getTestName() {
		return _TestName;
	}
	
	public String getServiceName() {
		return _ServieName;
	}    
	
	public String getActionName() {
		return _ActionName;
	}

}

// Stand-in for the Facebook SDK's Graph user (a sign-in service).
package com.facebook.model;

public interface GraphUser {
	String getId();

	String getName();

	String getBirthday();

	Object getProperty(String name);
}

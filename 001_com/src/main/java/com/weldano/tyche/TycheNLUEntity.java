package com.weldano.tyche;

/** One entity of an understood sentence: its text, type, the type's meaning and its role. */
public class TycheNLUEntity {
	public String text;
	public String type;
	public String type_meaning;
	public String role;

	public TycheNLUEntity(String text, String type, String type_meaning, String role) {
		this.text = text;
		this.type = type;
		this.type_meaning = type_meaning;
		this.role = role;
	}
}

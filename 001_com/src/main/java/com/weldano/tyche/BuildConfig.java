package com.weldano.tyche;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

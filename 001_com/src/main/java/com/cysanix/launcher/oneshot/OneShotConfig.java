/*
 * Holds process-wide tunables as mutable static fields in nested classes, with reset methods that
 * restore the starting values, plus a check that excludes packages by name.
 */
package com.cysanix.launcher.oneshot;

public class OneShotConfig {	
	
	public static class ExclusivePackages{
		public static final String[] EXCLUSIVE_PACKAGE = {
				"com.cysanix.", 
				"com.skplanet.", 
				"android.process.acore", 
				"com.skt.", 
				"com.kakao.talk", 
				"system",		
				"android.process.media",
				"com.android.systemui",
				"com.google.android."};
		/**
		 * Matches by substring, not by prefix, so any name containing an entry counts:
		 * "com.example.systemtool" matches "system". The first hit ends the scan, and a null pkg
		 * throws NullPointerException.
		 */
		public static boolean isExclusivePackage(final String pkg){
			boolean isExclusive = false;
			for(String ex : EXCLUSIVE_PACKAGE){
				if(pkg.contains(ex)){
					isExclusive = true;
					break;
				}
			}
			return isExclusive;
		}
	}

	
	public static class ConsiderableSettings{
		public static String CONSIDERABLE_INEQUALITY = ">";
		/**
		 * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is one week; the L suffix makes the last
		 * multiplication a long one.
		 */
		public static long CONSIDERABLE_TIMES_TO_MANAGE_APP = 7 * 24 * 60 * 60 * 1000L;
		public static void reset(){
			CONSIDERABLE_INEQUALITY = ">";
			CONSIDERABLE_TIMES_TO_MANAGE_APP = 7 * 24 * 60 * 60 * 1000L;
		}
	}

	public static class MemorySettings{
		/**
		 * 10 * 1000 = 10,000 and, below, 30 * 60 * 1000 = 1,800,000; both fit easily in an int.
		 */
		public static int MIN_INTERVAL_EXECUTION = 10 * 1000;
		public static int LOW_MEMORY_INTERVAL_TIMELIMIT = 30 * 60 * 1000;
		public static int LOW_MEMORY_VALUE = 90;
		public static void reset(){
			MIN_INTERVAL_EXECUTION = 10 * 1000;
			MemorySettings.LOW_MEMORY_INTERVAL_TIMELIMIT = 30 * 60 * 1000;
			MemorySettings.LOW_MEMORY_VALUE = 90;
		}
	}
	
	public static boolean isDebug = false;
}

// Stand-in for Fresco's image quality info (Fresco is a native-code renderer).
package com.facebook.imagepipeline.image;

public interface QualityInfo {
	boolean isOfFullQuality();
}

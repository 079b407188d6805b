// Stand-in for Fresco's decoded image info (Fresco is a native-code renderer).
package com.facebook.imagepipeline.image;

public interface ImageInfo {
	int getWidth();

	int getHeight();

	QualityInfo getQualityInfo();
}

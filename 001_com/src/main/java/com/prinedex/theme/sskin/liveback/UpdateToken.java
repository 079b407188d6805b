/*
 * Counts one client's running animations. While the token is registered, each change is reported
 * to its UpdateProxy along with the previous count, so the proxy can swap old for new in its
 * total.
 */
package com.prinedex.theme.sskin.liveback;

public final class UpdateToken {

	int mAnimationCount = 0;
	UpdateProxy mUpdateProxy = null;
	
	public void addAnimation() {
		int previousCount = mAnimationCount;
		mAnimationCount++;
		if (mUpdateProxy != null) {
			mUpdateProxy.onChange(this, previousCount);
		}
	}
	
	public void removeAnimation() {
		int previousCount = mAnimationCount;
		mAnimationCount--;
		if (mUpdateProxy != null) {
			mUpdateProxy.onChange(this, previousCount);
		}
	}
	
	public void invalidate() {
		if (mUpdateProxy != null) {
			mUpdateProxy.invalidate();
		}
	}
}

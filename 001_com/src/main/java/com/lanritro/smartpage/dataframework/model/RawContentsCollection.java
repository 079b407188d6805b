/*
 * Pairs one news response with one contents response so that both travel as a single object.
 */
package com.lanritro.smartpage.dataframework.model;

import com.lanritro.smartpage.dataframework.network.response.ResContentsObj;
import com.lanritro.smartpage.dataframework.network.response.ResNewsObj;

public class RawContentsCollection {
	
	private ResNewsObj mResNewsObj;
	private ResContentsObj mResContentsObj;
	
	/**
	 * Both parts start as new empty objects, so the getters return non-null values until a setter
	 * replaces one, possibly with null.
	 */
	public RawContentsCollection() {
		mResNewsObj = new ResNewsObj();
		mResContentsObj = new ResContentsObj();
	}

	public ResNewsObj getmResNewsObj() {
		return mResNewsObj;
	}

	public void setmResNewsObj(ResNewsObj mResNewsObj) {
		this.mResNewsObj = mResNewsObj;
	}

	public ResContentsObj getmResContentsObj() {
		return mResContentsObj;
	}

	public void setmResContentsObj(ResContentsObj mResContentsObj) {
		this.mResContentsObj = mResContentsObj;
	}

}

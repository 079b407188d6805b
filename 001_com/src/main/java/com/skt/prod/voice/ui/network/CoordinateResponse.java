/*
 * Data holder for a place search reply, nested as searchPoiInfo, then pois, then a poi list whose
 * entries carry a name and front latitude and longitude as strings.
 */
package com.skt.prod.voice.ui.network;

import java.util.List;

public class CoordinateResponse {
	public SearchPoiInfo searchPoiInfo;

	public class SearchPoiInfo{
		public Pois pois;
	}

	public class Pois{
		public List<Poi> poi;
	}

	public class Poi {
		public String name;
		public String frontLat;
		public String frontLon;
	}
}

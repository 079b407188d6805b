/*
 * Holds one point card as public mutable fields; each string starts empty rather than null, and
 * pointList starts as an empty list typed only as Object.
 */
package com.cysanix.launcher.syrup.network.response;

import java.util.ArrayList;

public class PointCard {
	
	public String id = "";
	public String type = "";
	public String membershipNo = "";
	public String name = "";
	public String image = "";
	public String logoImage = "";
	public String color = "";
	public String slogan = "";
	public String issueDate = "";
	public String isDeleted = "";
	public String barcodeType = "";
	public String pointCount = "";
	public String pointUpdateDate = "";
	public ArrayList<Object> pointList = new ArrayList<Object>();
}

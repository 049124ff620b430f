/*
 * Holds three public strings, versionid, versionmsg and versionurl, set directly or through the
 * three-argument constructor, with a toString that lists all three.
 */
package com.dalberen.study.model;

public class MyVersionInfo {

	public String versionid;
	public String versionmsg;
	public String versionurl;
	
	public MyVersionInfo(){
		
	}
	
	public MyVersionInfo(String versionid,String versionmsg,String versionurl){
		this.versionid=versionid;
		this.versionmsg=versionmsg;
		this.versionurl=versionurl;
	}

	@Override
	public String toString() {
		return "MyVersionInfo [versionid=" + versionid + ", versionmsg="
				+ versionmsg + ", versionurl=" + versionurl + "]";
	}
	
}

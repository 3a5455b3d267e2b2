/*
 * Holds six owner-detail strings that each Request context in this package nests as its ownerInfo
 * field, and turns them into JSON with the shared Gson instance.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;

public class OwnerInfoContext implements JsonSerializable {
	
	private String foreigner, uBirth,hpNum,uName,teleType,uSex ;

	public String getForeigner() {
		return foreigner;
	}

	public String getHpNum() {
		return hpNum;
	}

	public String getTeleType() {
		return teleType;
	}

	public String getuBirth() {
		return uBirth;
	}

	public String getuName() {
		return uName;
	}

	public String getuSex() {
		return uSex;
	}

	public void setForeigner(String foreigner) {
		this.foreigner = foreigner;
	}

	public void setHpNum(String hpNum) {
		this.hpNum = hpNum;
	}

	public void setTeleType(String teleType) {
		this.teleType = teleType;
	}

	public void setuBirth(String uBirth) {
		this.uBirth = uBirth;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public void setuSex(String uSex) {
		this.uSex = uSex;
	}
	
	
	/**
	 * Gson maps the instance fields by reflection, so renaming a field changes the JSON produced
	 * here and inside every request that nests this object.
	 */
	public String toJSON() {
		return GsonHolder.gson.toJson(this);
	}

}

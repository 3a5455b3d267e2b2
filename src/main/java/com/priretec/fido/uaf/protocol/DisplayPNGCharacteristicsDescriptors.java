/*
 * Wraps an array of metadata PNG descriptors. Its JSON form is the bare array, both when read by
 * the static fromJson and when written by toJson, with no enclosing object or field name.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.priretec.fido.uaf.util.Util;

public class DisplayPNGCharacteristicsDescriptors {

	private DisplayPNGCharacteristicsDescriptor[] displayPNGCharacteristicsDescriptors;

	/**
	 * Static factory: the input must be a JSON array of descriptors, which is parsed and placed
	 * into a new wrapper.
	 */
	public static DisplayPNGCharacteristicsDescriptors fromJson(String s) {
		DisplayPNGCharacteristicsDescriptor[] pngDescs = Util.gson.fromJson(s, DisplayPNGCharacteristicsDescriptor[].class);
		DisplayPNGCharacteristicsDescriptors ret = new DisplayPNGCharacteristicsDescriptors();
		ret.setDescriptors(pngDescs);
		return ret;
	}

	public String toJson() {
		return Util.gson.toJson(this.displayPNGCharacteristicsDescriptors);
	}

	public DisplayPNGCharacteristicsDescriptor[] getDescriptors() {
		return displayPNGCharacteristicsDescriptors;
	}

	public void setDescriptors(DisplayPNGCharacteristicsDescriptor[] descs) {
		displayPNGCharacteristicsDescriptors = descs;
	}
}

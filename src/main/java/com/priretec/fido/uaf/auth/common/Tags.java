package com.priretec.fido.uaf.auth.common;

import com.priretec.fido.tlv.TlvTags;

/**
 * Kinds of UAF TLV tags: the tag bits are those of {@link TlvTags}.
 */
public class Tags {

	public static boolean isCompositeTag(short tag) {
		return TlvTags.isFlag12(tag);
	}

	public static boolean isComposite(short tag) {
		return isCompositeTag(tag);
	}

	public static boolean isCriticalTag(short tag) {
		return TlvTags.isFlag13(tag);
	}

	public static boolean isCritical(short tag) {
		return isCriticalTag(tag);
	}
}

package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.util.Util;

/**
 * The trusted facet list of an AppID: {"trustedFacets":[{"version":{"major":1,"minor":0},"ids":[...]}]}.
 */
public class TrustedFacets {
	/** UAF client error code: the caller's facet is not trusted (or the list can't be read). */
	public static final int UNTRUSTED_FACET_ID = 7;

	private TrustedFacet[] trustedFacets;

	private static class TrustedFacet {
		private Version version;
		private String[] ids;
	}

	public static TrustedFacets fromJson(String json) throws UAFException {
		TrustedFacets tf;
		try {
			tf = Util.gson.fromJson(json, TrustedFacets.class);
		} catch (RuntimeException e) {
			throw new UAFException(UNTRUSTED_FACET_ID, e.getMessage());
		}
		if (tf == null || tf.trustedFacets == null) {
			throw new UAFException(UNTRUSTED_FACET_ID);
		}
		return tf;
	}

	/** The facet is listed for the protocol version this client speaks (1.0). */
	public boolean matchInFacetList(String facetId) {
		if (facetId == null) return false;
		for (TrustedFacet facet : trustedFacets) {
			if (facet == null || facet.ids == null) continue;
			if (facet.version != null && (facet.version.getMajor() != 1 || facet.version.getMinor() != 0)) continue;
			for (String id : facet.ids) {
				if (facetId.equals(id)) return true;
			}
		}
		return false;
	}

	public boolean isTrustedFacet(String facetId) {
		return matchInFacetList(facetId);
	}
}

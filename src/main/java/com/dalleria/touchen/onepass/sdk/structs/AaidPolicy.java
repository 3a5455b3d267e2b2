package com.dalleria.touchen.onepass.sdk.structs;

import com.priretec.fido.uaf.protocol.AuthenticatorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The authenticators offered for a request, grouped by user verification method, and the certificate
 * policy OIDs that go with their AAIDs.
 */
public class AaidPolicy {
	private final List<AuthenticatorGroup> groups = new ArrayList<AuthenticatorGroup>();
	private final Map<String, OidInfo> oidInfos = new HashMap<String, OidInfo>();
	private int position = 0;

	public void clear() {
		groups.clear();
		position = 0;
	}

	public void add(AuthenticatorInfo info) {
		if (info == null) {
			return;
		}
		int verification = info.getUserVerification() == null ? 0 : info.getUserVerification();
		for (AuthenticatorGroup group : groups) {
			if (group.userVerification == verification) {
				group.infoList.add(info);
				return;
			}
		}
		AuthenticatorGroup group = new AuthenticatorGroup(verification, 0);
		group.infoList.add(info);
		groups.add(group);
	}

	/** number of groups (one button each) */
	public int getCount() {
		return groups.size();
	}

	public void rewind() {
		position = 0;
	}

	public AuthenticatorGroup nextGroup() {
		if (position >= groups.size()) {
			return null;
		}
		return groups.get(position++);
	}

	public OidInfo getOidInfo(String aaid) {
		return oidInfos.get(aaid);
	}
}

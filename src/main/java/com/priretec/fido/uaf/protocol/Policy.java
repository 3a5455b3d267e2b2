package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.util.ObjectCheck;
import com.priretec.fido.uaf.util.Util;

import java.util.ArrayList;

/**
 * The server's policy: combinations of authenticators it accepts (each combination a list of MatchCriteria) and
 * the authenticators it disallows.
 */
public class Policy implements UAFObject {
	private MatchCriteria[][] accepted;
	private MatchCriteria[] disallowed;

	public MatchCriteria[][] getAccepted() {
		return accepted;
	}

	/** More than one accepted combination: the user may choose among them. */
	public boolean hasOptional() {
		return accepted != null && accepted.length > 1;
	}

	/** The AAIDs the accepted combinations name, each once, in order. */
	public String[] getLabels() {
		ArrayList<String> labels = new ArrayList<String>();
		for (MatchCriteria mc : getMatchCriteria()) {
			if (mc.getAaid() == null) continue;
			for (String aaid : mc.getAaid()) {
				if (!labels.contains(aaid)) labels.add(aaid);
			}
		}
		return labels.toArray(new String[labels.size()]);
	}

	/** Every MatchCriteria of the accepted combinations, in order. */
	public ArrayList<MatchCriteria> getMatchCriteria() {
		ArrayList<MatchCriteria> list = new ArrayList<MatchCriteria>();
		if (accepted != null) {
			for (MatchCriteria[] combination : accepted) {
				if (combination == null) continue;
				for (MatchCriteria mc : combination) {
					if (mc != null) list.add(mc);
				}
			}
		}
		return list;
	}

	/**
	 * The groups of authenticators that can serve the request, one group per way of satisfying an accepted
	 * combination: a combination of one MatchCriteria gives one group for each authenticator that matches it (the
	 * user picks one), a longer combination gives one group holding an authenticator for each of its criteria.
	 * Disallowed authenticators and combinations that can't be satisfied give no group.
	 */
	public AuthenticatorInfo[][] filterAuthenticators(AuthenticatorInfo[] authInfos) {
		ArrayList<AuthenticatorInfo[]> groups = new ArrayList<AuthenticatorInfo[]>();
		if (accepted == null || authInfos == null) {
			return new AuthenticatorInfo[0][];
		}
		for (MatchCriteria[] combination : accepted) {
			if (combination == null || combination.length == 0) continue;
			if (combination.length == 1) {
				ArrayList<AuthenticatorInfo> seen = new ArrayList<AuthenticatorInfo>();
				for (AuthenticatorInfo info : authInfos) {
					if (info != null && !seen.contains(info) && !isDisallowed(info) && matches(combination[0], info)) {
						seen.add(info);
						groups.add(new AuthenticatorInfo[] { info });
					}
				}
				continue;
			}
			ArrayList<AuthenticatorInfo> group = new ArrayList<AuthenticatorInfo>();
			for (MatchCriteria mc : combination) {
				for (AuthenticatorInfo info : authInfos) {
					if (info != null && !group.contains(info) && !isDisallowed(info) && matches(mc, info)) {
						group.add(info);
						break;
					}
				}
			}
			if (group.size() == combination.length) {
				groups.add(group.toArray(new AuthenticatorInfo[group.size()]));
			}
		}
		return groups.toArray(new AuthenticatorInfo[groups.size()][]);
	}

	private boolean isDisallowed(AuthenticatorInfo info) {
		if (disallowed == null) return false;
		for (MatchCriteria mc : disallowed) {
			if (mc != null && matches(mc, info)) return true;
		}
		return false;
	}

	private static boolean matches(MatchCriteria mc, AuthenticatorInfo info) {
		String aaid = info.getAaid();
		if (mc.getAaid() != null && (aaid == null || !mc.containsAaid(aaid))) return false;
		if (mc.getVendorID() != null && (aaid == null || aaid.length() < 4 || !mc.matchesVendorId(aaid))) return false;
		if (mc.getUserVerification() != null
				&& (info.getUserVerification() == null || !mc.matchesUserVerification(info.getUserVerification()))) return false;
		if (mc.getKeyProtection() != null
				&& (info.getKeyProtection() == null || !mc.matchesKeyProtection(info.getKeyProtection()))) return false;
		if (mc.getMatcherProtection() != null
				&& (info.getMatcherProtection() == null || !mc.matchesMatcherProtection(info.getMatcherProtection()))) return false;
		if (mc.getAttachmentHint() != null
				&& (info.getAttachmentHint() == null || !mc.matchesAttachmentHint(info.getAttachmentHint()))) return false;
		if (mc.getTcDisplay() != null
				&& (info.getTcDisplay() == null || !mc.matchesTcDisplay(info.getTcDisplay()))) return false;
		if (mc.getAuthenticationAlgorithms() != null && (info.getAuthenticationAlgorithm() == null
				|| !mc.matchesAuthenticationAlgorithm(info.getAuthenticationAlgorithm()))) return false;
		if (mc.getAssertionSchemes() != null
				&& (info.getAssertionScheme() == null || !mc.containsAssertionScheme(info.getAssertionScheme()))) return false;
		if (mc.getAttestationTypes() != null
				&& (info.getAttestationTypes() == null || !mc.supportsAnyAttestationType(info.getAttestationTypes()))) return false;
		return true;
	}

	@Override
	public String toJson() {
		return Util.gson.toJson(this);
	}

	@Override
	public void fromJson(String json) {
		Policy tmp = Util.gson.fromJson(json, Policy.class);
		this.accepted = tmp.accepted;
		this.disallowed = tmp.disallowed;
	}

	@Override
	public void validate() throws InvalidException {
		ObjectCheck check = new ObjectCheck(this.getClass().getName());
		check.setObj(accepted);
		check.checkNotNull();
	}
}

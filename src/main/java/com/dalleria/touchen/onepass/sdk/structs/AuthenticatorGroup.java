package com.dalleria.touchen.onepass.sdk.structs;

import com.priretec.fido.uaf.protocol.AuthenticatorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Authenticators of one kind (same user verification method), shown as one button on the choice screen.
 */
public class AuthenticatorGroup {
	public final int userVerification;
	public int drawableId;
	public final List<AuthenticatorInfo> infoList = new ArrayList<AuthenticatorInfo>();

	public AuthenticatorGroup(int userVerification, int drawableId) {
		this.userVerification = userVerification;
		this.drawableId = drawableId;
	}

	public int getCount() {
		return infoList.size();
	}

	public AuthenticatorInfo getInfo(int index) {
		return infoList.get(index);
	}
}

/*
 * Salted derivation with HmacSHA1 as the MAC algorithm; salts, key sizes and the PRF are inherited
 * unchanged.
 */
package com.quarira.transkey.keyderivation;

import com.quarira.transkey.AlgorithmStrings;

public class HmacSha1SaltedKeyDeriver extends SaltedKeyDeriver {

	@Override
	public String getAlgorithmName() {
		return AlgorithmStrings.decodeString("");
	}

	@Override
	public KeyDeriverBase newInstance() {
		return new HmacSha1SaltedKeyDeriver();
	}

	@Override
	protected String getMacAlgorithm() {
		return "HmacSHA1";
	}

}

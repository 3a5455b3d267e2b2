/*
 * Same fixed-block derivation with HmacSHA1 as the MAC algorithm; key sizes, including the 256-bit
 * MAC key, are inherited unchanged.
 */
package com.quarira.transkey.keyderivation;

import com.quarira.transkey.AlgorithmStrings;

public class HmacSha1FixedBlockKeyDeriver extends FixedBlockKeyDeriver {

	@Override
	public String getAlgorithmName() {
		return AlgorithmStrings.decodeString("");
	}

	@Override
	public KeyDeriverBase newInstance() {
		return new HmacSha1FixedBlockKeyDeriver();
	}

	@Override
	protected String getMacAlgorithm() {
		return "HmacSHA1";
	}
}

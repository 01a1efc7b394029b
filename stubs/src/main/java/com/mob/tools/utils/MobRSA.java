package com.mob.tools.utils;

import java.math.BigInteger;

/**
 * Stand-in for MobTools' MobRSA (not served by any registry): RSA of one block with the given
 * exponent and modulus, for data shorter than the key.
 */
public class MobRSA {
	private final int bits;

	public MobRSA(int bits) {
		this.bits = bits;
	}

	public byte[] encode(byte[] data, BigInteger exponent, BigInteger modulus) {
		if (data.length * 8 >= bits) {
			throw new IllegalArgumentException("data longer than the " + bits + "-bit key");
		}
		return new BigInteger(1, data).modPow(exponent, modulus).toByteArray();
	}
}

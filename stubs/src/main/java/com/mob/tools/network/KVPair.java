package com.mob.tools.network;

/**
 * Stand-in for MobTools' KVPair (not served by any registry): one name and value, such as an HTTP
 * header.
 */
public class KVPair<T> {
	public final String name;
	public final T value;

	public KVPair(String name, T value) {
		this.name = name;
		this.value = value;
	}
}

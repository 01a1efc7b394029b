package com.mob.analysdk;

public final class R {

	private R() {
	}
}

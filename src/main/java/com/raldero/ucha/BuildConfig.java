package com.raldero.ucha;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

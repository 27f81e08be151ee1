package com.belnetro.sp;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

package com.zenvotra.estudent;

/**
 * String constants for app-specific permissions, each built from the application id, then
 * .permission., then a push-related name.
 */
public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.zenvotra.estudent.permission.JPUSH_MESSAGE";
		public static final String MIPUSH_RECEIVE = "com.zenvotra.estudent.permission.MIPUSH_RECEIVE";
		public static final String C2D_MESSAGE = "com.zenvotra.estudent.permission.C2D_MESSAGE";
	}
}

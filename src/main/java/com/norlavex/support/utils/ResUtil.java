/*
 * Looks up resource ids by name and type, in the package set by setFlavorsBasePackage or, when
 * that is null or empty, the context's own package.
 */
package com.norlavex.support.utils;

import android.content.Context;

/**
 * 以名稱查資源id.
 */
public final class ResUtil {

	private static String basePackage;

	private ResUtil() {

	}

	public static void setFlavorsBasePackage(String pkg) {
		basePackage = pkg;
	}

	private static int getId(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource matches.
		return context.getResources().getIdentifier(name, type, FormatUtil.isEmpty(basePackage) ? context.getPackageName() : basePackage);
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getColorId(Context context, String name) {
		return getId(context, name, "color");
	}
}

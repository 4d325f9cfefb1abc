// Stand-in for the core framework: conversion and stream helpers.
package jex.util;

import java.io.IOException;
import java.io.InputStream;

import jex.JexContext;
import jex.enums.JexLANG;

public class JexUtil {

	public static boolean toBoolean(String str, boolean defaultValue) {
		return StringUtil.toBoolean(str, defaultValue);
	}

	public static int toInt(String str, int defaultValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch(Exception e) {
			return defaultValue;
		}
	}

	public static JexLANG getUserLang() {
		JexContext context = JexContext.getJexContext(false);
		return (context == null) ? JexLANG.DF : context.getLang();
	}

	public static boolean isArray(Object obj) {
		return obj != null && obj.getClass().isArray();
	}

	public static byte[] loadStream(InputStream input, int max) throws IOException {
		return input.readNBytes((max < 0) ? Integer.MAX_VALUE : max);
	}
}

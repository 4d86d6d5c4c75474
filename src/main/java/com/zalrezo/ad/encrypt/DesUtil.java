package com.zalrezo.ad.encrypt;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** DES加解密, Base64文本 */
public class DesUtil {

	private static final String KEY = "zalrezo8";

	public static String encode(String text) throws Exception {
		// Output is Base64 with no line breaks.
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decode(String text) throws Exception {
		// DEFAULT decoding accepts Base64 with or without line breaks.
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
	}

	private static Cipher cipher(int mode) throws Exception {
		// A new Cipher is built on each call, so no Cipher instance is shared between threads.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "DES"));
		return cipher;
	}
}

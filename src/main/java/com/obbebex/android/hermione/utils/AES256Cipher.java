package com.obbebex.android.hermione.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with PKCS5 padding for the headers of the app's data files.
 * The key is the UTF-8 bytes of the given text, zero-padded or cut to 32 bytes. The files hold
 * no IV of their own, so the IV is the first 16 bytes of that key. The cipher text is Base64 text.
 * Decoding with a wrong key throws BadPaddingException, which the readers catch to try their
 * legacy key.
 */
public class AES256Cipher {

	private static Cipher getCipher(int mode, String key) throws GeneralSecurityException {
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 32);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
		return cipher;
	}

	public static String AES_Encode(String text, String key) throws GeneralSecurityException {
		byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public static String AES_Decode(String text, String key) throws GeneralSecurityException {
		byte[] decrypted = getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.DEFAULT));
		return new String(decrypted, StandardCharsets.UTF_8);
	}
}

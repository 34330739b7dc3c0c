package com.android.kuquo.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES解密（商城二维码的内容）。
 * 二维码文本是明文（UTF-8，如"goodId:12"）经 DES/ECB/PKCS5Padding、以KEY的8个字节为密钥加密后的十六进制字符串（大小写均可）。
 */
public class DESMode {
	private static final String KEY = "kuquo_qr"; // 密钥

	/**
	 * 解密；不是十六进制或不是用KEY加密的文本抛出异常
	 */
	public static String decrypt(String data) throws Exception {
		byte[] bytes = new byte[data.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
		}
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(bytes), "UTF-8");
	}
}

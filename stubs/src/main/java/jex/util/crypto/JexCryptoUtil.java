// Stand-in for the core framework: the SEED cipher (from bcprov) with a key derived from a text.
package jex.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import jex.exception.JexRuntimeException;

public class JexCryptoUtil {

	private KeyParameter _key = null;

	private JexCryptoUtil(byte[] key) {
		_key = new KeyParameter(key);
	}

	public static JexCryptoUtil createInstance(String key) {
		try {
			return new JexCryptoUtil(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16));
		} catch(Exception e) {
			throw new JexRuntimeException(e);
		}
	}

	public String encryptSEEDString(byte[] data) {
		return Base64.getEncoder().encodeToString(process(true, data));
	}

	public byte[] decryptSEEDString(String data) {
		return process(false, Base64.getDecoder().decode(data));
	}

	private byte[] process(boolean encrypt, byte[] data) {
		try {
			PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SEEDEngine(), new PKCS7Padding());
			cipher.init(encrypt, _key);
			byte[] result = new byte[cipher.getOutputSize(data.length)];
			int n = cipher.processBytes(data, 0, data.length, result, 0);
			n += cipher.doFinal(result, n);
			return Arrays.copyOf(result, n);
		} catch(Exception e) {
			throw new JexRuntimeException(e);
		}
	}
}

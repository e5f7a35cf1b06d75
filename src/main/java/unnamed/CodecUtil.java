/*
 * Encodes text with AES/CBC and PKCS5 padding, then Base64, and reverses it, so
 * decrypt(encrypt(s)) returns s. The same key and IV serve every call, so equal input always gives
 * equal output.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The platform protocol's encoding of bodies and header values: AES/CBC with the protocol key,
 * as Base64 text. The stand-in server decodes with this class too.
 */
public class CodecUtil {
    private static final byte[] KEY = "wz-mocaa-key-128".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "wz-mocaa-iv-0001".getBytes(StandardCharsets.UTF_8);

    private CodecUtil() {
    }

    /**
     * A fresh Cipher is made for each call, so calls share no cipher state. Any security failure,
     * such as bad padding from input that was not produced by encode, becomes an unchecked
     * IllegalArgumentException.
     */
    private static byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static byte[] encode(String text) {
        return crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * NO_WRAP keeps the output on one line, with no line breaks, as a header value needs.
     */
    public static String toHeaderValue(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encrypt(String body) {
        return toHeaderValue(encode(body));
    }

    public static String decrypt(String text) {
        // Surrounding whitespace is trimmed before decoding, and DEFAULT decoding also accepts
        // wrapped Base64.
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(text.trim(), Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}

package ext.codec.core.binary.base64;

import android.util.Base64;

/**
 * Stand-in for the codec library's Base64Codec, which can't be had: hands on to the platform's
 * Base64.
 */
public class Base64Codec {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}

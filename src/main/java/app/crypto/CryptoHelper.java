package app.crypto;

import cn.hutool.core.codec.Base64;
import com.alibaba.fastjson.JSONObject;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * SM2 (curve sm2p256v1, C1C3C2) encryption of text. A public key is Base64 of the raw 64-byte X‖Y
 * point, a private key Base64 of the 32-byte scalar, and cipher text is Base64. Each result is a
 * JSONObject whose "data" is the outcome.
 */
public class CryptoHelper {
    private static final CryptoHelper instance = new CryptoHelper();
    /**
     * Looked up once at class load and shared. Each call builds its own SM2Engine, so no engine
     * state is shared between calls.
     */
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN =
            new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());

    public static CryptoHelper getInstance() {
        return instance;
    }

    /**
     * Unlike decrypt, failures here propagate: a key that is not a point on the curve throws, and
     * a failed encryption throws InvalidCipherTextException.
     */
    public JSONObject encrypt(String text, String publicKey) throws InvalidCipherTextException {
        byte[] point = Base64.decode(publicKey);
        byte[] encoded = new byte[point.length + 1];
        // The key carries no prefix byte. A key that already starts with 0x04 becomes 66 bytes,
        // and decodePoint rejects it.
        encoded[0] = 0x04; // uncompressed point
        System.arraycopy(point, 0, encoded, 1, point.length);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // SM2 encryption is randomised, so the same text and key give a different cipher text each
        // time.
        engine.init(true, new ParametersWithRandom(
                new ECPublicKeyParameters(DOMAIN.getCurve().decodePoint(encoded), DOMAIN), new SecureRandom()));
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // Output is C1 (65 bytes), then C3 (32), then C2 (the text's length). For example, "hello"
        // gives 102 bytes, which is 136 Base64 characters.
        return result(Base64.encode(engine.processBlock(data, 0, data.length)));
    }

    /**
     * "data" is "" when the cipher text does not decrypt with the key.
     */
    public JSONObject decrypt(String cipherText, String privateKey) {
        String text;
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            // The sign argument 1 reads the bytes as unsigned, so a scalar whose first byte is
            // 0x80 or more stays positive.
            engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, Base64.decode(privateKey)), DOMAIN));
            byte[] data = Base64.decode(cipherText);
            text = new String(engine.processBlock(data, 0, data.length), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, including bad Base64 or a wrong key, gives "". An encrypted "" also
            // decrypts to "", so the two look alike.
            text = "";
        }
        return result(text);
    }

    private JSONObject result(String data) {
        JSONObject result = new JSONObject();
        result.put("data", data);
        return result;
    }
}

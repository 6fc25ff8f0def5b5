package ev.player.util;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    private static final AESUtil instance = new AESUtil();

    public static AESUtil getInstance() {
        return instance;
    }

    /**
     * AES/ECB/PKCS5Padding with the key's UTF-8 bytes cut or zero-padded to 16, Base64 without
     * line breaks. Callers pass 16- and 19-character keys.
     */
    public String encryptAESURL(String plain, String key) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}

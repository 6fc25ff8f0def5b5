package com.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Cipher of the QR login code. A value is the UTF-8 text XOR-ed byte by byte with KEY (repeated),
 * then Base64 in the URL-safe alphabet without padding, so it holds no '=', '&' or '?'.
 */
public class CryptUtil {
    private static final byte[] KEY = "iPlayQR".getBytes(StandardCharsets.UTF_8);

    public String ifc_decrypt(String text) {
        byte[] bytes = Base64.decode(text, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= KEY[i % KEY.length];
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

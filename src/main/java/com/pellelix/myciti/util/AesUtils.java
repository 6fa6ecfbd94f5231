package com.pellelix.myciti.util;

import java.security.InvalidKeyException;

/**
 * Stands where the app decrypts its hidden card commands. The commands stay hidden: there is no
 * decoder here, and every call throws.
 */
public final class AesUtils {

    private AesUtils() {
    }

    public static String decrypt(byte[] key, String cipherText) throws InvalidKeyException {
        throw new InvalidKeyException("No decoder for hidden strings");
    }
}

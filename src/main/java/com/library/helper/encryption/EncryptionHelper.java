package com.library.helper.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;

/**
 * Encrypts ids with AES under the app's key. The result is deterministic, so an id encrypted here
 * equals the same id as the server sends it back.
 */
@Singleton
public class EncryptionHelper {
    private static final byte[] KEY = "dosl-live-stream".getBytes(StandardCharsets.UTF_8);

    @Inject
    EncryptionHelper() {
    }

    public Observable<String> encrypt(String plainText) {
        return Observable.fromCallable(() -> {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        });
    }
}

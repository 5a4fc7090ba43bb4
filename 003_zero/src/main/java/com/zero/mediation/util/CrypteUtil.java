/*
 * Decodes Base64 text and AES-decrypts it with the bytes of key, returning "" for empty content or
 * for any failure, a null key included.
 */
package com.zero.mediation.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CrypteUtil {

    public static String decrypt(String content, String key){

        if (TextUtils.isEmpty(content)) {
            return "";
        }

        try{

            Key secretKey = new SecretKeySpec(key.getBytes(), "AES/ECB/PKCS7PADDING");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE,secretKey);

            byte[] result = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            // The bytes are read as UTF-8, then each &quot; becomes a plain double quote.
            return new String(result,"utf-8").replaceAll("&quot;", "\"");
        } catch (Throwable e){

            e.printStackTrace();

        }
        return "";
    }
}

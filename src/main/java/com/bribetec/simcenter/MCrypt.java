/*
 * Decrypts hex-encoded AES/CBC/PKCS5Padding text with a fixed key and IV, built once in the
 * constructor. decrypt turns the hex into bytes and runs them through a single doFinal.
 */
package com.bribetec.simcenter;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server sends its bodies as hex text of AES-128-CBC with PKCS5 padding, under this key and
 * IV.
 */
public class MCrypt {

    private String iv = "simcenterivector";
    private String secretKey = "simcentersecret!";

    private IvParameterSpec ivSpec;
    private SecretKeySpec keySpec;
    private Cipher cipher;

    public MCrypt() {
        ivSpec = new IvParameterSpec(iv.getBytes());
        keySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] decrypt(String code) throws Exception {
        if (code == null || code.length() == 0)
            throw new Exception("Empty string");

        // The cipher is re-initialised on every call, so one MCrypt can decrypt several bodies one
        // after another.
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(hexToBytes(code.trim()));
    }

    private static byte[] hexToBytes(String str) throws Exception {
        if (str.length() % 2 != 0)
            throw new Exception("Odd hex length");
        byte[] buffer = new byte[str.length() / 2];
        for (int i = 0; i < buffer.length; i++) {
            // Each byte comes from two hex digits in either case: "ff" gives 255, which the cast
            // turns into -1. A pair that is not hex throws NumberFormatException.
            buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
        }
        return buffer;
    }
}

/*
 * Returns a SHA-256 hash of the device serial as a 64-character lowercase hex string, or null if
 * any step throws.
 */
package com.norletor.kappiq.utils;

import android.os.Build;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class KappUtils {
    public static String getHashedSerialNumber(){
        String hashSerialNumber;
        final int HASH_LENGTH = 64;

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(Build.getSerial().getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the value positive, so no minus sign appears; but leading zero bytes
            // are dropped, so a digest starting with 0x0f prints as 63 digits and the loop below
            // pads it back to 64.
            BigInteger number = new BigInteger(1, hash);
            StringBuilder hexString = new StringBuilder(number.toString(16));
            while (hexString.length() < HASH_LENGTH) {
                hexString.insert(0, '0');
            }
            hashSerialNumber = hexString.toString();
        } catch (Exception e) {
            hashSerialNumber = null;
            Log.e("KappUtils","cannot create hash for Serial Number", e);
        }
        return hashSerialNumber;
    }
}

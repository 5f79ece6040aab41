/*
 * Stand-in for the board framework library's NfcUi: whether Android's own NFC may be offered is a
 * capability of the hardware JSON, nfc.android_allowed.
 */
package com.norletor.commonframework.nfc;

import com.norletor.commonframework.hardware.Hardware;

public class NfcUi {
    public static boolean isAndroidNfcAllowed() {
        return Hardware.boolValue("nfc.android_allowed");
    }
}

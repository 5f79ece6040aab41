/*
 * Stand-in for the board framework library's Legacy: the answer for boards whose hardware JSON
 * does not describe a capability.
 */
package com.norletor.commonframework.hardware;

public class Legacy {
    final boolean value;

    private Legacy(boolean value) {
        this.value = value;
    }

    public static Legacy fallback(boolean value) {
        return new Legacy(value);
    }
}

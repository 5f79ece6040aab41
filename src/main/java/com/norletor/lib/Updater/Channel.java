/*
 * Maps update channel integers to constants: fromInteger indexes typesByValue, so 0 to 2 give
 * STABLE, BETA and ALPHA, and any other value, including -1, gives UNKNOWN.
 */
package com.norletor.lib.Updater;

public enum Channel {
    STABLE(0),
    BETA(1),
    ALPHA(2),
    UNKNOWN(-1),;

    /**
     * Each array position must equal its constant's value; UNKNOWN is left out because its value
     * is not a valid index.
     */
    private static final Channel[] typesByValue = {STABLE, BETA, ALPHA};

    private final int channelValue;

    Channel(final int channelValue) {
        this.channelValue = channelValue;
    }


    public int getIntegerValue() {
        return channelValue;
    }

    public static Channel fromInteger(int x) {
        if (x < 0 || x >= typesByValue.length) {
            return UNKNOWN;
        }

        return typesByValue[x];
    }
}

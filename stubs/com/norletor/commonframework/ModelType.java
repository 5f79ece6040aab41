/*
 * Stand-in for the board framework library's ModelType: the board models the app knows.
 */
package com.norletor.commonframework;

public enum ModelType {
    iQV811,
    iQM995,
    Unknown;

    public boolean isPlatform811() {
        return this == iQV811;
    }

    public boolean isPlatform995() {
        return this == iQM995;
    }

    /** Both iQ models drive the panel through a scaler board. */
    public boolean isScalerBoard() {
        return this == iQV811 || this == iQM995;
    }
}

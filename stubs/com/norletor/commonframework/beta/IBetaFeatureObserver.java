/*
 * Stand-in for the board framework library's IBetaFeatureObserver.
 */
package com.norletor.commonframework.beta;

public interface IBetaFeatureObserver {
    void onBetaFeatureState(String feature, boolean enabled, boolean defaultValue);
}

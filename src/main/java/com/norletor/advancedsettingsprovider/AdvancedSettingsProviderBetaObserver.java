/*
 * Adapts the provider to IBetaFeatureObserver so beta feature callbacks reach it; each instance
 * wraps the one provider given at construction.
 */
package com.norletor.advancedsettingsprovider;

import com.norletor.commonframework.beta.IBetaFeatureObserver;

/**
 * Forwards beta feature state changes to onBetaFeatureChanged on the provider, keeping the same
 * argument order.
 */
final class AdvancedSettingsProviderBetaObserver implements IBetaFeatureObserver {
   private void invoke(String featureKey, boolean featureState, boolean defaultValue) {
      this.provider.onBetaFeatureChanged(featureKey, featureState, defaultValue);
   }

   /**
    * The call goes straight through invoke, so the provider runs on whatever thread delivers the
    * callback.
    */
   public final void onBetaFeatureState(String featureKey, boolean featureState, boolean defaultValue) {
      this.invoke(featureKey, featureState, defaultValue);
   }

   public AdvancedSettingsProviderBetaObserver(AdvancedSettingsProvider provider) {
      this.provider = provider;
   }

   private final AdvancedSettingsProvider provider;
}

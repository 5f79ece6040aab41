package com.norletor.advancedsettingsprovider;

import com.norletor.commonframework.beta.IBetaFeatureObserver;

/**
 * Forwards beta feature state changes to onBetaFeatureChanged on the provider, keeping the same
 * argument order. The provider is held as Object and cast on each call.
 */
final class AdvancedSettingsProviderBetaObserver implements IBetaFeatureObserver {
   private final void invoke(String featureKey, boolean featureState, boolean defaultValue) {
      ((AdvancedSettingsProvider)this.provider).onBetaFeatureChanged(featureKey, featureState, defaultValue);
   }

   public final void onBetaFeatureState(String featureKey, boolean featureState, boolean defaultValue) {
      this.invoke(featureKey, featureState, defaultValue);
   }

   public AdvancedSettingsProviderBetaObserver(Object provider) {
      this.provider = provider;
   }

   private final Object provider;
}

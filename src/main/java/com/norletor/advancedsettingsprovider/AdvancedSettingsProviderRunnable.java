/*
 * Lets the provider's runDeferredInit be posted as a Runnable; each run call invokes it again, so
 * posting twice initialises twice.
 */
package com.norletor.advancedsettingsprovider;

/**
 * Calls runDeferredInit on the provider.
 */
final class AdvancedSettingsProviderRunnable implements Runnable {
   private void invoke() {
      this.provider.runDeferredInit();
   }

   public final void run() {
      this.invoke();
   }

   public AdvancedSettingsProviderRunnable(AdvancedSettingsProvider provider) {
      this.provider = provider;
   }

   private final AdvancedSettingsProvider provider;
}

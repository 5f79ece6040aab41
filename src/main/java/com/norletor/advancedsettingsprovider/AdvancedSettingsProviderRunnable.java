package com.norletor.advancedsettingsprovider;

/**
 * Calls runDeferredInit on the provider. The provider is held as Object and cast when run, so a
 * wrong type fails only then.
 */
final class AdvancedSettingsProviderRunnable implements Runnable {
   private final void invoke() {
      ((AdvancedSettingsProvider)this.provider).runDeferredInit();
   }

   public final void run() {
      this.invoke();
      return;
   }

   public AdvancedSettingsProviderRunnable(Object provider) {
      this.provider = provider;
   }

   private final Object provider;
}

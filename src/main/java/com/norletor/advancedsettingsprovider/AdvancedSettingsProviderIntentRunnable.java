/*
 * Holds one provider and one fixed intent so handleIntent can be posted as a Runnable; each run
 * call handles that same intent again.
 */
package com.norletor.advancedsettingsprovider;

import android.content.Intent;

/**
 * Calls handleIntent on the provider with the intent given.
 */
final class AdvancedSettingsProviderIntentRunnable implements Runnable {
   private void invoke() {
      this.provider.handleIntent(this.intent);
   }

   public final void run() {
      this.invoke();
   }

   public AdvancedSettingsProviderIntentRunnable(AdvancedSettingsProvider provider, Intent intent) {
      this.provider = provider;
      this.intent = intent;
   }

   private final AdvancedSettingsProvider provider;
   private final Intent intent;
}

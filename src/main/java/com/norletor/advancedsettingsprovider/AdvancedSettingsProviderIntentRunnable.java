package com.norletor.advancedsettingsprovider;

import android.content.Intent;

/**
 * Calls handleIntent on the provider. Both arguments are held as Object and cast when run, and a
 * null intent passes the cast.
 */
final class AdvancedSettingsProviderIntentRunnable implements Runnable {
   private final void invoke() {
      ((AdvancedSettingsProvider)this.provider).handleIntent((Intent)this.intent);
   }

   public final void run() {
      this.invoke();
      return;
   }

   public AdvancedSettingsProviderIntentRunnable(Object provider, Object intent) {
      this.provider = provider;
      this.intent = intent;
   }

   private final Object provider;
   private final Object intent;
}

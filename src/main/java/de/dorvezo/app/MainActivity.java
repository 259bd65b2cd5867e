/*
 * Starts the Capacitor bridge activity with the secure session plugin registered, so the web layer
 * can call it.
 */
package de.dorvezo.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Register the plugin before the bridge is created
    registerPlugin(ZolaSecureSessionPlugin.class);
    super.onCreate(savedInstanceState);
  }
}

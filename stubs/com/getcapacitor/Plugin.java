/* Stand-in for Capacitor's bridge: a plugin, handed the activity that the bridge runs in. */
package com.getcapacitor;

import android.content.Context;

public class Plugin {
    Context context;

    public Context getContext() { return context; }
}

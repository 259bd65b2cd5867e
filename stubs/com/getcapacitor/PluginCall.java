/* Stand-in for Capacitor's bridge: a call from the web layer, recording its outcome. */
package com.getcapacitor;

public class PluginCall {
    private final JSObject options;
    private JSObject resolved;
    private String rejectMessage;

    PluginCall(JSObject options) { this.options = options; }

    public String getString(String key) { return options.opt(key) instanceof String ? options.optString(key) : null; }
    public void resolve() { resolve(new JSObject()); }
    public void resolve(JSObject data) { resolved = data; }
    /**
     * Only records the message; Capacitor sends it to the web layer.
     */
    public void reject(String message) { rejectMessage = message; }
    public JSObject getResolved() { return resolved; }
    public String getRejectMessage() { return rejectMessage; }
}

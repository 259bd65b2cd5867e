package de.dorvezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.security.KeyStore;
import java.security.Security;

import keystore.AndroidKeyStoreProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZolaSecureSessionPluginTest {
    /**
     * Must match the plugin's key alias, since tests delete and check this entry directly.
     */
    private static final String ALIAS = "de.dorvezo.app.session.v1";
    private Intent launch;
    private MainActivity activity;
    private KeyStore keys;
    private SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        Security.addProvider(new AndroidKeyStoreProvider());
        keys = KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("de.dorvezo.app");
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        prefs = activity.getSharedPreferences("zola_secure_session", Context.MODE_PRIVATE);
    }

    private PluginCall call(String method, String value) throws Exception {
        // A null value leaves the key out, as JSONObject.put drops names mapped to null; tests
        // send a missing value this way.
        return activity.call("ZolaSecureSession", method, (JSObject) new JSObject().put("value", value));
    }

    /**
     * Meant for reads that succeed; a rejected read leaves getResolved null and this throws.
     */
    private Object read() throws Exception { return call("read", null).getResolved().get("value"); }

    @Test
    public void launchIntentStartsBridgeThatServesEmptyStore() throws Exception {
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(JSONObject.NULL, read());
    }

    @Test
    public void writeThenReadReturnsValueKeptEncrypted() throws Exception {
        String value = "Grüße, Zoë: 20 €";
        call("write", value);
        assertEquals(value, read());
        // The stored data is Base64 text; decoded as UTF-8 it must not contain the plaintext.
        assertFalse(new String(Base64.decode(prefs.getString("data", ""), 0), "UTF-8").contains(value));
        call("write", "second");
        assertEquals("second", read());
    }

    @Test
    public void clearForgetsValueAndKey() throws Exception {
        call("write", "token");
        call("clear", null);
        assertEquals(JSONObject.NULL, read());
        assertFalse(keys.containsAlias(ALIAS));
    }

    @Test
    public void writeRefusesMissingValueAndMoreThan8192Utf8Bytes() throws Exception {
        String refused = "Die Anmeldung konnte nicht sicher gespeichert werden.";
        assertEquals(refused, call("write", null).getRejectMessage());
        // Each € is three UTF-8 bytes, so 3000 of them make 9000 bytes, over the 8192 limit.
        assertEquals(refused, call("write", "€".repeat(3000)).getRejectMessage());
        // 2730 × 3 + 2 = 8192 bytes, exactly at the limit, which must still be accepted.
        String limit = "€".repeat(2730) + "ab";
        call("write", limit);
        assertEquals(limit, read());
    }

    @Test
    public void readRejectsLostKeyTamperedCiphertextAndMissingNonce() throws Exception {
        String unavailable = "Der geschützte Anmeldespeicher ist nicht verfügbar.";
        call("write", "token");
        keys.deleteEntry(ALIAS);
        assertEquals(unavailable, call("read", null).getRejectMessage());
        assertFalse(keys.containsAlias(ALIAS));
        call("write", "token");
        String data = prefs.getString("data", "");
        // Swapping the first Base64 character between A and B changes the stored bytes but keeps
        // valid Base64 of the same length.
        prefs.edit().putString("data", (data.startsWith("A") ? "B" : "A") + data.substring(1)).commit();
        assertEquals(unavailable, call("read", null).getRejectMessage());
        // Original data with the iv entry removed, so only the missing nonce can cause this
        // rejection.
        prefs.edit().putString("data", data).remove("iv").commit();
        assertEquals(unavailable, call("read", null).getRejectMessage());
    }
}

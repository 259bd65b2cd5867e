/*
 * Keeps one string for the web layer, encrypted with an AES-256 GCM key held in the Android
 * Keystore. write creates the key on first use, encrypts with the alias as authenticated data, and
 * saves ciphertext and nonce in private preferences. read reverses this and resolves null when
 * nothing is stored, while clear removes both the preferences and the key. Every failure becomes a
 * fixed rejection message without exception detail.
 */
package de.dorvezo.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;

@CapacitorPlugin(name = "ZolaSecureSession")
public class ZolaSecureSessionPlugin extends Plugin {
    /**
     * The alias names the keystore entry and is also the authenticated data, so stored ciphertext
     * only decrypts against this exact string.
     */
    private static final String ALIAS = "de.dorvezo.app.session.v1";
    private SharedPreferences prefs() { return getContext().getSharedPreferences("zola_secure_session", Context.MODE_PRIVATE); }
    /**
     * With create false a missing key throws, so read never generates a key that could not decrypt
     * the stored data.
     */
    private SecretKey key(boolean create) throws Exception {
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore"); ks.load(null);
        if (ks.containsAlias(ALIAS)) return (SecretKey) ks.getKey(ALIAS, null);
        if (!create) throw new IllegalStateException("Missing key");
        KeyGenerator g = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        g.init(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT|KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setRandomizedEncryptionRequired(true).setKeySize(256).build());
        return g.generateKey();
    }
    @PluginMethod public void read(PluginCall call) {
        // No stored data resolves value as JSON null instead of rejecting.
        try { String data = prefs().getString("data", null); JSObject r = new JSObject(); if (data == null) { r.put("value", JSONObject.NULL); call.resolve(r); return; }
            String iv = prefs().getString("iv", null); if (iv == null) throw new IllegalStateException("Missing nonce");
            // A tampered ciphertext, wrong nonce or replaced key fails the 128-bit tag check in
            // doFinal, which rejects the call.
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding"); c.init(Cipher.DECRYPT_MODE, key(false), new GCMParameterSpec(128, Base64.decode(iv, Base64.NO_WRAP))); c.updateAAD(ALIAS.getBytes(StandardCharsets.UTF_8));
            r.put("value", new String(c.doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8)); call.resolve(r);
        } catch (Exception e) { call.reject("Der geschützte Anmeldespeicher ist nicht verfügbar."); }
    }
    @PluginMethod public void write(PluginCall call) {
        // The limit counts UTF-8 bytes, not characters: 3000 euro signs are 9000 bytes and are
        // refused.
        try { String value = call.getString("value"); if (value == null || value.getBytes(StandardCharsets.UTF_8).length > 8192) throw new IllegalArgumentException();
            // No nonce is passed, so the keystore generates a fresh one, which is read back
            // through getIV.
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding"); c.init(Cipher.ENCRYPT_MODE, key(true)); c.updateAAD(ALIAS.getBytes(StandardCharsets.UTF_8));
            byte[] out = c.doFinal(value.getBytes(StandardCharsets.UTF_8)); SharedPreferences.Editor e = prefs().edit();
            // commit writes ciphertext and nonce together before resolving, and a false result
            // rejects.
            if (!e.putString("data", Base64.encodeToString(out, Base64.NO_WRAP)).putString("iv", Base64.encodeToString(c.getIV(), Base64.NO_WRAP)).commit()) throw new IllegalStateException(); call.resolve();
        } catch (Exception e) { call.reject("Die Anmeldung konnte nicht sicher gespeichert werden."); }
    }
    @PluginMethod public void clear(PluginCall call) {
        // If clearing the preferences fails, the key is left in place.
        try { if (!prefs().edit().clear().commit()) throw new IllegalStateException(); KeyStore ks = KeyStore.getInstance("AndroidKeyStore"); ks.load(null); ks.deleteEntry(ALIAS); call.resolve();
        } catch (Exception e) { call.reject("Die gespeicherte Anmeldung konnte nicht entfernt werden."); }
    }
}

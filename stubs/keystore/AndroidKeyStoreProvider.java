/* Stand-in for the device's Android Keystore: real random AES keys, kept for the whole process. */
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {
    /**
     * Keys live in this static map only for the process, while the device keystore keeps them
     * across restarts.
     */
    private static final Map<String, SecretKey> KEYS = new HashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "Android Keystore stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    private static RuntimeException unsupported() { return new UnsupportedOperationException(); }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random;

        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) { spec = (KeyGenParameterSpec) params; this.random = random; }
        protected void engineInit(SecureRandom random) { throw unsupported(); }
        protected void engineInit(int keysize, SecureRandom random) { throw unsupported(); }
        /**
         * Uses only the spec's size and alias, ignoring purposes and modes; the key's bytes stay
         * readable, unlike Android Keystore keys, whose getEncoded gives null.
         */
        protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[spec.getKeySize() / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(spec.getKeystoreAlias(), key);
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        public void engineLoad(InputStream stream, char[] password) {}
        public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        public Enumeration<String> engineAliases() { throw unsupported(); }
        public int engineSize() { throw unsupported(); }
        public boolean engineIsKeyEntry(String alias) { throw unsupported(); }
        public boolean engineIsCertificateEntry(String alias) { throw unsupported(); }
        public Certificate[] engineGetCertificateChain(String alias) { throw unsupported(); }
        public Certificate engineGetCertificate(String alias) { throw unsupported(); }
        public Date engineGetCreationDate(String alias) { throw unsupported(); }
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw unsupported(); }
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw unsupported(); }
        public void engineSetCertificateEntry(String alias, Certificate cert) { throw unsupported(); }
        public String engineGetCertificateAlias(Certificate cert) { throw unsupported(); }
        public void engineStore(OutputStream stream, char[] password) { throw unsupported(); }
    }
}

/*
 * Registers a JCA provider named "AndroidKeyStore" whose KeyStore and AES KeyGenerator share one
 * static secret key, so a key made through this provider's generator can be read back through its
 * key store inside the JVM. The generator writes the shared field and the store only reads it, so
 * until a key is generated every lookup returns null and the size is 0. install replaces any
 * provider already registered under that name.
 */
package com.ralreno.putuohospitaluserstate;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** 替身：代替手机的 Android Keystore（Robolectric 没有）。只有一把内存里的 AES 密钥，任何别名都是它 */
public final class FakeKeyStore extends Provider {

    /**
     * Shared by Generator and Store for every alias; null until engineGenerateKey runs, and each
     * generation replaces the previous key.
     */
    private static SecretKey key;

    private FakeKeyStore() {
        // The JCA finds SPI classes by the class names put under "KeyStore.AndroidKeyStore" and
        // "KeyGenerator.AES" and creates them reflectively, which is why the nested classes are
        // public and static with no-arg constructors.
        super("AndroidKeyStore", 1.0, "stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    /** 装上（测试运行器启动时调一次） */
    public static void install() {
        // addProvider does nothing and returns -1 when a provider of the same name is already
        // installed, so removing first makes a repeated install take effect.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new FakeKeyStore());
    }

    public static class Generator extends KeyGeneratorSpi {
        /**
         * All three init forms ignore size and parameters, so the key is always 16 bytes.
         */
        protected void engineInit(SecureRandom random) {}
        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {}
        protected void engineInit(int size, SecureRandom random) {}

        protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            // Assigning the static field here is what lets Store return this exact key for any
            // alias afterwards.
            return key = new SecretKeySpec(bytes, "AES");
        }
    }

    public static class Store extends KeyStoreSpi {
        /**
         * Alias and password are ignored; the one shared key is returned, or null before
         * generation.
         */
        public Key engineGetKey(String alias, char[] password) { return key; }
        public boolean engineContainsAlias(String alias) { return key != null; }
        public boolean engineIsKeyEntry(String alias) { return key != null; }
        public int engineSize() { return key == null ? 0 : 1; }
        public void engineLoad(InputStream stream, char[] password) {}
        public Enumeration<String> engineAliases() { return Collections.emptyEnumeration(); }
        public Certificate[] engineGetCertificateChain(String alias) { return null; }
        public Certificate engineGetCertificate(String alias) { return null; }
        public Date engineGetCreationDate(String alias) { return null; }
        /**
         * Setting and deleting entries have no effect; only engineGenerateKey changes the stored
         * key.
         */
        public void engineSetKeyEntry(String alias, Key k, char[] password, Certificate[] chain) {}
        public void engineSetKeyEntry(String alias, byte[] k, Certificate[] chain) {}
        public void engineSetCertificateEntry(String alias, Certificate cert) {}
        public void engineDeleteEntry(String alias) {}
        public boolean engineIsCertificateEntry(String alias) { return false; }
        public String engineGetCertificateAlias(Certificate cert) { return null; }
        public void engineStore(OutputStream stream, char[] password) {}
    }
}

package com.elvinex.jpkiplus.vaults;

import com.elvinex.jpkiplus.pkidevice.KeyProviderCallback;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceCallback;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * A single callback that serves the vault, its key providers and its PKI device.
 */
public interface VaultCallback extends KeyProviderCallback, PKIDeviceCallback {
    /**
     * @return Date to use for certificate validity.
     */
    public Date giveCertValidityDate(X509Certificate keyCertificate);
    /**
     * @return the first RNG seed as a byte array.
     */
    public byte[] firstSeedRNG();
    /**
     * Passes a seed for the random number generator.
     */
    public void setSeed(byte[] seed);
    /**
     * @return the subsequent RNG seed as a byte array.
     */
    public byte[] subsequentSeed();
    /**
     * @return the friendly name which should be assigned to a
     *         Key generated for the given Private Key Setup index
     */
    public String giveNewKeyFriendlyName(int pkSetupIndex);
    /**
     * Gives the callback the Vault it is attached to.
     */
    public void setVault(Vault newVault);
    /**
     * Reports an expired certificate along with the setup index and friendly name of its key.
     */
    public void notifyKeyExpiry(int pkSetupIndex, String friendlyName,
                                X509Certificate expiredCert);
}

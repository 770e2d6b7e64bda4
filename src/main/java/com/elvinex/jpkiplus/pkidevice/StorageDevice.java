/*
 * Requires each implementor to report the PKIDevice that owns it.
 */
package com.elvinex.jpkiplus.pkidevice;

public interface StorageDevice
{
    PKIDevice parentDevice();
}

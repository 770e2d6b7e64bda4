/*
 * A software-only PKIDevice whose only capability is a JCA crypto provider. initInstance records
 * the device ID and looks up the installed "SUN" provider, which getCryptoProvider and
 * isInitialized then report, and closeInstance clears it again. It reports no data or key
 * provider, and its status, prepare, sync and wipe calls return fixed results without doing any
 * work.
 */
package com.elvinex.jpkiplus.pkidevice;

import java.security.Provider;
import java.security.Security;

public class SunCryptoDevice
implements PKIDevice {
    
    /**
     * Stays null until initInstance sets it, and closeInstance leaves it in place.
     */
    private PKIDeviceID deviceID = null;
    
    Provider                               cryptoProvider = null;
    private java.security.Provider         provider       = null;
    
    
    
    public static String  DeviceClassID()
    {
        // Must stay equal to the value returned by deviceClassID, since the static and instance
        // forms name the same device class.
        return "33F7E840-FAD5-11D5-AEE9-00B0D08D12F4";
    }
    
    public static PKIDevice EntryFunc()
    {
        return new SunCryptoDevice();
    }
    
    public boolean  checkStatusForOperation(int nOp, com.elvinex.jpkiplus.pkidevice.PKIDeviceCallback cb) 
    {
        return true;
    }
    
    
    public void     closeInstance(com.elvinex.jpkiplus.pkidevice.PKIDeviceCallback cb) 
    throws PKIDeviceException 
    {
        // Dropping the provider makes isInitialized return false until initInstance runs again.
        cryptoProvider = null;
    }
    
    
    public String  deviceClassID()
    {
        return "33F7E840-FAD5-11D5-AEE9-00B0D08D12F4";
    }
    
    
    public String  deviceDescription()
    {
        return new String("Software-only CryptoDevice based on Sun. CryptoProvider only.");
    }
    
    
    public long  deviceImplVersion()
    {
        return 0x00000001;
    }
    
    public PKIDeviceID  deviceInstanceID()
    {
        return deviceID;
    }
    
    
    public String  deviceName()
    {
        return new String("Sun Crypto Device (Sun)");
    }
    
    
    protected void finalize() 
    throws Throwable
    {
        super.finalize();
    }
    
        public Provider     getCryptoProvider()
    {
        return cryptoProvider;
    }
    
    
        public DataProvider     getDataProvider()
    {
        // Matches hasDataProvider returning false.
        return null;
    }
    
    
        public KeyProvider     getKeyProvider()
    {
        return null;
    }
    
    
        /**
         * Returns true even before initInstance, when getCryptoProvider still yields null, so
         * callers should check isInitialized as well.
         */
        public boolean     hasCryptoProvider()
    {
        return true;
    }
        
        
        public boolean  hasDataProvider()  
    {
        return false;
    }
    
    
        public boolean  hasKeyProvider()  
    {
        return false;
    }
    
    
        public void             initInstance(com.elvinex.jpkiplus.pkidevice.PKIDeviceID dID, com.elvinex.jpkiplus.pkidevice.PKIDeviceCallback cb) 
    throws PKIDeviceException 
    {
        deviceID = dID;
        // The JDK's installed SUN provider; isInitialized() tests exactly this field.
        cryptoProvider = Security.getProvider("SUN");
    }
    
    
        public void     initialiseDevice(String strResource, com.elvinex.jpkiplus.pkidevice.PKIDeviceCallback cb) 
    {
    }
    
    
        public boolean  isInitialized()
    {
        return (cryptoProvider != null);
    }
    
    
        public int  prepareForOperation(int nOp, com.elvinex.jpkiplus.pkidevice.PKIDeviceCallback cb)
    {
        // Returns 0 for every nOp without using the callback.
        return 0;
    }
    
    
        public boolean  sync(com.elvinex.jpkiplus.pkidevice.PKIDeviceCallback cb) 
    throws PKIDeviceException 
    {
        // Nothing is synchronised, so this always reports false.
        return false;
    }
    
    
        public void wipeDevice(String pwd, com.elvinex.jpkiplus.pkidevice.PKIDeviceCallback cb) 
    throws PKIDeviceException 
    {
    }
    
}

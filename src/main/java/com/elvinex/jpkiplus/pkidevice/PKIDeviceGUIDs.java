package com.elvinex.jpkiplus.pkidevice;

/**
 * Each value is compared as a fixed string to identify a device type, for example against what
 * deviceClassID returns. Changing one breaks the match with devices already recorded under it.
 */
public class PKIDeviceGUIDs {
  /**
  A GUID identifying PKCS#11 instances
  */
  public static final String
    PKCS11 = "520A9231-8151-11d3-80F9-00C04FA7EB5F";

  /**
  A GUID identifying BCRYPTO instances
  */
  public static final String
    BCRYPTO = "E5A4F170-7FEF-11d3-80F7-00C04FA7EB5F";

  /**
  A GUID identifying PKCS#12 instances
  */
  public static final String
    PKCS12 = "03728B94-AD96-11d3-810C-00C04FA7EB5F";

  /**
  A GUID identifying PSE file instances
  */
  public static final String
    PSE = "50903983-8E1C-11d3-8101-00C04FA7EB5F";

  /**
  A GUID identifying SUN crypto instances
  */
  public static final String
    SUNCRYPTO = "33F7E840-FAD5-11D5-AEE9-00B0D08D12F4";

  /**
  Describes a Microsoft CAPI store
  */
  public static final String
    CAPI = "64A24A6C-5913-11D4-96CF-000102692617";
}

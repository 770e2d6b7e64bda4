package com.elvinex.jcryptoki.Templates;

/**
 * Attribute type codes shared by every template class. Each code is the key under which ckTemplate
 * stores one value, so a template holds at most one value per code. The CKO_ object classes come
 * from ckObjectConstants; the CKK_ key types used by the templates have ckKey's values.
 */
public interface ckObjectTemplateConstants extends com.elvinex.jcryptoki.Objects.ckObjectConstants {

/*      Object Templating Attributes */


        /*============= Common Attributes ===========*/

        /* Common to all objects */
        int CKA_CLASS        = 0x00000000;
        /**
         * Codes follow the PKCS#11 attribute numbering, so they must keep these exact values.
         */
        int CKA_TOKEN        = 0x00000001;
        int CKA_PRIVATE      = 0x00000002;
        int CKA_LABEL        = 0x00000003;


        /* Data Attributes */
        int CKA_APPLICATION  = 0x00000010;
        int CKA_VALUE        = 0x00000011;


        /* Certificate Attributes */
        int CKA_CERTIFICATE_TYPE = 0x00000080;
        int CKA_ISSUER           = 0x00000081;
        int CKA_SERIAL_NUMBER    = 0x00000082;


        /*============= Key Attributes ===========*/

        /* Common to all Keys */
        int CKA_KEY_TYPE         = 0x00000100;
        int CKA_SUBJECT          = 0x00000101;
        int CKA_ID               = 0x00000102;

        /* Common to Private and Secret Keys */
        int CKA_SENSITIVE        = 0x00000103;

        /**
         * CKA_ENCRYPT through CKA_DERIVE are capability flags that the template classes store as
         * booleans.
         */
        int CKA_ENCRYPT          = 0x00000104;
        int CKA_DECRYPT          = 0x00000105;
        int CKA_WRAP             = 0x00000106;
        int CKA_UNWRAP           = 0x00000107;
        int CKA_SIGN             = 0x00000108;
        int CKA_SIGN_RECOVER     = 0x00000109;
        int CKA_VERIFY           = 0x0000010A;
        int CKA_VERIFY_RECOVER   = 0x0000010B;
        int CKA_DERIVE           = 0x0000010C;
        int CKA_START_DATE       = 0x00000110;
        int CKA_END_DATE         = 0x00000111;

        /* Common to all RSA Keys */
        int CKA_MODULUS          = 0x00000120;
        int CKA_MODULUS_BITS     = 0x00000121;

        /* Public RSA Keys */
        int CKA_PUBLIC_EXPONENT  = 0x00000122;

        /* Private RSA Keys */
        int CKA_PRIVATE_EXPONENT = 0x00000123;
        int CKA_PRIME_1          = 0x00000124;
        int CKA_PRIME_2          = 0x00000125;
        int CKA_EXPONENT_1       = 0x00000126;
        int CKA_EXPONENT_2       = 0x00000127;
        int CKA_COEFFICIENT      = 0x00000128;

        /* Common to all DSA Keys */
        int CKA_PRIME            = 0x00000130;
        int CKA_SUBPRIME         = 0x00000131;
        int CKA_BASE             = 0x00000132;

        int CKA_VALUE_BITS       = 0x00000160;
        int CKA_VALUE_LEN        = 0x00000161;


        /* Common to Private and Secret Keys */
        int CKA_EXTRACTABLE          = 0x00000162;

        /* Common to all keys */
        int CKA_LOCAL                = 0x00000163;

        /* Common to Private and Secret Keys */
        int CKA_NEVER_EXTRACTABLE    = 0x00000164;

        /* Common to Private and Secret Keys */
        int CKA_ALWAYS_SENSITIVE     = 0x00000165;

        /* Common to all objects */
        int CKA_MODIFIABLE           = 0x00000170;



        /*
         * ECDSA Specific Attributes
         */
        int CKA_ECDSA_PARAMS         = 0x000000180;
        /**
         * The extra leading zero in these literals does not change their value: 0x000000180 equals
         * 0x180.
         */
        int CKA_EC_POINT             = 0x000000181;

        /* Key types */
        int CKK_DSA              = 1;
        int CKK_GENERIC_SECRET   = 16;
        int CKK_DES              = 19;
        int CKK_CAST             = 22;
        int CKK_IDEA             = 26;
        int CKK_BATON            = 28;
        int CKK_JUNIPER          = 29;
        int CKK_CDMF             = 30;

        /* Vendor defined attribute types */
        int CKA_VENDOR_DEFINED   = 0x80000000;
        /**
         * As Java ints both are negative: 0x80000000 is Integer.MIN_VALUE and 0xFFFFFFFF is -1.
         * Compare them only with ==, never with < or >.
         */
        int CKA_UNDEFINED        = 0xFFFFFFFF;
}

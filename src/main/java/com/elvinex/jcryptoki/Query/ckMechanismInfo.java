/*
 * Wraps one integer mechanism code together with a flags object and minimum and maximum key sizes,
 * and supplies static lookups that convert between mechanism names, mechanism codes and key types.
 * The public int constants are the shared vocabulary for all of these lookups. getCKMValue turns a
 * name into one of the constants. The two keyToKeyGenMechanism overloads turn a key type, given as
 * a number or as a name, into the matching key generation constant. mechanismToString turns an
 * instance's stored code back into a name. Every lookup reports a miss by returning -1 instead of
 * throwing, except that the String key-type overload dereferences its argument.
 */
package com.elvinex.jcryptoki.Query;

import java.io.Serializable;

/**
 * Each instance is built around one mechanism code that no method reassigns afterwards. The flags
 * object is created once per instance and handed out by reference. As a Serializable class, its
 * serialized state is the three int fields plus the flags object reached through m_flags. The
 * static members use no instance state, so they can be called without constructing anything.
 */
public class ckMechanismInfo implements Serializable
{
	/**
	 * The first family occupies 0x0 through 0x6. Because CKM_RSA_PKCS_KEY_PAIR_GEN is 0, an
	 * instance built with 0 prints as "CKM_RSA_PKCS_KEY_PAIR_GEN" rather than "Unknown".
	 * keyToKeyGenMechanism also legitimately returns 0, so callers can treat only -1 as "no
	 * result".
	 */
	public static final int CKM_RSA_PKCS_KEY_PAIR_GEN    = 0x00000000;
	public static final int CKM_RSA_PKCS                 = 0x00000001;
	public static final int CKM_RSA_9796                 = 0x00000002;
	public static final int CKM_RSA_X_509                = 0x00000003;
	public static final int CKM_MD2_RSA_PKCS             = 0x00000004;
	public static final int CKM_MD5_RSA_PKCS             = 0x00000005;
	public static final int CKM_SHA1_RSA_PKCS            = 0x00000006;

	/**
	 * This family starts a new 0x10 block, at 0x10 through 0x12, rather than continuing from 0x7.
	 */
	public static final int CKM_DSA_KEY_PAIR_GEN         = 0x00000010;
	public static final int CKM_DSA                      = 0x00000011;
	public static final int CKM_DSA_SHA1                 = 0x00000012;

	/**
	 * Two codes, 0x20 and 0x21; the rest of the 0x20 block is unassigned.
	 */
	public static final int CKM_DH_PKCS_KEY_PAIR_GEN     = 0x00000020;
	public static final int CKM_DH_PKCS_DERIVE           = 0x00000021;

	/**
	 * The symmetric cipher families below share one layout: KEY_GEN at the base, then ECB at +1,
	 * CBC at +2, MAC at +3, MAC_GENERAL at +4 and CBC_PAD at +5. RC2 fills 0x100 through 0x105
	 * this way.
	 */
	public static final int CKM_RC2_KEY_GEN              = 0x00000100;
	public static final int CKM_RC2_ECB                  = 0x00000101;
	public static final int CKM_RC2_CBC                  = 0x00000102;
	public static final int CKM_RC2_MAC                  = 0x00000103;
	public static final int CKM_RC2_MAC_GENERAL          = 0x00000104;
	public static final int CKM_RC2_CBC_PAD              = 0x00000105;

	/**
	 * RC4 has only two codes, 0x110 and 0x111. DES resumes the six-step layout at 0x120, so that
	 * CKM_DES_CBC_PAD is 0x120 + 5 = 0x125.
	 */
	public static final int CKM_RC4_KEY_GEN              = 0x00000110;
	public static final int CKM_RC4                      = 0x00000111;
	public static final int CKM_DES_KEY_GEN              = 0x00000120;
	public static final int CKM_DES_ECB                  = 0x00000121;
	public static final int CKM_DES_CBC                  = 0x00000122;
	public static final int CKM_DES_MAC                  = 0x00000123;
	public static final int CKM_DES_MAC_GENERAL          = 0x00000124;
	public static final int CKM_DES_CBC_PAD              = 0x00000125;

	/**
	 * CKM_DES2_KEY_GEN takes 0x130, the base of this block. The DES3 family is therefore shifted
	 * by one: its KEY_GEN is 0x131 and its CBC_PAD is 0x136.
	 */
	public static final int CKM_DES2_KEY_GEN             = 0x00000130;
	public static final int CKM_DES3_KEY_GEN             = 0x00000131;
	public static final int CKM_DES3_ECB                 = 0x00000132;
	public static final int CKM_DES3_CBC                 = 0x00000133;
	public static final int CKM_DES3_MAC                 = 0x00000134;
	public static final int CKM_DES3_MAC_GENERAL         = 0x00000135;
	public static final int CKM_DES3_CBC_PAD             = 0x00000136;

	/**
	 * CDMF follows the standard six-step layout from 0x140 to 0x145.
	 */
	public static final int CKM_CDMF_KEY_GEN             = 0x00000140;
	public static final int CKM_CDMF_ECB                 = 0x00000141;
	public static final int CKM_CDMF_CBC                 = 0x00000142;
	public static final int CKM_CDMF_MAC                 = 0x00000143;
	public static final int CKM_CDMF_MAC_GENERAL         = 0x00000144;
	public static final int CKM_CDMF_CBC_PAD             = 0x00000145;

	/**
	 * The digest families use a three-step layout: the base value, then HMAC at +1 and
	 * HMAC_GENERAL at +2. MD2 is at 0x200, MD5 at 0x210 and SHA_1 at 0x220.
	 */
	public static final int CKM_MD2                      = 0x00000200;
	public static final int CKM_MD2_HMAC                 = 0x00000201;
	public static final int CKM_MD2_HMAC_GENERAL         = 0x00000202;

	public static final int CKM_MD5                      = 0x00000210;
	public static final int CKM_MD5_HMAC                 = 0x00000211;
	public static final int CKM_MD5_HMAC_GENERAL         = 0x00000212;

	public static final int CKM_SHA_1                    = 0x00000220;
	public static final int CKM_SHA_1_HMAC               = 0x00000221;
	public static final int CKM_SHA_1_HMAC_GENERAL       = 0x00000222;

	/**
	 * CAST at 0x300 and CAST3 at 0x310 both follow the six-step cipher layout.
	 */
	public static final int CKM_CAST_KEY_GEN             = 0x00000300;
	public static final int CKM_CAST_ECB                 = 0x00000301;
	public static final int CKM_CAST_CBC                 = 0x00000302;
	public static final int CKM_CAST_MAC                 = 0x00000303;
	public static final int CKM_CAST_MAC_GENERAL         = 0x00000304;
	public static final int CKM_CAST_CBC_PAD             = 0x00000305;

	public static final int CKM_CAST3_KEY_GEN            = 0x00000310;
	public static final int CKM_CAST3_ECB                = 0x00000311;
	public static final int CKM_CAST3_CBC                = 0x00000312;
	public static final int CKM_CAST3_MAC                = 0x00000313;
	public static final int CKM_CAST3_MAC_GENERAL        = 0x00000314;
	public static final int CKM_CAST3_CBC_PAD            = 0x00000315;

	/**
	 * Every CAST5 constant has a CAST128 twin with the identical value; for example, both KEY_GEN
	 * names are 0x320. Because the values are equal, getCKMValue accepts either spelling and
	 * returns the same number. mechanismToString, however, can only have one case per value, so it
	 * prints the CAST5 spelling for both.
	 */
	public static final int CKM_CAST5_KEY_GEN            = 0x00000320;
	public static final int CKM_CAST128_KEY_GEN          = 0x00000320;
	public static final int CKM_CAST5_ECB                = 0x00000321;
	public static final int CKM_CAST128_ECB              = 0x00000321;
	public static final int CKM_CAST5_CBC                = 0x00000322;
	public static final int CKM_CAST128_CBC              = 0x00000322;
	public static final int CKM_CAST5_MAC                = 0x00000323;
	public static final int CKM_CAST128_MAC              = 0x00000323;
	public static final int CKM_CAST5_MAC_GENERAL        = 0x00000324;
	public static final int CKM_CAST128_MAC_GENERAL      = 0x00000324;
	public static final int CKM_CAST5_CBC_PAD            = 0x00000325;
	public static final int CKM_CAST128_CBC_PAD          = 0x00000325;
	/**
	 * RC5 at 0x330 and IDEA at 0x340 use the six-step cipher layout again.
	 */
	public static final int CKM_RC5_KEY_GEN              = 0x00000330;
	public static final int CKM_RC5_ECB                  = 0x00000331;
	public static final int CKM_RC5_CBC                  = 0x00000332;
	public static final int CKM_RC5_MAC                  = 0x00000333;
	public static final int CKM_RC5_MAC_GENERAL          = 0x00000334;
	public static final int CKM_RC5_CBC_PAD              = 0x00000335;

	public static final int CKM_IDEA_KEY_GEN             = 0x00000340;
	public static final int CKM_IDEA_ECB                 = 0x00000341;
	public static final int CKM_IDEA_CBC                 = 0x00000342;
	public static final int CKM_IDEA_MAC                 = 0x00000343;
	public static final int CKM_IDEA_MAC_GENERAL         = 0x00000344;
	public static final int CKM_IDEA_CBC_PAD             = 0x00000345;

	/**
	 * The key-combining codes skip 0x361. An instance holding 0x361 therefore falls through to the
	 * Unknown branch of mechanismToString and prints "Unknown (361)".
	 */
	public static final int CKM_GENERIC_SECRET_KEY_GEN   = 0x00000350;
	public static final int CKM_CONCATENATE_BASE_AND_KEY = 0x00000360;
	public static final int CKM_CONCATENATE_BASE_AND_DATA= 0x00000362;
	public static final int CKM_CONCATENATE_DATA_AND_BASE= 0x00000363;
	public static final int CKM_XOR_BASE_AND_DATA        = 0x00000364;
	public static final int CKM_EXTRACT_KEY_FROM_KEY     = 0x00000365;

	/**
	 * The pre-master and derive codes fill 0x370 through 0x372; the two MAC codes that follow sit
	 * in the 0x380 block.
	 */
	public static final int CKM_SSL3_PRE_MASTER_KEY_GEN = 0x00000370;
	public static final int CKM_SSL3_MASTER_KEY_DERIVE   = 0x00000371;
	public static final int CKM_SSL3_KEY_AND_MAC_DERIVE  = 0x00000372;

	public static final int CKM_SSL3_MD5_MAC             = 0x00000380;
	public static final int CKM_SSL3_SHA1_MAC            = 0x00000381;

	/**
	 * Three consecutive derivation codes, 0x390 through 0x392.
	 */
	public static final int CKM_MD5_KEY_DERIVATION       = 0x00000390;
	public static final int CKM_MD2_KEY_DERIVATION       = 0x00000391;
	public static final int CKM_SHA1_KEY_DERIVATION      = 0x00000392;

	/**
	 * This range runs from 0x3a0 to 0x3ab and contains two alias pairs. CAST5/CAST128 under MD5
	 * share 0x3a4, and CAST5/CAST128 under SHA1 share 0x3a5. As with the cipher aliases,
	 * mechanismToString reports these values using the CAST5 spelling.
	 */
	public static final int CKM_PBE_MD2_DES_CBC          = 0x000003a0;
	public static final int CKM_PBE_MD5_DES_CBC          = 0x000003a1;
	public static final int CKM_PBE_MD5_CAST_CBC         = 0x000003a2;
	public static final int CKM_PBE_MD5_CAST3_CBC        = 0x000003a3;
	public static final int CKM_PBE_MD5_CAST5_CBC        = 0x000003a4;
	public static final int CKM_PBE_MD5_CAST128_CBC      = 0x000003a4;
	public static final int CKM_PBE_SHA1_CAST5_CBC       = 0x000003a5;
	public static final int CKM_PBE_SHA1_CAST128_CBC     = 0x000003a5;
	public static final int CKM_PBE_SHA1_RC4_128         = 0x000003a6;
	public static final int CKM_PBE_SHA1_RC4_40          = 0x000003a7;
	public static final int CKM_PBE_SHA1_DES3_EDE_CBC    = 0x000003a8;
	public static final int CKM_PBE_SHA1_DES2_EDE_CBC    = 0x000003a9;
	public static final int CKM_PBE_SHA1_RC2_128_CBC     = 0x000003aa;
	public static final int CKM_PBE_SHA1_RC2_40_CBC      = 0x000003ab;

	/**
	 * A single code at 0x3c0; the 0x3b0 block is unassigned.
	 */
	public static final int CKM_PBA_SHA1_WITH_SHA1_HMAC  = 0x000003c0;

	/**
	 * The two wrap codes are 0x400 and 0x401.
	 */
	public static final int CKM_KEY_WRAP_LYNKS           = 0x00000400;
	public static final int CKM_KEY_WRAP_SET_OAEP        = 0x00000401;

	/**
	 * This block jumps to the 0x1000 range and runs contiguously from 0x1000 to 0x100a. The last
	 * value is written in hex as 0x100a, not as the decimal 10.
	 */
	public static final int CKM_SKIPJACK_KEY_GEN       = 0x00001000;
	public static final int CKM_SKIPJACK_ECB64         = 0x00001001;
	public static final int CKM_SKIPJACK_CBC64         = 0x00001002;
	public static final int CKM_SKIPJACK_OFB64         = 0x00001003;
	public static final int CKM_SKIPJACK_CFB64         = 0x00001004;
	public static final int CKM_SKIPJACK_CFB32         = 0x00001005;
	public static final int CKM_SKIPJACK_CFB16         = 0x00001006;
	public static final int CKM_SKIPJACK_CFB8          = 0x00001007;
	public static final int CKM_SKIPJACK_WRAP          = 0x00001008;
	public static final int CKM_SKIPJACK_PRIVATE_WRAP  = 0x00001009;
	public static final int CKM_SKIPJACK_RELAYX        = 0x0000100a;
	/**
	 * The KEY_PAIR_GEN and DERIVE pair sits at 0x1010 and 0x1011, and the timestamp code has the
	 * 0x1020 block to itself.
	 */
	public static final int CKM_KEA_KEY_PAIR_GEN       = 0x00001010;
	public static final int CKM_KEA_KEY_DERIVE         = 0x00001011;
	public static final int CKM_FORTEZZA_TIMESTAMP     = 0x00001020;
	/**
	 * BATON fills 0x1030 through 0x1036.
	 */
	public static final int CKM_BATON_KEY_GEN          = 0x00001030;
	public static final int CKM_BATON_ECB128           = 0x00001031;
	public static final int CKM_BATON_ECB96            = 0x00001032;
	public static final int CKM_BATON_CBC128           = 0x00001033;
	public static final int CKM_BATON_COUNTER          = 0x00001034;
	public static final int CKM_BATON_SHUFFLE          = 0x00001035;
	public static final int CKM_BATON_WRAP             = 0x00001036;
	/**
	 * ECDSA takes 0x1040 through 0x1042. Nothing is defined in the 0x1050 block, so a code such as
	 * 0x1050 prints as "Unknown (1050)".
	 */
	public static final int CKM_ECDSA_KEY_PAIR_GEN     = 0x00001040;
	public static final int CKM_ECDSA                  = 0x00001041;
	public static final int CKM_ECDSA_SHA1             = 0x00001042;
	public static final int CKM_JUNIPER_KEY_GEN        = 0x00001060;
	public static final int CKM_JUNIPER_ECB128         = 0x00001061;
	public static final int CKM_JUNIPER_CBC128         = 0x00001062;
	public static final int CKM_JUNIPER_COUNTER        = 0x00001063;
	public static final int CKM_JUNIPER_SHUFFLE        = 0x00001064;
	public static final int CKM_JUNIPER_WRAP           = 0x00001065;
	/**
	 * 0x1070 is the highest ordinary code. Every constant from here down to 0 is a non-negative
	 * int.
	 */
	public static final int CKM_FASTHASH               = 0x00001070;

	/**
	 * As a Java int, 0x80000000 is Integer.MIN_VALUE (-2147483648), which makes this the only
	 * negative constant. mechanismToString uses it as a bit mask, so any code with the top bit set
	 * is shown as vendor defined. It also means a negative result from getCKMValue is not by
	 * itself a miss; only exactly -1 is.
	 */
	public static final int CKM_VENDOR_DEFINED         = (0x80000000);

	/**
	 * This is the raw mechanism code. The constructor sets it once, and it is read by
	 * mechanismType and by the switch in mechanismToString.
	 */
	private int             JNI_mechanism;
	/**
	 * Only minKeySize reads this field. No Java method of this class writes it, so after
	 * construction it holds the int default of 0.
	 */
	private int				JNI_minKeySize;
	/**
	 * Only maxKeySize reads this field. Like the minimum, no Java method here assigns it, so it
	 * starts at 0.
	 */
	private int				JNI_maxKeySize;
	/**
	 * This is assigned in the constructor and never reassigned, so it is non-null for every
	 * constructed instance.
	 */
	private ckMechanismFlags	m_flags;

	/**
	 * Stores any int as the mechanism without checking it against the constants. An undefined code
	 * is accepted and only shows up later, when mechanismToString renders it as "Unknown (...)" or
	 * as vendor defined. The key sizes are left at 0.
	 */
	public ckMechanismInfo (int mech)
	{
		JNI_mechanism = mech;
		// Each instance gets its own flags object, so changing the flags of one mechanism never
		// affects another.
		m_flags = new ckMechanismFlags ();
	} /* ckMechanismInfo */

	/**
	 * Returns the same object on every call rather than a copy. Anything a caller changes on it is
	 * seen by every later caller of flags() on this instance.
	 */
	public ckMechanismFlags flags ()
	{
		return m_flags;
	} /* flags */

	/**
	 * Tests the name against each constant's name in declaration order with a case-insensitive
	 * whole-string comparison, and returns at the first hit. For example, "ckm_des_cbc" returns
	 * 0x122. An unmatched name returns -1, including one with surrounding spaces such as "
	 * CKM_DSA". Because each comparison is made on the string literal, a null name simply matches
	 * nothing and also yields -1. The lookup cost grows with how far down the list the name sits.
	 */
	public static int getCKMValue (String mechName)
	{
		// Each comparison is an exact match of the whole string. This means "CKM_RSA_PKCS" can
		// never match "CKM_RSA_PKCS_KEY_PAIR_GEN", so names that share a prefix can appear in any
		// order.
		if ("CKM_RSA_PKCS_KEY_PAIR_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_RSA_PKCS_KEY_PAIR_GEN;
		}
		if ("CKM_RSA_PKCS".equalsIgnoreCase (mechName))
		{
			return CKM_RSA_PKCS;
		}
		if ("CKM_RSA_9796".equalsIgnoreCase (mechName))
		{
			return CKM_RSA_9796;
		}
		if ("CKM_RSA_X_509".equalsIgnoreCase (mechName))
		{
			return CKM_RSA_X_509;
		}
		if ("CKM_MD2_RSA_PKCS".equalsIgnoreCase (mechName))
		{
			return CKM_MD2_RSA_PKCS;
		}
		if ("CKM_MD5_RSA_PKCS".equalsIgnoreCase (mechName))
		{
			return CKM_MD5_RSA_PKCS;
		}
		if ("CKM_SHA1_RSA_PKCS".equalsIgnoreCase (mechName))
		{
			return CKM_SHA1_RSA_PKCS;
		}
		if ("CKM_DSA_KEY_PAIR_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_DSA_KEY_PAIR_GEN;
		}
		if ("CKM_DSA".equalsIgnoreCase (mechName))
		{
			return CKM_DSA;
		}
		if ("CKM_DSA_SHA1".equalsIgnoreCase (mechName))
		{
			return CKM_DSA_SHA1;
		}
		if ("CKM_DH_PKCS_KEY_PAIR_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_DH_PKCS_KEY_PAIR_GEN;
		}
		if ("CKM_DH_PKCS_DERIVE".equalsIgnoreCase (mechName))
		{
			return CKM_DH_PKCS_DERIVE;
		}
		if ("CKM_RC2_KEY_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_RC2_KEY_GEN;
		}
		if ("CKM_RC2_ECB".equalsIgnoreCase (mechName))
		{
			return CKM_RC2_ECB;
		}
		if ("CKM_RC2_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_RC2_CBC;
		}
		if ("CKM_RC2_MAC".equalsIgnoreCase (mechName))
		{
			return CKM_RC2_MAC;
		}
		if ("CKM_RC2_MAC_GENERAL".equalsIgnoreCase (mechName))
		{
			return CKM_RC2_MAC_GENERAL;
		}
		if ("CKM_RC2_CBC_PAD".equalsIgnoreCase (mechName))
		{
			return CKM_RC2_CBC_PAD;
		}
		if ("CKM_RC4_KEY_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_RC4_KEY_GEN;
		}
		if ("CKM_RC4".equalsIgnoreCase (mechName))
		{
			return CKM_RC4;
		}
		if ("CKM_DES_KEY_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_DES_KEY_GEN;
		}
		if ("CKM_DES_ECB".equalsIgnoreCase (mechName))
		{
			return CKM_DES_ECB;
		}
		if ("CKM_DES_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_DES_CBC;
		}
		if ("CKM_DES_MAC".equalsIgnoreCase (mechName))
		{
			return CKM_DES_MAC;
		}
		if ("CKM_DES_MAC_GENERAL".equalsIgnoreCase (mechName))
		{
			return CKM_DES_MAC_GENERAL;
		}
		if ("CKM_DES_CBC_PAD".equalsIgnoreCase (mechName))
		{
			return CKM_DES_CBC_PAD;
		}
		if ("CKM_DES2_KEY_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_DES2_KEY_GEN;
		}
		if ("CKM_DES3_KEY_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_DES3_KEY_GEN;
		}
		if ("CKM_DES3_ECB".equalsIgnoreCase (mechName))
		{
			return CKM_DES3_ECB;
		}
		if ("CKM_DES3_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_DES3_CBC;
		}
		if ("CKM_DES3_MAC".equalsIgnoreCase (mechName))
		{
			return CKM_DES3_MAC;
		}
		if ("CKM_DES3_MAC_GENERAL".equalsIgnoreCase (mechName))
		{
			return CKM_DES3_MAC_GENERAL;
		}
		if ("CKM_DES3_CBC_PAD".equalsIgnoreCase (mechName))
		{
			return CKM_DES3_CBC_PAD;
		}
		if ("CKM_CDMF_KEY_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_CDMF_KEY_GEN;
		}
		if ("CKM_CDMF_ECB".equalsIgnoreCase (mechName))
		{
			return CKM_CDMF_ECB;
		}
		if ("CKM_CDMF_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_CDMF_CBC;
		}
		if ("CKM_CDMF_MAC".equalsIgnoreCase (mechName))
		{
			return CKM_CDMF_MAC;
		}
		if ("CKM_CDMF_MAC_GENERAL".equalsIgnoreCase (mechName))
		{
			return CKM_CDMF_MAC_GENERAL;
		}
		if ("CKM_CDMF_CBC_PAD".equalsIgnoreCase (mechName))
		{
			return CKM_CDMF_CBC_PAD;
		}
		if ("CKM_MD2".equalsIgnoreCase (mechName))
		{
			return CKM_MD2;
		}
		if ("CKM_MD2_HMAC".equalsIgnoreCase (mechName))
		{
			return CKM_MD2_HMAC;
		}
		if ("CKM_MD2_HMAC_GENERAL".equalsIgnoreCase (mechName))
		{
			return CKM_MD2_HMAC_GENERAL;
		}
		if ("CKM_MD5".equalsIgnoreCase (mechName))
		{
			return CKM_MD5;
		}
		if ("CKM_MD5_HMAC".equalsIgnoreCase (mechName))
		{
			return CKM_MD5_HMAC;
		}
		if ("CKM_MD5_HMAC_GENERAL".equalsIgnoreCase (mechName))
		{
			return CKM_MD5_HMAC_GENERAL;
		}
		if ("CKM_SHA_1".equalsIgnoreCase (mechName))
		{
			return CKM_SHA_1;
		}
		if ("CKM_SHA_1_HMAC".equalsIgnoreCase (mechName))
		{
			return CKM_SHA_1_HMAC;
		}
		if ("CKM_SHA_1_HMAC_GENERAL".equalsIgnoreCase (mechName))
		{
			return CKM_SHA_1_HMAC_GENERAL;
		}
		if ("CKM_CAST_KEY_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_CAST_KEY_GEN;
		}
		if ("CKM_CAST_ECB".equalsIgnoreCase (mechName))
		{
			return CKM_CAST_ECB;
		}
		if ("CKM_CAST_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_CAST_CBC;
		}
		if ("CKM_CAST_MAC".equalsIgnoreCase (mechName))
		{
			return CKM_CAST_MAC;
		}
		if ("CKM_CAST_MAC_GENERAL".equalsIgnoreCase (mechName))
		{
			return CKM_CAST_MAC_GENERAL;
		}
		if ("CKM_CAST_CBC_PAD".equalsIgnoreCase (mechName))
		{
			return CKM_CAST_CBC_PAD;
		}
		if ("CKM_CAST3_KEY_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_CAST3_KEY_GEN;
		}
		if ("CKM_CAST3_ECB".equalsIgnoreCase (mechName))
		{
			return CKM_CAST3_ECB;
		}
		if ("CKM_CAST3_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_CAST3_CBC;
		}
		if ("CKM_CAST3_MAC".equalsIgnoreCase (mechName))
		{
			return CKM_CAST3_MAC;
		}
		if ("CKM_CAST3_MAC_GENERAL".equalsIgnoreCase (mechName))
		{
			return CKM_CAST3_MAC_GENERAL;
		}
		if ("CKM_CAST3_CBC_PAD".equalsIgnoreCase (mechName))
		{
			return CKM_CAST3_CBC_PAD;
		}
		// Each CAST5 name and its CAST128 twin return the same number. For example, both
		// "CKM_CAST5_ECB" and "CKM_CAST128_ECB" give 0x321.
		if ("CKM_CAST5_KEY_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_CAST5_KEY_GEN;
		}
		if ("CKM_CAST128_KEY_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_CAST128_KEY_GEN;
		}
		if ("CKM_CAST5_ECB".equalsIgnoreCase (mechName))
		{
			return CKM_CAST5_ECB;
		}
		if ("CKM_CAST128_ECB".equalsIgnoreCase (mechName))
		{
			return CKM_CAST128_ECB;
		}
		if ("CKM_CAST5_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_CAST5_CBC;
		}
		if ("CKM_CAST128_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_CAST128_CBC;
		}
		if ("CKM_CAST5_MAC".equalsIgnoreCase (mechName))
		{
			return CKM_CAST5_MAC;
		}
		if ("CKM_CAST128_MAC".equalsIgnoreCase (mechName))
		{
			return CKM_CAST128_MAC;
		}
		if ("CKM_CAST5_MAC_GENERAL".equalsIgnoreCase (mechName))
		{
			return CKM_CAST5_MAC_GENERAL;
		}
		if ("CKM_CAST128_MAC_GENERAL".equalsIgnoreCase (mechName))
		{
			return CKM_CAST128_MAC_GENERAL;
		}
		if ("CKM_CAST5_CBC_PAD".equalsIgnoreCase (mechName))
		{
			return CKM_CAST5_CBC_PAD;
		}
		if ("CKM_CAST128_CBC_PAD".equalsIgnoreCase (mechName))
		{
			return CKM_CAST128_CBC_PAD;
		}
		if ("CKM_RC5_KEY_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_RC5_KEY_GEN;
		}
		if ("CKM_RC5_ECB".equalsIgnoreCase (mechName))
		{
			return CKM_RC5_ECB;
		}
		if ("CKM_RC5_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_RC5_CBC;
		}
		if ("CKM_RC5_MAC".equalsIgnoreCase (mechName))
		{
			return CKM_RC5_MAC;
		}
		if ("CKM_RC5_MAC_GENERAL".equalsIgnoreCase (mechName))
		{
			return CKM_RC5_MAC_GENERAL;
		}
		if ("CKM_RC5_CBC_PAD".equalsIgnoreCase (mechName))
		{
			return CKM_RC5_CBC_PAD;
		}
		if ("CKM_IDEA_KEY_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_IDEA_KEY_GEN;
		}
		if ("CKM_IDEA_ECB".equalsIgnoreCase (mechName))
		{
			return CKM_IDEA_ECB;
		}
		if ("CKM_IDEA_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_IDEA_CBC;
		}
		if ("CKM_IDEA_MAC".equalsIgnoreCase (mechName))
		{
			return CKM_IDEA_MAC;
		}
		if ("CKM_IDEA_MAC_GENERAL".equalsIgnoreCase (mechName))
		{
			return CKM_IDEA_MAC_GENERAL;
		}
		if ("CKM_IDEA_CBC_PAD".equalsIgnoreCase (mechName))
		{
			return CKM_IDEA_CBC_PAD;
		}
		if ("CKM_GENERIC_SECRET_KEY_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_GENERIC_SECRET_KEY_GEN;
		}
		if ("CKM_CONCATENATE_BASE_AND_KEY".equalsIgnoreCase (mechName))
		{
			return CKM_CONCATENATE_BASE_AND_KEY;
		}
		if ("CKM_CONCATENATE_BASE_AND_DATA".equalsIgnoreCase (mechName))
		{
			return CKM_CONCATENATE_BASE_AND_DATA;
		}
		if ("CKM_CONCATENATE_DATA_AND_BASE".equalsIgnoreCase (mechName))
		{
			return CKM_CONCATENATE_DATA_AND_BASE;
		}
		if ("CKM_XOR_BASE_AND_DATA".equalsIgnoreCase (mechName))
		{
			return CKM_XOR_BASE_AND_DATA;
		}
		if ("CKM_EXTRACT_KEY_FROM_KEY".equalsIgnoreCase (mechName))
		{
			return CKM_EXTRACT_KEY_FROM_KEY;
		}
		if ("CKM_SSL3_PRE_MASTER_KEY_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_SSL3_PRE_MASTER_KEY_GEN;
		}
		if ("CKM_SSL3_MASTER_KEY_DERIVE".equalsIgnoreCase (mechName))
		{
			return CKM_SSL3_MASTER_KEY_DERIVE;
		}
		if ("CKM_SSL3_KEY_AND_MAC_DERIVE".equalsIgnoreCase (mechName))
		{
			return CKM_SSL3_KEY_AND_MAC_DERIVE;
		}
		if ("CKM_SSL3_MD5_MAC".equalsIgnoreCase (mechName))
		{
			return CKM_SSL3_MD5_MAC;
		}
		if ("CKM_SSL3_SHA1_MAC".equalsIgnoreCase (mechName))
		{
			return CKM_SSL3_SHA1_MAC;
		}
		if ("CKM_MD5_KEY_DERIVATION".equalsIgnoreCase (mechName))
		{
			return CKM_MD5_KEY_DERIVATION;
		}
		if ("CKM_MD2_KEY_DERIVATION".equalsIgnoreCase (mechName))
		{
			return CKM_MD2_KEY_DERIVATION;
		}
		if ("CKM_SHA1_KEY_DERIVATION".equalsIgnoreCase (mechName))
		{
			return CKM_SHA1_KEY_DERIVATION;
		}
		if ("CKM_PBE_MD2_DES_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_PBE_MD2_DES_CBC;
		}
		if ("CKM_PBE_MD5_DES_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_PBE_MD5_DES_CBC;
		}
		if ("CKM_PBE_MD5_CAST_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_PBE_MD5_CAST_CBC;
		}
		if ("CKM_PBE_MD5_CAST3_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_PBE_MD5_CAST3_CBC;
		}
		// The PBE alias pairs behave the same way: "CKM_PBE_MD5_CAST128_CBC" and
		// "CKM_PBE_MD5_CAST5_CBC" both give 0x3a4.
		if ("CKM_PBE_MD5_CAST5_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_PBE_MD5_CAST5_CBC;
		}
		if ("CKM_PBE_MD5_CAST128_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_PBE_MD5_CAST128_CBC;
		}
		if ("CKM_PBE_SHA1_CAST5_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_PBE_SHA1_CAST5_CBC;
		}
		if ("CKM_PBE_SHA1_CAST128_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_PBE_SHA1_CAST128_CBC;
		}
		if ("CKM_PBE_SHA1_RC4_128".equalsIgnoreCase (mechName))
		{
			return CKM_PBE_SHA1_RC4_128;
		}
		if ("CKM_PBE_SHA1_RC4_40".equalsIgnoreCase (mechName))
		{
			return CKM_PBE_SHA1_RC4_40;
		}
		if ("CKM_PBE_SHA1_DES3_EDE_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_PBE_SHA1_DES3_EDE_CBC;
		}
		if ("CKM_PBE_SHA1_DES2_EDE_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_PBE_SHA1_DES2_EDE_CBC;
		}
		if ("CKM_PBE_SHA1_RC2_128_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_PBE_SHA1_RC2_128_CBC;
		}
		if ("CKM_PBE_SHA1_RC2_40_CBC".equalsIgnoreCase (mechName))
		{
			return CKM_PBE_SHA1_RC2_40_CBC;
		}
		if ("CKM_PBA_SHA1_WITH_SHA1_HMAC".equalsIgnoreCase (mechName))
		{
			return CKM_PBA_SHA1_WITH_SHA1_HMAC;
		}
		if ("CKM_KEY_WRAP_LYNKS".equalsIgnoreCase (mechName))
		{
			return CKM_KEY_WRAP_LYNKS;
		}
		if ("CKM_KEY_WRAP_SET_OAEP".equalsIgnoreCase (mechName))
		{
			return CKM_KEY_WRAP_SET_OAEP;
		}
		if ("CKM_SKIPJACK_KEY_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_SKIPJACK_KEY_GEN;
		}
		if ("CKM_SKIPJACK_ECB64".equalsIgnoreCase (mechName))
		{
			return CKM_SKIPJACK_ECB64;
		}
		if ("CKM_SKIPJACK_CBC64".equalsIgnoreCase (mechName))
		{
			return CKM_SKIPJACK_CBC64;
		}
		if ("CKM_SKIPJACK_OFB64".equalsIgnoreCase (mechName))
		{
			return CKM_SKIPJACK_OFB64;
		}
		if ("CKM_SKIPJACK_CFB64".equalsIgnoreCase (mechName))
		{
			return CKM_SKIPJACK_CFB64;
		}
		if ("CKM_SKIPJACK_CFB32".equalsIgnoreCase (mechName))
		{
			return CKM_SKIPJACK_CFB32;
		}
		if ("CKM_SKIPJACK_CFB16".equalsIgnoreCase (mechName))
		{
			return CKM_SKIPJACK_CFB16;
		}
		if ("CKM_SKIPJACK_CFB8".equalsIgnoreCase (mechName))
		{
			return CKM_SKIPJACK_CFB8;
		}
		if ("CKM_SKIPJACK_WRAP".equalsIgnoreCase (mechName))
		{
			return CKM_SKIPJACK_WRAP;
		}
		if ("CKM_SKIPJACK_PRIVATE_WRAP".equalsIgnoreCase (mechName))
		{
			return CKM_SKIPJACK_PRIVATE_WRAP;
		}
		if ("CKM_SKIPJACK_RELAYX".equalsIgnoreCase (mechName))
		{
			return CKM_SKIPJACK_RELAYX;
		}
		if ("CKM_KEA_KEY_PAIR_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_KEA_KEY_PAIR_GEN;
		}
		if ("CKM_KEA_KEY_DERIVE".equalsIgnoreCase (mechName))
		{
			return CKM_KEA_KEY_DERIVE;
		}
		if ("CKM_FORTEZZA_TIMESTAMP".equalsIgnoreCase (mechName))
		{
			return CKM_FORTEZZA_TIMESTAMP;
		}
		if ("CKM_BATON_KEY_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_BATON_KEY_GEN;
		}
		if ("CKM_BATON_ECB128".equalsIgnoreCase (mechName))
		{
			return CKM_BATON_ECB128;
		}
		if ("CKM_BATON_ECB96".equalsIgnoreCase (mechName))
		{
			return CKM_BATON_ECB96;
		}
		if ("CKM_BATON_CBC128".equalsIgnoreCase (mechName))
		{
			return CKM_BATON_CBC128;
		}
		if ("CKM_BATON_COUNTER".equalsIgnoreCase (mechName))
		{
			return CKM_BATON_COUNTER;
		}
		if ("CKM_BATON_SHUFFLE".equalsIgnoreCase (mechName))
		{
			return CKM_BATON_SHUFFLE;
		}
		if ("CKM_BATON_WRAP".equalsIgnoreCase (mechName))
		{
			return CKM_BATON_WRAP;
		}
		if ("CKM_ECDSA_KEY_PAIR_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_ECDSA_KEY_PAIR_GEN;
		}
		if ("CKM_ECDSA".equalsIgnoreCase (mechName))
		{
			return CKM_ECDSA;
		}
		if ("CKM_ECDSA_SHA1".equalsIgnoreCase (mechName))
		{
			return CKM_ECDSA_SHA1;
		}
		if ("CKM_JUNIPER_KEY_GEN".equalsIgnoreCase (mechName))
		{
			return CKM_JUNIPER_KEY_GEN;
		}
		if ("CKM_JUNIPER_ECB128".equalsIgnoreCase (mechName))
		{
			return CKM_JUNIPER_ECB128;
		}
		if ("CKM_JUNIPER_CBC128".equalsIgnoreCase (mechName))
		{
			return CKM_JUNIPER_CBC128;
		}
		if ("CKM_JUNIPER_COUNTER".equalsIgnoreCase (mechName))
		{
			return CKM_JUNIPER_COUNTER;
		}
		if ("CKM_JUNIPER_SHUFFLE".equalsIgnoreCase (mechName))
		{
			return CKM_JUNIPER_SHUFFLE;
		}
		if ("CKM_JUNIPER_WRAP".equalsIgnoreCase (mechName))
		{
			return CKM_JUNIPER_WRAP;
		}
		if ("CKM_FASTHASH".equalsIgnoreCase (mechName))
		{
			return CKM_FASTHASH;
		}
		// Only the bare name matches here, and it returns the negative Integer.MIN_VALUE. Strings
		// that mechanismToString produces, such as "CKM_VENDOR_DEFINED (5)", are not parsed back
		// and give -1.
		if ("CKM_VENDOR_DEFINED".equalsIgnoreCase (mechName))
		{
			return CKM_VENDOR_DEFINED;
		}
		
		// Didn't find a match, return the error number
		return -1;
	}

	/**
	 * Maps a numeric key type to the constant used to generate keys of that type. For example, 19
	 * returns CKM_DES_KEY_GEN, which is 0x120. Values 4 and 6 through 15, values above 30 and all
	 * negative values return -1. Since case 0 returns 0, a result of 0 is a valid answer, not a
	 * failure.
	 */
	public static int keyToKeyGenMechanism (int keyType)
	{
		switch (keyType) {
			// The asymmetric types 0, 1, 2, 3 and 5 map to the KEY_PAIR_GEN constants.
			case 0: // CKK_RSA
				return ckMechanismInfo.CKM_RSA_PKCS_KEY_PAIR_GEN;
			case 1: // CKK_DSA
				return ckMechanismInfo.CKM_DSA_KEY_PAIR_GEN;
			case 2: // CKK_DH
				return ckMechanismInfo.CKM_DH_PKCS_KEY_PAIR_GEN;
			case 3: // CKK_ECDSA
				return ckMechanismInfo.CKM_ECDSA_KEY_PAIR_GEN;
			case 5: // CKK_KEA
				return ckMechanismInfo.CKM_KEA_KEY_PAIR_GEN;
			// Types from 16 upwards map to single-key KEY_GEN constants. Note that 27 through 29
			// jump to the 0x1000 range: 27 returns 0x1000, 28 returns 0x1030 and 29 returns
			// 0x1060.
			case 16: // CKK_GENERIC_SECRET
				return ckMechanismInfo.CKM_GENERIC_SECRET_KEY_GEN;
			case 17: // CKK_RC2
				return ckMechanismInfo.CKM_RC2_KEY_GEN;
			case 18: // CKK_RC4
				return ckMechanismInfo.CKM_RC4_KEY_GEN;
			case 19: // CKK_DES
				return ckMechanismInfo.CKM_DES_KEY_GEN;
			case 20: // CKK_DES2
				return ckMechanismInfo.CKM_DES2_KEY_GEN;
			case 21: // CKK_DES3
				return ckMechanismInfo.CKM_DES3_KEY_GEN;
			case 22: // CKK_CAST
				return ckMechanismInfo.CKM_CAST_KEY_GEN;
			case 23: // CKK_CAST3
				return ckMechanismInfo.CKM_CAST3_KEY_GEN;
			// A single case covers both spellings, because CKM_CAST5_KEY_GEN and
			// CKM_CAST128_KEY_GEN are the same value, 0x320.
			case 24: // CKK_CAST5
				return ckMechanismInfo.CKM_CAST5_KEY_GEN;
			case 25: // CKK_RC5
				return ckMechanismInfo.CKM_RC5_KEY_GEN;
			case 26: // CKK_IDEA
				return ckMechanismInfo.CKM_IDEA_KEY_GEN;
			case 27: // CKK_SKIPJACK
				return ckMechanismInfo.CKM_SKIPJACK_KEY_GEN;
			case 28: // CKK_BATON
				return ckMechanismInfo.CKM_BATON_KEY_GEN;
			case 29: // CKK_JUNIPER
				return ckMechanismInfo.CKM_JUNIPER_KEY_GEN;
			case 30: // CKK_CDMF
				return ckMechanismInfo.CKM_CDMF_KEY_GEN;
			// Any unlisted type, including gaps such as 4, ends here.
			default:
				return -1;
		}
	}

	/**
	 * This is the by-name counterpart of the numeric overload, matched case-insensitively on the
	 * whole string. Because keyString is the receiver of equalsIgnoreCase, a null argument throws
	 * NullPointerException, unlike in getCKMValue. It accepts "CKK_CAST128", which has no separate
	 * numeric case; both spellings return 0x320. When adding a key type, update both overloads so
	 * that they keep returning the same constant.
	 */
	public static int keyToKeyGenMechanism (String keyString) 
	{
		if (keyString.equalsIgnoreCase ("CKK_RSA"))
		{
			return ckMechanismInfo.CKM_RSA_PKCS_KEY_PAIR_GEN;
		}
		if (keyString.equalsIgnoreCase ("CKK_DSA"))
		{
			return ckMechanismInfo.CKM_DSA_KEY_PAIR_GEN;
		}
		if (keyString.equalsIgnoreCase ("CKK_DH"))
		{
			return ckMechanismInfo.CKM_DH_PKCS_KEY_PAIR_GEN;
		}
		if (keyString.equalsIgnoreCase ("CKK_ECDSA"))
		{
			return ckMechanismInfo.CKM_ECDSA_KEY_PAIR_GEN;
		}
		if (keyString.equalsIgnoreCase ("CKK_KEA"))
		{
			return ckMechanismInfo.CKM_KEA_KEY_PAIR_GEN;
		}
		if (keyString.equalsIgnoreCase ("CKK_GENERIC_SECRET"))
		{
			return ckMechanismInfo.CKM_GENERIC_SECRET_KEY_GEN;
		}
		if (keyString.equalsIgnoreCase ("CKK_RC2"))
		{
			return ckMechanismInfo.CKM_RC2_KEY_GEN;
		}
		if (keyString.equalsIgnoreCase ("CKK_RC4"))
		{
			return ckMechanismInfo.CKM_RC4_KEY_GEN;
		}
		if (keyString.equalsIgnoreCase ("CKK_DES"))
		{
			return ckMechanismInfo.CKM_DES_KEY_GEN;
		}
		if (keyString.equalsIgnoreCase ("CKK_DES2"))
		{
			return ckMechanismInfo.CKM_DES2_KEY_GEN;
		}
		if (keyString.equalsIgnoreCase ("CKK_DES3"))
		{
			return ckMechanismInfo.CKM_DES3_KEY_GEN;
		}
		if (keyString.equalsIgnoreCase ("CKK_CAST"))
		{
			return ckMechanismInfo.CKM_CAST_KEY_GEN;
		}
		if (keyString.equalsIgnoreCase ("CKK_CAST3"))
		{
			return ckMechanismInfo.CKM_CAST3_KEY_GEN;
		}
		if (keyString.equalsIgnoreCase ("CKK_CAST5"))
		{
			return ckMechanismInfo.CKM_CAST5_KEY_GEN;
		}
		// This returns the same value as the CKK_CAST5 branch just above, so the two names are
		// interchangeable.
		if (keyString.equalsIgnoreCase ("CKK_CAST128"))
		{
			return ckMechanismInfo.CKM_CAST128_KEY_GEN;
		}
		if (keyString.equalsIgnoreCase ("CKK_RC5"))
		{
			return ckMechanismInfo.CKM_RC5_KEY_GEN;
		}
		if (keyString.equalsIgnoreCase ("CKK_IDEA"))
		{
			return ckMechanismInfo.CKM_IDEA_KEY_GEN;
		}
		if (keyString.equalsIgnoreCase ("CKK_SKIPJACK"))
		{
			return ckMechanismInfo.CKM_SKIPJACK_KEY_GEN;
		}
		if (keyString.equalsIgnoreCase ("CKK_BATON"))
		{
			return ckMechanismInfo.CKM_BATON_KEY_GEN;
		}
		if (keyString.equalsIgnoreCase ("CKK_JUNIPER"))
		{
			return ckMechanismInfo.CKM_JUNIPER_KEY_GEN;
		}
		if (keyString.equalsIgnoreCase ("CKK_CDMF"))
		{
			return ckMechanismInfo.CKM_CDMF_KEY_GEN;
		}
		
		// Unmatched names, including names with extra whitespace, report -1, the same miss value
		// the numeric overload uses.
		return -1;		
	}

	/**
	 * Returns the stored upper bound unchanged, which is 0 unless the field has been written by
	 * something other than this class's methods.
	 */
	public int maxKeySize ()
	{
		return JNI_maxKeySize;
	} /* maxKeySize */

	/**
	 * Maps the stored code to its constant name through a switch. Codes with no case go to the
	 * default branch, which splits on the top bit. Every named result round-trips through
	 * getCKMValue to the same code. The default-branch strings do not round-trip: they return -1
	 * from getCKMValue. A new constant needs a matching entry both here and in getCKMValue.
	 */
	public String mechanismToString ()
	{
		// The empty initial value is never returned, because every case and both default branches
		// assign str before the return.
		String str = "";

		switch (JNI_mechanism)
		{
		// Case labels must be distinct constant values, so an aliased constant such as
		// CKM_CAST128_ECB cannot get its own label; a duplicate label would not compile.
		case CKM_RSA_PKCS_KEY_PAIR_GEN:
			str = "CKM_RSA_PKCS_KEY_PAIR_GEN";
			break;
		case CKM_RSA_PKCS:
			str = "CKM_RSA_PKCS";
			break;
		case CKM_RSA_9796:
			str = "CKM_RSA_9796";
			break;
		case CKM_RSA_X_509:
			str = "CKM_RSA_X_509";
			break;
		case CKM_MD2_RSA_PKCS:
			str = "CKM_MD2_RSA_PKCS";
			break;
		case CKM_MD5_RSA_PKCS:
			str = "CKM_MD5_RSA_PKCS";
			break;
		case CKM_SHA1_RSA_PKCS:
			str = "CKM_SHA1_RSA_PKCS";
			break;
		case CKM_DSA_KEY_PAIR_GEN:
			str = "CKM_DSA_KEY_PAIR_GEN";
			break;
		case CKM_DSA:
			str = "CKM_DSA";
			break;
		case CKM_DSA_SHA1:
			str = "CKM_DSA_SHA1";
			break;
		case CKM_DH_PKCS_KEY_PAIR_GEN:
			str = "CKM_DH_PKCS_KEY_PAIR_GEN";
			break;
		case CKM_DH_PKCS_DERIVE:
			str = "CKM_DH_PKCS_DERIVE";
			break;
		case CKM_RC2_KEY_GEN:
			str = "CKM_RC2_KEY_GEN";
			break;
		case CKM_RC2_ECB:
			str = "CKM_RC2_ECB";
			break;
		case CKM_RC2_CBC:
			str = "CKM_RC2_CBC";
			break;
		case CKM_RC2_MAC:
			str = "CKM_RC2_MAC";
			break;
		case CKM_RC2_MAC_GENERAL:
			str = "CKM_RC2_MAC_GENERAL";
			break;
		case CKM_RC2_CBC_PAD:
			str = "CKM_RC2_CBC_PAD";
			break;
		case CKM_RC4_KEY_GEN:
			str = "CKM_RC4_KEY_GEN";
			break;
		case CKM_RC4:
			str = "CKM_RC4";
			break;
		case CKM_DES_KEY_GEN:
			str = "CKM_DES_KEY_GEN";
			break;
		case CKM_DES_ECB:
			str = "CKM_DES_ECB";
			break;
		case CKM_DES_CBC:
			str = "CKM_DES_CBC";
			break;
		case CKM_DES_MAC:
			str = "CKM_DES_MAC";
			break;
		case CKM_DES_MAC_GENERAL:
			str = "CKM_DES_MAC_GENERAL";
			break;
		case CKM_DES_CBC_PAD:
			str = "CKM_DES_CBC_PAD";
			break;
		case CKM_DES2_KEY_GEN:
			str = "CKM_DES2_KEY_GEN";
			break;
		case CKM_DES3_KEY_GEN:
			str = "CKM_DES3_KEY_GEN";
			break;
		case CKM_DES3_ECB:
			str = "CKM_DES3_ECB";
			break;
		case CKM_DES3_CBC:
			str = "CKM_DES3_CBC";
			break;
		case CKM_DES3_MAC:
			str = "CKM_DES3_MAC";
			break;
		case CKM_DES3_MAC_GENERAL:
			str = "CKM_DES3_MAC_GENERAL";
			break;
		case CKM_DES3_CBC_PAD:
			str = "CKM_DES3_CBC_PAD";
			break;
		case CKM_CDMF_KEY_GEN:
			str = "CKM_CDMF_KEY_GEN";
			break;
		case CKM_CDMF_ECB:
			str = "CKM_CDMF_ECB";
			break;
		case CKM_CDMF_CBC:
			str = "CKM_CDMF_CBC";
			break;
		case CKM_CDMF_MAC:
			str = "CKM_CDMF_MAC";
			break;
		case CKM_CDMF_MAC_GENERAL:
			str = "CKM_CDMF_MAC_GENERAL";
			break;
		case CKM_CDMF_CBC_PAD:
			str = "CKM_CDMF_CBC_PAD";
			break;
		case CKM_MD2:
			str = "CKM_MD2";
			break;
		case CKM_MD2_HMAC:
			str = "CKM_MD2_HMAC";
			break;
		case CKM_MD2_HMAC_GENERAL:
			str = "CKM_MD2_HMAC_GENERAL";
			break;
		case CKM_MD5:
			str = "CKM_MD5";
			break;
		case CKM_MD5_HMAC:
			str = "CKM_MD5_HMAC";
			break;
		case CKM_MD5_HMAC_GENERAL:
			str = "CKM_MD5_HMAC_GENERAL";
			break;
		case CKM_SHA_1:
			str = "CKM_SHA_1";
			break;
		case CKM_SHA_1_HMAC:
			str = "CKM_SHA_1_HMAC";
			break;
		case CKM_SHA_1_HMAC_GENERAL:
			str = "CKM_SHA_1_HMAC_GENERAL";
			break;
		case CKM_CAST_KEY_GEN:
			str = "CKM_CAST_KEY_GEN";
			break;
		case CKM_CAST_ECB:
			str = "CKM_CAST_ECB";
			break;
		case CKM_CAST_CBC:
			str = "CKM_CAST_CBC";
			break;
		case CKM_CAST_MAC:
			str = "CKM_CAST_MAC";
			break;
		case CKM_CAST_MAC_GENERAL:
			str = "CKM_CAST_MAC_GENERAL";
			break;
		case CKM_CAST_CBC_PAD:
			str = "CKM_CAST_CBC_PAD";
			break;
		case CKM_CAST3_KEY_GEN:
			str = "CKM_CAST3_KEY_GEN";
			break;
		case CKM_CAST3_ECB:
			str = "CKM_CAST3_ECB";
			break;
		case CKM_CAST3_CBC:
			str = "CKM_CAST3_CBC";
			break;
		case CKM_CAST3_MAC:
			str = "CKM_CAST3_MAC";
			break;
		case CKM_CAST3_MAC_GENERAL:
			str = "CKM_CAST3_MAC_GENERAL";
			break;
		case CKM_CAST3_CBC_PAD:
			str = "CKM_CAST3_CBC_PAD";
			break;
		// These six CAST5 cases also catch the CAST128 codes, 0x320 through 0x325, so those codes
		// print with the CAST5 spelling.
		case CKM_CAST5_KEY_GEN:
			str = "CKM_CAST5_KEY_GEN";
			break;
		case CKM_CAST5_ECB:
			str = "CKM_CAST5_ECB";
			break;
		case CKM_CAST5_CBC:
			str = "CKM_CAST5_CBC";
			break;
		case CKM_CAST5_MAC:
			str = "CKM_CAST5_MAC";
			break;
		case CKM_CAST5_MAC_GENERAL:
			str = "CKM_CAST5_MAC_GENERAL";
			break;
		case CKM_CAST5_CBC_PAD:
			str = "CKM_CAST5_CBC_PAD";
			break;
		case CKM_RC5_KEY_GEN:
			str = "CKM_RC5_KEY_GEN";
			break;
		case CKM_RC5_ECB:
			str = "CKM_RC5_ECB";
			break;
		case CKM_RC5_CBC:
			str = "CKM_RC5_CBC";
			break;
		case CKM_RC5_MAC:
			str = "CKM_RC5_MAC";
			break;
		case CKM_RC5_MAC_GENERAL:
			str = "CKM_RC5_MAC_GENERAL";
			break;
		case CKM_RC5_CBC_PAD:
			str = "CKM_RC5_CBC_PAD";
			break;
		case CKM_IDEA_KEY_GEN:
			str = "CKM_IDEA_KEY_GEN";
			break;
		case CKM_IDEA_ECB:
			str = "CKM_IDEA_ECB";
			break;
		case CKM_IDEA_CBC:
			str = "CKM_IDEA_CBC";
			break;
		case CKM_IDEA_MAC:
			str = "CKM_IDEA_MAC";
			break;
		case CKM_IDEA_MAC_GENERAL:
			str = "CKM_IDEA_MAC_GENERAL";
			break;
		case CKM_IDEA_CBC_PAD:
			str = "CKM_IDEA_CBC_PAD";
			break;
		case CKM_GENERIC_SECRET_KEY_GEN:
			str = "CKM_GENERIC_SECRET_KEY_GEN";
			break;
		case CKM_CONCATENATE_BASE_AND_KEY:
			str = "CKM_CONCATENATE_BASE_AND_KEY";
			break;
		case CKM_CONCATENATE_BASE_AND_DATA:
			str = "CKM_CONCATENATE_BASE_AND_DATA";
			break;
		case CKM_CONCATENATE_DATA_AND_BASE:
			str = "CKM_CONCATENATE_DATA_AND_BASE";
			break;
		case CKM_XOR_BASE_AND_DATA:
			str = "CKM_XOR_BASE_AND_DATA";
			break;
		case CKM_EXTRACT_KEY_FROM_KEY:
			str = "CKM_EXTRACT_KEY_FROM_KEY";
			break;
		case CKM_SSL3_PRE_MASTER_KEY_GEN:
			str = "CKM_SSL3_PRE_MASTER_KEY_GEN";
			break;
		case CKM_SSL3_MASTER_KEY_DERIVE:
			str = "CKM_SSL3_MASTER_KEY_DERIVE";
			break;
		case CKM_SSL3_KEY_AND_MAC_DERIVE:
			str = "CKM_SSL3_KEY_AND_MAC_DERIVE";
			break;
		case CKM_SSL3_MD5_MAC:
			str = "CKM_SSL3_MD5_MAC";
			break;
		case CKM_SSL3_SHA1_MAC:
			str = "CKM_SSL3_SHA1_MAC";
			break;
		case CKM_MD5_KEY_DERIVATION:
			str = "CKM_MD5_KEY_DERIVATION";
			break;
		case CKM_MD2_KEY_DERIVATION:
			str = "CKM_MD2_KEY_DERIVATION";
			break;
		case CKM_SHA1_KEY_DERIVATION:
			str = "CKM_SHA1_KEY_DERIVATION";
			break;
		case CKM_PBE_MD2_DES_CBC:
			str = "CKM_PBE_MD2_DES_CBC";
			break;
		case CKM_PBE_MD5_DES_CBC:
			str = "CKM_PBE_MD5_DES_CBC";
			break;
		case CKM_PBE_MD5_CAST_CBC:
			str = "CKM_PBE_MD5_CAST_CBC";
			break;
		case CKM_PBE_MD5_CAST3_CBC:
			str = "CKM_PBE_MD5_CAST3_CBC";
			break;
		// This case also handles CKM_PBE_MD5_CAST128_CBC, since both constants are 0x3a4.
		// Likewise, the next case handles CKM_PBE_SHA1_CAST128_CBC at 0x3a5.
		case CKM_PBE_MD5_CAST5_CBC:
			str = "CKM_PBE_MD5_CAST5_CBC";
			break;
		case CKM_PBE_SHA1_CAST5_CBC:
			str = "CKM_PBE_SHA1_CAST5_CBC";
			break;
		case CKM_PBE_SHA1_RC4_128:
			str = "CKM_PBE_SHA1_RC4_128";
			break;
		case CKM_PBE_SHA1_RC4_40:
			str = "CKM_PBE_SHA1_RC4_40";
			break;
		case CKM_PBE_SHA1_DES3_EDE_CBC:
			str = "CKM_PBE_SHA1_DES3_EDE_CBC";
			break;
		case CKM_PBE_SHA1_DES2_EDE_CBC:
			str = "CKM_PBE_SHA1_DES2_EDE_CBC";
			break;
		case CKM_PBE_SHA1_RC2_128_CBC:
			str = "CKM_PBE_SHA1_RC2_128_CBC";
			break;
		case CKM_PBE_SHA1_RC2_40_CBC:
			str = "CKM_PBE_SHA1_RC2_40_CBC";
			break;
		case CKM_PBA_SHA1_WITH_SHA1_HMAC:
			str = "CKM_PBA_SHA1_WITH_SHA1_HMAC";
			break;
		case CKM_KEY_WRAP_LYNKS:
			str = "CKM_KEY_WRAP_LYNKS";
			break;
		case CKM_KEY_WRAP_SET_OAEP:
			str = "CKM_KEY_WRAP_SET_OAEP";
			break;
		case CKM_SKIPJACK_KEY_GEN:
			str = "CKM_SKIPJACK_KEY_GEN";
			break;
		case CKM_SKIPJACK_ECB64:
			str = "CKM_SKIPJACK_ECB64";
			break;
		case CKM_SKIPJACK_CBC64:
			str = "CKM_SKIPJACK_CBC64";
			break;
		case CKM_SKIPJACK_OFB64:
			str = "CKM_SKIPJACK_OFB64";
			break;
		case CKM_SKIPJACK_CFB64:
			str = "CKM_SKIPJACK_CFB64";
			break;
		case CKM_SKIPJACK_CFB32:
			str = "CKM_SKIPJACK_CFB32";
			break;
		case CKM_SKIPJACK_CFB16:
			str = "CKM_SKIPJACK_CFB16";
			break;
		case CKM_SKIPJACK_CFB8:
			str = "CKM_SKIPJACK_CFB8";
			break;
		case CKM_SKIPJACK_WRAP:
			str = "CKM_SKIPJACK_WRAP";
			break;
		case CKM_SKIPJACK_PRIVATE_WRAP:
			str = "CKM_SKIPJACK_PRIVATE_WRAP";
			break;
		case CKM_SKIPJACK_RELAYX:
			str = "CKM_SKIPJACK_RELAYX";
			break;
		case CKM_KEA_KEY_PAIR_GEN:
			str = "CKM_KEA_KEY_PAIR_GEN";
			break;
		case CKM_KEA_KEY_DERIVE:
			str = "CKM_KEA_KEY_DERIVE";
			break;
		case CKM_FORTEZZA_TIMESTAMP:
			str = "CKM_FORTEZZA_TIMESTAMP";
			break;
		case CKM_BATON_KEY_GEN:
			str = "CKM_BATON_KEY_GEN";
			break;
		case CKM_BATON_ECB128:
			str = "CKM_BATON_ECB128";
			break;
		case CKM_BATON_ECB96:
			str = "CKM_BATON_ECB96";
			break;
		case CKM_BATON_CBC128:
			str = "CKM_BATON_CBC128";
			break;
		case CKM_BATON_COUNTER:
			str = "CKM_BATON_COUNTER";
			break;
		case CKM_BATON_SHUFFLE:
			str = "CKM_BATON_SHUFFLE";
			break;
		case CKM_BATON_WRAP:
			str = "CKM_BATON_WRAP";
			break;
		case CKM_ECDSA_KEY_PAIR_GEN:
			str = "CKM_ECDSA_KEY_PAIR_GEN";
			break;
		case CKM_ECDSA:
			str = "CKM_ECDSA";
			break;
		case CKM_ECDSA_SHA1:
			str = "CKM_ECDSA_SHA1";
			break;
		case CKM_JUNIPER_KEY_GEN:
			str = "CKM_JUNIPER_KEY_GEN";
			break;
		case CKM_JUNIPER_ECB128:
			str = "CKM_JUNIPER_ECB128";
			break;
		case CKM_JUNIPER_CBC128:
			str = "CKM_JUNIPER_CBC128";
			break;
		case CKM_JUNIPER_COUNTER:
			str = "CKM_JUNIPER_COUNTER";
			break;
		case CKM_JUNIPER_SHUFFLE:
			str = "CKM_JUNIPER_SHUFFLE";
			break;
		case CKM_JUNIPER_WRAP:
			str = "CKM_JUNIPER_WRAP";
			break;
		case CKM_FASTHASH:
			str = "CKM_FASTHASH";
			break;

		// Default Vendor Defined
		default:
			// The mask test is non-zero only when bit 31 is set, that is, when the code is
			// negative as an int. For example, 0x80000005 & 0x80000000 is non-zero, so the code
			// takes the vendor branch, while 0x361 does not.
			if ((JNI_mechanism & CKM_VENDOR_DEFINED) != 0)
			{
				// ~CKM_VENDOR_DEFINED is 0x7FFFFFFF, which clears the top bit, and the remainder
				// is printed in decimal. For example, 0x80000005 prints as "CKM_VENDOR_DEFINED
				// (5)", 0x8000000A as "CKM_VENDOR_DEFINED (10)", and 0x80000000 itself as
				// "CKM_VENDOR_DEFINED (0)".
				str = "CKM_VENDOR_DEFINED (" +
					Integer.toString (JNI_mechanism & (~CKM_VENDOR_DEFINED)) + ")";
			}
			else
			{
				// Integer.toHexString writes lowercase hex with no prefix and no leading zeros.
				// For example, 0x361 gives "Unknown (361)" and 0x3ff gives "Unknown (3ff)". This
				// differs from the vendor branch, which prints in decimal.
				str = "Unknown (" + Integer.toHexString (JNI_mechanism) + ")";
			}
		}	

		return str;
	}

	/**
	 * Returns the raw code exactly as passed to the constructor, including undefined or vendor
	 * codes. Use mechanismToString for a readable form.
	 */
	public int mechanismType ()
	{
		return JNI_mechanism;
	} /* mechanismType */

	/**
	 * Returns the stored lower bound, which is 0 after construction by this class's own methods.
	 */
	public int minKeySize ()
	{
		return JNI_minKeySize;
	} /* minKeySize */
}

;

package com.elvinex.jcrypto.provider.spec;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;

import java.security.spec.AlgorithmParameterSpec;

/**
 * <p>This class specifies additional parameters used by
 * key derivation functions.</p>
 *
 * @see              javax.crypto.Cipher
 * @see              java.security.spec.AlgorithmParameterSpec
 */
public class KDFParameterSpec implements AlgorithmParameterSpec
{
private byte[] counter;
private byte[] partyAInfo;
private byte[] suppPubInfo;
private ASN1ObjectIdentifier oid;

/**
 * Creates a KDFParameterSpec object using a counter,
 * information provided by party A and supplemental public information, and an object identifier
 * that identifies the associated algorithm.
 *
 * @param oid                the ASN1 object identifier.
 * @param counter            the counter
 * @param partyAInfo         information provided by party A.
 * @param suppPubInfo        the supplemental public information buffer.
 */
public KDFParameterSpec(ASN1ObjectIdentifier oid,
			                byte[] counter,
                      byte[] partyAInfo,
			                byte[] suppPubInfo)
{
  // No arrays are copied: the spec shares the caller's arrays, and any argument may be null.
  this.oid        = oid;
  this.partyAInfo = partyAInfo;
  this.suppPubInfo = suppPubInfo;
  this.counter     = counter;
}

/**
 * Returns the counter.
 *
 * @return counter        the counter
 */
public byte[] getCounter()
{
  // Returns the stored array itself, so changes by the caller are seen by every user of this spec.
  return counter;
}

/**
 * <p>Returns a reference to the information provided by
 * party A.</p>
 *
 * @return partyAInfo        information provided by party A.
 */
public byte[] getPartyAInfo()
{
  return partyAInfo;
}

/**
 * <p>Returns a reference to the supplemental public information.</p>
 *
 * @return suppPubInfo       supplemental public information.
 */
public byte[] getSuppPubInfo()
{
  return suppPubInfo;
}

/**
 * <p>Returns the ASN1 object identifier.</p>
 *
 * @return oid               the ASN1 object identifier associated with the algorithm.
 */
public ASN1ObjectIdentifier getoid()
{
  // The oid may be null if none was given.
  return oid;
}
}

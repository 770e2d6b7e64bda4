package com.elvinex.jpkiplus.ocsp;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.coders.DERCoder;

/**
 *  This class represents an object of the type CertStatus as 
 *  defined by ASN.1 in the RFC 2560.
 *  <pre>
 *
 *         CertStatus ::= CHOICE {
 *             good        [0]     IMPLICIT NULL,
 *             revoked     [1]     IMPLICIT RevokedInfo,
 *             unknown     [2]     IMPLICIT UnknownInfo }
 *
 *         UnknownInfo ::= NULL -- this can be replaced with an enumeration
 *  </pre>
 */
public class CertStatus implements ASN1Interface {

  ////////////////////////////////////////////////////////////////////////
  // CONSTANTS
  ////////////////////////////////////////////////////////////////////////
  /**
   * Status values, the tags of the choice; NOT_SET marks an unset status.
   */
  public static final int NOT_SET = -1;
  public static final int GOOD    =  0;
  public static final int REVOKED =  1;
  public static final int UNKNOWN =  2;


  ////////////////////////////////////////////////////////////////////////
  // DATA MEMBERS
  ////////////////////////////////////////////////////////////////////////
  private int         status;
  private RevokedInfo revokedInfo;


  ////////////////////////////////////////////////////////////////////////
  // CONSTRUCTORS
  ////////////////////////////////////////////////////////////////////////

  /**
   * Default constructor - to decode into.
   */
  public CertStatus() {
    status = NOT_SET;
  }


  ////////////////////////////////////////////////////////////////////////
  // PUBLIC METHODS
  ////////////////////////////////////////////////////////////////////////

  /**
   * Load the data from the ASN1Object: the tag of the choice gives the status
   */
  public void fromASN1Object(ASN1Object asn1) throws ASN1Exception {

    // The fields are reset before the null check, so a reused object given null ends up unset
    // rather than keeping its old status.
    status      = NOT_SET;
    revokedInfo = null;
    if (asn1 == null) return;

    // The status constants equal the context tags 0 to 2, so the tag is checked against them and
    // then kept as the status.
    int tag = ASN1.extractSpecial(asn1).taggedValue();
    if ((tag < GOOD) || (tag > UNKNOWN))
      throw new ASN1Exception("CertStatus - invalid tag : " + tag);

    if (tag == REVOKED) {
      try {
        // revoked is IMPLICIT, so the tagged value is decoded as the SEQUENCE of RevokedInfo.
        revokedInfo = new RevokedInfo(DERCoder.decodeImplicit(
                                  ASN1.extractSpecial(asn1), ASN1.SEQUENCE));
      } catch (ASN1Exception e) {
        throw e;
      } catch (Exception e) {
        throw new ASN1Exception(e);
      }
    }
    // The status is set last, so a failed decode leaves it NOT_SET.
    status = tag;
  }


  /**
   * Get the revocation information, or null if not revoked
   */
  public RevokedInfo getRevokedInfo() {
    return revokedInfo;
  }


  /**
   * Get the status: GOOD, REVOKED or UNKNOWN
   */
  public int getStatus() {
    return status;
  }


  /**
   * Convert this object to an ASN1Object
   */
  public ASN1Object toASN1Object() throws ASN1Exception {

    ASN1Object outObj;
    switch (status) {
      case GOOD:
      case UNKNOWN:
        // UnknownInfo is NULL, so good and unknown encode alike and differ only in the implicit
        // tag.
        outObj = new ASN1Null();
        break;
      case REVOKED:
        outObj = revokedInfo.toASN1Object();
        break;
      default:
        // An unset status has no tag and cannot be encoded.
        throw new ASN1Exception("CertStatus is not set.");
    }
    // The status also serves as the implicit tag number.
    outObj.setImplicit(status);

    return outObj;
  }
}

package com.elvinex.jpkiplus.ocsp;

import com.elvinex.jcrypto.asn1.ASN1Enumerated;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;

/**
 *  This class represents an object of the type OCSPResponse as 
 *  defined by ASN.1 in the RFC 2560.
 *  <pre>
 *
 *         OCSPResponse ::= SEQUENCE {
 *            responseStatus         OCSPResponseStatus,
 *            responseBytes          [0] EXPLICIT ResponseBytes OPTIONAL }
 *    
 *         OCSPResponseStatus ::= ENUMERATED {
 *             successful            (0),  Response has valid confirmations        
 *             malformedRequest      (1),  Illegal confirmation request             
 *             internalError         (2),  Internal error in issuer                 
 *             tryLater              (3),  Try again later                          
 *                                         (4) is not used                          
 *             sigRequired           (5),  Must sign the request                    
 *             unauthorized          (6)   Request unauthorized                     
 *         }
 *  </pre>
 */
public class OCSPResponse implements ASN1Interface {

  ////////////////////////////////////////////////////////////////////////
  // CONSTANTS
  ////////////////////////////////////////////////////////////////////////

  /**
   * Response status values; NOT_SET marks an unset or unknown status.
   */
  public static final int NOT_SET           = -1;
  /**
   * These values match the OCSPResponseStatus ENUMERATED codes. Code 4 is unused, so it has no
   * constant.
   */
  public static final int SUCCESSFUL        =  0;
  public static final int MALFORMED_REQUEST =  1;
  public static final int INTERNAL_ERROR    =  2;
  public static final int TRY_LATER         =  3;
  public static final int SIG_REQUIRED      =  5;
  public static final int UNAUTHORIZED      =  6;

  ////////////////////////////////////////////////////////////////////////
  // DATA MEMBERS
  ////////////////////////////////////////////////////////////////////////
  private int     responseStatus;
  /**
   * toASN1Object calls hasData on this without a null check, so it must be non-null when encoding.
   */
  private ResponseBytes responseBytes;


  ////////////////////////////////////////////////////////////////////////
  // CONSTRUCTORS
  ////////////////////////////////////////////////////////////////////////

  /**
   * Construct a new entry
   * @param status the status of the response
   */
  public OCSPResponse(int status) {
    // An empty ResponseBytes makes toASN1Object leave out the optional responseBytes field.
    responseBytes = new ResponseBytes();
    responseStatus = status;
  }


  /**
   * Construct a new entry
   * @param stat the status of the response
   * @param resp the response
   */
  public OCSPResponse (int stat, ResponseBytes resp) {
    responseStatus = stat;
    responseBytes  = resp;
  }


  /**
   * Construct a new entry
   * @param  obj the ASN1Object
   */            
  public OCSPResponse(ASN1Object obj) 
                      throws ASN1Exception {
    // responseBytes must exist before parsing, because fromASN1Object fills it in place.
    responseBytes = new ResponseBytes();
    fromASN1Object(obj);
  }


  /**
   * Construct a new entry
   * @param bytes the DER bytes to create the response data from
   */
  public OCSPResponse(byte[] bytes) 
             throws ASN1Exception {
    // Created before fromDER for the same reason as in the ASN1Object constructor.
    responseBytes = new ResponseBytes();
    fromDER(bytes);
  }


  ////////////////////////////////////////////////////////////////////////
  // PUBLIC METHODS
  ////////////////////////////////////////////////////////////////////////

  /**
   * Set the object data from the ASN.1 
   */
  public void fromASN1Object(ASN1Object obj) throws ASN1Exception {

    // A null input leaves the object unchanged.
    if (obj == null) return;

    // The status is reset first, so a failure before the switch leaves it NOT_SET.
    responseStatus = NOT_SET;

    // The cast sits outside the try, so a non-sequence input throws ClassCastException, not
    // ASN1Exception.
    ASN1Sequence inObj = (ASN1Sequence)obj;
    try { 
      switch (((ASN1Enumerated)inObj.getComponent(0)).getValue()) {
        case 0: responseStatus = SUCCESSFUL;
                break;
        case 1: responseStatus = MALFORMED_REQUEST;
                break;
        case 2: responseStatus = INTERNAL_ERROR;
                break;
        case 3: responseStatus = TRY_LATER;
                break;
        case 5: responseStatus = SIG_REQUIRED;
                break;
        case 6: responseStatus = UNAUTHORIZED;
                break;
        // Unknown codes, including 4, become NOT_SET, and the received value is lost.
        default:responseStatus = NOT_SET;
      }

      if (inObj.getNumberOfComponents() == 2) {
        // Now try response bytes
        ASN1Sequence resp = (ASN1Sequence)DERCoder.decodeExplicit(
                                                      inObj.getComponent(1));
        // If the tag check below fails, parsing stops with the status kept and responseBytes left
        // as it was.
        resp.setExplicit(0);
        if ((resp.taggedContext() != 2) || 
            (resp.taggedValue() != 0))
          return;

        // The existing object is filled in place, so a reference taken earlier from
        // getResponseBytes sees the new data.
        responseBytes.fromASN1Object(resp); 
      }
    } catch (Exception e) {
      throw new ASN1Exception(e);
    }

  } // fromASN1Object


  /**
   * Construct from DER encoded bytes
   * @param bytes The DER encoded bytes
   */
  public void fromDER(byte[] bytes) 
            throws ASN1Exception {

    try { 
      this.fromASN1Object(DERCoder.decode(bytes));
    } catch (Exception e) {
      throw new ASN1Exception(e);
    }
  } // fromDER



  /**
   * Get the data
   */
  public ResponseBytes getResponseBytes() {
    return responseBytes;
  }


  /**
   * Get the response status
   */
  public int getResponseStatus() {
    return responseStatus;
  }


  /**
   * Converts the response status to a string representation.
   */
  public String getResponseStatusString() {
    StringBuffer sb = new StringBuffer();

    // The numeric code comes first, for example "5 : Sig Required" or "-1 : Invalid Response
    // Status".
    sb.append(this.getResponseStatus() + " : ");

    switch (this.getResponseStatus()) {
	case SUCCESSFUL: 
		    sb.append("Successful");
			break;
	case MALFORMED_REQUEST: 
		    sb.append("Malformed Request");
			break;
	case INTERNAL_ERROR: 
		    sb.append("Internal Error");
			break;
	case TRY_LATER: 
		    sb.append("Try Later");
			break;
	case SIG_REQUIRED: 
		    sb.append("Sig Required");
			break;
	case UNAUTHORIZED: 
		    sb.append("Unauthorized");
			break;
	default:
			sb.append("Invalid Response Status");
    }  
    return sb.toString();
  } 



  /**
   * Set the data
   */
  public void setResponseBytes(ResponseBytes resp) {
    responseBytes = resp;
  }


  /**
   * Set the response status
   */
  public void setResponseStatus(int stat) {
    // Any int is accepted. toASN1Object writes it as given, including NOT_SET.
    responseStatus = stat;
  }


  /**
   * Convert this object to ASN.1
   */
  public ASN1Object toASN1Object() throws ASN1Exception {
    ASN1Sequence outObj = new ASN1Sequence();

    try { 
      outObj.addComponent(new ASN1Enumerated(responseStatus));

      // responseBytes is written only when it holds data, as component 1 with explicit [0], marked
      // optional.
      if (responseBytes.hasData()) {
        outObj.addComponent(responseBytes.toASN1Object());
        outObj.setComponentExplicit(1, 0);
        outObj.setComponentOptional(1, true);
      }
    } catch (Exception e) {
      throw new ASN1Exception(e);
    }

    return outObj;
  }


  /**
   * Convert this object to DER encoding
   */
  public byte[] toDER() throws Exception {
    // The object is encoded afresh on every call; nothing is cached.
    return DERCoder.encode(this);
  }
}

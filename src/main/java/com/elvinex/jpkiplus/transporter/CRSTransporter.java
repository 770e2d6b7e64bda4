/*
 * Exchanges PKCS#7 signed-data messages with a certificate request server over HTTP POST.
 * createRequest signs a payload into a DER-encoded SignedData. sendData posts those bytes,
 * remembers them as requestData, and reads back one DER-framed object. parseCRSResponse then reads
 * status, nonce and failure attributes from the reply, checks the recipient nonce against the
 * sender nonce of the remembered request, and keeps the returned chain and its first certificate.
 * Registration name/value pairs gathered by addRegInfo become a URL-encoded query string through
 * getCRSRegInfos.
 */
package com.elvinex.jpkiplus.transporter;

import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jcrypto.utils.ByteArray;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkcs7.ContentInfo;
import com.elvinex.jpkiplus.pkcs7.SignerInfo;
import com.elvinex.jpkiplus.pkcs7.content.Data;
import com.elvinex.jpkiplus.pkcs7.content.SignedData;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

public class CRSTransporter
  implements Transporter
{
  private String profile;
  private String serverUrl;
  /**
   * Stays -1 until parseCRSResponse reads a status attribute.
   */
  private int pkiStatus = -1;
  /**
   * Only set when the parsed status is 2 (FAILURE); otherwise it keeps its previous value.
   */
  private int failInfo = -1;
  /**
   * Holds names and values alternately, so element 2k is a name and 2k+1 its value.
   */
  private Vector regInfos = new Vector();
  private X509Certificate certificate;
  private URL url = null;
  private HttpURLConnection connection = null;
  private DataInputStream input = null;
  private DataOutputStream output = null;
  private CertificateChain certChain;
  private String queryPrefix = "";
  public static final int SUCCESS = 0;
  public static final int PENDING = 1;
  public static final int FAILURE = 2;

  private static final int granted = 0;

  private static final int grantedWithMods = 1;

  private static final int rejection = 2;

  private static final int waiting = 3;

  private static final int revocationWarning = 4;

  private static final int revocationNotification = 5;

  public static final int PKCSRequest = 19;
  public static final int CertResponse = 3;

  /**
   * The last bytes passed to sendData, kept so parseCRSResponse can find the sender nonce.
   */
  private byte[] requestData;

  public CRSTransporter(String pServerUrl)
  {
    this.serverUrl = pServerUrl;
  }

  public CRSTransporter(String pServerUrl, String pProfile)
  {
    this.serverUrl = pServerUrl;
    this.profile = pProfile;
  }

  public void addRegInfo(String pRegName, String pRegVal)
  {
    // Adding name and value together keeps the vector's size even, which getCRSRegInfos relies on
    // since it takes two elements per step.
    this.regInfos.addElement(pRegName);
    this.regInfos.addElement(pRegVal);
  }

  /**
   * Returns true only for HTTP 200; an IOException from the connection is rethrown unchanged.
   */
  private boolean isOkResponse() throws IOException
  {
    boolean lReturn = true;
    try
    {
      int lCode = this.connection.getResponseCode();
      if (lCode == 200)
        return lReturn; 
	}
    catch (IOException e)
    {
      throw e;
    }
    return false;
  }

  public byte[] createRequest(byte[] pData, Attributes pAttrs, X509Certificate pCert, PrivateKey pPrivateKey, String dataOID) throws Exception
  {
    byte[] lReturn = null;
    try
    {
      Data lData = new Data();
      lData.setData(pData);

      SignedData lSignedData = new SignedData(dataOID);

      CertificateChain lChain = new CertificateChain();
      lChain.addCertificate(JCRYPTO_X509Certificate.cast(pCert));

      lSignedData.setCertificates(lChain);
      lSignedData.setContent(lData);

      // The signer is built from the single certificate just added to the chain.
      SignerInfo lSignerInfo = new SignerInfo(lChain.getCertificate());

      if (pAttrs != null)
      {
        lSignerInfo.addAuthenticatedAttribute(pAttrs);
      }

      lSignedData.setSignerInfo(lSignerInfo);

      // Signing must follow setSignerInfo so the signature covers the signer's authenticated
      // attributes.
      lSignedData.sign(pPrivateKey);

      // After signing, the signing certificate is added as root and the chain's certificate is
      // checked against its own public key; a failing check aborts the request.
      lChain.addRootCertificate(lSignedData.getSigningCertificate());
      Certificate lCert = lChain.getCertificate();
      lCert.verify(lCert.getPublicKey());

      lReturn = DERCoder.encode(lSignedData);

      return lReturn;
    }
    catch (Exception lE)
    {
      // Only the message of the original exception carries over.
      throw new Exception(lE.getMessage());
    }
  }

  public int failInfoStatus()
  {
    return this.failInfo;
  }

  /**
   * Joins the pairs as name=value separated by "&", each side URL-encoded, and returns null when
   * no pair was added.
   */
  public String getCRSRegInfos()
    throws Exception
  {
    String lReturn = null;
    try {
      int lNoOfRegInfos = this.regInfos.size();
      if (lNoOfRegInfos != 0)
      {
        int m = 0;
        // Trace for pairs a=1, b=2: the first pass gives "a=1&", the second takes the last branch
        // and gives "a=1&b=2". A single pair takes only the first branch and ends in "&".
        while (lNoOfRegInfos > 0)
        {
          if (lReturn == null)
          {
            lReturn = new StringBuffer(String.valueOf(URLEncoder.encode((String)this.regInfos.elementAt(m++)))).append("=").append(URLEncoder.encode((String)this.regInfos.elementAt(m++))).append("&").toString();
          }
          else if (lNoOfRegInfos - 2 > 0)
          {
            lReturn = new StringBuffer(String.valueOf(lReturn)).append(URLEncoder.encode((String)this.regInfos.elementAt(m++))).append("=").append(URLEncoder.encode((String)this.regInfos.elementAt(m++))).append("&").toString();
          }
          else
          {
            lReturn = new StringBuffer(String.valueOf(lReturn)).append(URLEncoder.encode((String)this.regInfos.elementAt(m++))).append("=").append(URLEncoder.encode((String)this.regInfos.elementAt(m++))).toString();
          }

          lNoOfRegInfos -= 2; }
      }
    } catch (Exception lE) {
      throw new Exception(lE.getMessage());
    }

    return lReturn;
  }

  public CertificateChain getCertChain()
  {
    return this.certChain;
  }

  public byte[] getCertificate()
    throws Exception
  {
    // Only set once parseCRSResponse has handled a successful reply; null before that.
    if (this.certificate != null) {
      return JCRYPTO_X509Certificate.cast(this.certificate).toDER();
    }
    return null;
  }

  public int getPKIStatus()
  {
    return this.pkiStatus;
  }

  public Vector getRegInfos()
  {
    // Vector.clone is shallow, so callers get a separate list sharing the same strings.
    return (Vector)this.regInfos.clone();
  }

  private void openConnection() throws IOException
  {
    // Uses the url set by sendData, so it must be called after that assignment.
    this.connection = ((HttpURLConnection)this.url.openConnection());
    this.connection.setRequestMethod("POST");
    this.connection.setRequestProperty("Content-Type", "application/octet-stream");
    // Output must be enabled before getOutputStream is called, or the POST body cannot be written.
    this.connection.setDoOutput(true);
    this.connection.setDoInput(true);

    this.output = new DataOutputStream(this.connection.getOutputStream());
  }

  public void parseCRSResponse(byte[] pResponseData)
    throws Exception
  {
    if (pResponseData == null) {
      throw new Exception("Response Bytes is null");
    }

    ContentInfo lCI = new ContentInfo();
    lCI.fromDER(pResponseData);

    // The reply must be a SignedData whose content is Data; any other shape fails with a
    // ClassCastException.
    byte[] lDer = ((Data)((SignedData)lCI.getContent()).getContent()).getData();

    Attributes lAttrib = ((SignedData)lCI.getContent()).getSignerInfo().getAuthenticatedAttributes();

    ASN1Object lStatus = null;ASN1Object lNonce = null;ASN1Object lFailure = null;
    ASN1ObjectIdentifier lStatusOid = OIDs.id_pkiStatus;
    ASN1ObjectIdentifier lNonceOid = OIDs.id_recipientNonce;
    ASN1ObjectIdentifier lFailureOid = OIDs.id_failInfo;

    Enumeration lOid = lAttrib.getAttributeTypes();
    Enumeration lObj = lAttrib.getAttributeTypeValues();

    // Types and values are walked in step; if an attribute type repeats, the later value wins.
    while ((lOid.hasMoreElements()) && (lObj.hasMoreElements()))
    {
      ASN1ObjectIdentifier lTempId = (ASN1ObjectIdentifier)lOid.nextElement();
      ASN1Object lTempObj = (ASN1Object)lObj.nextElement();
      if (lTempId.equals(lStatusOid)) {
        lStatus = lTempObj;
      }
      if (lTempId.equals(lNonceOid)) {
        lNonce = lTempObj;
      }
      if (lTempId.equals(lFailureOid)) {
        lFailure = lTempObj;
      }
    }

    // A reply without a status attribute fails here, as lStatus stays null.
    this.pkiStatus = ((ASN1Integer)lStatus).getIntValue();
    if (this.pkiStatus == 2) {
      this.failInfo = ((ASN1Integer)lFailure).getIntValue();
    }

    if (this.pkiStatus == 0)
    {
      byte[] lReceivedNonce = null;
      // Nonces are compared as DER encodings. Arrays.equals treats two nulls as equal, so a reply
      // and request that both lack a nonce pass.
      if (lNonce != null) {
        lReceivedNonce = DERCoder.encode(lNonce);
      }

      // The recipient nonce answers the sender nonce of the request sent last.
      if (this.requestData != null) {
        // Re-parses the sent bytes as SignedData, so this check needs the request to have been
        // built as createRequest builds it.
        ASN1Object lSentNonce = new SignedData(this.requestData).getSignerInfo().getAuthenticatedAttributes().parseAttribute(OIDs.id_senderNonce);
        if (!Arrays.equals(lReceivedNonce, (lSentNonce == null) ? null : DERCoder.encode(lSentNonce))) {
          throw new Exception("Recipient nonce does not match the sender nonce");
        }
      }

      byte[] lReceivedFailInfo = null;
      if (lFailure != null) {
        lReceivedFailInfo = DERCoder.encode(lFailure);
      }

      // The Data payload is a sequence whose first component is a ContentInfo holding a SignedData
      // with the issued certificates.
      ASN1Sequence lPksd = (ASN1Sequence)BERCoder.decode(lDer);

      ContentInfo lCi = new ContentInfo();

      if (lPksd.getNumberOfComponents() > 0) {
        lCi.fromASN1Object(lPksd.getComponent(0));
      }

      this.certChain = ((SignedData)lCi.getContent()).getCertificates();
      // The first certificate of the returned chain is taken as the issued certificate.
      this.certificate = this.certChain.getCertificates()[0];
    }
  }

  public byte[] sendData(byte[] pDataBytes)
    throws IOException
  {
    this.url = new URL(this.serverUrl);
    // Stored before sending so that a later parseCRSResponse checks the nonce against this
    // request.
    this.requestData = pDataBytes;

    openConnection();
    this.output.write(pDataBytes, 0, pDataBytes.length);
    this.output.flush();

    int lresponse = this.connection.getResponseCode();

    if (lresponse != 200) {
      throw new IOException(new StringBuffer("Connection not established properly. (").append(this.connection.getResponseCode()).append(" - ").append(this.connection.getResponseMessage()).append(")").toString());
    }

    byte[] lReceivedData = null;

    this.input = new DataInputStream(this.connection.getInputStream());

    // Takes the tag byte and the first length byte of the DER reply.
    byte[] lLengthBytes = new byte[2];

    this.input.read(lLengthBytes);

    int lHeaderLength = DERCoder.getLengthOfLength(lLengthBytes, 1);
    // The value minus one is the number of length bytes still unread. In DER a long-form byte 0x82
    // is followed by two more length bytes, giving lCopiedBytes of 2. A short-form byte gives 0.
    int lCopiedBytes = lHeaderLength - 1;
    if (lCopiedBytes < 0) {
      throw new IOException("Invalid response length encoding");
    }

    byte[] lHeaderBuffer = new byte[lLengthBytes.length + lCopiedBytes];

    lHeaderBuffer[0] = lLengthBytes[0];
    lHeaderBuffer[1] = lLengthBytes[1];

    this.input.read(lHeaderBuffer, 2, lCopiedBytes);

    try
    {
      // Parses the complete tag-and-length header to get the body length.
      int lBodyLength = DERCoder.getLength(lHeaderBuffer, 1);

      ByteArray lData = null;

      // -1 is taken as an open length, so the stream is read until it ends.
      if (lBodyLength == -1)
      {
        byte[] lBytesRead = new byte[1024];
        int lRead = 0;
        lData = new ByteArray(lHeaderBuffer);

        while ((lRead = this.input.read(lBytesRead)) >= 0)
        {
          // A short read copies only the bytes actually read, so stale buffer contents are not
          // appended.
          if (lRead != 1024)
          {
            byte[] lTempBuffer = new byte[lRead];

            System.arraycopy(lBytesRead, 0, lTempBuffer, 0, lRead);
            lData.append(lTempBuffer);
          }
          else {
            lData.append(lBytesRead);
          }
        }
      }
      else if (lBodyLength < 0)
      {
        throw new IOException("Invalid response length");
      }
      else
      {
        // A definite length reads exactly lBodyLength bytes, at most 1024 per read. The stream
        // ending first raises EOFException.
        byte[] lBytesRead = new byte[1024];
        int lRemaining = lBodyLength;
        lData = new ByteArray(lHeaderBuffer);

        while (lRemaining > 0)
        {
          int lRead = this.input.read(lBytesRead, 0, Math.min(lRemaining, lBytesRead.length));
          if (lRead < 0) {
            throw new EOFException();
          }
          byte[] lTempBuffer = new byte[lRead];
          System.arraycopy(lBytesRead, 0, lTempBuffer, 0, lRead);
          lData.append(lTempBuffer);
          lRemaining -= lRead;
        }

        this.connection.disconnect();
      }

      // The result keeps the header in front of the body, so parseCRSResponse can decode the whole
      // object.
      lReceivedData = lData.getBytes();
    } catch (Exception lE) {
      // Any failure, EOFException included, is rethrown as an IOException carrying only the
      // original message.
      throw new IOException(lE.getMessage());
    }

    return lReceivedData;
  }
}

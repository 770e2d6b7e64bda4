package com.elvinex.jpkiplus.ocsp;

import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.extensions.ExtensionsException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Date;

import java.util.Base64;

/**                     
 * This class transmits OCSP requests using HTTP. 
 */          
public class OcspOverHttp {

    // For connecting to the OCSP server.
	protected HttpURLConnection connection = null;
    /**
     * Both streams are replaced on every sendData call.
     */
    private DataInputStream input = null;
    private DataOutputStream output = null;	
	private URL url = null;
	
	/**
	 * The credentials are sent only after setProxyAuthentication has set proxyAuthenticationSet.
	 */
	private String proxyUser = null;
	private String proxyPassword = null;
	private boolean proxyAuthenticationSet = false;

	/**
	 * This is replaced by each parseResponse call and is null while a parse fails.
	 */
	private CertStatus [] certStatuses = null;
	/**
	 * In milliseconds, applied to both connect and read.
	 */
	private int timeout;
    private byte [] requestId;
	

    /**
    * Constructs a new OcspOverHttp.
	* @param serverURLString The URL String of the server to connect to. The format should be
    * something like, http://ocsp.example/
    */
    public OcspOverHttp(String serverURLString) throws MalformedURLException {
		url = new URL(serverURLString);
		// 5000 ms is 5 seconds.
		timeout = 5000;
		// An empty array, not null, makes getResponseCertStatus reject every index before the
		// first parse.
		certStatuses = new CertStatus[0]; 
    }


    /**
    * Constructs a new OcspOverHttp.
    * @param serverURL The URL of the server to connect to.
    */
    public OcspOverHttp(URL serverURL) {
		url = serverURL;
       	timeout = 5000;
      	certStatuses = new CertStatus[0]; 
    }


    /**
    * Checks each single response of the Response Data for acceptance.
    */
    private boolean checkResponseData(ResponseData responseData)  throws Exception {

      if (responseData == null)
         throw new Exception ("OcspOverHttp Signed Response Acceptance " +
                                    	"Requirements Failed. Response Data is null.");
      
      // Now we have the ResponseData for this basic response
      // do whatever checking of the SingleResponses.

      Date todaysDate;
      // One instant is taken for all single responses, so each is judged against the same time.
      todaysDate = new java.util.Date();

      // Cycle thru the single responses
      SingleResponse  singleResp;

      // A ResponseData with no single responses passes.
      for (int i = 0; i < responseData.getNumberOfResponses(); ++i) {

           singleResp = responseData.getResponse(i);

           // This will throw an exception if the
           // single response data is unacceptable.
           this.checkSingleResponse(singleResp,todaysDate,i);
      } 
      return true;
	}



    /**
    * Checks a Single Response for acceptance:
	* today's date must lie between thisUpdate and nextUpdate.
    */
    private boolean checkSingleResponse(	
									SingleResponse singleResp, 
									Date todaysDate, 
                              		int responseIndex
							)  throws Exception { 
			
      if (singleResp == null) 
			throw new Exception("OcspOverHttp Signed Response Acceptance " +
                                 	"Requirements Failed. Response " + responseIndex +
                                 	" is null.");

      Date nextUpdate = singleResp.getNextUpdate();

      // A null nextUpdate means no upper bound. A time equal to nextUpdate passes, because after
      // is strict.
      if ((nextUpdate != null) && (todaysDate.after(nextUpdate)))
         throw new Exception("OcspOverHttp Signed Response Acceptance " +
                                    	"Requirements Failed. Response " + responseIndex +
                                    	". Today :" + todaysDate + " is after nextUpdate :" + nextUpdate);
	
      Date thisUpdate = singleResp.getThisUpdate();

      // thisUpdate is required: a null value fails. A time equal to thisUpdate passes.
      if ((thisUpdate == null) || (todaysDate.before(thisUpdate)))
        throw new Exception("OcspOverHttp Signed Response Acceptance " +
                                    	"Requirements Failed. Response " + responseIndex +
                                   	". Today :" + todaysDate + " is before thisUpdate :" + thisUpdate);
	return true;
	}






    /**
     * Get the request ID held by this object. 
     * @return The request ID, or null if none is set.
     */
	public byte[] getID() {
        return requestId;	
	}




	/**
	 * Disconnect.
	 */
	protected void disconnect() {
		// connection is null until openConnection has run.
		connection.disconnect();
	}




	/**
	 * Gets the CertStatus of the ith request in the last request added to this class.
	 */
	public int getResponseCertStatus(int reqIdx) throws Exception {
	


	   // A bad index throws here, whereas getRevokedReason returns null for one.
	   if (certStatuses == null  || (reqIdx < 0) || (certStatuses.length <= reqIdx))
		 throw new Exception("OcspOverHttp::getResponseCertStatus : Invalid Response Cert "+
					"Status index : " + reqIdx);


	   // Return the status. 
	   return certStatuses[reqIdx].getStatus();
	}
    




    /**
     * Returns the ocsp server that this object communicates with.
     * @return The OCSP server URL.
     */
     public String getOCSPServer() {

          return url.toString();
     }


    /**
     * Returns the proxy password for this server as required by the server.
     * @return The Proxypassword 
     */
    public String getProxyPassword() { 

      return this.proxyPassword;
    }


    /**
     * Returns the proxy user as required by the server
     * @return The proxyUser.
     */
    public String getProxyUser() { 

      return this.proxyUser;
    }


	protected int getResponseCode() throws IOException {
        return connection.getResponseCode();
	}


    /**
     * Get the revocation reason for the ith Request sent
     * @param reqIdx The index of the request for which a reason 
     *               is wanted.
     * @return The revocation information as a string, or null if none is available.
     */
	public String getRevokedReason(int reqIdx) throws ExtensionsException {

  	   if (certStatuses == null  || 
	       (reqIdx < 0) ||
		   (certStatuses.length <= reqIdx))
	       return null; 

	   // A status without RevokedInfo yields null.
	   RevokedInfo ri= certStatuses[reqIdx].getRevokedInfo();
	   
       //Return the value or null.
	   return (ri == null ? null : ri.toString());
	}

    

	/**
	 * Opens a connection to the server.
     */
	private void openConnection() throws IOException {

       // A new connection is opened for every send.
       connection = (HttpURLConnection)(url.openConnection());
       connection.setConnectTimeout(timeout);
       connection.setReadTimeout(timeout);
	   // The method is set through an overridable hook, before any request property and before
	   // connecting.
	   this.setPostMethod();
       connection.setRequestProperty("Content-Type","application/ocsp-request");
 
      if (proxyAuthenticationSet) {

        // Basic scheme: "user:password" in Base64, e.g. "u:p" gives "Basic dTpw". getBytes uses
        // the platform default charset.
        String identity = proxyUser + ":" + proxyPassword;

        String valueToBeBased = "Basic " + 
			(Base64.getEncoder().encodeToString(identity.getBytes()));

		connection.setRequestProperty("Proxy-Authorization",valueToBeBased );
      }

      // HttpURLConnection needs doOutput true before getOutputStream, or that call throws
      // ProtocolException.
      connection.setDoOutput(true);
      connection.setDoInput(true);

      // create the output stream
      output = new DataOutputStream(connection.getOutputStream());
	}



    /**
	* Parses the OCSP ResponseData to CertStatus.  
	* This can be called by an implementing client if they wish to 
	* parse the ResponseData of their own ocsp response as well as 
	* by this OcspOverHttp to parse the ResponseData of a response 
	* received over the  http connection. 
	* @return The Array of CertStatuses as returned by 
	*          the ocsp response. 
	*/
	public CertStatus[] parseResponse(ResponseData rd) throws Exception {

	   // The reset comes first, so after any failure getResponseCertStatus throws for every index.
	   certStatuses = null;

       if (rd == null) throw new Exception("OcspOverHttp::parseResponse : " +
	         						       "Response Data is null");

	   // Get the Number of single Responses.
	   int numResp = rd.getNumberOfResponses();

	   // Construct a holding array of the CertStatus.
	   certStatuses = new CertStatus[numResp];

	   // Multiple Responses are allowed.
	   for (int i = 0; i < numResp; ++i) {

		    // Get the ith SingleResponse.
			SingleResponse sr = rd.getResponse(i);

			// Grab its CertStatus.
			certStatuses[i] = sr.getCertStatus();
  	    }		  

		// Return the CertStatus Array.
		return certStatuses;
	}




    /**
	* Parses the OCSP ResponseData to CertStatus.  
	* This can be called by an implementing client if they wish to 
	* parse the ResponseData of their own ocsp response as well as 
	* by this OcspOverHttp to parse the ResponseData of a response 
	* received over the  http connection. 
	* @return the CertStatus of the certificate at index certIndex in the response.
	*/
	public int parseResponse(ResponseData rd, int certIndex) throws Exception {
	
	  // Parse the Response.
	  this.parseResponse(rd);

	  //Get the CertStatus of the certificate at index certIndex in the response.
	  return getResponseCertStatus(certIndex);
	}



    /**
	* Parses the bytes which represent the OCSPResponse that was received after the
	* sendData method was called. This method 
    * verifies the basic response and parses its ResponseData to CertStatus.  
	* This can be called by an implementing client if they wish to 
	* parse their own ocsp response as well as 
	* by this OcspOverHttp to parse a response 
	* received over the  http connection. 
	* @param encodedResponse the bytes representing the DER encoded OCSP Response. 
	* @return The Array of CertStatuses as returned by 
	*          the ocsp response. 
	*/
	public CertStatus[] parseResponse(byte[] encodedResponse) throws Exception {

	   // Only a successful response with the basic response type that also passes verify reaches
	   // parsing. Every other case throws.
	   certStatuses = null;
       
       if (encodedResponse == null) throw new Exception("OcspOverHttp::parseResponse : "+
	       						 "OCSP Response is null.");

       // Construct the OCSP Response.
	   OCSPResponse oresp = new OCSPResponse(encodedResponse);
   
       // Only successful responses are handled here;
	   // unsuccessful ones are reported to the caller.

       if (oresp.getResponseStatus() != OCSPResponse.SUCCESSFUL)
		    throw new Exception("OcspOverHttp::parseResponse : OCSP Response Not Successful." +
			           " Status : " + oresp.getResponseStatusString());

       // Verify that the response is PKIXOCSPBasic
       if (!oresp.getResponseBytes().getResponseType().equals(OIDs.id_pkix_ocsp_basic))
			throw new Exception("OcspOverHttp::parseResponse : OCSP Basic Response NOT Received.");

	   // Construct the BasicOCSPResponse from the OCSPResponse.
       BasicOCSPResponse basicResp = 
                   new BasicOCSPResponse(oresp.getResponseBytes().getResponse());

	   // Verify the BasicOCSPResponse before parsing.
	   if (!verify(basicResp)) 
			throw new Exception("OcspOverHttp::parseResponse : Basic Response Did Not Verify.");

	   // Pass the ResponseData of the BasicOCSPResponse to the parse routine.
	   return this.parseResponse(basicResp.getResponseData());
	}




    /**
	* Parses the bytes which represent the OCSPResponse that was received after the
	* sendData method was called. This method 
    * verifies the basic response and parses its ResponseData to CertStatus.  
	* This can be called by an implementing client if they wish to 
	* parse their own ocsp response as well as 
	* by this OcspOverHttp to parse a response 
	* received over the  http connection. 
	* @param encodedResponse the bytes representing the DER encoded OCSP Response. 
	* @return the CertStatus of the certificate at index certIndex in the response.
	*/
	public int parseResponse(byte[] encodedResponse, int certIndex) throws Exception {
	   
	   // We need to grab the CertStatus array.
       this.parseResponse(encodedResponse);

	   // Return the Status of the certificate in the sent request
	   // at that index.
	   return this.getResponseCertStatus(certIndex);
	}




	/**
	* Sends the DER encoded OCSP request.
	* @return OCSP Response over the Http Connection.
	*/
	public byte[] sendData(byte [] ocspRequest) throws Exception {

        if (ocspRequest == null)
		    throw new Exception("OcspOverHttp::sendData(ocspRequest) : OCSPRequest is null");

		try {
		  this.openConnection();

		  // getOutputStream has already connected, so the connect call below has no further
		  // effect.
		  output.write(ocspRequest,0, ocspRequest.length);

		  connection.connect();

		  // Send the data.
		  output.flush();

		  // Any status other than 200 is treated as failure.
		  if (this.getResponseCode() != 200) {

			throw new Exception("Connection not established properly (" +
									  this.getResponseCode() + " - " +
									  connection.getResponseMessage() + ")" );
		  }
		}
		catch (java.net.ConnectException e) {
		  // Only the message is carried over. Other exceptions from the try block, such as the
		  // non-200 failure, pass through unwrapped.
		  throw new Exception("OcspOverHttp::sendData(ocspRequest) : " + e.getMessage());
		}
		catch (java.net.MalformedURLException e) {
		  throw new Exception("OcspOverHttp::sendData(ocspRequest) : " + e.getMessage());
		}

		// Read the DER encoded response: tag, length, then contents.
		try {

      	   byte [] derbytes = null;

		   input = new DataInputStream(connection.getInputStream());

           // The first two bytes are the DER tag and the first length octet.
           byte [] nextbytes = new byte[2];

           input.read(nextbytes);
           
           int numbytes = 1;

           int len = 0;

           int lenbytes = com.elvinex.jcrypto.coders.DERCoder.getLengthOfLength(nextbytes,numbytes);
           // Holds the tag plus lenbytes length octets. With lenbytes 3 it is 4 bytes, 2 of them
           // already read.
           byte [] toBeParsed = new byte[nextbytes.length + lenbytes - 1];
           toBeParsed[0] = nextbytes[0];
           toBeParsed[1] = nextbytes[1];
           input.read(toBeParsed,2,lenbytes-1);

           // Get the length of the response.
           len = com.elvinex.jcrypto.coders.DERCoder.getLength(toBeParsed,numbytes);
           
           // For length octets 82 01 F4, len is 500 and t is 504 bytes.
           derbytes = new byte[len];
           // readFully blocks until exactly len bytes arrive, or throws EOFException.
           input.readFully(derbytes,0, len);
           // Header and contents are joined into one complete DER element, which
           // parseResponse(byte[]) can decode.
           byte[] t = new byte[derbytes.length+toBeParsed.length];
           System.arraycopy(toBeParsed,0, t, 0, toBeParsed.length);
           System.arraycopy(derbytes,0,t, toBeParsed.length,derbytes.length);

            // Just disconnect here.
            disconnect();

		    return t;
       }
       catch (Exception e) {

         // Any read failure is rethrown with its message only.
         throw new Exception("OcspOverHttp::sendData(ocspRequest) : " + e.getMessage());

       }
     }


    /**
    * Sets the request method to POST.
    */                           
	protected void setPostMethod() throws java.net.ProtocolException {
		connection.setRequestMethod("POST");
	}
	

	
	/**
	* Sets the proxy user and password required by the proxy server.
	*/
    public void setProxyAuthentication(String puser, String ppassword) {

      // Once set, every later connection sends Proxy-Authorization. Nothing in this class clears
      // it.
      proxyAuthenticationSet = true;
      proxyUser = puser;
  	  proxyPassword = ppassword;
	}



    /**
     * Checks the validity of the signed response.
	* @param basicResponse The signed response to check.
     * @return true if the response verifies, false otherwise.
     */
    public boolean verify(BasicOCSPResponse basicResponse) throws Exception {

      if (basicResponse == null)
		   throw new Exception("OcspOverHttp Verify Failed. Basic Response is null.");

      // An unsigned response returns false, so parseResponse rejects it.
      if (!basicResponse.isSigned()) return false;      

	  // A missing certificate throws instead of returning false.
	  Certificate []signerCerts = 
				new Certificate[basicResponse.getNumberOfCertificates()];

	  // All certificates in the response must be available.
	  for (int i = 0; i < signerCerts.length; i++) {

	     signerCerts[i] = basicResponse.getCertificate(i);

		 if (signerCerts[i] == null)
	 		throw new Exception("OcspOverHttp Verify Failed. Response Certificate " +
		                		"[" + i + "] Unavailable - the user must manually verify."); 
	  }


      ResponseData responseData = basicResponse.getResponseData();


	  // ResponseData null returns false before any date checks run.
	  if (responseData == null) return false;
      

      // Perform checks on the unsigned object data.
      this.checkResponseData(responseData);

      // checkResponseData sits outside this try, so its date failures propagate as exceptions.
      // Only failures from here on become false.
      try {

          // An OID without a known JCA name throws and ends up as false.
          String sigAlg = OIDs.getStringFromOID(
                     basicResponse.getSignatureAlgorithm(null).getAlgorithm());

          byte [] signature = basicResponse.getSignature(null);
          // The signature is checked over the DER re-encoding of ResponseData.
          byte [] tbs = responseData.toDER();
 	      // With no certificates the index below is -1; the resulting exception is caught and
 	      // gives false.
 	      Signature sig = Signature.getInstance(sigAlg);
	      // Verify with the last certificate of the response.
	      sig.initVerify(signerCerts[signerCerts.length - 1].getPublicKey());
          sig.update(tbs);
	      return sig.verify(signature);
      }
      catch (Exception e) {
	    // Don't verify with this signature.
          return false;
      }
    }
}

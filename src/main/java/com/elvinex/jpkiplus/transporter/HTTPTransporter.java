package com.elvinex.jpkiplus.transporter;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.coders.DoubleCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CertRequest;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.extensions.SubjectAltName;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import java.util.Base64;

/**
* This concrete implementation is for certificate transport over HTTP.
*
*/
public class HTTPTransporter implements Transporter
{
	private URL url = null;
	private HttpURLConnection httpc = null;
	private BufferedReader in = null;
	private DataInputStream dataInputStream = null;
	private DataOutputStream outStream = null;
	/**
	 * Null until sendRequest(request) has run.
	 */
	private byte[] id = null;
	private boolean receiptSet = false;
	private String defaultUrl = null;
	private String proxyUser = null;
	private String proxyPassword = null;
	private boolean proxyAuth = false;

    /*********************************************************************/
	/**
	* This is a constructor which takes url as a String.
	* @param url A String object representing the url to which requests
	* are sent.
	* @exception MalformedURLException An exception occurred when the url is
	* malformed.
	*/
	/*********************************************************************/
	public HTTPTransporter(String url) throws MalformedURLException
	{
		// With a null url both url and defaultUrl stay null, and the object has no target for
		// later requests.
		if (url == null)
			return;
		defaultUrl = url;

		// The markers are matched anywhere in the string, not just as an extension, so any url
		// containing der, pem, p7c or uct keeps its text without a scheme added.
		if( (defaultUrl.indexOf("http://") == -1) && (defaultUrl.indexOf("https://") == -1) && (defaultUrl.indexOf("der") == -1) && (defaultUrl.indexOf("pem") == -1)
			&& (defaultUrl.indexOf("p7c") == -1) && (defaultUrl.indexOf("uct") == -1))
			defaultUrl = "http://"+defaultUrl;

		if( (defaultUrl.indexOf("VPNRequest") == -1) && (defaultUrl.indexOf("der") == -1) && (defaultUrl.indexOf("pem") == -1)
			&& (defaultUrl.indexOf("p7c") == -1) && (defaultUrl.indexOf("uct") == -1))
		{
		  if (defaultUrl.charAt(defaultUrl.length()-1) == '/')
		    defaultUrl += "VPNRequest";
		  else
		    defaultUrl += "/VPNRequest";
		}

		this.url = new URL(defaultUrl);
	}

	/*********************************************************************/
	private String encodeFilenameParam(String data)
	{
		// The one-argument URLEncoder.encode follows the platform default charset; the trailing &
		// matches the format of buildRequestQuery.
		return (URLEncoder.encode("filename") + "=" + URLEncoder.encode(data) + "&");
	}

	/*********************************************************************/
	//reads exactly "length" bytes, growing the buffer only as data arrives
	private static byte[] readBytes(DataInputStream is, int length) throws IOException
	{
		if (length < 0)
			throw new IOException("Invalid DER length.");
		// The starting capacity is capped at 8192, so a large declared length allocates nothing
		// ahead of the data. A negative length is rejected, zero returns an empty array, and a
		// stream that ends early throws EOFException.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = is.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0)
				throw new EOFException();
			bos.write(chunk, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}
	/*********************************************************************/
	private void disconnect() //abort the currently active connection
	{
		if(httpc != null)
			httpc.disconnect(); //terminate connection
	}

	/*********************************************************************/
	private boolean checkResponseOk() throws Exception
	{
		boolean status=true;
		try {	//getResponseCode blocks until the response arrives
			// Any code other than 200, including other 2xx codes, counts as a failure.
			if(httpc.getResponseCode() != HttpURLConnection.HTTP_OK)
				status = false;
      	}
		catch(Exception e) {
			throw e;
		}

		return status;
	}

	/*********************************************************************/
	private String buildRequestQuery(String urlbase, String storebase,
		String certcode, String altname, String format) throws MalformedURLException
	{
		// Only null is rejected; empty strings pass through as empty values.
		if( (urlbase == null) || (storebase == null) || (certcode == null)
			|| (altname == null) || (format == null))
		{
			throw new MalformedURLException("HTTPTransporter Generating URL Request Failed.");
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(URLEncoder.encode("urlbase"));
		buffer.append("=");
		buffer.append(URLEncoder.encode(urlbase));
		buffer.append("&");
		buffer.append(URLEncoder.encode("storebase"));
		buffer.append("=");
		buffer.append(URLEncoder.encode(storebase));
		buffer.append("&");
		buffer.append(URLEncoder.encode("certcode"));
		buffer.append("=");
		buffer.append(URLEncoder.encode(certcode));
		buffer.append("&");
		buffer.append(URLEncoder.encode("altname"));
		buffer.append("=");
		buffer.append(URLEncoder.encode(altname));
		buffer.append("&");
		buffer.append(URLEncoder.encode("format"));
		buffer.append("=");
		buffer.append(URLEncoder.encode(format));
		// Every pair ends with &, so the query always ends with a trailing &.
		buffer.append("&");

		return new String(buffer);
	}

	/*********************************************************************/
	/**
	* To import certificate or certificate chain from a CA over https or http
	* @return Certificate chain imported from a CA over https or http.
	* @exception Exception An exception occurred during
	* certificate chain creation.
	*/
	/*********************************************************************/
	public CertificateChain getCert() //get back the certficate that is returned after processing the request
    	throws Exception
	{
		try {
		  // Nothing is written to the output stream, so this POST goes out with an empty body when
		  // the response code is read.
		  openConnection();	//opens the connection

		  if(!checkResponseOk())	//Process Response
			  throw new Exception("Connection not established properly.");

		  CertificateChain certChain = null;
		  JCRYPTO_X509Certificate[] certs = new JCRYPTO_X509Certificate[1];

		  try {
			  certs[0] = readDerCertificate();
	  		} catch (CoderException e)
			{
			  // The DER attempt consumed the first response, so getData opens a new connection and
			  // disconnects it when done.
			  certs[0] = readPemCertificate();
			}
			catch (ASN1Exception e)
	  		{
		      certChain = readP7cChain();
        	  certs = new JCRYPTO_X509Certificate[certChain.getNumberOfCerts()];
		      certs = certChain.getCertificates();
	  		} catch (Exception e)
		    {
		      // Any other failure, IO errors included, is reported with this fixed text and
		      // without the cause.
		      throw new Exception("HTTPTransporter::getCert - could not get cert.");
		    }
		    certChain = new CertificateChain();
		    // A null array from getCertificates yields an empty chain.
		    if(certs != null)
	      	    for (int i = 0; i < certs.length; i++) {
					certChain.addCertificate(certs[i]);
				}
	    return certChain;
		}
		finally {
			// Each openConnection replaces httpc, so only the last connection opened, for the DER,
			// PEM or P7C attempt, is disconnected here.
			disconnect();
		}
	}

	/*********************************************************************/
	/**
	* To import certificate or certificate chain from a CA over https or http
	* @param certCode A byte array of the certCode to be imported from a CA
	* over https or http.
	* @return Certificate chain imported from a CA over https or http.
	* @exception Exception An exception occurred during
	* certificate chain creation.
	*/
	/*********************************************************************/
	public CertificateChain getCert(byte[] certCode) throws Exception
	{
		CertificateChain certChain = null;
		InputStream in = null;
		DataInputStream datastream = null;
		byte[] bufferToBeConverted = null;

		String tmpstring = Utils.toString(certCode);
		StringBuffer tmpbuf = new StringBuffer();
		tmpbuf.append(tmpstring);
		tmpbuf.append(".p7c");
		tmpstring = new String(tmpbuf);

		// This overwrites the url field, so later getCert() and sendData calls on this object go
		// to this query URL and not to the one given to the constructor.
		this.url = new URL(defaultUrl+"?"+(encodeFilenameParam(tmpstring)));
		in = url.openStream();

		if(System.getProperty("java.version").equals("1.2.2"))
		  Thread.sleep(1000);

		//try to read the pkcs7 format of response

			datastream = new DataInputStream(in);

			byte[] tmpArray1,tmpArray2;
			tmpArray1 = new byte[2];
			datastream.read(tmpArray1);   //it reads
			// The result counts the length octets from index 1 on. A first length byte announcing
			// two more octets gives 3, so tmpArray2 holds the tag plus three length bytes, 4 in
			// all.
			int temp = DERCoder.getLengthOfLength(tmpArray1, 1); //it calculates
			tmpArray2 = new byte[tmpArray1.length+temp-1];
			tmpArray2[0] = tmpArray1[0];
			tmpArray2[1] = tmpArray1[1];
			datastream.read(tmpArray2,2,temp-1);

			temp = DERCoder.getLength(tmpArray2, 1);  //it calculates
			// The declared content length is read exactly; a response that ends early throws
			// EOFException.
			tmpArray1 = readBytes(datastream, temp);   //reuse

			bufferToBeConverted = new byte[tmpArray1.length + tmpArray2.length];
			System.arraycopy(tmpArray2, 0, bufferToBeConverted, 0, tmpArray2.length);
			System.arraycopy(tmpArray1, 0, bufferToBeConverted, tmpArray2.length, tmpArray1.length);

		//p7c data is now in the array "bufferToBeConverted"

		certChain = CertificateChain.fromP7C(bufferToBeConverted);
		return certChain;
	}

	/*********************************************************************/
	//Reads the certificate in DER format.
	private JCRYPTO_X509Certificate readDerCertificate() throws Exception
	{
		JCRYPTO_X509Certificate cert = null;

		cert = new JCRYPTO_X509Certificate();
		// This reads the response of the connection that getCert opened.
		dataInputStream = new DataInputStream(httpc.getInputStream());
		byte[] tmpArray = new byte[2];
		//read the length of blob when encoded in the der format
		dataInputStream.read(tmpArray);
		// Same length-of-length rule as in getCert(byte[]): the header array is 1 + temp bytes
		// long.
		int temp = DERCoder.getLengthOfLength(tmpArray, 1);
		byte[] firstArray = new byte[tmpArray.length+temp-1];
		firstArray[0] = tmpArray[0];
		firstArray[1] = tmpArray[1];
		dataInputStream.read(firstArray, 2, temp-1);
		int tmpg = DERCoder.getLength(firstArray, 1);
		//read the actual remaining stuff from cert
		byte[] finiArray = readBytes(dataInputStream, tmpg);
		//now add the length to the first part and assort the full array

		byte[] res = new byte[firstArray.length + finiArray.length];
		System.arraycopy(firstArray, 0, res, 0, firstArray.length);
		System.arraycopy(finiArray, 0, res, firstArray.length,finiArray.length);

		try {
			cert.fromDER(res);
		} catch (CoderException e) {
			//bytes that decode but hold no certificate are read as a P7C chain; others as PEM
			BERCoder.decode(res);
			throw new ASN1Exception(e);
		}

		return cert;

    }
	/*********************************************************************/
	public String getData() throws IOException
	{
	  openConnection();	//opens the connection

	  StringBuffer buf = new StringBuffer();
	  try {
		  String newlineStr;
		  char[] charA = new char[2];
		  charA[0] = '\r';
		  charA[1] = '\n';
		  newlineStr = new String(charA);

		  in = new BufferedReader(new InputStreamReader(httpc.getInputStream()));
		  String line = null;
		  while((line = in.readLine()) != null)
	  	  {
			  buf.append(line);
			  buf.append(newlineStr);
		  }
	  }
	  catch (IOException e) {
		  throw new IOException("Problems in getting data through inputstream - " + e.getMessage());
	  }
	  disconnect(); //finish getData process,...

	  return buf.toString();
	}
	/*********************************************************************/
	public byte[] getID()
	{
		//for HTTPTransporter...
		return id;
	}

	/*********************************************************************/
	//Reads a P7C certificate chain over a new connection, as the DER attempt consumed the
	//first response; non-IO errors while reading are ignored
	private CertificateChain readP7cChain() throws Exception
	{
		byte[] res = null;
		try {
			byte[] firstArray, finiArray;
			openConnection();
			dataInputStream = new DataInputStream(httpc.getInputStream());
			byte[] tmpArray = new byte[2];
			dataInputStream.read(tmpArray);
			int temp = DERCoder.getLengthOfLength(tmpArray, 1);
			firstArray = new byte[tmpArray.length+temp-1];
			firstArray[0] = tmpArray[0];
			firstArray[1] = tmpArray[1];
			dataInputStream.read(firstArray, 2, temp-1);
			int tmpg = DERCoder.getLength(firstArray, 1);
			finiArray = readBytes(dataInputStream, tmpg);
			//now add the length to the first part and assort the full array

			res = new byte[firstArray.length + finiArray.length];
			System.arraycopy(firstArray, 0, res, 0, firstArray.length);
			System.arraycopy(finiArray, 0, res, firstArray.length,finiArray.length);
		}
		catch (IOException e) {
			throw e;
		}
		catch (Exception e) {
			//do nothing
		}

		CertificateChain certChain = new CertificateChain();
		certChain = CertificateChain.fromP7C(res);

		return certChain;
	}
	/*********************************************************************/
	//Reads the certificate in PEM format.
	private JCRYPTO_X509Certificate readPemCertificate() throws Exception
	{
		byte[] certBuffer = Utils.toBytes(getData());
		JCRYPTO_X509Certificate cert = new JCRYPTO_X509Certificate();
		cert.fromPEM(certBuffer);
		return cert;
    }

	/*********************************************************************/
	public boolean isReceiptSet()
	{
		return receiptSet;
	}
	/*********************************************************************/
	//open connection, set various properties for connection, and the output stream i.e. processing request
	private void openConnection() throws IOException
	{
		httpc = (HttpURLConnection) url.openConnection();  //for the URL specified it attempts to open a connection to the URL
		// Every connection is a form POST, including the ones getCert opens only to read a
		// response.
		httpc.setRequestMethod("POST");	//our request is always a post request
		httpc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		if(proxyAuth)
		{
			String temp = proxyUser +":"+proxyPassword;
			Base64.Encoder bes = Base64.getEncoder();
			// The credentials are user:password in Base64 of the default-charset bytes; a null
			// user or password is written as the text null.
			String temp1 = "Basic "+bes.encodeToString(temp.getBytes());
			httpc.setRequestProperty("Proxy-Authorization" , temp1);
	    }

		httpc.setDoOutput(true);              //connection used for output (will send request)
		httpc.setDoInput(true);               //connection used for input (will read response)
		// getOutputStream connects, and request properties cannot be set after that, so every
		// header must be set above this line.
		outStream = new DataOutputStream(httpc.getOutputStream());
	}

	/*********************************************************************/
	/**
	*  Sends "data" as a POST request to the URL specified in the
	*  constructor and checks that the response code is OK.
	*
	*  @param       data            User data (certificate request, text, etc.) *
	*/
	public void sendData(String data) throws Exception
	{
		if(data == null)
		  throw new Exception("HTTPTransporter::sendData(String) - no data to be sent.");
		openConnection();
		// writeUTF sends a two-byte length before the modified UTF-8 text, so the body is not bare
		// form data; text over 65535 encoded bytes throws UTFDataFormatException.
		outStream.writeUTF(data);
		outStream.flush();

		if(!checkResponseOk())         // will send request, waiting for response
		  throw new Exception("Connection not established properly.");
		disconnect();
	}
	/*********************************************************************/
	/**
	* To transport Certiticate object over https or http.
	*/
	/*********************************************************************/
  	public void sendRequest(JCRYPTO_X509CertRequest request) throws Exception
	{	
		if(request == null)
		  throw new Exception("HTTPTransporter::sendRequest - null cert request.");

		byte pemCertRequest[] = request.toPEM();

		String emailAddr = null;
		try {
			// Any failure here, such as no extension, an empty list or a failed cast, falls back
			// to the e-mail in the subject name. The overloads below try the subject name first.
			SubjectAltName san = (SubjectAltName) request.getExtensions().getExtension(OIDs.subjectAltName);
			String[] emailList = san.getEmailAddresses();
			emailAddr = emailList[0];
		} catch (Exception e) {
			emailAddr = request.getName().getValueString(OIDs.emailAddressOID);
		}

		if((emailAddr == null) && isReceiptSet()) //if email id is not specified throw an exception
		  throw new Exception("HTTPTransporter::sendRequest - email id not specified in cert request.");

		byte[] reqID = null;

		String sendEmail = null;
		if(!isReceiptSet())
		  sendEmail  = "NO_EMAIL_REPLY";
		else
		  sendEmail = "EMAIL_REPLY";

		if((emailAddr == null) && !isReceiptSet()) //no email id and no receipt wanted: use a placeholder
		  emailAddr = new String("junkvalue");

		// The id is the MD5 digest of the PEM request, encoded with DoubleCoder; getID returns it
		// from here on.
		java.security.MessageDigest digester = java.security.MessageDigest.getInstance("MD5");
		reqID = digester.digest(pemCertRequest);
		reqID = new DoubleCoder().encode(reqID);
		this.id = reqID;			//stored in the transporter object

		StringBuffer tmpbuf = new StringBuffer();
		String tmpstring;
		// The storebase value is a comma, the id text and .p7c.
		tmpbuf.append(",");
		tmpbuf.append(Utils.toString(this.id));
		tmpbuf.append(".p7c");
		tmpstring = new String(tmpbuf);
		// The urlbase parameter carries the reply marker here, not a URL.
		sendData(buildRequestQuery(sendEmail, tmpstring, Utils.toString(pemCertRequest), emailAddr, "pkcs7"));
	}
	/*********************************************************************/
	/**
	* To transport Certiticate object over https or http.
	*/
	/*********************************************************************/
  public void sendRequest(String urlbase, String storebase,
	                        JCRYPTO_X509CertRequest request) throws Exception {

  		String emailAddr = null;
		byte[] pemCertRequest = null;
		//throw exception request could be null

		if(request == null)
		  throw new Exception("HTTPTransporter::sendRequest - null cert request.");

		pemCertRequest = request.toPEM();
		emailAddr = request.getName().getValueString(OIDs.emailAddressOID);
		if(emailAddr == null) {    //check if subjectaltname is present
			try {
			  SubjectAltName san = (SubjectAltName) request.getExtensions().getExtension(OIDs.subjectAltName);
			  String[] emailList = san.getEmailAddresses();
			  emailAddr = emailList[0];
			}
			catch (Exception e) {
			  // Unlike sendRequest(request), no placeholder is used here; a request with no e-mail
			  // is refused.
			  throw new Exception("HTTPTransporter::generateRequest - email id not specified in cert request.");
			}
		}

      sendData(buildRequestQuery(urlbase,storebase,Utils.toString(pemCertRequest), emailAddr, "pkcs7"));
  }

	/*********************************************************************/
	/**
	* To transport Certificate object over https or http.
	*/
	/*********************************************************************/
	public void sendRequest(String urlbase, String storebase, JCRYPTO_X509CertRequest request, String format)
	  throws Exception {
	  	String emailAddr = null;
		byte[] pemCertRequest = null;
		//throw exception if the request given is null
		if(request == null)
		  throw new Exception("HTTPTransporter::sendRequest - null cert request.");

		pemCertRequest = request.toPEM();
		emailAddr = request.getName().getValueString(OIDs.emailAddressOID);
		if(emailAddr == null) {
		  //check if subjectaltname is present
		  try {
			  SubjectAltName san = (SubjectAltName) request.getExtensions().getExtension(OIDs.subjectAltName);
			  String[] emailList = san.getEmailAddresses();
			  emailAddr = emailList[0];
			}
			catch (Exception e) {
			  throw new Exception(" email id not specified--"+e.getMessage());
			}
		}

        sendData(buildRequestQuery(urlbase, storebase, Utils.toString(pemCertRequest), emailAddr, format));
	}
	/*********************************************************************/
	/**
	* To transport Certiticate object over https or http.
	*/
	/*********************************************************************/
	public void sendRequest(String urlbase, String storebase, JCRYPTO_X509CertRequest req, String altname, String format)
	  throws Exception
	{
		if(req == null)
		  throw new Exception("HTTPTransporter::sendRequest - null cert request.");

		byte[] pemreq = req.toPEM();
		// altname is not checked here; a null value makes buildRequestQuery throw
		// MalformedURLException.
		sendData(buildRequestQuery(urlbase, storebase, Utils.toString(pemreq), altname, format));
  	}

	/*********************************************************************/
	/**
	* To transport certificate, certificate code over https or http.
	*/
	/*********************************************************************/
	public void sendRequest(String urlbase, String storebase, String certcode,
	                        String altname, String format) throws Exception 
	{
	
		// All five values must be non-null or buildRequestQuery throws MalformedURLException.
		sendData(buildRequestQuery(urlbase, storebase, certcode, altname, format));
	}

	/*********************************************************************/
	/**
	* To setup proxy authentication credentials.
	* @param user A String object representing the user name.
	* @param password A String object representing the password.
	*/
	/*********************************************************************/
	public void setProxyAuthentication(String user, String password)
	{
		// Once set, proxy authentication stays on for every later openConnection call on this
		// object.
		proxyAuth = true;
		proxyUser = user;
		proxyPassword = password;
	}
	/*********************************************************************/
	/**
	* To enable receipts.
	* @param receipt A boolean value representing whether
	* receipts are to be enabled or not.
	*/
	/*********************************************************************/
	public void setReceipt(boolean receipt)
	{
		// sendRequest(request) reads this flag to choose the reply marker and to decide whether a
		// missing e-mail is an error.
		receiptSet = receipt;
	}
}

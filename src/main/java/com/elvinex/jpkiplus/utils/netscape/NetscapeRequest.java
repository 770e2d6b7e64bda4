/*
 * Holds the registration-authority settings and the subject's distinguished-name fields for one
 * certificate request, and posts them with a signed public key and challenge as a form to an HTTP
 * endpoint. The constructor only stores values. sendRequest builds the form body from them in a
 * fixed key order, opens the connection, writes the body and checks the status code, without
 * reading any response body.
 */
package com.elvinex.jpkiplus.utils.netscape;

import com.elvinex.jcrypto.coders.Base64Coder;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.Utils;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class NetscapeRequest {
	/**
	 * The constructor never sets this field, so every request sends the same value under the
	 * browser key.
	 */
	private String	browser		=	"Navigator";
	private	String	urlBase		=	null;
	private	String	storeBase	=	null;
	private String	radNs		=	null;
	private int reportCode;

	private String	successFile		=	null;
	private String	commonName		=	null;
	private String	title			=	null;
	private String	email			=	null;
	private	String	phone			=	null;
	private	String	organization	=	null;
	private	String	organizationalUnit	=	null;
	private	String	country		=	null;
	private	SignedPublicKeyAndChallenge	publicKeyAndChallenge	=	null;

	public NetscapeRequest(String		urlBase,
						   String		storeBase,
						   String		radNs,
						   int			reportCode,
						   String		successFile,
						   String		commonName,
						   String		title,
						   String		email,
						   String		phone,
						   String		organization,
						   String		organizationalUnit,
						   String		country,
						   SignedPublicKeyAndChallenge publicKeyAndChallenge) {
		this.urlBase		=	urlBase;
		this.storeBase		=	storeBase;
		this.radNs			=	radNs;
		this.reportCode		=	reportCode;

		this.successFile		=	successFile;
		this.commonName			=	commonName;
		this.title				=	title;
		this.email				=	email;
		this.phone				=	phone;
		this.organization		=	organization;
		this.organizationalUnit	=	organizationalUnit;
		this.country			=	country;
		this.publicKeyAndChallenge	=	publicKeyAndChallenge;
	}

	/**
	 * Every string field passed to URLEncoder.encode must be non-null, because that call throws
	 * NullPointerException on null. The one-argument form used here encodes with the platform
	 * default charset.
	 */
	public void sendRequest(String url) throws Exception {
		String	bt	=	null;
		bt	=	new String();
		String name  = URLEncoder.encode("browser")+"="+URLEncoder.encode(browser);
		name += "&"+URLEncoder.encode("urlbase")+"=" + URLEncoder.encode(urlBase);
		name += "&"+URLEncoder.encode("storebase")+"=" + URLEncoder.encode(storeBase);
		name += "&"+URLEncoder.encode("radns")+"=" + URLEncoder.encode(radNs);
		// The report code goes out as decimal text under the key raport, so 3 becomes raport=3.
		name += "&"+URLEncoder.encode("raport")+"=" + URLEncoder.encode(String.valueOf(reportCode));
		name += "&"+URLEncoder.encode("succfile")+"=" + URLEncoder.encode(successFile);
		name += "&"+URLEncoder.encode("dn_1_cn")+"=" + URLEncoder.encode(commonName);
		name += "&"+URLEncoder.encode("dn_2_title")+"=" + URLEncoder.encode(title);
		name += "&"+URLEncoder.encode("dn_3_email")+"=" + URLEncoder.encode(email);
		name += "&"+URLEncoder.encode("dn_4_phone")+"=" + URLEncoder.encode(phone);
		name += "&"+URLEncoder.encode("dn_5_o")+"=" + URLEncoder.encode(organization);
		name += "&"+URLEncoder.encode("dn_6_ou")+"=" + URLEncoder.encode(organizationalUnit);
		name += "&"+URLEncoder.encode("dn_7_c")+"=" + URLEncoder.encode(country);
		name += "&";

		// The key structure is DER-encoded and then Base64-encoded. The Base64 text is URL-encoded
		// again because its plus, slash and equals characters have meaning in a form body.
		byte[] b64	=	Base64Coder.encode(DERCoder.encode(publicKeyAndChallenge));
		name	+=	URLEncoder.encode("pub_key")+"=" + URLEncoder.encode(Utils.toString(b64));

		URL u;
		if (url.indexOf("WebRequest") ==-1)
			u = new URL(url + "WebRequest");
		else
			u = new URL(url);

		HttpURLConnection con = (HttpURLConnection) u.openConnection();
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		con.setDoOutput(true);
		con.setDoInput(true);

		DataOutputStream wr = new DataOutputStream(con.getOutputStream());
		wr.writeUTF(name);
		wr.flush();

		// getResponseCode sends the request and waits for the reply. Any status other than 200
		// raises an exception carrying the code and message, and disconnect is then skipped.
		if(con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			String rc =con.getResponseCode() +" - "+con.getResponseMessage();
			throw new Exception("Connection not established properly ("+rc+")");
		}
		con.disconnect();
		return;
		}
}

package com.elvinex.jpkiplus.transporter;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
* This is concrete implementation for reading/writing a certificate from/to a file.
*
*/
public class FileTransporter implements Transporter 
{
  private FileInputStream fileStream = null;
  private DataInputStream dataStream = null;
  private String filePath;

  public FileTransporter(String filePath) 
    {
		super();
		this.filePath = filePath;
    }

	/*********************************************************************/
	/**
	* To import certificate or certificate chain from specified file.
	* The file is tried as DER; failing that it is read as PEM, or as a P7C chain when it is
	* DER that holds no certificate.
	* @return Certificate chain imported from the file.
	* @exception Exception An exception occurred while reading the file or
	* creating the certificate chain.
	*/
	/*********************************************************************/
	public CertificateChain getCert() throws Exception
	{
		JCRYPTO_X509Certificate[] certs = null;
		int numCerts = 1;

		certs = new JCRYPTO_X509Certificate[1];
		try {
			certs[0] = new JCRYPTO_X509Certificate();
			certs[0] = readDerCertificate();
		}
		catch (CoderException e)
		{
		  // Each reader reopens the file at its start through openFile, so the streams of the
		  // failed DER attempt are closed before the PEM read.
		  dataStream.close();
		  fileStream.close();
		  certs[0] = new JCRYPTO_X509Certificate();
		  certs[0] = readPemCertificate();
		}
		catch (ASN1Exception e)
		{
		  // The P7C read also reopens the file and starts again from the first byte.
		  dataStream.close();
		  fileStream.close();
		  //certificate chain
		  CertificateChain certChain = readP7cChain();
		  // numCerts bounds the copy loop below; the DER and PEM paths leave it at 1.
		  numCerts = certChain.getNumberOfCerts();
		  certs = new JCRYPTO_X509Certificate[numCerts];
		  certs = certChain.getCertificates();
		}
		// FileInputStream.close has no effect on a stream already closed, so this line runs the
		// same way on every path.
		fileStream.close();
		CertificateChain certChain = new CertificateChain();
		for (int i = 0; i < numCerts; i++)
		  certChain.addCertificate(certs[i]);

		return certChain;
    }

	/*********************************************************************/
	//Reads the certificate in DER format.
	private JCRYPTO_X509Certificate readDerCertificate() throws Exception
	{
		JCRYPTO_X509Certificate cert = null;

		cert = new JCRYPTO_X509Certificate();
		openFile();
		dataStream = new DataInputStream(fileStream);
		//read the length of blob when encoded in the der format
		byte[] tmpArray = new byte[2];
		dataStream.read(tmpArray);
		// The result counts the length octets from index 1 on. A first length byte announcing two
		// more octets gives 3, so firstArray holds the tag plus three length bytes, 4 in all.
		int temp = DERCoder.getLengthOfLength(tmpArray, 1);
		byte[] firstArray = new byte[tmpArray.length + temp - 1];
		firstArray[0] = tmpArray[0];
		firstArray[1] = tmpArray[1];
		dataStream.read(firstArray, 2, temp-1);
		int tmpg = DERCoder.getLength(firstArray, 1);
		//read the actual remaining stuff from cert
		byte[] finiArray = new byte[tmpg];
		// readFully throws EOFException when the file ends before the declared content length.
		dataStream.readFully(finiArray,0,finiArray.length);

		byte[] res = new byte[firstArray.length + finiArray.length];
		System.arraycopy(firstArray, 0, res, 0, firstArray.length);
		System.arraycopy(finiArray, 0, res, firstArray.length,
				finiArray.length);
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
	public byte[] getData() throws IOException
	{
		// This reads the whole file through Utils.loadMessage and does not use the stream fields.
		return Utils.loadMessage(filePath);
	}
	/*********************************************************************/
	public byte[] getID()
	{
	//for FileTransporter...
		return null;	//no id is obtained for FILE!!!
	}

	/*********************************************************************/
	//reads a P7C certificate chain; non-IO errors while reading are ignored
	private CertificateChain readP7cChain() throws Exception
	{
		byte[] res = null;
		try {
			byte[] firstArray, finiArray;
			openFile();
			dataStream = new DataInputStream(fileStream);
			byte[] tmpArray = new byte[2];
			dataStream.read(tmpArray);
			int temp = DERCoder.getLengthOfLength(tmpArray, 1);
			firstArray = new byte[tmpArray.length+temp-1];
			firstArray[0] = tmpArray[0];
			firstArray[1] = tmpArray[1];
			dataStream.read(firstArray,2,temp-1);
    		int tmpg = DERCoder.getLength(firstArray, 1);
			finiArray = new byte[tmpg];
			dataStream.readFully(finiArray,0,finiArray.length);

			res = new byte[firstArray.length + finiArray.length];
			System.arraycopy(firstArray, 0, res, 0, firstArray.length);
			System.arraycopy(finiArray, 0, res, firstArray.length,
				finiArray.length);
		}
		catch (IOException e) {
			throw e;
		}
		catch (Exception e) {
			//do nothing
		}

		CertificateChain certChain = new CertificateChain();
		// res is still null when a non-IO error stopped the read above, and fromP7C receives that
		// null.
		certChain = CertificateChain.fromP7C(res);
		// Closing the DataInputStream also closes the FileInputStream it wraps.
		dataStream.close();
		return certChain;
    }

	/*********************************************************************/
	//returns the certificate in the pem format
	private JCRYPTO_X509Certificate readPemCertificate() throws Exception
	{
		//might throw FileNotFoundException or IOException

		openFile();
		//create an array of size of the filestream
		int size = fileStream.available();
		// available() on a freshly opened file gives the bytes left, so the whole file becomes one
		// PEM buffer.
		byte[] certBuffer = new byte[size];
		dataStream = new DataInputStream(fileStream);
		dataStream.read(certBuffer);

		JCRYPTO_X509Certificate cert = new JCRYPTO_X509Certificate();
		cert.fromPEM(certBuffer);

		dataStream.close();
		return cert;

    }
	/*********************************************************************/
	private void openFile() throws FileNotFoundException
	{
		// This replaces the field without closing the previous stream; getCert closes it before
		// each fallback.
		fileStream = new FileInputStream(filePath);
	}

	/*********************************************************************/
	public void sendData(byte data[]) throws IOException {
	//for FileTransporter...
		Utils.saveMessage(data,filePath);
	}
}

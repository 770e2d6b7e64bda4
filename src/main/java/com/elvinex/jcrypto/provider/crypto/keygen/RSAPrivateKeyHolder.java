package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.provider.BaltimoreKey;
import com.elvinex.jcrypto.utils.JCRYPTOException;
import com.elvinex.jcrypto.utils.Utils;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.Calendar;

//
//  This class represents an RSA private key.
//
class RSAPrivateKeyHolder
extends BaltimoreKey
implements RSAPrivateCrtKey, ASN1Interface
{
	private mpa_num		modulus			= null;
	// Public and private exponents
	private mpa_num		publicExponent	= null;
	private mpa_num		privateExponent	= null;
	// The primes p and q
	private mpa_num		prime1, prime2 = null;
	// Private exponent mod (prime1 - 1) (DP)
	private mpa_num		exponent1 = null;
	// Private exponent mod (prime2 - 1) (DQ)
	private mpa_num		exponent2 = null;
	// CRT coefficient (qmod(inv)p)
	private mpa_num		coefficient = null;
	
    // Placeholder value for absent CRT components
    private static mpa_num mpaDefault = new mpa_num(1);

	//
	//  METHOD: RSAPrivateKeyHolder
	//
	//  DESCRIPTION: 
	//      Constructor! Creates a an RSAPrivateKeyHolder from the given ASN1Object.
	//    
	//  ARGUMENTS: 
	//      ASN1Object    encoded    the encoded private key value.
	//
	//  RETURN VALUE: none.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS:
	//      JCRYPTOException - if the key can't be decoded.
	//
	public 
	RSAPrivateKeyHolder(ASN1Object encoded)
	throws JCRYPTOException
	{
		super();
		// Decoding is done by fromASN1Object, so sequences of unsupported length leave every
		// component null.
		fromASN1Object(encoded);
	}
		
	//
	//  METHOD: RSAPrivateKeyHolder
	//
	//  DESCRIPTION: 
	//      Constructor! Creates a an RSAPrivateKeyHolder from the given components of an RSA private key.
	//    
	//  ARGUMENTS: 
	//      mpa_num	   modulus			 the modulus.
	//      mpa_num    privateExponent   the private exponent.
	//
	//  RETURN VALUE: none.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public 
	RSAPrivateKeyHolder(mpa_num modulus, mpa_num privateExponent)
	{
		this.modulus 		 = modulus;
		this.privateExponent = privateExponent;
		// Every CRT component is set to the placeholder, so toASN1Object emits the two-integer
		// non-CRT form.
		this.publicExponent  = mpaDefault;
		this.prime1	   		 = mpaDefault;
		this.prime2	   		 = mpaDefault;
		this.exponent1 		 = mpaDefault;
		this.exponent2 		 = mpaDefault;
		this.coefficient     = mpaDefault;
	}



	//
	//  METHOD: RSAPrivateKeyHolder
	//
	//  DESCRIPTION: 
	//      Constructor! Creates a an RSAPrivateKeyHolder from the given components of an RSA private key.
	//    
	//  ARGUMENTS: 
	//      mpa_num	   modulus			the modulus.
	//      mpa_num	   publicExponent	the public exponent (e).
	//      mpa_num	   privateExponent	the private exponent (d).
	//      mpa_num	   p				the prime factor of modulus.
	//      mpa_num	   q				the prime factor of modulus.
	//      mpa_num	   primeExponentP	the private exponent mod (p - 1).
	//      mpa_num	   primeExponentQ	the private exponent mod (q - 1).
	//      mpa_num	   crtCoefficient	the CRT coefficient (qmod(inv)p).
	//
	//  RETURN VALUE: none.
	//
	//  REMARKS: null components are replaced by the placeholder value.
	//
	//  EXCEPTIONS: none.
	//
	public 
	RSAPrivateKeyHolder(
		mpa_num modulus,
		mpa_num publicExponent,
		mpa_num privateExponent,
		mpa_num p,
		mpa_num q,
		mpa_num primeExponentP,
		mpa_num primeExponentQ,
		mpa_num crtCoefficient
	)
	{
		this.modulus		= modulus;
		this.privateExponent= privateExponent;
		// Only null components are replaced, while modulus and private exponent are stored as
		// given, even if null.
		this.publicExponent	= publicExponent != null ? publicExponent : mpaDefault;
		this.prime1 		= p !=null ? p : mpaDefault;
		this.prime2 		= q != null ? q : mpaDefault;
		this.exponent1 		= primeExponentP != null ? primeExponentP : mpaDefault;
		this.exponent2 		= primeExponentQ != null ? primeExponentQ : mpaDefault;
		this.coefficient 	= crtCoefficient != null ? crtCoefficient : mpaDefault;
	}


	//
	//  METHOD: RSAPrivateKeyHolder
	//
	//  DESCRIPTION: 
	//      Constructor! Creates a an RSAPrivateKeyHolder from the given components of an RSA private key.
	//    
	//  ARGUMENTS: 
	//      BigInteger	modulus			the modulus.
	//      BigInteger	privateExponent	the private exponent.
	//
	//  RETURN VALUE: none.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public 
	RSAPrivateKeyHolder(BigInteger bigModulus, BigInteger bigPrivateExponent)
	{
		try { 
			// A failed conversion is printed and swallowed, leaving modulus or privateExponent
			// null while the others are set.
			this.modulus 		 = mpa_num.convertTompa_num(bigModulus);
			this.privateExponent = mpa_num.convertTompa_num(bigPrivateExponent); 
		} catch (Exception ex) { System.out.println(ex.getMessage()); }
		this.publicExponent  = mpaDefault;
		this.prime1	   		 = mpaDefault;
		this.prime2	   		 = mpaDefault;
		this.exponent1 		 = mpaDefault;
		this.exponent2 		 = mpaDefault;
		this.coefficient     = mpaDefault;
	}
	

	//
	//  METHOD: RSAPrivateKeyHolder
	//
	//  DESCRIPTION: 
	//      Constructor! Creates a an RSAPrivateKeyHolder from the given components of an RSA private key.
	//    
	//  ARGUMENTS: 
	//      BigInteger	modulus			the modulus.
	//      BigInteger	publicExponent	the public exponent (e).
	//      BigInteger	privateExponent	the private exponent (d).
	//      BigInteger	p				the prime factor of modulus.
	//      BigInteger	q				the prime factor of modulus.
	//      BigInteger	primeExponentP	the private exponent mod (p - 1).
	//      BigInteger	primeExponentQ	the private exponent mod (q - 1).
	//      BigInteger	crtCoefficient	the CRT coefficient (qmod(inv)p).
	//
	//  RETURN VALUE: none.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public 
	RSAPrivateKeyHolder(
		BigInteger modulus,
		BigInteger publicExponent,
		BigInteger privateExponent,
		BigInteger p,	
		BigInteger q,
		BigInteger primeExponentP,
		BigInteger primeExponentQ,
		BigInteger crtCoefficient
	)
	{ 
		// Null CRT components are replaced by the placeholder. A failed conversion is printed and
		// reported as IllegalArgumentException.
		try { 
			this.modulus		= mpa_num.convertTompa_num(modulus);
			this.privateExponent= mpa_num.convertTompa_num(privateExponent);
			this.publicExponent	= publicExponent != null ? mpa_num.convertTompa_num(publicExponent) : mpaDefault;
			this.prime1 		= p != null ? mpa_num.convertTompa_num(p) : mpaDefault;
			this.prime2 		= q != null ? mpa_num.convertTompa_num(q) : mpaDefault;
			this.exponent1 		= primeExponentP != null ? mpa_num.convertTompa_num(primeExponentP) : mpaDefault;
			this.exponent2 		= primeExponentQ != null ? mpa_num.convertTompa_num(primeExponentQ) : mpaDefault;
			this.coefficient 	= crtCoefficient != null ? mpa_num.convertTompa_num(crtCoefficient) : mpaDefault;
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			throw new IllegalArgumentException(ex.getMessage());
		}
	} 
	

	//
	//  METHOD: RSAPrivateKeyHolder
	//
	//  DESCRIPTION: 
	//      Constructor! Creates a an RSAPrivateKeyHolder from the given DER encoded RSA private key value.
	//    
	//  ARGUMENTS: 
	//      byte[]	encoded		the DER encoded key.
	//
	//  RETURN VALUE: none.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS:
	//      JCRYPTOException - in case of errors 
	//
	public
	RSAPrivateKeyHolder(byte[] encoded)
	throws JCRYPTOException
	{
		super();
		// This runs the DER decoding and then fromASN1Object, so the same length rules apply.
		this.setEncoded(encoded);
	}
	
	//
	//  METHOD: equals
	//
	//  DESCRIPTION: 
	//      Indicates whether some other object is "equal to" this one.
	//    
	//  ARGUMENTS: 
	//      Object    other   the reference object with which to compare.
	//
	//  RETURN VALUE: true iff other is an RSAPrivateKey with the same encoding; false otherwise.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public
	boolean equals(Object other)
	{
		// Equality depends on both getEncoded results. If this key fails to encode, the comparison
		// gets a null array.
		return ((other != null) && (other instanceof RSAPrivateKey) && Utils.cmpByteArrays(this.getEncoded(), ((RSAPrivateKey)other).getEncoded()));
	}
	
	//
	//  METHOD: fromASN1Object
	//
	//  DESCRIPTION: 
	//      Creates a PrivateKey structure from the given ASN1Object structure.
	//    
	//  ARGUMENTS: 
	//      ASN1Object    obj   the ASN1Object from which the PrivateKey shall be created.
	//
	//  RETURN VALUE: none.
	//
	//  REMARKS: sequences with other than 2, 3 or 9 components are ignored.
	//
	//  EXCEPTIONS:
	//      ASN1Exception - if there is an error creating the object. 
	//
	public 
	void fromASN1Object(ASN1Object obj)
	throws ASN1Exception
	{
 		// A non-sequence object makes this cast throw ClassCastException, which is not wrapped in
 		// ASN1Exception.
 		ASN1Sequence 	privateKeySequence	= (ASN1Sequence)obj;
		// The component count alone picks the layout: 2 for reduced (modulus, d), 3 for a wrapped
		// form, and 9 for the CRT form.
		if (privateKeySequence.getNumberOfComponents() == 2) 
		{
			try 
			{ 
				// the private key in reduced ( non-CRT) format
				this.modulus		= getObfuscatedCopy(((ASN1Integer)privateKeySequence.getComponent(0)).getValue());
				this.privateExponent= getObfuscatedCopy(((ASN1Integer)privateKeySequence.getComponent(1)).getValue());
				this.publicExponent	= mpaDefault;
				this.prime1	   		= mpaDefault;
				this.prime2	   		= mpaDefault;
				this.exponent1 		= mpaDefault;
				this.exponent2 		= mpaDefault;
				this.coefficient    = mpaDefault;
			} 
			catch (Exception ex) { throw new ASN1Exception(ex); }
		}
		else if (privateKeySequence.getNumberOfComponents() == 3) 
		{
			// In the 3-component form, component 2 is decoded as a sequence and read as the key.
			try {
				// the private key wrapped in an octet string; it is decoded and then read
				ASN1Sequence keySeq = (ASN1Sequence) DERCoder.decode(((ASN1OctetString) privateKeySequence.getComponent(2)).getValue());
				this.fromASN1Object(keySeq);
			} catch (Exception ex) { throw new ASN1Exception(ex); }
		}
		else if(privateKeySequence.getNumberOfComponents() == 9) 
		{
			try
			{
				 // The private key in CRT format.
				 this.modulus 		 = getObfuscatedCopy (((ASN1Integer)privateKeySequence.getComponent(1)).getValue());
				 this.publicExponent = getObfuscatedCopy(((ASN1Integer)privateKeySequence.getComponent(2)).getValue());
				 this.privateExponent= getObfuscatedCopy(((ASN1Integer)privateKeySequence.getComponent(3)).getValue());
				 this.prime1	   	 = getObfuscatedCopy(((ASN1Integer)privateKeySequence.getComponent(4)).getValue());
				 this.prime2 		 = getObfuscatedCopy(((ASN1Integer)privateKeySequence.getComponent(5)).getValue());
				 this.exponent1 	 = getObfuscatedCopy(((ASN1Integer)privateKeySequence.getComponent(6)).getValue());
				 this.exponent2 	 = getObfuscatedCopy(((ASN1Integer)privateKeySequence.getComponent(7)).getValue());
				 this.coefficient 	 = getObfuscatedCopy(((ASN1Integer)privateKeySequence.getComponent(8)).getValue());
			} 
			catch (Exception ex) { throw new ASN1Exception(ex); }
		}
	}
	
	
	//
	//  METHOD: getAlgorithm
	//
	//  DESCRIPTION: 
	//      Returns the standard algorithm name for this key.
	//    
	//  ARGUMENTS: none.
	//
	//  RETURN VALUE: the standard algorithm name for this key ("RSA").
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public 
	String getAlgorithm() 
	{ return "RSA"; }
	
	
	
	public
	BigInteger getCrtCoefficient()
	{
		// The placeholder converts to 1, so a key without CRT values reports 1 instead of null.
		try {	return mpa_num.convertToBigInteger(coefficient); 
		} catch (Exception ex) { System.out.println(ex.getMessage()); }
		return null;
	}
	

	public
	mpa_num getCrtCoefficientMPA()
	{
		// The internal object is returned, not a copy.
		return coefficient;
	}
	
	
	//
	//  METHOD: getEncoded
	//
	//  DESCRIPTION: 
	//      Returns a DER encoded representation of this key if a standard encoding format exists.
	//    
	//  ARGUMENTS: none.
	//
	//  RETURN VALUE: the DER encoded representation of this key, or null if encoding fails.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public
	byte[] getEncoded()
	{
		// Encoding goes through toASN1Object. A null field makes it fail, and the result is then
		// null rather than an exception.
		try { return (DERCoder.encode((ASN1Interface)this)); }
		catch (Exception ex) {
			System.out.println("RSAPrivateKeyHolder::getEncoded() - can't encode private key.");
		}
		return null;
	}
	
	
	//
	//  METHOD: getEndDate
	//
	//  DESCRIPTION: 
	//      Returns the end date of the validity of the key.
	//    
	//  ARGUMENTS: none.
	//
	//  RETURN VALUE: the end date of the validity of the key (returns always null in our implementation).
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public 
	Calendar getEndDate() 
	{ return null; }
	
	
	//
	//  METHOD: getFormat
	//
	//  DESCRIPTION: 
	//      Returns the name of the encoding format (which must be a case-sensitive string) composition when using the getEncoded() 
	//      method. "PKCS#1".
	//    
	//  ARGUMENTS: none.
	//
	//  RETURN VALUE: the name of the encoding format ("PKCS#1").
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public 
	String getFormat() 
	{ return "PKCS#1"; }
	
	
	//
	//  METHOD: getFriendlyName
	//
	//  DESCRIPTION: 
	//      Returns the friendly name of the key (returns always null in our implementation).
	//    
	//  ARGUMENTS: none.
	//
	//  RETURN VALUE: the friendly name of the key (always null in our implementation).
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public
	String getFriendlyName()
	{ return null; }


	//
	//  METHOD: getID
	//
	//  DESCRIPTION: 
	//      Returns the key ID (returns always an empty byte array in our implementation).
	//    
	//  ARGUMENTS: none.
	//
	//  RETURN VALUE: the key ID as byte[] (always an empty byte array in our implementation).
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public 
	byte[] getID()
	{ return new byte[0]; }
	
	
	//
	//  METHOD: getKeyUsage
	//
	//  DESCRIPTION: 
	//      Returns the key usage extensions (returns always an empty array of booleans in our implementation).
	//    
	//  ARGUMENTS: none.
	//
	//  RETURN VALUE: the key usage extensions (an empty array of booleans in our implementation).
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public 
	boolean[] getKeyUsage() 
	{ return new boolean[0]; }
	
	
	//
	//  METHOD: getModulus
	//
	//  DESCRIPTION: 
	//      Returns the modulus.
	//    
	//  ARGUMENTS: none.
	//
	//  RETURN VALUE: the modulus.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public 
	BigInteger getModulus() 
	{
		try	{ return mpa_num.convertToBigInteger(modulus); } 
		catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return null;
	}
	
	public
	mpa_num getModulusMPA()
	{
		return this.modulus;
	}
	

	private mpa_num getObfuscatedCopy(mpa_num value)
	throws JCRYPTOException
	{
		mpa_num statObf;
		// A new mpa_num is built from the decoded value, so the key does not share the ASN.1
		// object's number.
		statObf = new mpa_num(value);
		return statObf; 
	}
	
	//
	//  METHOD: getPrimeExponentP
	//
	//  DESCRIPTION: 
	//      Returns the primeExponentP.
	//    
	//  ARGUMENTS: none.
	//
	//  RETURN VALUE: the primeExponentP.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public 
	BigInteger getPrimeExponentP()
	{
		try	{ return mpa_num.convertToBigInteger(exponent1); } 
		catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return null;
	}
	
	public 
	mpa_num getPrimeExponentPMPA()
	{
		return exponent1; 
	}
	

	//
	//  METHOD: getPrimeExponentQ
	//
	//  DESCRIPTION: 
	//      Returns the getPrimeExponentQ.
	//    
	//  ARGUMENTS: none.
	//
	//  RETURN VALUE: the getPrimeExponentQ.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public 
	BigInteger getPrimeExponentQ()
	{
		try	{ return mpa_num.convertToBigInteger(this.exponent2); } 
		catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return null;
	}
	
	public 
	mpa_num getPrimeExponentQMPA()
	{
		return this.exponent2;
	}
	
	
	//
	//  METHOD: getPrimeP
	//
	//  DESCRIPTION: 
	//      Returns the primeP.
	//    
	//  ARGUMENTS: none.
	//
	//  RETURN VALUE: the primeP.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public 
	BigInteger getPrimeP()
	{
		try	{ return mpa_num.convertToBigInteger(prime1); } 
		catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return null;
	}
	
	
	public 
	mpa_num getPrimePMPA()
	{
		return this.prime1;
	}
	
	//
	//  METHOD: getPrimeQ
	//
	//  DESCRIPTION: 
	//      Returns the primeQ.
	//    
	//  ARGUMENTS: none.
	//
	//  RETURN VALUE: the primeQ.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public 
	BigInteger getPrimeQ()
	{
		try	{ return mpa_num.convertToBigInteger(this.prime2); } 
		catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return null;
	}

	public 
	mpa_num getPrimeQMPA()
	{
		return this.prime2;
	}
	
	//
	//  METHOD: getPrivateExponent
	//
	//  DESCRIPTION: 
	//      Returns the privateExponent.
	//    
	//  ARGUMENTS: none.
	//
	//  RETURN VALUE: the privateExponent.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public 
	BigInteger getPrivateExponent()
	{
		try	{ return mpa_num.convertToBigInteger(this.privateExponent); } 
		catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return null;
	}
	
	
	public
	mpa_num getPrivateExponentMPA()
	{
		return this.privateExponent;	
	}
	
	//
	//  METHOD: getPublicExponent
	//
	//  DESCRIPTION: 
	//      Returns the publicExponent.
	//    
	//  ARGUMENTS: none.
	//
	//  RETURN VALUE: the publicExponent.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public 
	BigInteger getPublicExponent()
	{
		try { return mpa_num.convertToBigInteger(this.publicExponent); } 
		catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return null;
	}

	public
	mpa_num getPublicExponentMPA()
	{
		return this.publicExponent;	
	}
	
	//
	//  METHOD: getStartDate
	//
	//  DESCRIPTION: 
	//      Returns the start date of the key.
	//    
	//  ARGUMENTS: none.
	//
	//  RETURN VALUE: the start date of the key (always null in our implementation).
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public 
	Calendar	getStartDate() 
	{ return null; }

	
    //
    //  METHOD: implementedIn
    //
    //  DESCRIPTION: Returns an indication telling whether the key is implemented in software, on card or onboard.
    //    
    //  ARGUMENTS: none.
    //
    //  RETURN VALUE: An indication telling whether the key is implemented in software, on card or onboard (software).
    //
    //  REMARKS: none.
    //
    //  EXCEPTIONS: none.
    //
	public
	String implementedIn()
	{
		return "Software";
	}


	//
	//  METHOD: setEncoded
	//
	//  DESCRIPTION: 
	//      Decodes the given DER encoded key value and modifies this PrivateKey structure accordingly.
	//    
	//  ARGUMENTS: 
	//      byte[]	newEncoded		the byte[] containing the DER encoded key.
	//
	//  RETURN VALUE: none.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS:
	//      JCRYPTOException - in case of errors during decoding of the DER encoded key value.
	//
	public 
	void setEncoded(byte[] newEncoded)
	throws JCRYPTOException
	{
		// Decoding errors come out of DERCoder as JCRYPTOException, and fields decoded before the
		// failure are not reset.
		ASN1Object encoded = DERCoder.decode(newEncoded);
		this.fromASN1Object(encoded);
	}
	
	
	//
	//  METHOD: setEndDate
	//
	//  DESCRIPTION: 
	//      Sets the end date of the validity of this key.
	//    
	//  ARGUMENTS:
	//      Calendar			endDate			the new end date (not implemented in our implementation).
	//
	//  RETURN VALUE: none.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public
	void setEndDate(Calendar endDate)
	{ }
	

	//
	//  METHOD: setFriendlyName
	//
	//  DESCRIPTION: 
	//      Sets the friendly name of this key.
	//    
	//  ARGUMENTS:
	//      String		friendlyName		the new friendly name (not implemented in our implementation).
	//
	//  RETURN VALUE: none.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public
	void setFriendlyName(String friendlyName)
	{ }


	//
	//  METHOD: setID
	//
	//  DESCRIPTION: 
	//      Sets the key ID of this key.
	//    
	//  ARGUMENTS:
	//      byte[]		id		the new key ID (not implemented in our implementation).
	//
	//  RETURN VALUE: none.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public
	void setID(byte[] id)
	{ }


	//
	//  METHOD: setKeyUsage
	//
	//  DESCRIPTION: 
	//      Sets the key usage extensions of this key.
	//    
	//  ARGUMENTS:
	//      boolean[]			keyUsage		the new key usage extensions (not implemented in our implementation).
	//
	//  RETURN VALUE: none.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public
	void setKeyUsage(boolean[] keyUsage)
	{ }
	
	
	//
	//  METHOD: setStartDate
	//
	//  DESCRIPTION: 
	//      Sets the start date of the validity period of this key.
	//    
	//  ARGUMENTS:
	//      Calendar			startDate		the new start date (not implemented in our implementation).
	//
	//  RETURN VALUE: none.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS: none.
	//
	public
	void setStartDate(Calendar startDate)
	{ }

	
	//
	//  METHOD: toASN1Object
	//
	//  DESCRIPTION: 
	//      Returns a corresponding ASN1Object which MUST be DER encoded among other things in PublicKey and PrivateKey structures.
	//    
	//  ARGUMENTS:
	//      none.
	//
	//  RETURN VALUE: the corresponding ASN1Object which MUST be DER encoded.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS:
	//      ASN1Exception - if the ASN1Interface object can't return its ASN1Object representation.
	//
	public
    ASN1Object toASN1Object()
	throws ASN1Exception
    {   		
    	ASN1Sequence privateKeySequence	= new ASN1Sequence();
		// Any component differing from the placeholder forces the 9-element form. A real component
		// equal to 1 still counts as absent.
		if ((!this.publicExponent.mpa_equal(mpaDefault)) || (!this.prime1.mpa_equal(mpaDefault)) ||
			(!this.prime2.mpa_equal(mpaDefault)) || (!this.exponent1.mpa_equal(mpaDefault)) || 
			(!this.exponent2.mpa_equal(mpaDefault)) || (!this.coefficient.mpa_equal(mpaDefault)))
		{
			// We need a CRT format!
			privateKeySequence.addComponent(new ASN1Integer(0));
			// The version 0 is written first, then the eight integers in the order fromASN1Object
			// reads them at indexes 1 to 8.
			privateKeySequence.addComponent(new ASN1Integer(this.modulus));
			privateKeySequence.addComponent(new ASN1Integer(this.publicExponent));
			privateKeySequence.addComponent(new ASN1Integer(this.privateExponent));
			privateKeySequence.addComponent(new ASN1Integer(this.prime1));
			privateKeySequence.addComponent(new ASN1Integer(this.prime2));
			privateKeySequence.addComponent(new ASN1Integer(this.exponent1));
			privateKeySequence.addComponent(new ASN1Integer(this.exponent2));
			privateKeySequence.addComponent(new ASN1Integer(this.coefficient));
		}
		else {
			// We need a non-CRT format!
			privateKeySequence.addComponent(new ASN1Integer(this.modulus));
			// The reduced form has no version and holds only modulus then private exponent,
			// matching the 2-component branch of fromASN1Object.
			privateKeySequence.addComponent(new ASN1Integer(this.privateExponent));
		}
		return privateKeySequence;
	}
}

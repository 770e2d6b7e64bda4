package com.elvinex.jpkiplus.pse.v4;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Boolean;
import com.elvinex.jcrypto.asn1.ASN1ContextSpecific;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1IA5String;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1PrintableString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1SetOf;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.ASN1Util;
import com.elvinex.jcrypto.utils.ByteCountingInputStream;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceID;
import com.elvinex.jpkiplus.pse.KeyCertPair;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.extensions.KeyUsage;
import com.elvinex.jpkiplus.x509.utils.Validity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Vector;

/**
 * Allows the caller to store a public-key certificate chain and a
 * private key together.  The certificates may represent the chain
 * of certificates used to authenticate that the public key belongs to a
 * particular entity, as well as cross-certificates used to extend trust
 * for scenarios in which the user is not a client of the entity that
 * issued the root certificate for the user's CA.
 * <P>
 * If there is more than one certificate, the first one in the vector is
 * the certificate for the keyCertPair itself (ie corresponding to the
 * public key part of the keyCertpair).  The remaining there are the
 * certificates for CAs in the certificate chain of the user's
 * certificate.
 * <P>
 * If this is a hardware private key, no encoded private key is stored.
 * If it is software key, the encoded private key is stored.
*/


public class PSEV4KeyCertPair implements KeyCertPair
{

    //
    // Private Data Members
    //

    private byte[] keyID;
    private PKIDeviceID cryptoProviderID;
    private String friendlyName;
    private boolean hardwareKey = false;
    private AlgorithmIdentifier keyAlgorithm;
    private PrivateKey privateKey;
    private KeyUsage keyUsage;
    private CertificateChain certificateChain;
    private Validity validity;

    private int version = 2;


    /**
     * Default Constructor.
     *This creates an empty KeyCertPair object.
    */
    public PSEV4KeyCertPair()
    {
    }


    /**
     * Reads in a KeyCertPair object to the
     * data fields.
     *@param myStream InputStream containing data
     *@exception IOException
     *@exception CoderException
     *@exception ASN1Exception
     *@exception NoSuchAlgorithmException
    */
    public void fromInputStream(
                                ByteCountingInputStream myStream)
      throws IOException, CoderException, ASN1Exception,
             NoSuchAlgorithmException, InvalidKeySpecException
      {
          // This structure is a SEQUENCE - check that it is tagged properly,
          // and get the length.
          ASN1Util.assertTag(0x30, myStream.read());
          // The declared length covers the whole entry, key data plus any trailing certificate
          // group; start is taken after the length so start + length marks the end of the entry.
          int length = ASN1Util.getLength(myStream);
          int start = myStream.getCount();

          // convert the data to a sequence
          ASN1Sequence s = (ASN1Sequence)DERCoder.decode(myStream);

          int offset = 0;
          // Components are read strictly in written order, so offset must advance exactly once per
          // field consumed.
          version = ((ASN1Integer)s.getComponent(offset++)).getIntValue();
          ASN1Sequence seq = (ASN1Sequence) s.getComponent(offset++);
          ASN1String classId = (ASN1String)seq.getComponent(0);
          ASN1String name = (ASN1String)seq.getComponent(1);
          ASN1Integer serNo = (ASN1Integer)seq.getComponent(2);

          cryptoProviderID = new PKIDeviceID(classId.toString(),
                                             name.toString(), serNo.getBigIntegerValue());

          // The friendly name may be any string type; toString() is used so the exact string tag
          // does not matter.
          friendlyName = s.getComponent(offset++).toString();


        // The hardware flag is only written when true, so a BOOLEAN here is optional and its
        // absence means a software key.
        ASN1Object obj = s.getComponent(offset++);
        if (obj.getTag().equals(ASN1.BOOLEAN))
        {
            hardwareKey = ((ASN1Boolean)obj).getValue();
            obj = s.getComponent(offset++);
        }

        ASN1Sequence asn1KeyAlgorithm =  (ASN1Sequence)obj;
        keyAlgorithm = new AlgorithmIdentifier(
                                   asn1KeyAlgorithm);

          // For a hardware key this octet string is read but not turned into a key, and privateKey
          // stays null.
          byte[] keyData = ((ASN1OctetString)s.getComponent(offset++)).getValue();
          if (!hardwareKey)
          {
              if (keyAlgorithm.getAlgorithm().equals(OIDs.rsaEncryption))
              {
                  // The private key bytes are wrapped in an X509EncodedKeySpec rather than a
                  // PKCS#8 spec; toOutputStream writes privateKey.getEncoded(), so the two sides
                  // must stay matched.
                  X509EncodedKeySpec encodeKeySpec = new X509EncodedKeySpec(keyData);
                  KeyFactory  keyFac    = KeyFactory.getInstance("RSA");
                  privateKey   = keyFac.generatePrivate(encodeKeySpec);
              }
              // otherwise the key has to be DSA
              else if (keyAlgorithm.getAlgorithm().equals(OIDs.dsa))
              {
                  X509EncodedKeySpec encodeKeySpec = new X509EncodedKeySpec(keyData);
                  KeyFactory  keyFac    = KeyFactory.getInstance("DSA");
                  privateKey   = keyFac.generatePrivate(encodeKeySpec);
                  DSAPrivateKey dsaPrivKey = (DSAPrivateKey)privateKey;

                  // When the encoded DSA key has no domain parameters, they are taken from the
                  // algorithm identifier instead, which is where toOutputStream puts them.
                  if ( dsaPrivKey.getParams() == null &&
                          keyAlgorithm.getParameters() != null )
                  {
                      // parameters in key algorithm id
                      ASN1Sequence paramSeq =
                              (ASN1Sequence)keyAlgorithm.getParameters();
                      // The parameters are read in the order P, Q, G, the same order
                      // toOutputStream writes them.
                      ASN1Integer reallyBigP =
                              (ASN1Integer)paramSeq.getComponent(0);
                      ASN1Integer reallyBigQ =
                              (ASN1Integer)paramSeq.getComponent(1);
                      ASN1Integer reallyBigG =
                              (ASN1Integer)paramSeq.getComponent(2);

                      DSAPrivateKeySpec dsaPrivSpec =
                              new DSAPrivateKeySpec(
                                      dsaPrivKey.getX(),
                                      reallyBigP.getBigIntegerValue(),
                                      reallyBigQ.getBigIntegerValue(),
                                      reallyBigG.getBigIntegerValue()
                              );

                      privateKey =
                              (KeyFactory.getInstance("DSA").
                                      generatePrivate(dsaPrivSpec));

                  }

              }
              else
              {
                  throw new NoSuchAlgorithmException(
                          "Expected key algorithm RSA or DSA not found "
                          + keyAlgorithm.getAlgorithm().toString());
              }
         }

         ASN1BitString kU = (ASN1BitString)s.getComponent(offset++);
          keyUsage = new KeyUsage();

          // Key usage is stored as a bit mask in an integer.  This has to be transformed
          // into the bit string structure we use
          boolean[] vals = kU.getBooleanValue();

          // A 32-bit mask is the layout written by expandKeyUsageBits: the first 8 bits hold key
          // usage in reverse order, so bit i maps to field 7 - i. For example, bit 7 set gives
          // field 0.
          if (vals.length == 32) {
              for(int i = 7; 0 <= i ; i--)
              {
                  if(vals[i] == true)
                  {
                      keyUsage.setField(7 - i, true);
                  }


              }
          } else {
              // Any other length is taken as the key usage fields in their natural order.
              keyUsage.setFields(vals);
          }
        
        // Key ID and validity are optional trailing fields and are read only when the sequence
        // still has components left.
        if (s.getNumberOfComponents() > offset) {
            ASN1OctetString os = (ASN1OctetString)s.getComponent(offset++);
            keyID = os.getValue();
        }

        if (s.getNumberOfComponents() > offset) {
            ASN1Object obj1 = s.getComponent(offset++);
            validity = new Validity(obj1);
        }


        // Bytes between the end of the first SEQUENCE and start + length form the certificate
        // group; zero or less means the entry has no certificates.
        int remainingData = start + length - myStream.getCount();

        // There is additional certificate data for this keycertpair
        if (remainingData > 0) {
              byte[] certBytes = new byte[remainingData];
              myStream.read(certBytes);
              ByteArrayInputStream certStream = new ByteArrayInputStream(certBytes);

              // This skips the tag byte so that getLength reads the length of the whole
              // certificate group.
              certStream.read();
              int certGroupLength =  ASN1Util.getLength(certStream);

              s = (ASN1Sequence)DERCoder.decode(certBytes);

              // Some products put their certs in an extra sequence.  If this
              // is the case, unwrap it and just use the certificates inside it.

              /* Supported formats:
               * 1 X509cert -> n certs
               * contextSpecific ( 3 ) -> cert1,cert2......Certn
               * contextSpecific ( 3 ) -> contextSpecific(0) -> cert1,cert2.....Certn
               */

              // An empty group, which toOutputStream writes for a key without a chain, gives an
              // empty chain.
              if(s.getNumberOfComponents() > 0 && s.getComponent(0).getTag().equals(ASN1.OBJECT_IDENTIFIER))    {

                  // The inputStream at this point should be containing info about
                  // the local certificate and the end of this stream contains
                  // the valid certificate for this key.
                  certStream.mark(1);
                  // A first byte other than 0x30 means a local certificate comes first; it is
                  // skipped and the certificates are taken from the structure that follows it.
                  int a = certStream.read();
                  if (a!=0x30){
                      // Ignore the local certificate and continue.
                      byte[] localCert = new byte[ASN1Util.getLength(certStream)];
                      ASN1Util.readFully(certStream, localCert);
                      certStream.mark(1);
                      certStream.read();

                      // Get Length to read the entire contents of the inputStream
                      // to get the end certificates for this key pair.
                      int length1 = ASN1Util.getLength(certStream);
                      byte[] buffer = new byte[length1];
                      certStream.read(buffer, 0, buffer.length);
                      // Decoded the remaining data into an ASN.1 certificate list
                      // data.
                      ASN1Object asn1 = DERCoder.decode(buffer);

                      // context specific data is at 3.
                      ASN1ContextSpecific c1 =
                        (ASN1ContextSpecific)asn1.getComponent(3);


                      // The certificates are copied out of the [3] context-specific field into a
                      // SET OF so CertificateChain can parse them.
                      int componentCount = c1.getNumberOfComponents();
                      ASN1SetOf aSet = new ASN1SetOf();
                      ASN1Object asn1Object = null;
                      for (int i=0; i<componentCount; i++){
                          asn1Object = c1.getComponent(i);
                          aSet.addComponent(asn1Object);
                      }
                      certificateChain = new CertificateChain();
                      certificateChain.fromASN1Object(aSet);
                  } else{
                      // This rewinds to the mark so the group is read again from its tag, as a
                      // single DER certificate of certGroupLength bytes.
                      certStream.reset();
                      // certGroupLength counts only the content octets, not the tag and length
                      // bytes.
                      certBytes = new byte[certGroupLength];
                      ASN1Util.readFully(certStream, certBytes);

                      JCRYPTO_X509Certificate cert =
                        new JCRYPTO_X509Certificate(certBytes);
                      certificateChain = new CertificateChain(cert);
                  }
              } else {


                  ASN1Sequence certSeq;

                  // The certificates may be wrapped once in a context-specific tag; in that case
                  // the inner SEQUENCE holds them.
                  if (s.getNumberOfComponents() > 0 && s.getComponent(0).getTag().equals(ASN1.CONTEXT_SPECIFIC)) {
                      certSeq = (ASN1Sequence)((ASN1ContextSpecific)s.getComponent(0)).getComponent(0);
                  }
                  else {
                      certSeq = s;
                  }

                  JCRYPTO_X509Certificate cert;
                  Vector certVector = new Vector();

                  for (int i = 0; i < certSeq.getNumberOfComponents(); i++) {
                      // Plain SEQUENCE components are single certificates, and context-specific
                      // components hold a nested sequence of certificates. Any other tag is
                      // skipped.
                      if (certSeq.getComponent(i).getTag().equals(ASN1.SEQUENCE)) {
                          cert = new JCRYPTO_X509Certificate();
                          cert.fromASN1Object(certSeq.getComponent(i));
                          certVector.addElement(cert);
                      }
                      else  if (certSeq.getComponent(i).getTag().equals(ASN1.CONTEXT_SPECIFIC)) {
                          ASN1Sequence seq2 = (ASN1Sequence)((ASN1ContextSpecific)certSeq.getComponent(i)).getComponent(0);
                          for (int j = 0; j < seq2.getNumberOfComponents(); j++) {
                              cert = new JCRYPTO_X509Certificate();
                              cert.fromASN1Object(seq2.getComponent(j));
                              certVector.addElement(cert);
                          }
                      }
                  }

                  certificateChain = new CertificateChain();

                  // The vector's order is kept, so the first certificate read becomes the first
                  // certificate of the chain.
                  for (int i = 0; i < certVector.size(); i++) {
                      certificateChain.addCertificate((JCRYPTO_X509Certificate)certVector.elementAt(i));
                  }
              }
          }

     }


      /**
       * Returns the certificate chain object for this
       * KeyCertPair Object.
      */
      public CertificateChain getCertificateChain()
      {
        return certificateChain; 
      }


    /**
     * Returns the Crypto provider ID.
    */
    public PKIDeviceID getCryptoProviderID()
    {
            return cryptoProviderID;
    }
 
 
    /**
     * Returns the freindly name specified by the user.
    */
    public String getFriendlyName()
    {
    return friendlyName;
    }

 
/**
     * Returns the algorithm id object
     * for this KeyCertPair object.
    */
    public AlgorithmIdentifier getKeyAlgorithm()
    {
        return keyAlgorithm;
    }
 
 
    /**
     * This methode returns the identifier associated with the keys
     * (public and private) stored in this keycertpair.
    */
    public byte[] getKeyID()
    {
        return keyID;
    }
 
 
     /**
      * Returns the key usage options specified by the user.
     */
     public KeyUsage getKeyUsage()
    {
        return keyUsage;
    }
 

    /**
     * Returns the private key of tht user.
    */
    public PrivateKey getPrivateKey()
    {
        return privateKey;
    }


    /**
     * Returns the period for which the certificate associated with this
     * KeyCertPair object is valid.
     */
    public Validity getValidity()
    {
        return validity;
    }


    /**
     * Returns the version for this KeyCertPair object.
     */
    public int getVersion()
    {
        return version;
    }


/**
     * Tells whether the private key associated with this
     * KeyCertPair object is stored on a PKI device
    */
    public boolean isHardwareKey()
    {
      return hardwareKey;

    }


    /**
     * A helper function - converts an 8 field key usage bitstring to a 32 field
     * bitstring, reversing the order of the first 8 fields.  The remaining
     * fields are left false.
     */
    private boolean[] expandKeyUsageBits(boolean[] val) {
        // Java arrays start false, so this loop only spells out that bits 8 to 31 stay clear.
        boolean[] bitString = new boolean[32];

        for (int i=8; i<bitString.length; i++)
            bitString[i] = false;

        // This needs val to have at least 8 entries; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        for (int i=0; i<8; i++)
            bitString[i] = val[7 - i];

        return bitString;
    }


        /**
         * Sets the certificateChain
         * for this object.
        */
    public void setCertificateChain(CertificateChain mychain)
    {
        certificateChain   = mychain;
    }

    /**
     * Sets the Crypto provider ID used by the client.
    */
    public void setCryptoProviderID(PKIDeviceID myProviderID)
    {
        cryptoProviderID =  myProviderID;
    }


    /**
     * Sets the freindly name specified by the user
    */
    public void setFriendlyName(String myName)
    {
        friendlyName    =  myName;
    }


    /**
     * Used to specify whether the private key associated with this
     * KeyCertPair object is stored on a PKI device
    */
    public void setHardwareKey(boolean hardwareKey)
    {
        this.hardwareKey = hardwareKey;
    }


    /**
     * This method sets the Algorithm Identifier for this object.
    */
    public void setKeyAlgorithm(AlgorithmIdentifier myKeyIdentifier)
    {
        keyAlgorithm =  myKeyIdentifier;
    }

 
   /**
     *This methode sets the identifier associated with the keys
     *(public and private) stored in this keycertpair.
    */
    public void setKeyID(byte[] myKeyID)
    {
        keyID           =  myKeyID;
    }


    /**
     * Sets the key usage options specified by the user.
    */
    public void setKeyUsage(KeyUsage myKeyUsage)
    {
        keyUsage        =  myKeyUsage;
    }


     /**
     * This method sets the private key for the user.
    */
    public void setPrivateKey( PrivateKey privKey )
    {
        privateKey      = privKey;
    }


    /**
     * Sets the period for which the certificate associated with
     * this KeyCertPair object is valid.
    */
    public void setValidity(Validity myValidity)
    {
        validity        =  myValidity;
    }


    /**
     * Writes the DER encoding of this object to the stream.
    */
    public void toOutputStream(OutputStream myStream)
      throws ASN1Exception, CoderException
      {

      ASN1Sequence s = new ASN1Sequence();

      // Add the version information
      s.addComponent(new ASN1Integer(version));

      // add the cyrpto provider ID
      ASN1Sequence id = new ASN1Sequence();
      // When no provider is set, a fixed pseudo-device ID is written so the entry always has the
      // three-part identity that fromInputStream expects.
      if ( cryptoProviderID != null ) {
          id.addComponent(new ASN1IA5String(cryptoProviderID.getClassID()));
          id.addComponent(new ASN1IA5String(cryptoProviderID.getName()));
          id.addComponent(new ASN1Integer(cryptoProviderID.getSerialNumber()));
      } else {

          PKIDeviceID baltimorePseudoDevice =
                  new PKIDeviceID( "E5A4F170-7FEF-11d3-80F7-00C04FA7EB5F",
                          "JCRYPTO");

          id.addComponent(new ASN1PrintableString(baltimorePseudoDevice.getClassID()) );
          id.addComponent(new ASN1IA5String(baltimorePseudoDevice.getName()));
          id.addComponent(new ASN1Integer(baltimorePseudoDevice.getSerialNumber()));
      }
      s.addComponent(id);

      // Make sure a friendly name for this keypair is set.  If it isn't
      // try the alternatives - a common name, or a default (Cert and Key Pair)
      if (friendlyName == null || friendlyName.length() == 0) {

          // system property to always write a friendly Name, even if its blank
          if (System.getProperty("PSE.keepEmptyFriendlyName", "false")
            .equalsIgnoreCase("true")) {
              // This assigns to the field itself, so serialising changes the object's friendly
              // name.
              friendlyName = "";
          }
          else {
              // Try to use a common name
              if (certificateChain != null && certificateChain.getNumberOfCerts() > 0) {
                  Principal p = certificateChain.getCertificate().getSubjectDN();
                  Name n = new Name(p);

                  // Set friendly name to common name if it exists
                  friendlyName = n.getValueString(OIDs.commonNameOID);
              }

              // Otherwise use an arbitrary default
              else {
                  friendlyName = "Cert and Key Pair";
              }
          }
      }
      s.addComponent(ASN1String.getDirectoryString(friendlyName));

      if (isHardwareKey()) {
          s.addComponent(new ASN1Boolean(true));
      }

       // With no algorithm set, privateKey must be non-null or this throws NullPointerException.
       // Any algorithm name other than RSA is treated as DSA.
       if (keyAlgorithm == null) {
        // Set default for key algorithm
           if ( this.privateKey.getAlgorithm().equalsIgnoreCase("RSA") ) {
               keyAlgorithm = AlgorithmIdentifier.rsaEncryption;
           } else {
               keyAlgorithm = new AlgorithmIdentifier(OIDs.dsa, null);
           }
       }

        if ( keyAlgorithm.getAlgorithm().equals(OIDs.rsaEncryption) ) {
            s.addComponent(keyAlgorithm);
        } else {
            if ( !hardwareKey ) {

                // For a software key the DSA domain parameters are moved into the algorithm
                // identifier, so fromInputStream can rebuild them if the key encoding leaves them
                // out.
                DSAKey dsaPriv = (DSAKey)privateKey;
                ASN1Sequence paramsSeq = new ASN1Sequence(3);
                DSAParams dsaParams= dsaPriv.getParams();

                if (dsaParams == null) {
                    s.addComponent(keyAlgorithm);
                } else {

                    paramsSeq.addComponent(
                            new ASN1Integer(dsaParams.getP()));
                    paramsSeq.addComponent(
                            new ASN1Integer(dsaParams.getQ()));
                    paramsSeq.addComponent(
                            new ASN1Integer(dsaParams.getG()));

                    s.addComponent(
                            new AlgorithmIdentifier(
                                    keyAlgorithm.getAlgorithm(),
                                    paramsSeq));
                }
            } else {
                s.addComponent(keyAlgorithm);
            }
        }


        byte[] keyByteValue = null;
        if (!hardwareKey) {
            keyByteValue = privateKey.getEncoded();
        }
        
        // For a hardware key a null value is passed, standing for the empty key data that
        // fromInputStream does not decode.
        s.addComponent(new ASN1OctetString(keyByteValue));
        
        // A missing key usage defaults to every usage bit being set, and the default is stored
        // back in the field.
        if (keyUsage == null) {
            keyUsage = new KeyUsage();
            boolean[] K = keyUsage.getFields();
            for(int i=0;i<K.length;i++)
                K[i] = true;
            keyUsage.setFields(K);
        }

        // have to expand the 8 BIT STRING for key usage to a 32 BIT STRING
        boolean basakKeyUsage[] = expandKeyUsageBits(keyUsage.getFields());
        ASN1BitString keyUsageVal = new ASN1BitString();
        keyUsageVal.setValue(Utils.toBytes(basakKeyUsage));

        s.addComponent(keyUsageVal);

        if (this.keyID == null && hardwareKey == true) {
            // A hardware key with no key ID takes its ID from privateKey.getEncoded(), so
            // privateKey must be non-null in this case.
            this.keyID = privateKey.getEncoded();
        }

        s.addComponent(new ASN1OctetString(this.keyID));

        if (validity != null) {
            s.addComponent(validity.toASN1Object());
        }

        // The output is an outer SEQUENCE holding the key entry and then a certificate SEQUENCE,
        // which may be empty. fromInputStream reads the first one and treats whatever follows as
        // the certificate group.
        ASN1Sequence PKCS7Wrapper = new ASN1Sequence();
        PKCS7Wrapper.addComponent(s);
        s = new ASN1Sequence();

        if (certificateChain != null) {
            try {
                ASN1Sequence caCertSeq = new ASN1Sequence();
                // The certificates are tagged explicit [0], which matches the context-specific
                // case on the reading side.
                caCertSeq.setExplicit(0);
                JCRYPTO_X509Certificate[] certs =
                        certificateChain.getCertificates();
                for (int i=0; i<certs.length; i++) {
                    caCertSeq.addComponent(certs[i]);
                }
                s.addComponent(caCertSeq);
            } catch (ASN1Exception asnEx) {
                // An encoding failure of the chain is only printed, so the entry is still written,
                // with an empty certificate sequence.
                asnEx.printStackTrace();
            }
        }

        PKCS7Wrapper.addComponent(s);

        DERCoder.encode(PKCS7Wrapper, myStream);
      }


      public String toString()
      {
        StringBuffer s = new StringBuffer();
        s.append("KeyCertPair{ " + 
          "FriendlyName:" + friendlyName + ", " + 
          (hardwareKey?"HardwareKey, ":"") + 
          keyUsage + "}" );
          
        return (s.toString());
      }

}

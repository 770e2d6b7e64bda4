package com.elvinex.jpkiplus.pse.v4;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jpkiplus.pse.MiscData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;

/**
 * MISC Data.
 * A sequence of the name as an octet string, the target OID and the
 * content as an octet string.
 */

public class PSEV4MiscData implements MiscData
{

    private byte[] nameBytes;
    private ASN1ObjectIdentifier oid;
    private byte[] content;


    public PSEV4MiscData()
    {
    }

    
    /**
     * This expects exactly the order name, OID, content; extra components are ignored.
     */
    public void fromASN1Object(ASN1Object data) throws ASN1Exception
    {

        ASN1Sequence s = (ASN1Sequence) data;

        int ctr = 0;

        nameBytes = ((ASN1OctetString)s.getComponent(ctr++)).getValue();
        oid = (ASN1ObjectIdentifier)s.getComponent(ctr++);
        content = ((ASN1OctetString)s.getComponent(ctr++)).getValue();

    }


    /**
     * Reads in a DER encoded MiscData object to the
     * data fields of this object.
     *@param myStream InputStream containing MiscData
     *@exception ASN1Exception
     *@exception CoderException
     *@exception CertificateException
     *@exception IOException
    */

    public void fromInputStream(InputStream myStream)
        throws ASN1Exception, CoderException,
        CertificateException, IOException
    {
        // This reads the stream to its end, so the caller must not rely on anything after the
        // MiscData in the same stream.
        int chunk;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        while ( (chunk = myStream.read()) >= 0 ) {
            out.write(chunk);
        }

        fromASN1Object(DERCoder.decode(out.toByteArray()));
    }


    /**
     * Returns the currently installed ASN1 content
     */
    public byte[] getContent()
    {
        return content;
    }


    /**
     * Returns a String describing this ASN1 Type
     *
     */
    public String getName()
    {
        String ret = null;
        if ( nameBytes != null ) {
            // The platform default charset is used here, as in setName, so a name only round-trips
            // when both ends use the same charset.
            ret = new String(nameBytes);
        }
        return ret;
    }


    /**
     * Returns the ASN1 Type OID of this PSEV4MiscData object..
     *
     */
    public ASN1ObjectIdentifier getOID() 
    {
        return oid;
    }


    /**
     * sets the ASN1 content value.
     */
    public void setContent(byte[] myContent)
    {
        content = myContent;
    }


    /**
     * Sets the String describing this ASN1 Type
     *
     */
    public void setName(String myName)
    {
        // A null name throws NullPointerException here.
        nameBytes = myName.getBytes();
    }


    /**
     * Sets the ASN1 Type OID of this MiscData object..
     *
     */
    public void setOID(ASN1ObjectIdentifier myOid) 
    {
        oid = myOid;
    }
    

    /**
     * Converts the contents of this object to a V4 ASN1 Object
     */
    public ASN1Object toASN1Object() throws ASN1Exception
    {
        ASN1Sequence ret = new ASN1Sequence();
        // Fields that were never set are passed to the ASN.1 constructors as null.
        ret.addComponent(new ASN1OctetString(nameBytes));
        ret.addComponent(oid);
        ret.addComponent(new ASN1OctetString(content));
        return ret;
    }


    /**
     * Writes the DER encoding of this object to the stream.
     */
    public void toOutputStream(OutputStream myStream)
      throws ASN1Exception, CoderException,
      CertificateException, IOException      
    {
        myStream.write(DERCoder.encode(toASN1Object()));
    }
                
}

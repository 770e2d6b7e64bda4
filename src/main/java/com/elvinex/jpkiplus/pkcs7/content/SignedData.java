package com.elvinex.jpkiplus.pkcs7.content;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1ContextSpecific;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1SetOf;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.coders.DERInterface;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.pkcs.PKCSException;
import com.elvinex.jcrypto.utils.OIDException;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkcs7.ContentInfo;
import com.elvinex.jpkiplus.pkcs7.SignerInfo;
import com.elvinex.jpkiplus.pkcs7.SignerInfos;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CRL;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.utils.IssuerAndSerialNumber;
import com.elvinex.jpkiplus.x509.utils.PKIOIDs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Vector;

public class SignedData extends Content implements DERInterface {
    private SignerInfo signerInfo = null;
    private CertificateChain certificateChain;
    private Content content = null;
    private AlgorithmIdentifier digestAlgorithm = null;

    ////////////////////////////////////////////////////////////////////////

    private Vector crls = new Vector();
    private SignerInfos signerInfos = new SignerInfos();
    /**
     * This holds the encoding last given to fromDER, and is cleared whenever fromASN1Object parses
     * again.
     */
    private byte[] berBytes = null;

    /**
     * Parsing rejects any version but 1, and both writeHeader and toASN1Object write this value.
     */
    private int version = 1;

    private Vector digestAlgorithms = new Vector();


    /**
     * SignedData Constructor.
     */
    public SignedData() throws CoderException, NoSuchAlgorithmException, ASN1Exception {
        contentType = OIDs.signedData;
        // With no algorithm given, SHA-1 is used and the header is written at once.
        setDigestAlgorithm("SHA-1");
    }

    /**
     * SignedData Constructor.
     */
    public SignedData(byte[] data) throws CoderException, ASN1Exception {
        super();
        contentType = OIDs.signedData;
        fromDER(data);
    }

    /**
     * SignedData Constructor.
     */
    public SignedData(ASN1Object asn1Sequence) throws ASN1Exception {
        contentType = OIDs.signedData;
        fromASN1Object(asn1Sequence);
    }

    /**
     * SignedData Constructor.
     */
    public SignedData(String signatureAlgorithm) throws CoderException, NoSuchAlgorithmException, ASN1Exception {
        contentType = OIDs.signedData;
        // "none", in any case, skips digest setup, so no digest is set and no header is written.
        if (!signatureAlgorithm.toLowerCase().equals("none")) {
            setDigestAlgorithm(signatureAlgorithm);
        }
    }

    /**
     * SignedData Constructor.
     */
    public SignedData(AlgorithmIdentifier digestAlgorithm) throws CoderException, OIDException, ASN1Exception {
        contentType = OIDs.signedData;
        setDigestAlgorithm(digestAlgorithm);
    }

    /**
     * Add the CertificateChain.
     */
    public void addCertificates(CertificateChain certificateChain) {
        if (this.certificateChain == null) {
            setCertificates(certificateChain);
        } else {
            this.certificateChain.addCertificateChain(certificateChain);
        }
    }

    /**
     * This method parses the core SignedData object.
     */
    public void fromASN1Object(ASN1Object signedDataObject) throws ASN1Exception {
        // clear out the BER Bytes as they are not valid anymore.
        berBytes = null;
        // make the object a sequence object.
        ASN1Sequence signedData = (ASN1Sequence) signedDataObject;
        // get component 0 - the content type - it should be the same
        // as this object's content type. Throw exception if not
        ASN1ObjectIdentifier componentObjectID = (ASN1ObjectIdentifier) signedData.getComponent(0);
        // The outer component 0 must be the signedData OID. Any other content type is rejected
        // before the body is read.
        if (!componentObjectID.equals(OIDs.signedData))
            throw new ASN1Exception("SignedData::fromASN1Object - the ASN.1 object been parsed into the " +
                                    "SignedData object is not a SignedData object.");
        // get the content of component 1 - contains the SignedData body.
        // if this fails it may be because the comming in object is an ASN1ContextSpecific object.
        ASN1Sequence objectSeq = null;

        // decodeExplicit is tried first. If it throws, component 1 is taken as an
        // ASN1ContextSpecific holding the sequence, and setExplicit(0) marks it so the tag check
        // below accepts it.
        try {
            objectSeq = (ASN1Sequence) DERCoder.decodeExplicit(signedData.getComponent(1));
        } catch (Exception e) {
            objectSeq = (ASN1Sequence) (((ASN1ContextSpecific) (signedData.getComponent(1))).getValue());
            objectSeq.setExplicit(0);
        }

        // check that it is explicitly tagged 0 (tagged context 2 is explicit tagging).
        if (objectSeq.taggedContext() == 2 && objectSeq.taggedValue() == 0) {
            // now parse the contents of the sequence to pull out the objects stored inside.
            // the first component of the sequence should be version number.
            ASN1Integer version = (ASN1Integer) objectSeq.getComponent(0);
            // if not 1 - throw error, as there is only version 1 SignedData objects in the PKCS#7 spec.
            if (version.getIntValue() != 1)
                throw new ASN1Exception("SignedData::fromASN1Object - the version the ASN.1 Signed Data object is not 1.");
            // continue to parse.
            // next in the sequence should be the digest algorithms.
            ASN1SetOf digestAlgorithmsSet = (ASN1SetOf) objectSeq.getComponent(1);
            // digestAlgorithms is emptied first, so parsing again replaces the list rather than
            // adding to it.
            int currentDigestAlgorithmPos = 0;
            digestAlgorithms.removeAllElements();
            while (currentDigestAlgorithmPos < digestAlgorithmsSet.getNumberOfComponents())
                digestAlgorithms.addElement(new AlgorithmIdentifier(digestAlgorithmsSet.getComponent(currentDigestAlgorithmPos++)));
            // next in the sequence should be the content. ( the 3rd component ).
            // In this case we get the content as a sequence.
            ASN1Sequence content = (ASN1Sequence) objectSeq.getComponent(2);
            // grab the first component of the sequence and interpret it as an OID.
            ASN1ObjectIdentifier pkcsOID = (ASN1ObjectIdentifier) content.getComponent(0);
            // use the method getInstance() on the PKIOIDs class. This will look through the library to
            // see what object matches this OID.
            Content asn1Object = null;
            try {
                asn1Object = (Content) PKIOIDs.getInstance(pkcsOID, "Content");
            } catch (OIDException oidE) {
                throw new ASN1Exception("PKIOIDs.getInstance(): " + oidE);
            }

            // The content is installed, receiving the current digest, before it parses itself. A
            // content sequence holding only the OID has no content field, as in a detached
            // signature, and that instance is left unparsed.
            setContent(asn1Object);
            if (content.getNumberOfComponents() > 1) {
                asn1Object.fromASN1Object(content);
            }


            // set counter to be 3 because we have processed the first 3 components.
            int counter = 3;

            // Parse the optional fields.
                ASN1SetOf bs = null;

                // Index 3 may hold certificates [0], CRLs [1] or the signerInfos SET itself. Each
                // optional field found advances counter, and whatever SET is left in bs is read as
                // signerInfos. For example, with no certificates and no CRLs, bs stays component
                // 3.
                try {
                    bs = (ASN1SetOf) DERCoder.decodeImplicit(objectSeq.getComponent(counter), ASN1.SET);
                    if (bs != null) {
                        counter++;
                    }

                    // implicitly tagged [0] (tagged context 1) - the certificates.
                    if (bs.taggedContext() == 1 && bs.taggedValue() == 0) {
                        setCertificates(new CertificateChain(bs));
                        bs = (ASN1SetOf) DERCoder.decodeImplicit(objectSeq.getComponent(counter), ASN1.SET);

                        if (bs != null) {
                            counter++;
                        }
                    }
                } catch (CoderException e) {
                    throw new ASN1Exception("DERCoder.decodeImplicit(): " + e);
                }


                // implicitly tagged [1] - the CRLs.
                if ((bs != null) && bs.taggedContext() == 1 && bs.taggedValue() == 1) {
                    // The CRL list is emptied first for the same reason.
                    crls.removeAllElements();
                    for (int crlCounter = 0; crlCounter < bs.getNumberOfComponents(); crlCounter++) {
                        JCRYPTO_X509CRL crl = new JCRYPTO_X509CRL();
                        crl.fromASN1Object(bs.getComponent(crlCounter));
                        crls.addElement(crl);
                    }
                    bs = (ASN1SetOf) objectSeq.getComponent(counter);
                }


                ASN1SetOf signerInfosASN1 =        bs;

                // now grab off the signer infos and add them to the object.
                int currentSignerP = 0;
                // Existing signer infos are dropped so only the parsed ones remain.
                signerInfos.removeAllSignerInfoObjects();

                while (currentSignerP < signerInfosASN1.getNumberOfComponents()) {
                    signerInfos.addSignerInfo(new SignerInfo(signerInfosASN1.getComponent(currentSignerP++)));
                }

    } else
            throw new ASN1Exception("SignedData::fromASN1Object - the content component of the ASN.1 Signed Data object is not  explicitly tagged 0.");
    }

    /**
     * This method parses the core SignedData object.
     */
    public void fromDER(byte[] derBytes) throws ASN1Exception, CoderException {
        fromASN1Object(BERCoder.decode(derBytes));
        // we now have to try and get the certificate chain.
        // if there are certificates in this object we are going to write them
        // out into a CertificateChain object. If there are no certificates
        // then an exception will be thrown and the certificateChain is
        // left as it is.
        try {
            // This walks the raw encoding. Component 1 of the outer sequence is the explicit [0],
            // component 0 inside it is the SignedData sequence, and its component 3 is the first
            // field after version, digestAlgorithms and contentInfo.
            byte[] certBytes = DERCoder.getComponent(derBytes, 1);
            certBytes = DERCoder.getComponent(certBytes, 0);
            certBytes = DERCoder.getComponent(certBytes, 3);
            // The certificates field arrives implicitly tagged [0]. Overwriting its first byte
            // with 0x31, the universal SET tag, lets CertificateChain read it as an ordinary SET.
            // Only the identifier octet changes, so the length octets stay valid.
            certBytes[0] = 0x31;
            certificateChain = new CertificateChain(certBytes);

        } catch (Exception e) {
            ;
        }
        // we now have to record the derBytes as being the original encoding recieved.
        berBytes = derBytes;
    }


    public CertificateChain getCertificates() {
        return certificateChain;
    }

    public Content getContent() {
        return content;
    }

    public Vector getCrls() {
        return crls;
    }

    public MessageDigest getDigest() {
        return digest;
    }

    public AlgorithmIdentifier getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public byte[] getSignature() {
        return null;
    }

    /**
     * A null certificate gives null. A certificate with no matching signer info, and any other
     * failure, ends as a PKCSException carrying the message.
     */
    public byte[] getSignature(JCRYPTO_X509Certificate certificate) throws PKCSException {

        try {

            if (certificate != null) {
                SignerInfo siVar = null;

                IssuerAndSerialNumber ians = new IssuerAndSerialNumber(new Name(certificate.getIssuerDN()), certificate.getSerialNumberMPA());

                siVar = signerInfos.getSignerInfo(ians);

                if (siVar == null) {
                    throw new PKCSException("SignedData::getSignature(certificate)");
                }

                return signerInfo.getEncryptedDigestInfo();
            } else {
                return null;
            }
        } catch (Exception ex) {
            throw new PKCSException(ex.getMessage());
        }
    }

    public AlgorithmIdentifier getSignatureAlgorithm() {
        return null;
    }

    public AlgorithmIdentifier getSignatureAlgorithm(JCRYPTO_X509Certificate certificate) throws PKCSException {

        try {

            if (certificate != null) {
                SignerInfo siVar = null;

                IssuerAndSerialNumber ians = new IssuerAndSerialNumber(new Name(certificate.getIssuerDN()), certificate.getSerialNumberMPA());

                siVar = signerInfos.getSignerInfo(ians);

                if (siVar == null) {
                    throw new PKCSException("SignedData::getSignatureAlgorithm(certificate)");
                }

                return signerInfo.getDigestAlgorithm();
            } else {
                return null;
            }
        } catch (Exception ex) {
            throw new PKCSException(ex.getMessage());
        }
    }

    public SignerInfo getSignerInfo() {
        return signerInfos.getSignerInfo();
    }

    public JCRYPTO_X509Certificate getSigningCertificate() {
        return certificateChain.getCertificate(signerInfos.getSignerInfo().getIssuerAndSerialNumber());
    }

    public byte[] getTBSData() throws CoderException, ASN1Exception {
        return null;
    }

    public byte[] getTBSData(JCRYPTO_X509Certificate certificate) throws Exception {

        SignerInfo siVar = null;

        byte[] tbsData = null;
        MessageDigest messageDigest = null;

        IssuerAndSerialNumber ians = new IssuerAndSerialNumber(new Name(certificate.getIssuerDN()), certificate.getSerialNumberMPA());

        siVar = signerInfos.getSignerInfo(ians);

        if (signerInfo == null) {
            throw new PKCSException("SignedData::getTBSData");
        }

        // now we have to work this object out so we can reset our internal content information to be the
        // appropriate signerInfo object.
        signerInfo = siVar;
        setDigestAlgorithm(siVar.getDigestAlgorithm());
        // tell the signer info that the content is this.
        signerInfo.setContent(getContent());
        signerInfo.setDigest(getDigest());

        // we now refresh our internal message Digest with the byte encoded contained
        // inside this content objects data.
        digest.reset();

        // retrieve our internal content.
        if (content.getContentType().equals(OIDs.data)) {
            // user wishes to do a signature. we have to grab the data out it.
            digest.update(((Data) content).getData());
            if (signerInfo.getAuthenticatedAttributes() != null) {
                digest.update(DERCoder.encode(signerInfo.getAuthenticatedAttributes()));
                messageDigest.digest();
                messageDigest.reset();
            }
        } else
            throw new PKCSException("SignedData::verify(Content content) - only the Data content type is supported.");


        return tbsData;
    }

    public boolean isSigned() {
        return false;
    }

    /**
     * This method writes the body of the SignedData object to the BER stream.
     */
    private void encodeSignedData() throws CoderException, IOException, ASN1Exception {
        // we are were we have a Source, and the results of the digest algorithm are inside of us
        // this represents the completed signature.

        // the first thing that we need to write out as the digest algorithms component.
        ASN1SetOf algoritms = new ASN1SetOf(ASN1.SEQUENCE);

        for (int counter = 0; counter < digestAlgorithms.size(); counter++) {
            algoritms.addComponent((AlgorithmIdentifier) digestAlgorithms.elementAt(counter));
        }

        encoded = DERCoder.encode(algoritms);

        berStream.write(encoded, 0, encoded.length);
        // next we write out the encoded contentInfo.
        content.getBERStream().writeTo(berStream);

        // end-of-contents octets.
        berStream.write(0);
        berStream.write(0);

        // Together with the pair above, these 00 00 pairs must balance the indefinite-length
        // headers left open by the content's own BER stream. A content marked null, as
        // setClearSigned does, gets only the pair above.
        if (!content.isContentNull()) {
            berStream.write(0);
            berStream.write(0);
        }
        // write out the certificates [0]
        // CRLS [1]

        encoded = DERCoder.encode(this.certificateChain.toASN1Object());
        // The universal SET tag becomes 0xA0, context-specific constructed [0], giving the
        // implicit [0] certificates field with unchanged length octets. certificateChain is
        // dereferenced here unconditionally, so it must be set before sign.
        encoded[0] = (byte) 0xA0;
        berStream.write(encoded, 0, encoded.length);


        if (crls.size() != 0) {
            ASN1SetOf crlSet = new ASN1SetOf(ASN1.SEQUENCE);
            for (int counter = 0; counter < crls.size(); counter++)
                crlSet.addComponent((JCRYPTO_X509CRL) crls.elementAt(counter));

            encoded = DERCoder.encode(crlSet);
            // retag the result as [1]
            encoded[0] = (byte) 0xA1;
            berStream.write(encoded, 0, encoded.length);
        }
        // write out the signer infos.
        ASN1SetOf signerInfosSet = new ASN1SetOf(ASN1.SEQUENCE);
        int currentSignerInfosP = 0;
        SignerInfo[] signerInfoArray = signerInfos.getSignerInfos();
        while (currentSignerInfosP < signerInfoArray.length)
            signerInfosSet.addComponent(signerInfoArray[currentSignerInfosP++]);

        // This is the last field. The six zero bytes written after it are three end-of-contents
        // pairs. They close, innermost first, the inner SEQUENCE, the explicit [0] and the outer
        // SEQUENCE that writeHeader opened with 0x80 lengths.
        encoded = DERCoder.encode(signerInfosSet);
        berStream.write(encoded, 0, encoded.length);
        // write out undefs
        berStream.write(0);
        berStream.write(0);
        berStream.write(0);
        berStream.write(0);
        // end of the bytes.
        berStream.write(0);
        berStream.write(0);
    }

    public void setCRLs(JCRYPTO_X509CRL crl) {
        crls.addElement(crl);
    }

    public void setCertificates(CertificateChain certificateChain) {
        this.certificateChain = certificateChain;
    }

    public void setClearSigned(boolean clearSign) {
        if (clearSign)
            content.setContentNull();
    }

    /**
     * This passes along the digest held at this moment. setDigest later only replaces this
     * object's field, so choosing the digest algorithm after the content leaves the content with
     * the earlier digest.
     */
    public void setContent(Content content) {
        this.content = content;
        this.content.setDigest(digest);
    }

    public void setContentInfo(ContentInfo contentInfo) {
        this.content = contentInfo.getContent();
        content.setDigest(digest);
    }

    public void setDigest(MessageDigest digest) {
        this.digest = digest;
    }

    /**
     * Every call appends to digestAlgorithms before the name check. Repeating an algorithm
     * therefore lists it twice, and a rejected OID stays listed. The OID must map to a name in
     * OIDs, and a missing MessageDigest provider surfaces as OIDException.
     */
    public void setDigestAlgorithm(AlgorithmIdentifier algorithm) throws CoderException, OIDException, ASN1Exception {
        digestAlgorithm = algorithm;
        digestAlgorithms.addElement(digestAlgorithm);
        String algorithmString = OIDs.getStringFromOID(digestAlgorithm.getAlgorithm());
        if (algorithmString == null)
            throw new ASN1Exception("EncryptedData::fromASN1Object(ASN1Object) - The Signature Algorithm is not one of the available signature algorithms.");

        try {
            setDigest(MessageDigest.getInstance(algorithmString));
        } catch (NoSuchAlgorithmException noSuchE) {
            throw new OIDException(noSuchE.getMessage());
        }
        writeHeader();
    }

    /**
     * Only md2, md5, sha1 and sha-1, in any case, select an AlgorithmIdentifier. The MessageDigest
     * is requested under the upper-cased name, and a name no provider knows throws
     * NoSuchAlgorithmException.
     */
    public void setDigestAlgorithm(String algorithm) throws NoSuchAlgorithmException, CoderException, ASN1Exception {
        if (algorithm.toLowerCase().equals("md2"))
            digestAlgorithm = AlgorithmIdentifier.md2;
        else if (algorithm.toLowerCase().equals("md5"))
            digestAlgorithm = AlgorithmIdentifier.md5;
        else if (algorithm.toLowerCase().equals("sha1") || algorithm.toLowerCase().equals("sha-1"))
            digestAlgorithm = AlgorithmIdentifier.sha1;

        digestAlgorithms.addElement(digestAlgorithm);


        setDigest(MessageDigest.getInstance(algorithm.toUpperCase()));
        writeHeader();
    }

    public void setSignature(byte[] signature) {
    }

    public void setSignature(byte[] signature, JCRYPTO_X509Certificate certificate) throws PKCSException {
        try {

            if (certificate != null) {

                IssuerAndSerialNumber ians = new IssuerAndSerialNumber(new Name(certificate.getIssuerDN()), certificate.getSerialNumberMPA());

                if (!signerInfos.addEncryptedDigest(ians, signature)) {
                    throw new PKCSException("SignedData::setSignature( bytes, certificate)");
                }

            }
        } catch (Exception ex) {
            throw new PKCSException(ex.getMessage());
        }
    }

    public void setSignatureAlgorithm(AlgorithmIdentifier signatureAlgorithm) {
    }

    /**
     * This copies this object's digest algorithm, content and digest into the signer info, so
     * setDigestAlgorithm and setContent must come first. The signer info also becomes the one sign
     * uses.
     */
    public void setSignerInfo(SignerInfo signerInfo) {

        this.signerInfo = signerInfo;


        this.signerInfo.setDigestAlgorithm(getDigestAlgorithm());


        // tell the signerInfo that we have content.
        signerInfo.setContent(content);
        signerInfo.setDigest(digest);

        signerInfos.addSignerInfo(signerInfo);

    }

    /**
     * This starts a fresh berStream and drops anything written before. It writes 30 80, the
     * content type OID, A0 80, 30 80 and the version INTEGER, which for version 1 is 02 01 01.
     * encodeSignedData continues this stream, so choosing a digest algorithm again after signing
     * restarts the body.
     */
    private void writeHeader() throws ASN1Exception, CoderException {
        contentNull = false;

        berStream = new ByteArrayOutputStream();

        // outer sequence with indefinite length.
        berStream.write(0x30);
        berStream.write(0x80);

        encoded = DERCoder.encode(contentType);

        berStream.write(encoded, 0, encoded.length);
        // explicit [0] with indefinite length.
        berStream.write(0xa0);

        berStream.write(0x80);

        // now we write out sequence header.
        berStream.write(0x30);
        berStream.write(0x80);
        encoded = DERCoder.encode(new ASN1Integer(version));
        berStream.write(encoded, 0, encoded.length);
    }

    /**
     * signerInfo is used directly, so setSignerInfo must have run. A header from
     * setDigestAlgorithm is also needed, since encodeSignedData appends the body to that stream.
     */
    public void sign(PrivateKey key) throws Exception {
        // this is quite easy we simple call the signerInfo to perform this action and then call encodeSignedData.
		signerInfo.sign(key);
        encodeSignedData();
    }

    public ASN1Object toASN1Object() throws ASN1Exception {

        ASN1Sequence sd = new ASN1Sequence();
        sd.addComponent(contentType);

        ASN1Sequence son1Pkcs7SignedData = new ASN1Sequence();


        son1Pkcs7SignedData.addComponent(new ASN1Integer(version));

        ASN1SetOf algoritms = new ASN1SetOf(ASN1.SEQUENCE);
        for (int counter = 0; counter < digestAlgorithms.size(); counter++) {
            algoritms.addComponent((AlgorithmIdentifier) digestAlgorithms.elementAt(counter));
        }

        son1Pkcs7SignedData.addComponent(algoritms);

        son1Pkcs7SignedData.addComponent(content);
        // Now see if we need to write out any certs, crls or the rest of the issuers etc etc


        int counter = 3;

        if (certificateChain != null) {
            son1Pkcs7SignedData.addComponent(certificateChain.toASN1Object());
            son1Pkcs7SignedData.setComponentImplicit(counter++, 0);
        }

        if (crls.size() != 0) {
            ASN1SetOf crlSet = new ASN1SetOf(ASN1.SEQUENCE);
            for (int crlCounter = 0; crlCounter < crls.size(); crlCounter++)
                crlSet.addComponent((JCRYPTO_X509CRL) crls.elementAt(crlCounter));

            son1Pkcs7SignedData.addComponent(crlSet);
            // tag the result implicitly as [1]
            son1Pkcs7SignedData.setComponentImplicit(counter++, 1);
        }

        // write out the signer infos.
        ASN1SetOf signerInfosSet = new ASN1SetOf(ASN1.SEQUENCE);
        int currentSignerInfosP = 0;
        SignerInfo[] signerInfoArray = signerInfos.getSignerInfos();
        while (currentSignerInfosP < signerInfoArray.length)
            signerInfosSet.addComponent(signerInfoArray[currentSignerInfosP++]);

        son1Pkcs7SignedData.addComponent(signerInfosSet);


        // write out the entire object.

        sd.addComponent(son1Pkcs7SignedData);
        // This wraps the body at index 1 as the explicit [0] content field.
        sd.setComponentExplicit(1, 0);

        // This is where we add DER bytes if there are any.
        sd.setBERBytes(berBytes);


        return sd;
    }

    /**
     * Every signer info is checked in turn, and the first failure throws, so true means all of
     * them verified. With no signer infos the loop never runs and false is returned.
     */
    public boolean verify() throws Exception {

        boolean rc = false;
        SignerInfo[] signerInfoList = signerInfos.getSignerInfos();
        for (int counter = 0; counter < signerInfoList.length; counter++) {
            SignerInfo tempSignerInfo = signerInfoList[counter];


            // now we have to work this object out so we can reset our internal content information to be the
            // appropriate signerInfo object.
            signerInfo = tempSignerInfo;
            setDigestAlgorithm(tempSignerInfo.getDigestAlgorithm());
            // tell the signer info that the content is this.
            signerInfo.setContent(getContent());
            signerInfo.setDigest(getDigest());

            // we now refresh our internal message Digest with the byte encoded contained
            // inside this content objects data.
            digest.reset();

            // retrieve our internal content.
            if (content.getContentType().equals(OIDs.data)) {
                // user wishes to do a signature. we have to grab the data out it.
                digest.update(((Data) content).getData());

            } else
                throw new PKCSException("SignedData::verify(Content content) - only the Data content type is supported.");
            if (tempSignerInfo == null)
                throw new Exception("SignedData::verify() - the SignerInfo for this SignedData object is null.");
            else {
                // we have to work out who the tempSignerInfo was signed by and
                // match up the IssuerAndSerialNumber with a certificate.
                // we then send this on to the verify method with that certificate.
                IssuerAndSerialNumber issuerAndSerialNumber = tempSignerInfo.getIssuerAndSerialNumber();
                JCRYPTO_X509Certificate x509Certificate = null;
                if (certificateChain.getNumberOfCerts() == 0)
                    throw new Exception("SignedData::verify() - there is no certificate chain for this object.");

                // we have to scan through the certChain and set the signing cert as below.
                // basically we find it by checking the IssuerAndSerialNumber against the certs in the cert chain.
                x509Certificate = certificateChain.getCertificate(issuerAndSerialNumber);

                if (x509Certificate == null) {
                    StringBuffer exceptionString = new StringBuffer();
                    exceptionString.append("SignedData::verify() - cannot find a cert in the cert chain that corresponds with ");
                    exceptionString.append("the following IssuerAndSerialNumber ");
                    exceptionString.append(issuerAndSerialNumber);
                    throw new Exception(exceptionString.toString());
                }

                // now verify against this cert.
                rc = verify(x509Certificate);
                if (rc == false) {
                    throw new Exception("SignedData::verify() - SignerInfo doesnt verify");
                }
            }
        }
        // we know we have been good otherwise we would have thrown an exception in a failure to verify.
        return rc;
    }

    /**
     * The check runs against the signer info that signerInfos.getSignerInfo() returns.
     */
    public boolean verify(Content content) throws Exception {
        return verify(content, signerInfos.getSignerInfo());
    }

    /**
     * This replaces the held content with the one given, which is how data kept apart from the
     * signature is supplied. The signer's certificate must still be in this object's chain.
     */
    public boolean verify(Content content, SignerInfo aSignerInfo) throws Exception {

        SignerInfo tempSignerInfo = aSignerInfo;


        // now we have to work this object out so we can reset our internal content information to be the
        // appropriate signerInfo object.
        setDigestAlgorithm(tempSignerInfo.getDigestAlgorithm());
        // tell the signer info that the content is this.
        this.content = content;
        // we now refresh our internal message Digest with the byte encoded contained
        // inside this content objects data.
        digest.reset();

        // retrieve our internal content.
        if (content.getContentType().equals(OIDs.data)) {
            // user wishes to do a signature. we have to grab the data out it.
            digest.update(((Data) content).getData());

        } else
            throw new PKCSException("SignedData::verify(Content content) - only the Data content type is supported.");

            // we have to work out who the tempSignerInfo was signed by and
            // match up the IssuerAndSerialNumber with a certificate.
            // we then send this on to the verify method with that certificate.
            IssuerAndSerialNumber issuerAndSerialNumber = tempSignerInfo.getIssuerAndSerialNumber();
            JCRYPTO_X509Certificate x509Certificate = null;
            if (certificateChain.getNumberOfCerts() == 0)
                throw new Exception("SignedData::verify() - there is no certificate chain for this object.");

            // we have to scan through the certChain and set the signing cert as below.
            // basically we find it by checking the IssuerAndSerialNumber against the certs in the cert chain.
            x509Certificate = certificateChain.getCertificate(issuerAndSerialNumber);

            if (x509Certificate == null) {
                StringBuffer exceptionString = new StringBuffer();
                exceptionString.append("SignedData::verify() - cannot find a cert in the cert chain that corresponds with ");
                exceptionString.append("the following IssuerAndSerialNumber ");
                exceptionString.append(issuerAndSerialNumber);
                throw new Exception(exceptionString.toString());
            }

            // now verify against this cert. We pick off the public key for integrity over the
            // content info object and then pass the signer info on the verify in the vanilla way
            return verify(x509Certificate.getPublicKey(), tempSignerInfo);


    }


    /**
     * The signer is looked up by certificate and the digest prepared only when no signer info is
     * current. Otherwise the current signerInfo is checked against this certificate's key.
     */
    public boolean verify(JCRYPTO_X509Certificate x509Cert) throws Exception {

        if (signerInfo == null) {

            IssuerAndSerialNumber ians = new IssuerAndSerialNumber(x509Cert);

            SignerInfo siVar = null;

            siVar = signerInfos.getSignerInfo(ians);

            if (siVar == null) {
                StringBuffer exceptionString = new StringBuffer();
                exceptionString.append("SignedData::verify() - cannot find a cert in the cert chain that corresponds with ");
                exceptionString.append("the following IssuerAndSerialNumber ");
                exceptionString.append(ians);
                throw new PKCSException(exceptionString.toString());
            }

            // now we have to work this object out so we can reset our internal content information to be the
            // appropriate signerInfo object.
            signerInfo = siVar;

            setDigestAlgorithm(siVar.getDigestAlgorithm());



            // tell the signer info that the content is this.
            signerInfo.setContent(getContent());
            signerInfo.setDigest(getDigest());

            // we now refresh our internal message Digest with the byte encoded contained
            // inside this content objects data.
            digest.reset();

            // retrieve our internal content.
            if (content.getContentType().equals(OIDs.data)) {
                // user wishes to do a signature. we have to grab the data out it.
                digest.update(((Data) content).getData());

            } else
                throw new PKCSException("SignedData::verify(Content content) - only the Data content type is supported.");


        }

        // now verify against this cert. We know pick off the public key for integrity over the
        // content info object and then pass the signer info on the verify in the vanilla way
        return verify(x509Cert.getPublicKey(), null);


    }

    /**
     * A null signer info falls back to the current one. With neither, this throws.
     */
    public boolean verify(PublicKey pubKey, SignerInfo tempSignerInfo) throws Exception {
        boolean rc = false;

        if (tempSignerInfo != null) {
            signerInfo = tempSignerInfo;

            signerInfo.setDigestAlgorithm(tempSignerInfo.getDigestAlgorithm());

            // tell the signer info that the content is this.
            signerInfo.setContent(getContent());
            signerInfo.setDigest(getDigest());

            rc = signerInfo.verify(pubKey);

        } else if (signerInfo != null) {
            rc = signerInfo.verify(pubKey);

        } else
            throw new Exception("SignedData::verify(PublicKey pubKey) - the SignerInfo for this SignedData object is null.");


        return rc;
    }
}

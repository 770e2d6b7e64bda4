package com.elvinex.jpkiplus.pkcs7.content;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1ContextSpecific;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1SetOf;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.coders.DERInterface;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.pkcs.PKCSException;
import com.elvinex.jcrypto.utils.ByteArray;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.ContentInfo;
import com.elvinex.jpkiplus.pkcs7.RecipientInfo;
import com.elvinex.jpkiplus.pkcs7.RecipientInfos;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.utils.IssuerAndSerialNumber;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PrivateKey;

/**
 * The Content Type for Envelope. If the content is enveloped with
 * EnvelopedData then this class should be used to get the data and to
 * envelope
 *
 * @see		com.elvinex.jpkiplus.pkcs7.ContentInfo
 */


public class EnvelopedData
extends Content
implements ASN1Interface, DERInterface {

	private int version = 0;
	private RecipientInfo recipientInfo = null;
	private JCRYPTO_X509Certificate recipientCertificate = null;
	private Content content;
	private byte [] encodedBytes = null;
	private PrivateKey privateKey = null;
	private RecipientInfos recipientInfos = new RecipientInfos();

/**
 * Creates an empty EnvelopedData object with EnvelopedData ID set in the
 * parent class
 */
	public EnvelopedData() {
		super.contentType = OIDs.envelopedData;
	}

/**
 * Creates an EnvelopedData object with given RecipientInfo and sets
 * EnvelopedData ID in the parent class
 */
	public EnvelopedData(RecipientInfo recipientInfo)
	throws PKCSException {
		super.contentType = OIDs.envelopedData;
        addRecipientInfo(recipientInfo);
	}

/**
 * Creates an EnvelopedData object with given RecipientInfo (created using the
 * given recipient's certificate) and sets
 * EnvelopedData ID in the parent class
 */
	public EnvelopedData (JCRYPTO_X509Certificate certificate)
	throws PKCSException {
		super.contentType = OIDs.envelopedData;
        addRecipientInfo(new RecipientInfo(certificate));
	}

/**
 * Adds the given RecipientInfo to the list of RecipientInfo presently
 * linked to the  EnvelopedData object.
 *
 */
	public void addRecipientInfo(RecipientInfo recipientInfo)
	throws PKCSException {
		// Only the first RecipientInfo sets the cipher; later ones must report the identical
		// algorithm object (a reference comparison), because a single content-encryption key is
		// shared by all recipients.
		if (recipientInfos.getNumberOfRecipientInfo() > 0) {
			if (this.recipientInfo.getContentEncryptionAlgorithm() !=
					recipientInfo.getContentEncryptionAlgorithm())
				throw new PKCSException
					(" EnvelopedData::addRecipientInfo - The same cipher " +
					"should be used to encrypt the content ");
		} else {
			this.recipientInfo = recipientInfo;
			super.cipher = recipientInfo.getCipher();
		}
		recipientInfos.addRecipientInfo(recipientInfo);
	}

	public void fromASN1Object(ASN1Object object)
	throws ASN1Exception {
		try {
			// Cleared before decoding so a failed decode does not leave bytes from a previous
			// message.
			this.encodedBytes = null;
			ASN1Sequence aSeq_CI;
			ASN1Object aTmp;
			ASN1SetOf aSet_RI;

			/* get the EnvelopedData sequence */
			try {
				// The EnvelopedData may be tagged [0] explicitly or decoded as a plain
				// context-specific wrapper; the first form is tried and the second used if
				// decoding fails.
				aTmp = DERCoder.decodeExplicit(object.getComponent(1));
				aSeq_CI = (ASN1Sequence)aTmp;
			} catch (Exception e) {
				aTmp = ((ASN1ContextSpecific)(object.getComponent(1))).getValue();
				aSeq_CI = (ASN1Sequence)aTmp;
			}

			/* get RecipientInfos */
			aSet_RI = (ASN1SetOf)aSeq_CI.getComponent(1);
			// Recipients from an earlier decode are cleared so that decoding twice does not leave
			// stale entries.
			recipientInfos.removeAllRecipientInfoObjects();
			for (int index = 0;
					index < aSet_RI.getNumberOfComponents(); index++)
				recipientInfos.addRecipientInfo
					(new RecipientInfo(aSet_RI.getComponent(index)));

			// With a certificate the matching recipient is found by issuer and serial number;
			// without one the lookup takes the default entry, which may not be the holder of the
			// private key.
			if (recipientCertificate != null) {
				IssuerAndSerialNumber issuerAndSerial =
					new IssuerAndSerialNumber
					(new Name(recipientCertificate.getIssuerDN()),
					recipientCertificate.getSerialNumberMPA());
				recipientInfo =
					recipientInfos.getRecipientInfo(issuerAndSerial);
			} else {
				recipientInfo =
					recipientInfos.getRecipientInfo();
			}
			if (recipientInfo == null)
				throw new ASN1Exception
				("EnvelopedData::fromASN1Object - Recipient's info not found. " +
				"Need to intialise EnvelopedData object with " +
				"a different private key and certificate.");

			/* get EncryptedContentInfo */
			ASN1Sequence aSeq_ECI = (ASN1Sequence)aSeq_CI.getComponent(2);
			/* currently support only Data Content Type */
			if (!((ASN1ObjectIdentifier)aSeq_ECI.getComponent(0)).equals
			(OIDs.data)) {
				throw new ASN1Exception
				("EnvelopedData::fomASN1Object - only Data content can " +
						"be enveloped currently");
			}

			/* algorithm identifier */
			recipientInfo.setCipherAlgID(
				new AlgorithmIdentifier(aSeq_ECI.getComponent(1)));
			// The private key must be set before decoding, because the content-encryption key is
			// unwrapped here and the cipher it prepares is used below.
			recipientInfo.decryptKey(privateKey);
			content = new Data();

			/* encrypted content */
			aTmp = null;
			ASN1OctetString oct;
			try {
				aTmp = aSeq_ECI.getComponent(2);

				// The encrypted content is an implicitly tagged [0] OCTET STRING; if re-tagging
				// fails, the raw value of the context-specific wrapper is used instead.
				aTmp = DERCoder.decodeImplicit(aTmp, ASN1.OCTET_STRING);
				oct = (ASN1OctetString)aTmp;
			} catch (Exception e) {
				aTmp = ((ASN1ContextSpecific)(aSeq_ECI.getComponent(2))).
						   getValue();
				oct = (ASN1OctetString) aTmp;
			}
			int numOctetStrings = aSeq_ECI.getNumberOfComponents();
			// Components after the third are treated as further octet string segments; each
			// one is appended to the collected value.
			ByteArray collected = new ByteArray(oct.getValue());
			for (int index = 3; index < numOctetStrings; index++) {
				collected.append(((ASN1OctetString)aSeq_ECI.getComponent(index)).
					getValue());
			}
			/* decrypt the content */
			((Data)content).setData
				(recipientInfo.getCipher().doFinal(collected.getBytes()));
		} catch (Exception e) {
			throw new ASN1Exception(e);
		}
	}

	public void fromDER(byte[] bytes)
	throws ASN1Exception, CoderException {
		ASN1Object obj;
		try {
			obj = BERCoder.decode(bytes);
			fromASN1Object(obj);
		} catch (Exception e) {
			throw new CoderException(e);
		}
		/* store the bytes for later use in toASN1Object */
		this.encodedBytes = bytes;
	}

	/**
	 * Errors are rethrown as an unchecked exception, so on failure no partial stream is returned.
	 */
	public ByteArrayOutputStream getBERStream() {
		try {
			writeContentInfo();
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return super.stream;
	}

	public Content getContent() {
		return content;
	}

	public RecipientInfo getRecipientInfo() {
		return recipientInfo;
	}

	private void writeContentInfo()
	throws CoderException, IOException, ASN1Exception {
		try {
			content.setCipher(recipientInfo.getCipher());
		} catch (Exception e) {
			throw new CoderException(e);
		}
		// write RecipientInfo
		ASN1SetOf aSet_RI = new ASN1SetOf(ASN1.SEQUENCE);
		RecipientInfo [] recipientInfosS = recipientInfos.getRecipientInfos();
		for (int index = 0; index < recipientInfosS.length; index++)
			aSet_RI.addComponent(recipientInfosS[index]);
		// super.der is reused as scratch space for each encoded piece in turn.
		super.der = DERCoder.encode(aSet_RI);

		// write the DER of the recipient infos
		super.stream.write(super.der, 0, super.der.length);

		// start the indefinite length EncryptedContentInfo sequence
		super.stream.write(0x30);
		super.stream.write(0x80);

		super.der = DERCoder.encode(content.getContentType());
		super.stream.write(super.der, 0, super.der.length);

		// write the DER of algorithm identifier
		super.der = DERCoder.encode(recipientInfo.getCipherAlgID());
		super.stream.write(super.der, 0, super.der.length);

		// encode the final block of the cipher as an octet string
		byte [] finalBlock;
		try {
			// doFinal on an empty array flushes the remaining buffered bytes and padding of the
			// shared cipher; it has to run after the content has been encrypted through the same
			// cipher object.
			finalBlock = DERCoder.encode(new ASN1OctetString
						(super.cipher.doFinal(new byte[0])));
		} catch (Exception e) {
			throw new CoderException(e);
		}

		// The content stream must go out before the cipher's final block, since the final block
		// carries whatever the cipher buffered while the content was written.
		content.getBERStream().writeTo(super.stream);
		super.stream.write(finalBlock, 0, finalBlock.length);
		// write the end-of-contents octets
		super.stream.write(0);
		super.stream.write(0);
		// Closing octets must match the indefinite-length headers opened earlier: this pair is
		// written only when the content wrote its own open header, then the rest close the
		// EnvelopedData sequence, the [0] wrapper and the ContentInfo sequence.
		if (!content.isContentNull()) {
			super.stream.write(0);
			super.stream.write(0);
		}
		super.stream.write(0);
		super.stream.write(0);
		super.stream.write(0);
		super.stream.write(0);
		super.stream.write(0);
		super.stream.write(0);
	}

	public void setContent(Content content) throws ASN1Exception, CoderException {
		this.content = content;
		// The content must share the cipher from the first RecipientInfo, so setContent has to be
		// called after a recipient has been added.
		this.content.setCipher(super.cipher);
		writeEnvelopeHeader();
	}

	public void setContentInfo(ContentInfo contentInfo) throws ASN1Exception, CoderException {
		setContent(contentInfo.getContent());
	}

	public void setPrivateKey(PrivateKey privateKey) {
		setPrivateKeyAndCertificate(privateKey, null);
	}


/**
 * Allows the PrivateKey to set to the enveloped data
 */
	public void setPrivateKeyAndCertificate
			(PrivateKey privateKey, 
			 JCRYPTO_X509Certificate certificate) {
		this.privateKey = privateKey;
		this.recipientCertificate = certificate;
	}

	public void setRecipientCertificate
			(JCRYPTO_X509Certificate cert) {
		this.recipientCertificate = cert;
	}

	private void writeEnvelopeHeader()
	throws CoderException, ASN1Exception {
		super.contentNull = false;
		// Opens the ContentInfo SEQUENCE, the [0] explicit wrapper and the EnvelopedData SEQUENCE,
		// each with indefinite length (0x80), so the encrypted content can be streamed before its
		// size is known; each must later be closed by a pair of zero end-of-contents octets.
		super.stream = new ByteArrayOutputStream();
		super.stream.write(0x30);
		super.stream.write(0x80);
		super.der = DERCoder.encode(super.contentType);
		super.stream.write(super.der, 0, super.der.length);
		super.stream.write(0xA0);
		super.stream.write(0x80);
		super.stream.write(0x30);
		super.stream.write(0x80);
		super.der = DERCoder.encode(new ASN1Integer(version));
		super.stream.write(super.der, 0, super.der.length);
	}

/**
 * Public method implemented from the interface ASN1Interface
 */
	/* BER stored here - when decoding use and return bytes */
	public ASN1Object toASN1Object()
	throws ASN1Exception {
		ASN1Sequence aSeq = new ASN1Sequence();
		aSeq.addComponent(super.contentType);
		// version
		ASN1Sequence aSeq_envelopedData = new ASN1Sequence();
		aSeq_envelopedData.addComponent(new ASN1Integer(version));

		// recipient info
		ASN1SetOf aSet_RI = new ASN1SetOf(ASN1.SEQUENCE);
		RecipientInfo [] recipientInfosS = recipientInfos.getRecipientInfos();
		for (int index = 0; index < recipientInfosS.length; index++)
			aSet_RI.addComponent(recipientInfosS[index]);
		aSeq_envelopedData.addComponent(aSet_RI);

		// encrypted content info another ASN sequence
		ASN1Sequence aSeq_ECI;
		if (content != null) {
			try {
				content.setCipher(recipientInfo.getCipher());
			} catch (Exception e) {
				throw new ASN1Exception(e);
			}
			aSeq_ECI = new ASN1Sequence();
			aSeq_ECI.addComponent(content.getContentType());
			aSeq_ECI.addComponent(recipientInfo.getCipherAlgID());
			ASN1Sequence aSeq_data = (ASN1Sequence)content.toASN1Object();
			byte [] bytes = (aSeq_data.getNumberOfComponents() > 1) ?
				((ASN1OctetString)aSeq_data.getComponent(1)).getValue() : null;
			if (bytes != null) {
				aSeq_ECI.addComponent(new ASN1OctetString(bytes));
				// Implicit [0] tagging replaces the OCTET STRING tag. When there is no data this
				// component is left out.
				aSeq_ECI.setComponentImplicit(2, 0);
			}
		} else
			throw new ASN1Exception
				("EncryptedContentInfo is Null:: Its need not be null");

		aSeq_envelopedData.addComponent(aSeq_ECI);
		// make the envelopedData an explicit tagged [0] object
		aSeq.addComponent(aSeq_envelopedData);
		aSeq.setComponentExplicit(1, 0);
		// Set after building so that a decoded object re-emits its original encoding, which is
		// null for objects that were built here.
		aSeq.setBERBytes(this.encodedBytes);
		return aSeq;
	}
}

package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;

/**
 * One statement of the qualified certificate statements extension (RFC 3739).
 *
 * <pre>
 *   QCStatement ::= SEQUENCE {
 *     statementId    OBJECT IDENTIFIER,
 *     statementInfo  ANY DEFINED BY statementId OPTIONAL }
 * </pre>
 *
 * toASN1Object reads through the getters, so that subclasses can hold the fields themselves.
 */
public class QCStatement implements ASN1Interface {
    private ASN1ObjectIdentifier statementId;
    private ASN1Object statementInfo;

    /**
     * Creates an empty QCStatement.
     */
    public QCStatement() {
    }

    /**
     * Creates a QCStatement from its ASN.1 form.
     *
     * @exception ASN1Exception if the object is not a QCStatement
     */
    public QCStatement(ASN1Object obj) throws ASN1Exception {
        fromASN1Object(obj);
    }

    public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
        try {
            ASN1Sequence sequence = (ASN1Sequence) obj;
            // Both fields are set through the setters, not directly, so subclasses that override
            // them receive the decoded values.
            setStatementId((ASN1ObjectIdentifier) sequence.getComponent(0));
            // statementInfo is OPTIONAL. A one-component sequence passes null, and the setter is
            // still called, so a subclass also sees the absence.
            setStatementInfo(sequence.getNumberOfComponents() > 1 ? sequence.getComponent(1) : null);
        } catch (ASN1Exception e) {
            throw e;
        } catch (Exception e) {
            throw new ASN1Exception("QCStatement::fromASN1Object()", e);
        }
    }

    public ASN1ObjectIdentifier getStatementId() {
        return statementId;
    }

    public ASN1Object getStatementInfo() {
        return statementInfo;
    }

    public void setStatementId(ASN1ObjectIdentifier oid) {
        statementId = oid;
    }

    public void setStatementInfo(ASN1Object a1Obj) {
        statementInfo = a1Obj;
    }

    public ASN1Object toASN1Object() throws ASN1Exception {
        ASN1Sequence sequence = new ASN1Sequence();
        sequence.addComponent(getStatementId());
        // A null statementInfo is left out, which matches the OPTIONAL field on decode.
        if (getStatementInfo() != null)
            sequence.addComponent(getStatementInfo());
        return sequence;
    }

    public String toString() {
        // Only the identifier is printed, never statementInfo.
        return "QCStatement[" + getStatementId() + "]";
    }
}

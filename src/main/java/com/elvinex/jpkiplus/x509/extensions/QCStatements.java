package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.utils.QCStatement;

import java.util.Vector;

/**
 * The X.509 quilified cert statements extension.
 *
 */
public class QCStatements extends Extension {

   /**
    * Stays null until a statement is added or decoded; getExtensionValue before that fails with
    * NullPointerException, which is wrapped.
    */
   private Vector statements = null;

   /**
   * Constructs a QCStatements extension.
   */
   public QCStatements() {
       super(OIDs.qcStatements);
   }

   /**
   * Adds a QCStatement to the Vector of QCStatements.
   * @param stmt  A QCStatement object.
   */
   public void addQCStatement(QCStatement stmt) {
      if (this.statements == null) {
        this.statements = new Vector();
      }
      this.statements.addElement(stmt);
   }

   /**
   * Constructs this objects structure from an ASN1Object.
   */
   private void loadStatements(ASN1Object obj) throws Exception {
      // Replaces, rather than adds to, any statements already held.
      this.statements = new Vector();
      ASN1Sequence seq = (ASN1Sequence) obj;

      if (seq.getNumberOfComponents() > 0) {
         for (int i=0; i<seq.getNumberOfComponents(); i++) {
            this.statements.addElement(new QCStatement(seq.getComponent(i)));
         }
      }
   }

   /**
    * Returns null for an empty list, so an extension with no statements cannot be encoded.
    */
   private ASN1Object convertToASN1Object() throws ExtensionsException {

      try {
          ASN1Sequence  asn1Sequence = new ASN1Sequence();

          if (this.statements.size() > 0) {
             for (int i=0; i<this.statements.size(); i++) {
                // Each QCStatement is added straight into the SEQUENCE, so it must itself be an
                // ASN.1 component.
                asn1Sequence.addComponent((QCStatement) this.statements.elementAt(i));
             }
          } else return null;
          return (ASN1Object) asn1Sequence;

      } catch(Exception e) {
         throw new ExtensionsException("QCStatements.convertToASN1Object()", e);
      }
   }

    /**
    * Returns the DER encoding of this object.
    * @return ASN1OctetString    The DER encoded value of the qcStatements extension.
    * @throws ExtensionsException The exception thrown by the method.
    */
    public ASN1OctetString getExtensionValue() throws ExtensionsException {

        byte derEncoding[] = null;

        try {
            // Put the ASN1 sequence into an octet string
            ASN1Object obj = convertToASN1Object();
            // A null from convertToASN1Object makes encoding fail here, and that failure is
            // wrapped in ExtensionsException.
            ASN1OctetString asn1OctetString = new ASN1OctetString(DERCoder.encode(obj));
            return asn1OctetString;

        } catch(Exception e) {
            throw new ExtensionsException("QCStatements.getExtensionValue()", e);
        }
    }

    /**
    * Returns a Vector of qualified certificate statements.
    * @return Vector of QCStatement objects.
    */
    public Vector getQCStatements() {

       // Sanity check, if there are no statements, return null;
       if (this.statements != null && this.statements.size() > 0) {
          // The internal Vector itself is returned, so changes the caller makes alter this
          // extension.
          return this.statements;
       } else {
          // An empty list and an unset list both give null, never an empty Vector.
          return null;
       }

    }

    /**
    * Constructs this object out of the DER encoding found in the X509 extension. <br>
    * @param value ASN1OctetString  The DER encoding of the qcStatements extension.
    * @throws ExtensionsException
    */
    public void setExtensionValue(ASN1OctetString value) throws ExtensionsException {

        try {
           // Decode the sequence of statements.
           ASN1Object obj = DERCoder.decode(value.getValue());
           loadStatements(obj);
        } catch(Exception e) {
            throw new ExtensionsException("QCStatements.setExtensionValue()", e);
        }
    }

}

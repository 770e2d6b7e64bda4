/*
 * Models the basic constraints extension, which holds a cA flag and a path length, with -1 meaning
 * no path length. getExtensionValue writes cA and the path length only when cA is true, and
 * refuses a path length without cA. setExtensionValue resets both fields to their defaults, reads
 * up to two components and enforces the same rule. setPathLenConstraint is the only setter that
 * validates its input, accepting -1 or more.
 */
package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Boolean;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;

public class BasicConstraints extends Extension {
   private boolean ca = false;
   /**
    * NO_PATH_LENGTH marks a missing path length and is never written; passing it to
    * setPathLenConstraint clears a limit set earlier.
    */
   private int pathLenConstraint = NO_PATH_LENGTH;
   private static final int NO_PATH_LENGTH = -1;

   public BasicConstraints() {
      super(OIDs.basicConstraints);
   }

   public BasicConstraints(boolean ca) {
      super(OIDs.basicConstraints);
      this.setCA(ca);
   }

   /**
    * Throws when pathLenConstraint is below -1. The cA rule is checked only when encoding.
    */
   public BasicConstraints(boolean ca, int pathLenConstraint) throws ExtensionsException {
      super(OIDs.basicConstraints);
      this.setCA(ca);
      this.setPathLenConstraint(pathLenConstraint);
   }

   public boolean getCA() {
      return this.ca;
   }

   public ASN1OctetString getExtensionValue() throws ExtensionsException {
      try {
         ASN1Sequence sequence = new ASN1Sequence();
         // With ca false and path length 0 this throws. With ca false and path length -1 the
         // result is an empty SEQUENCE.
         if (!this.ca && this.pathLenConstraint != NO_PATH_LENGTH) {
            throw new ExtensionsException("BasicConstraints::getExtensionValue() - The pathLenConstraint can only be set if the cA field is true.");
         } else {
            // cA is written only when true, as DER leaves out the default false value.
            if (this.ca) {
               sequence.addComponent(new ASN1Boolean(this.ca));
               if (this.pathLenConstraint != NO_PATH_LENGTH) {
                  // A path length of 0 differs from -1, so it is written out.
                  sequence.addComponent(new ASN1Integer(this.pathLenConstraint));
               }
            }

            return new ASN1OctetString(DERCoder.encode(sequence));
         }
      } catch (Exception e) {
         throw new ExtensionsException(e);
      }
   }

   public int getPathLenConstraint() {
      return this.pathLenConstraint;
   }

   public void setCA(boolean ca) {
      this.ca = ca;
   }

   public void setExtensionValue(ASN1OctetString value) throws ExtensionsException {
      try {
         ASN1Sequence sequence = (ASN1Sequence)DERCoder.decode(value.getValue());
         // Reset first so that fields missing from the encoding fall back to their defaults and
         // not to earlier values.
         this.ca = false;
         this.pathLenConstraint = NO_PATH_LENGTH;
         int componentCount = sequence.getNumberOfComponents();
         ASN1Object component;
         if (componentCount > 0) {
            component = sequence.getComponent(0);
            // The first component may be a BOOLEAN or a BIT STRING, whose first bit is taken as
            // cA. Any other type leaves cA false, and a lone INTEGER is not read as the path
            // length because that happens only at index 1.
            if (component instanceof ASN1Boolean) {
               this.ca = ((ASN1Boolean)component).getValue();
            } else if (component instanceof ASN1BitString) {
               this.ca = ((ASN1BitString)component).getBooleanValue()[0];
            }
         }

         if (componentCount > 1) {
            component = sequence.getComponent(1);
            // The second component must be an INTEGER; any other type fails the cast, and the
            // failure is wrapped below.
            this.pathLenConstraint = ((ASN1Integer)component).getIntValue();
         }

         if (!this.ca && this.pathLenConstraint != NO_PATH_LENGTH) {
            throw new ExtensionsException("BasicConstraints::setExtensionValue() - The pathLenConstraint can only be set if the cA field is true.");
         }
      } catch (Exception e) {
         throw new ExtensionsException(e);
      }
   }

   public void setPathLenConstraint(int pathLenConstraint) throws ExtensionsException {
      // Accepts -1, which clears the limit, and any non-negative value; for example, -2 throws.
      if (pathLenConstraint >= NO_PATH_LENGTH) {
         this.pathLenConstraint = pathLenConstraint;
      } else {
         throw new ExtensionsException((new StringBuffer()).append("BasicConstraints::setPathLengthConstraint(int num) - the pathLenConstraint must be greater than 0. In this case it is ").append(pathLenConstraint).toString());
      }
   }

   public String toString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("BasicConstrants[ca=").append(this.ca);
      // The path length is shown only when one is set, so the default prints as
      // BasicConstrants[ca=false].
      if (this.pathLenConstraint != NO_PATH_LENGTH) {
         buffer.append(",pathLength=").append(this.pathLenConstraint);
      }

      buffer.append(']');
      return buffer.toString();
   }
}

package com.elvinex.jcrypto.pkcs;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1SetOf;
import com.elvinex.jcrypto.asn1.ASNStructured;

import java.util.Enumeration;
import java.util.Vector;

/**
 *  A set of PKCS #9 attributes.
 *  <pre>
 *  Attributes ::= SET OF Attribute
 *  Attribute ::= SEQUENCE {
 *     type    OBJECT IDENTIFIER,
 *     values  SET OF ANY DEFINED BY type }
 *  </pre>
 *  The same type may be added more than once.
 */
public class Attributes implements ASN1Interface, Cloneable
{
   /** The types of the attributes, in the order added. */
   private Vector types = new Vector();
   /** For each type, the Vector of its values. */
   private Vector values = new Vector();

   /**
    *  Constructs an empty set of attributes.
    */
   public Attributes()
   {
   }

   /**
    *  Constructs the attributes from their ASN.1 form.
    *
    *  @param o the SET OF Attribute.
    *  @exception ASN1Exception o has the wrong form.
    */
   public Attributes(ASN1Object o)
   throws ASN1Exception
   {
      fromASN1Object(o);
   }

   /**
    *  Adds an attribute with a single value.
    *
    *  @param type the attribute type.
    *  @param value the value.
    */
   public void addAttribute(ASN1ObjectIdentifier type, ASN1Object value)
   {
      // types and values are parallel: index i of one belongs to index i of the other, so every
      // change must touch both.
      Vector v = new Vector();
      v.addElement(value);
      types.addElement(type);
      values.addElement(v);
   }

   /**
    *  Returns a copy of these attributes; the values themselves are shared.
    *
    *  @return the copy.
    */
   public Object clone()
   {
      Attributes copy = new Attributes();
      // types is copied shallowly, and each value Vector gets its own copy. Adding values to the
      // copy leaves the original untouched.
      copy.types = (Vector) types.clone();
      for (int i = 0; i < values.size(); i++)
         copy.values.addElement(((Vector) values.elementAt(i)).clone());
      return copy;
   }

   /**
    *  Sets the attributes from their ASN.1 form, replacing those held.
    *
    *  @param o the SET OF Attribute.
    *  @exception ASN1Exception o has the wrong form.
    */
   public void fromASN1Object(ASN1Object o)
   throws ASN1Exception
   {
      // 49 is 0x31, the SET identifier with the constructed bit set.
      if (!(o instanceof ASNStructured) || o.getTagValue() != 49)
         throw new ASN1Exception("Attributes::fromASN1Object - not a SET OF Attribute");
      // Results are built in new Vectors and swapped in at the end. A malformed attribute throws
      // and leaves the held attributes unchanged.
      Vector newTypes = new Vector();
      Vector newValues = new Vector();
      ASNStructured set = (ASNStructured) o;
      for (int i = 0; i < set.getNumberOfComponents(); i++)
      {
         ASN1Object attribute = set.getComponent(i);
         if (!(attribute instanceof ASN1Sequence)
             || ((ASN1Sequence) attribute).getNumberOfComponents() != 2
             || !(attribute.getComponent(0) instanceof ASN1ObjectIdentifier)
             || !(attribute.getComponent(1) instanceof ASNStructured))
            throw new ASN1Exception("Attributes::fromASN1Object - expected SEQUENCE " +
                                    "{ OBJECT IDENTIFIER, SET OF values }");
         ASNStructured valueSet = (ASNStructured) attribute.getComponent(1);
         Vector v = new Vector();
         // An empty value set is accepted, and its attribute then has no first value.
         for (int j = 0; j < valueSet.getNumberOfComponents(); j++)
            v.addElement(valueSet.getComponent(j));
         newTypes.addElement(attribute.getComponent(0));
         newValues.addElement(v);
      }
      types = newTypes;
      values = newValues;
   }

   /**
    *  Returns the attribute types, in the order added.
    *
    *  @return an Enumeration of ASN1ObjectIdentifier.
    */
   public Enumeration getAttributeTypes()
   {
      return types.elements();
   }

   /**
    *  Returns the first value of each attribute, in the order of getAttributeTypes().
    *
    *  @return an Enumeration of ASN1Object.
    */
   public Enumeration getAttributeTypeValues()
   {
      // Attributes with no values contribute null, which keeps positions aligned with
      // getAttributeTypes().
      Vector first = new Vector();
      for (int i = 0; i < values.size(); i++)
         first.addElement(firstValue(i));
      return first.elements();
   }

   /**
    *  Returns the number of attributes.
    *
    *  @return the number of attributes.
    */
   public int getNumberAttributes()
   {
      return types.size();
   }

   /**
    *  Returns the first value of the first attribute of the given type.
    *
    *  @param type the attribute type.
    *  @return the value, or null when there is no such attribute.
    */
   public ASN1Object parseAttribute(ASN1ObjectIdentifier type)
   {
      // Lookup uses ASN1ObjectIdentifier.equals. With duplicate types, only the first one added is
      // found.
      int i = types.indexOf(type);
      return i < 0 ? null : firstValue(i);
   }

   private ASN1Object firstValue(int i)
   {
      Vector v = (Vector) values.elementAt(i);
      // null when the attribute has no values.
      return v.isEmpty() ? null : (ASN1Object) v.elementAt(0);
   }

   /**
    *  Returns the ASN.1 form, a SET OF SEQUENCE { type, SET OF values }.
    *
    *  @return the ASN1SetOf.
    *  @exception ASN1Exception an attribute cannot be encoded.
    */
   public ASN1Object toASN1Object()
   throws ASN1Exception
   {
      ASN1SetOf set = new ASN1SetOf();
      for (int i = 0; i < types.size(); i++)
      {
         // Attributes are written in the order held, each value set holding every value, not just
         // the first.
         ASN1SetOf valueSet = new ASN1SetOf();
         Vector v = (Vector) values.elementAt(i);
         for (int j = 0; j < v.size(); j++)
            valueSet.addComponent((ASN1Object) v.elementAt(j));
         ASN1Sequence attribute = new ASN1Sequence();
         attribute.addComponent((ASN1ObjectIdentifier) types.elementAt(i));
         attribute.addComponent(valueSet);
         set.addComponent(attribute);
      }
      return set;
   }
}

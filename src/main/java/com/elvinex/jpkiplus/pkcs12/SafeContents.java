/*
 * Holds an ordered list of PKCS #12 safe bags and converts it to and from an ASN.1 SEQUENCE. The
 * constructors and the addSafeBag overloads append bags, each wrapping a key, certificate, CRL,
 * nested SafeContents or typed secret in the matching bag class. fromASN1Object instead replaces
 * the whole list with one bag per sequence component, built by SafeBag.getInstance. toASN1Object
 * writes the bags back in list order. A protection algorithm identifier can be stored here, and it
 * is copied onto the bags only when getSafeBags is called.
 */
package com.elvinex.jpkiplus.pkcs12;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.CRLBag;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.CertBag;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.KeyBag;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.PKCS8ShroudedKeyBag;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.SafeContentsBag;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.SecretBag;

import java.security.PrivateKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class SafeContents implements ASN1Interface {

  /**
   * Raw Vector of bags, where every add method stores a SafeBag or a subclass of it. The casts in
   * getSafeBag, getSafeBags and toASN1Object rely on that.
   */
  private Vector bags;
  
  /**
   * Stays null unless setProtectionAlgorithm is called. Neither toASN1Object nor fromASN1Object
   * reads or writes it.
   */
  private ASN1ObjectIdentifier protectionAlgorithm = null;

  public SafeContents() {
    // Starts with capacity 0 and grows by one slot at a time.
    bags = new Vector(0, 1);
  }

  public SafeContents(ASN1Object contents) throws ASN1Exception {
    this();
    fromASN1Object(contents);
  }
  
  public SafeContents(ASN1ObjectIdentifier type, ASN1Object other) {
    this();
    addSafeBag(new SecretBag(type, other));
  }
  
  public SafeContents(SafeBag contents) {
    this();
    addSafeBag(contents);
  }
  
  public SafeContents(SafeContents contents) {
    this();
    // Wraps the given object by reference as a single nested bag instead of copying its bags.
    // Later changes to that object show up when this one is encoded.
    addSafeBag(new SafeContentsBag(contents));
  }

  public SafeContents(PrivateKey key) {
    this();
    addSafeBag(new KeyBag(key));
  }

  public SafeContents(PrivateKey key, Buffer password) throws Exception {
    this();
    addSafeBag(new PKCS8ShroudedKeyBag(key, password));
  }

  public SafeContents(X509CRL crl) {
    this();
    addSafeBag(new CRLBag(crl));
  }

  public SafeContents(X509Certificate cert) {
    this();
    addSafeBag(new CertBag(cert));
  }

  public void addSafeBag(ASN1ObjectIdentifier type, ASN1Object contents) {
    bags.addElement(new SecretBag(type, contents));
  }
  
  public void addSafeBag(SafeBag contents) {
    bags.addElement(contents);
  }

  public void addSafeBag(PrivateKey key) {
    bags.addElement(new KeyBag(key));
  }

  public void addSafeBag(PrivateKey key, Buffer password) throws Exception {
    bags.addElement(new PKCS8ShroudedKeyBag(key, password));
  }

  public void addSafeBag(X509CRL crl) {
    bags.addElement(new CRLBag(crl));
  }

  public void addSafeBag(X509Certificate cert) {
    bags.addElement(new CertBag(cert));
  }

  public void fromASN1Object(ASN1Object data) throws ASN1Exception {
    // The list is cleared first, so a null or non-SEQUENCE input leaves it empty rather than
    // keeping the old bags, and neither case raises an exception.
    bags.removeAllElements();
    if (data == null) {
      return;
    }
    if (!(data instanceof ASN1Sequence)) {
      return;
    }
    ASN1Sequence seq = (ASN1Sequence)data;
    int numberOfComponents = seq.getNumberOfComponents(); 
    for (int i=0; i<numberOfComponents; i++) {
      // If a component fails, the exception ends the loop and the bags read before it stay in the
      // list.
      bags.addElement(SafeBag.getInstance(seq.getComponent(i)));
    }
  }

  public int getNumberOfSafeBags() {
    return bags.size();
  }
  
  public ASN1ObjectIdentifier getProtectionAlgorithm() {
    return protectionAlgorithm;
  }

  public SafeBag getSafeBag(int index) {
    return (SafeBag)bags.elementAt(index);
  }
  
  public SafeBag[] getSafeBags() {
    int bagSize = bags.size();
    SafeBag[] safeBags = new SafeBag[bagSize];
    
    for (int i=0; i<bagSize; i++) {
      safeBags[i] = (SafeBag)bags.elementAt(i);
      // Each returned bag is the same object held in the list, so this stamps this container's
      // protection algorithm onto it, including null when none was set.
      safeBags[i].setProtectionAlgorithm(protectionAlgorithm);
    }
    
    return safeBags;
  }

  /**
   * Returns the same value as getNumberOfSafeBags.
   */
  public int getSize() {
    return bags.size();
  }

  public void removeSafeBag(SafeBag contents) {
    bags.removeElement(contents);
  }
  
  public void setProtectionAlgorithm(ASN1ObjectIdentifier protectionAlgorithm) {
    this.protectionAlgorithm = protectionAlgorithm;
  }
  
  public ASN1Object toASN1Object() throws ASN1Exception {
    ASN1Sequence seq = new ASN1Sequence();
    int size = bags.size();
    for (int i=0; i<size; i++) {
      SafeBag s = (SafeBag)bags.elementAt(i);
      // Bags are added directly rather than through getSafeBags, so setProtectionAlgorithm has no
      // effect on them here.
      seq.addComponent(s);
    }
    
    return seq;
  }

  public String toString() {
    String res = "";

    // Goes through getSafeBags, so printing also sets the protection algorithm on every bag. The
    // local array shadows the field.
    SafeBag[] bags = getSafeBags();
    res += "SafeContents made up of " + bags.length + " SafeBags.\n";
    for (int i=0; i<bags.length; i++) {
      res += bags[i].toString();
    }
    
    return res;
  }
}

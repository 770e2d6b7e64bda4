package com.elvinex.jpkiplus.x509;

/**
 * Marks an object that carries a signature over its own to-be-signed data, such as a certificate
 * or an OCSP request.
 */
public interface Signable {
}

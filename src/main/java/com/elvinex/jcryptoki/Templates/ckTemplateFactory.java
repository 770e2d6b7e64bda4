/*
 * Maps an object class, certificate type and key type to the most specific template class,
 * building specific templates with Defaults false, and falls back to the generic template for the
 * object class when none fits. Certificate type is consulted only for class 1 and key type only
 * for classes 2 to 4.
 */
package com.elvinex.jcryptoki.Templates;

/*
 * Creates ckObjectTemplates from an object class, certificate type and key type
 */
public class ckTemplateFactory {

    public static ckObjectTemplate create(int objClass, int certType, int keyType) {
        // Stays null as a marker: the key branches set it only for a supported class and key type
        // pair, and the fallback switch below fills it in otherwise.
        ckObjectTemplate template = null;

        switch (objClass) {
            case 0: { // data
                return new ckDataTemplate(false);
            }
            // Example: create(1, 0, 7) gives ckX509CertificateTemplate, while create(1, 3, 7)
            // gives a plain ckCertificateTemplate; key type plays no part here.
            case 1: { // certificate
                switch (certType) {
                    case 0: { // X.509
                        return new ckX509CertificateTemplate(false);
                    }
                    default:
                        return new ckCertificateTemplate();
                }
            }
            case 2: // public key
            case 3: // private key
            case 4: { // secret key
                switch (keyType) {
                    // An RSA or DSA key type with class 4 matches neither inner case, so template
                    // stays null and the secret key fallback applies.
                    case 0: { // RSA
                        switch (objClass) {
                            case 2: {
                                template = new ckRSAPublicKeyTemplate(false);
                                break;
                            }
                            case 3: {
                                template = new ckRSAPrivateKeyTemplate(false);
                                break;
                            }
                        }
                        break;
                    }
                    case 1: { // DSA
                        switch (objClass) {
                            case 2: {
                                template = new ckDSAPublicKeyTemplate(false);
                                break;
                            }
                            case 3: {
                                template = new ckDSAPrivateKeyTemplate(false);
                                break;
                            }
                        }
                        break;
                    }
                    // DES templates exist only for secret keys: create(4, 0, 20) gives
                    // ckDESKeyTemplate, but create(2, 0, 20) falls through to ckPublicKeyTemplate.
                    case 19: // DES variants
                    case 20:
                    case 21: {
                        switch (objClass) {
                            case 4: {
                                template = new ckDESKeyTemplate(false);
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }

        // The generic template for its class is used when no key specific one was chosen
        if (template == null)
        switch (objClass) {
            // Each of classes 2 to 4 without a specific template gets its generic template.
            case 2: {
                template = new ckPublicKeyTemplate();
                break;
            }
            case 3: {
                template = new ckPrivateKeyTemplate();
                break;
            }
            case 4: {
                template = new ckSecretKeyTemplate();
                break;
            }
            // Reached for any class other than 0 to 4, e.g. 5 or -1, since classes 0 and 1 have
            // already returned.
            default:
                template = new ckObjectTemplate();
        }

        return template;
    }
}

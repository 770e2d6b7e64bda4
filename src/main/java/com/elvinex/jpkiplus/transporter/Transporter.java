package com.elvinex.jpkiplus.transporter;

/**
* This interface is a template for transporting certificates.
*
*/
public interface Transporter {

}

package com.elvinex.jpkiplus.directory;

import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.Name;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * 
 *This class represents the high-level user access to an LDAP Directory.
 * This class provides and supports a generic access to an LDAP Version 3 directory.
 * 
 *The typical operations associated with a LDAPDirectory are as follows:
 * <p>
 *  1. Create a LDAPDirectory object and open connection to the directory by:<p>
 *       - Create a LDAPDirectory object with its host IP address and port number(default is 389), <p>
 *         and optionally, set the manager name and password if the directory access is restricted. <p>
 *       - Optionally, set the properties, search time out values, search scope, or <p>
 *         set the LDAP version number by <p>calling the following methods:
 *          setProperties(), setTimeLimit(int), setSearchScope(int), and setLDAPVersion(int).
 *       - Call LDAPDirectory.connect().
 *	 <p>
 *  2. Add certify or remove certificates into or from the Directory, or <p>
 *     search for (user) certificate or CRLs and obtain the results. <p>
 *	 <p>
 *  3. close the directory connection by LDAPDirectory.close().  
 *
 */
public class LDAPDirectory {
    
    private String serverUrl;    // LDAP server URL

    private int ldapVersion = 3;

    private DirContext context;

    private String managerName = null;

    private String managerPassword = null;

    private Hashtable environment = new Hashtable(5, 0.75f);

    private String baseDn = null;

    private String binaryOption = ";binary";

    private boolean v2Compatible = false; // true: attribute IDs are used without the ";binary" option


    /**
     * Dynamically set the timeout limit of the search request.
     */
    public static final String TIMEOUT = "com.elvinex.jpkiplus.ldap.timeout";

    /**
     * Dynamically set the LDAP Search scope used by a search request:
     *     <ul>
     *    <li>ONELEVEL_SCOPE
     *    <li>SUBTREE_SCOPE
     *    <li>OBJECT_SCOPE
     *    </ul>
     * 
     */
    public static final String SEARCH_SCOPE = "com.elvinex.jpkiplus.ldap.searchscope";

    /**
     * searching for the naming context itself. 
     */
    public final static int OBJECT_SCOPE   = 0;

    /**
     * searching for only the entries subordinate to the naming context. 
     */
    public final static int ONELEVEL_SCOPE = 1;

    /**
     * searching for the entry itself plus all subordinates of the entry. 
     */
    public final static int SUBTREE_SCOPE  = 2;

    
    
    /**
     * Initializes a new instance of the LDAPDirectory class.
     *
     * @param host - a String object that represents the IP address or hostname of LDAP directory
     *      server to connect to.
    */
    public LDAPDirectory(String host) {
	this(host, 389);
    }

    /**
     * Initializes a new instance of the LDAPDirectory class.
     *
     * @param host - a String object that represents the IP address or hostname of LDAP directory
     *      server to connect to.
     * @param port - Port number of LDAP Directory server
    */
    public LDAPDirectory(String host, int port) {
	if (host == null) {
	    host = new String();
	}
	
	if (host.indexOf("ldap://") == -1) {
	    serverUrl = new StringBuffer("ldap://").append(host).append(":").append(String.valueOf(port)).toString();
	} else {
	    serverUrl = new StringBuffer(host).append(":").append(String.valueOf(port)).toString();
	}

	initEnvironment();
    }

    /**
     * Initializes a new instance of the LDAPDirectory class.
     *
     * @param host - a String object that represents the IP address or hostname of LDAP directory
     *      server to connect to.
     * @param port - Port number of LDAP Directory server
     * @param managerName - a String object that are managerName used to connect to the LDAP
     *        Directory server.
     * @param manangerPassword - a String object that is manangerPassword for the above
     *      managerName used to connect to the LDAP Directory server.
    */
    public LDAPDirectory(String host, int port, 
			 String managerName, String manangerPassword) {
	this(host, port);
	setManagerNameAndPassword(managerName, manangerPassword);
	// Repeats what this(host, port) already did; initEnvironment only rewrites the URL, factory
	// and version keys, so it does not drop the manager credentials set just before.
	initEnvironment();
	
			}


			/**
			 * Adds a  CA X509 certificate into the "CACertificate" attribute of a CA entry 
			 * in an LDAP directory. This method will create any missing directory entries up
			 * to Organizational Unit level.
			 * 
			 * @param x509Certificate - X.509 Certificate to add into the LDAP Directory.
			 * @return true if the the X509Certificate was added
			 *  Note:
			 *  <br> In LDAP v3, attributes with binary syntax have the option ";binary" appended
			 *  to their attribute type when they are sent to the server. i.e. CACertificate requires
			 *  ";binary"  option for its value to be binary encoded.
			 *  <br> The option is left out when the following environment property is set:
			 *  <ul> 
			 *  " keytools.ldap.v2compatible" = "true"
			 *  </ul>
			 * 
			 */
			public boolean addCACertificate(X509Certificate x509Certificate)
			throws DirectoryException {
			return addCertificate(x509Certificate,  false);
			}
			
			/**
			 * Adds a user X509 certificate into the "UserCertificate" attribute of a 
			 * user entry in an LDAP directory. This method will create any missing directory 
			 * entries up to Organizational Unit level.
			 * 
			 * @param x509Certificate - X.509 Certificate to add into the LDAP Directory.
			 * @return true if the certificate is added into the directory.
			 *  
			 */
			public boolean addCertificate(X509Certificate x509Certificate)
			throws DirectoryException {
			return addCertificate(x509Certificate, true);
			}
			
			/**
			 * add a X509 CA or (user) certificate, which have the CA or 
			 * user specific DistInguishedNames related to the entry of the 
			 * certificate.  If the subject of the certificate had any Organizational
			 * Units, the method creates any missing parent hierachies of 
			 * the missing Organizational Units. 
			 * 
			 * @param x509Certificate - X.509 Certificate to add into the LDAP Directory.
			 * @param isUserCertificate - boolean that represents if the x509 certificate
			 *        is an user certificate. 
			 * @return true if the certificate is added into the directory, false if
			 *         the certificate is null.
			 * @throws DirectoryException - if a parent entry cannot be created or the
			 *         directory reports an error.
			 * 
			 */
			public boolean addCertificate(X509Certificate x509Certificate, 
			boolean isUserCertificate) 
			throws DirectoryException { 
			if (x509Certificate == null) {
				return false;
			}
			
			try {
				Name certj_dname = new Name(x509Certificate.getSubjectDN());
				if (certj_dname == null) {
					return false;
				}
				
				DirectoryName dname = new DirectoryName(certj_dname.toString(),"c,o,ou,cn");
				
				// Check if our Directory Information Tree has a 'Starting Point Entry"
				String name = (new DirectoryName(certj_dname.toString(),"c")).toString();
				String org  = (new DirectoryName(certj_dname.toString(),"o")).toString();
				String[] ou = (new DirectoryName(certj_dname.toString(),"ou")).toStringArray(false);
				
				// The country check is a substring test over the Vector's toString, so a country
				// value contained in any listed value, such as "e" in "[ie, de]", counts as
				// present and no starting point is created.
				if (getDomains().toString().toLowerCase().
					indexOf(certj_dname.getValueString(OIDs.countryOID).toLowerCase()) < 0) {
						if (addStartingPoint(name) == false) {
							throw new DirectoryException (
								new StringBuffer("Failed to create ").append(name).toString());
						}
					}
					
					// The organization and each OU are created top-down, because createSubcontext
					// needs the parent entry to exist already.
					if (! findEntry(new StringBuffer(org).append(",").append(name).toString())) {
						if (addOrganization(org, name) == false) {
							throw new DirectoryException(
								new StringBuffer("Failed to create ").append(org)
								.append(" under ").append(name).toString());
						}
					}
					
					String entry = "";
					String newDN = "";
					for (int i=0; i<ou.length; i++) {
						// newDN holds the OUs created so far, nearest first, with a trailing
						// comma, e.g. after "ou=A" then "ou=B" it is "ou=B,ou=A,", so entry
						// becomes "ou=B,ou=A,o=Org,c=IE".
						entry = new StringBuffer(newDN).append(org).append(",").append(name).toString();
						if (!findEntry(new StringBuffer(ou[i]).append(",").append(entry).toString())) {
							if (addOrganizationUnit(ou[i], entry) == false) {
								throw new DirectoryException(
									new StringBuffer("Failed to create ").append(ou[i])
									.append(" under ").append(entry).toString());
							}
						}
						// Prepending keeps the most recently created OU nearest the leaf, matching
						// the order in which the next child is placed under it.
						newDN = new StringBuffer(ou[i]).append(",").append(newDN).toString();
					}
					
					if (isUserCertificate) {
						return insertCertificate(dname.toString(true), x509Certificate);
					} else {
						return insertCACertificate(dname.toString(true), x509Certificate);
					}
			} catch (NullPointerException e) {
				throw new DirectoryException ("X509 Certificate not properly initialised." );
			} catch (NamingException ne) {
				throw new DirectoryException ("LDAP reported an error.", ne);
			} catch (Exception ce) {
				throw new DirectoryException(
					new StringBuffer("CertificateException:").append(
						ce.getMessage()).toString());       
			}
			}
			
			/**
			 * add an organization entry to an existing country entry in the 
			 * LDAP Directory you are currently connected to.
			 * 
			 * @param orgName - Organization Name (O) of the entry to be added.
			 * @param parentName - Parent of the Organization name specified (C).
			 * @return true if the entry was added in (or already exists in the Directory).
			 * 
			 */
			public boolean addOrganization(String orgName, String parentName) {
			if (orgName == null || parentName == null) {
				return false;
			}
			
			// The value must carry its "o=" prefix, since substring(2) strips it to get the
			// attribute value; "o=" on its own (length 2) is rejected.
			if (orgName.length() <= 2 || orgName.toLowerCase().startsWith("o=") == false) {
				return false;
			}
			
			orgName =  DirectoryName.escapeForwardSlash(orgName);
			
			parentName = DirectoryName.escapeForwardSlash(parentName);
			
			Attributes lAttrib = new BasicAttributes();
			
			Attribute objectClass = new BasicAttribute("objectclass");
			objectClass.add("top");
			objectClass.add("organization");
			
			lAttrib.put(objectClass);
			
			// Hence add the attr : "o" 
			lAttrib.put(new BasicAttribute("o",  
			orgName.substring(2)));  
			
			try {
				context.createSubcontext(
			                    new StringBuffer(orgName).append(",").append(parentName).toString(),  lAttrib); 
				return true;
			} catch (NameAlreadyBoundException ne) {
				return true;        // already exists, nothing to do here
			} catch (AttributeInUseException ae) {
				return true;        // already exists, nothing to do here
			} catch (NamingException e2) {
				return false;  
			} 
			}
			
			/**
			 * add an organization unit entry to an existing organization entry
			 * in the LDAP Directory you are currently connected to.
			 * 
			 * @param orgUnit - Organization Unit (OU) of the entry to be added.
			 * @param parentName - Parent of the Organization unit name specified (OU,O,C,...).
			 * @return true if the entry was added in (or already exists in the Directory).
			 * 
			 */
			public boolean addOrganizationUnit(String orgUnit, String parentName) {
			
			if (orgUnit == null || parentName == null) {
				return false;
			}
			
			// As for organizations, "ou=" is required and stripped by substring(3); a bare "ou="
			// is rejected.
			if (orgUnit.length() <= 3 || orgUnit.toLowerCase().startsWith("ou=") == false) {
				return false;
			}
			
			orgUnit = DirectoryName.escapeForwardSlash(orgUnit);
			
			parentName = DirectoryName.escapeForwardSlash(  parentName);
			
			Attributes lAttrib = new BasicAttributes();
			
			Attribute objectClass = new BasicAttribute("objectclass");
			objectClass.add("top");
			objectClass.add("organizationalUnit");
			
			lAttrib.put(objectClass);
			
			// Hence add the attr : "ou" 
			lAttrib.put(new BasicAttribute("ou",  
			orgUnit.substring(3)));  
			
			try {
				context.createSubcontext(new StringBuffer(orgUnit)
				.append(",").append( parentName).toString(),  lAttrib); 
				return true;
			} catch (NameAlreadyBoundException ne) {
				return true;        // already exists, nothing to do here
			} catch (AttributeInUseException ae) {
				return true;        // already exists, nothing to do here
			} catch (NamingException e2) {
				return false;  
			} 
			}
			
			/**
			 * add a "Stating Point" (country) entry into the LDAP Directory you are using
			 * currently. The value may be given with or without the "c=" prefix; the
			 * entry is created with the object classes "top" and "country".
			 * 
			 * @param c - "C", Country string
			 * @return true if the entry (or a starting point) is added already exists,
			 *         false if the c string is null.
			 * @throws DirectoryException - if the server does not allow the operation.
			 */
			public boolean addStartingPoint(String c) throws DirectoryException {
			if (c == null) {
				return false;
			}
			c =  DirectoryName.escapeForwardSlash(c);
			
			String name = "";
			// The prefix test ignores case, so "C=IE" gives the value "IE" and the name is kept as
			// given.
			if (c.toLowerCase().startsWith("c=")) {
				name = c.substring(2);
			} else {
				name = c;
				c = new StringBuffer("c=").append(c).toString();
			}
			
			Attributes lAttrib = new BasicAttributes();
			
			Attribute objectClass = new BasicAttribute("objectClass");
			objectClass.add("top");
			objectClass.add("country");
			
			lAttrib.put(objectClass);
			
			lAttrib.put(new BasicAttribute("c", name));
			
			
			try {
				context.createSubcontext(c, lAttrib);
				return true;
			} catch (NameAlreadyBoundException ne) {
				return true;
			} catch (AttributeInUseException ae) {
				return true;        // already exists, nothing to do here
			} catch (NamingException e2) {
				// Unlike the organization and OU methods, other naming failures here are thrown
				// rather than returned as false.
				throw new DirectoryException(
					"Creating a new StartingPoint may not be permitted by this directory", e2);
			}
			}
			
			/**
			 * Bind this LDAPDirectory object to the LDAP Server.
			 * 
			 * @see #connect
			 * @throws DirectoryException - if fails to bind to the specified Directory host.
			 */
			public void bind() throws DirectoryException {
			connect();
			}
			
			/**
			 * close an active directory connection.
			 */
			public void close() {
			unbind();
			}
			
			/**
			 * Bind to the LDAP Directory of the ldapUrl specified by the constructor.
			 * 
			 * @see #close 
			 * @throws DirectoryException - if fails to bind to the specified Directory host.
			 */
			public void connect() throws  DirectoryException {
			try {
				
				// Set authentication
				if (environment.containsKey(Context.SECURITY_AUTHENTICATION) == false) {
					// With both name and password null the bind is anonymous; if only one of them
					// is set, the bind fails instead of falling back to anonymous.
					if ( (managerName == null) && (managerPassword == null)) {
						environment.put(Context.SECURITY_AUTHENTICATION, "none");
					} else {
						if (managerName == null || managerName.length() == 0) {
							throw new AuthenticationException("[LDAP: No Such Object]");
						}
						if (managerPassword == null || managerPassword.length() == 0) {
							throw new AuthenticationException("[LDAP: No Such Object]");
						}
						environment.put(Context.SECURITY_AUTHENTICATION, "simple");
						if (managerName != null) {
							environment.put(Context.SECURITY_PRINCIPAL, managerName);
						}
						if (managerPassword != null) {
							environment.put(Context.SECURITY_CREDENTIALS, managerPassword);
						}
					}
				}
				context = new InitialDirContext(environment);
				
				// The mere presence of the key switches to v2 mode; its value is never read, so
				// setting it to "false" through setProperties still enables v2 mode.
				if (environment.containsKey("keytools.ldap.v2compatible")) {
					// v2Compatible is only ever set to true here and never reset, so a later
					// connect with a different environment keeps the earlier v2 mode.
					v2Compatible = true;    // the server we connect to is LDAPv2.
				}
			} catch (NamingException ne) {
				throw new DirectoryException("Failed to bind ", ne);
			}
			
			}
			
			/**
			 * initialise the LDAP environment hashtable with the URL, context factory and version.
			 */
			private void initEnvironment() {
			environment.put(Context.PROVIDER_URL, serverUrl);
			environment.put(Context.INITIAL_CONTEXT_FACTORY,
			"com.sun.jndi.ldap.LdapCtxFactory");
			environment.put("java.naming.ldap.version", String.valueOf(ldapVersion));
			}
			
			/**
			 * Enables v2 compatibility in the environment settings.
			 */
			
			private void enableV2Compatible() {
			environment.put("keytools.ldap.v2compatible", "true");
			}
			
			
			/** 
			 * test if an entry in the Directory (by the dname) exists or not. 
			 * 
			 * @param entryWanted - Directory Name to search for.
			 * @return true if the directory entry exist, false otherwise.
			 * 
			 */
			public boolean findEntry (String entryWanted) {  
			if (entryWanted == null) {
				return false;
			}
			try {
				entryWanted = DirectoryName.escapeForwardSlash(entryWanted);
				Attributes searchAttrs = new BasicAttributes(true);
				searchAttrs.put(new BasicAttribute("cn"));
				searchAttrs.put(new BasicAttribute("ou"));
				searchAttrs.put(new BasicAttribute("o"));
				searchAttrs.put(new BasicAttribute("c"));
				
				// This is a search by matching attributes with the entry as the base: any
				// enumeration returned means the base was found, even one with no results, and a
				// missing base shows up as a NamingException, which gives false.
				NamingEnumeration ne = context.search(entryWanted, searchAttrs);
				if (ne == null) {
					return false;
				}
				return true;
			} catch (NamingException ne) {
				return false;
			} 
			}
			
			
			/**
			 * retrieve Authority Certificate Revocation List (ACRL) from LDAP server
			 * 
			 * @param entryWanted - Directory Name to retrieve ACRLs for.
			 * @return an array of X.509 ACRLs associated with the entry Directory Name provided.
			 * @throws CertificateException - If a value returned by the LDAPDirectory
			 *         retrieval request cannot be parsed.    
			 * @throws NamingException - If there is a problem with naming.     
			 */
			public X509CRL[] getARLs(String entryWanted)
			throws NamingException, CertificateException {
			X509CRL  array[] = null;
			
			Vector values = getAttributes(entryWanted, 
			new StringBuffer("authorityrevocationlist").append(
				(v2Compatible) ? ""  : binaryOption).toString());
			
			// An empty or missing attribute gives an empty array rather than null, so callers can
			// iterate without checking for null.
			if (values == null || values.size() <= 0) {
				array = new X509CRL[0];
				return array;
			}
			int nValues = values.size();
			
			array = new X509CRL[nValues];
			
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			
			for (int i=0; i<nValues; i++) { 
				try {
					// Each value is cast to byte[], which holds for the binary syntax; a server
					// returning a String value makes the cast fail, and that failure is rethrown
					// as CertificateException.
					array[i] = (X509CRL)cf.generateCRL(
			new ByteArrayInputStream( (byte[]) values.elementAt(i)));
				} catch (Exception e) {
					throw new CertificateException(e.getMessage());
				}
			}
			return array;
			}
			
			
			/** extract the values of a certain attribute ID from the attributes
			 * and return them as a Vector, or null if there are none.
			 */
			private Vector extractValues(Attributes attrs, String attrID)
			throws NamingException {   
			if (attrs == null || attrID == null) {
				return null;
			}
			
			Vector vect = new Vector();
			NamingEnumeration ne = attrs.getAll();
			// The ID is matched without regard to case, and values of every matching attribute are
			// merged into one Vector.
			while (ne.hasMoreElements()) {
				Attribute attr = (Attribute)ne.next();
				if (attrID.equalsIgnoreCase(attr.getID())) {
					Enumeration ev = attr.getAll();
					while (ev.hasMoreElements()) {
						vect.addElement(ev.nextElement());
					}
				}
			}
			
			// An attribute that is present but has no values gives null, the same as a missing
			// attribute.
			if (vect.size() == 0) {
				return null;
			}
			
			return vect;
			}
			
			
			/**
			 * retrieve a Vector of attributes contained under a
			 * Directory Name and attribute ID requested.
			 * 
			 * @param entryWanted - Directory Name to retrieve from
			 * @param attID - the attribute id ("CACertificate;binary" if the server(v3)
			 *   we are searching from does the binary encoding of attributes of syntax
			 *   octect string (e.g CACertificate, UserCertificate...). If the server
			 *   being searched supports the v2 (i.e. CACertificate), one will need
			 *   to specify the "environment" property "keytools.ldap.v2compatible"
			 *   for the connection.
			 *   
			 *    retrieve attributes of the Directory Name that you provided.
			 *   see the attribute property requirement above before proceeding.
			 * 
			 * @return an vector of byte array(s) associated with the Directory Name given.
			 * @throws NamingException - If there is a problem with naming.      
			 */
			public Vector getAttributes(String entryWanted, String attID)
			throws NamingException { 
			Attributes attrs = null;   
			try {
				String[] attidFormat = { attID } ;
				entryWanted = DirectoryName.escapeForwardSlash(entryWanted);
				attrs = context.getAttributes(entryWanted, attidFormat);
			} catch (NullPointerException npe) {
			}
			if (attrs == null) {
				return null;
			}
			Vector v = null;
			
			// Got results. The v for the attribute = Vector of byte arrays.
			v = extractValues(attrs, attID);
			return v;
			} 
			
		
			/**
			 * Retrieve the CA (X.509) Certificates of an entry identified by the
			 * Directory Name you provide.
			 * 
			 * @exception CertificateException - If a value returned by the LDAPDirectory
			 * retrieval request cannot be parsed.
			 * @return an array of the CA Certificate(s) of
			 * the Directory Name provided.
			 * 
			 */
			public X509Certificate[] getCACertificates(String dname) 
			throws NamingException, CertificateException {
			if (dname == null) {
				throw new NamingException("dname passed in is null");
			}
			
			Vector values = getAttributes(
			DirectoryName.escapeForwardSlash(dname),
			new StringBuffer("cacertificate").append(
			(v2Compatible) ? "" : binaryOption).toString());
			
			if (values == null || values.size() == 0) {
				return new X509Certificate[0];
			}
			
			int nValues = values.size();
			X509Certificate[] array= new X509Certificate[nValues];
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			for (int i=0; i<nValues; i++) { 
				try {
					array[i] = (X509Certificate)cf.generateCertificate(
			new ByteArrayInputStream( (byte[]) values.elementAt(i)));
				} catch (Exception e) {
					throw new CertificateException(e.getMessage());
				}
			}
			return array;
			}
			
			/**
			 * retrieve (full) Certificate Revocation List from LDAP server
			 * 
			 * @param entryWanted - Directory Name to retrieve CRLs for.
			 * @return an array of X.509 CRL associated with the entry Directory Name provided.
			 * @throws CertificateException - If a value returned by the LDAPDirectory
			 * retrieval request cannot be parsed.
			 * @throws NamingException - If there is a problem with naming.
			 */
			public X509CRL[] getCRLs(String entryWanted)
			throws NamingException, CertificateException {
			X509CRL array[] = null;
			
			Vector values = getAttributes(entryWanted, 
			new StringBuffer("certificateRevocationList").append(
			(v2Compatible) ? "" : binaryOption).toString());
			
			if (values == null || values.size() <= 0) {
				array = new X509CRL[0];
				return array;
			}
			int nValues = values.size();
			
			array = new X509CRL[nValues];
			
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			
			for (int i=0; i<nValues; i++) { 
				try {
					array[i] = (X509CRL)cf.generateCRL(
			new ByteArrayInputStream( (byte[]) values.elementAt(i)));
				} catch (Exception e) {
					throw new CertificateException(e.getMessage());
				}
			}
			return array;
			}
			
			
			/**
			 * provide access to the internals of the LDAPDirectory object
			 * 
			 * @return the DirContext driver
			 */
			public DirContext getDirContext() {
				return context;
			}
		
			
			/**
			 * get the possible Country entries in the Directory Information Tree
			 * of the currently connected LDAP Directory server. That is, identify all of
			 * the entries under the "Starting Point(s)" of the Directory.
			 * 
			 * @return A Vector of String(s) that represents the Country entries.
			 * @throws NamingException - If the search is unsuccessful due to naming problems
			 */
			public Vector getDomains() throws NamingException {
			Vector vect = new Vector();
			
			if (context == null) {
				return vect;
			}
			
			
			Attributes searchAttrs = new BasicAttributes(true);
			searchAttrs.put(new BasicAttribute("c"));
			
			String attrsToReturn[] = new String[1];
			attrsToReturn[0] = "c";
			// A subtree-less default search from the empty base with a "c" matching attribute;
			// only the "c" values are collected, as strings.
			NamingEnumeration ne = context.search("", searchAttrs, attrsToReturn);
			while (ne != null && ne.hasMore()) {
				
				SearchResult sr = (SearchResult) ne.next();
				Attributes attrib = sr.getAttributes();
				
				if (attrib != null) {
					NamingEnumeration namingEnum = attrib.getAll();
					while (namingEnum.hasMoreElements()) {
						
						Attribute attr = (Attribute) namingEnum.next();
						String id = attr.getID();
						NamingEnumeration  values = attr.getAll();
						while (values.hasMoreElements()) {
							// Every value is read so the loop advances; only values of "c"
							// attributes are kept.
							Object value = values.nextElement();
							if (id.equalsIgnoreCase("c") ) {
								vect.addElement(value.toString());
							}
						}
					}
				}
			}
			return vect;
			}
			
			/**
			 * get the name(s) of the Naming Context(s) managed by the currently
			 * connected LDAP v3 Server.
			 * 
			 * @return An array of String(s) that represents the Naming Context(s).
			 * @throws NamingException - If the search is unsuccessful due to naming problems
			 * 
			 */
			public String[] getNamingContexts() throws NamingException {
			String[] array = new String[0];
			
			String[] attrIDs = new String[1];
			attrIDs[0] = "namingcontexts";
			
			// Reads the root DSE; if the server returns no namingcontexts attribute, atts is null
			// and the size call throws NullPointerException.
			Attributes attr =  context.getAttributes("", attrIDs);
			Attribute atts = attr.get("namingcontexts");
			
			array = new String[atts.size()];
			
			for (int i=0; i<array.length; i++) {
				array[i] = (String) atts.get(i);
			}
			return array;
			}
			
			
			/**
			 * get/output all the properties of the LDAP Client Provider driver
			 * 
			 * @return Hashtable object that represents the driver initialised properties.
			 */  
			public Hashtable getProperties() {
			return environment;
			}
			
			/**
			 * get the dynamic value of the current search Scope for the next search request.
			 * 
			 * @see #setSearchScope(int)
			 * @return int value of the current search scope.
			 */
			public int getSearchScope() {
			// 2 is SUBTREE_SCOPE, matching the default used by search when no scope is set.
			int scope = 2;
			if (environment.containsKey(SEARCH_SCOPE) == true) {
				// The cast assumes an Integer; a String put under SEARCH_SCOPE through
				// setProperties throws ClassCastException here and in search.
				Integer i = (Integer) environment.get(SEARCH_SCOPE);
				scope = i.intValue();
			}
			return scope;
			}
			
			/**
			 *  get the dynamic value of the current search time limit
			 *  of the LDAPDirectory object. The default is no limit.
			 *  
			 *  @see #setTimeLimit(int)
			 *  @return int value of the current search time limit.
			 */
			public int getTimeLimit() {
			if (environment.containsKey(TIMEOUT) == true) {
				Integer i = (Integer) environment.get(TIMEOUT);
				return i.intValue();
			} else {
				// 0 means no time limit in SearchControls.
				return 0;  // 0 = no time limit
			}
			}
			
			
			/**
			 * retrieve User X.509 certificates which are contained under an entry
			 * identified by the Directory Name provided
			 * 
			 * @exception CertificateException - If a value returned by the LDAPDirectory
			 * (server) retrieval request cannot be parsed.
			 * @param dname - Directory Name to retrieve User Certificates for.
			 * @return an array of X.509 Certificates associated with the entry Directory Name provided.
			 * @throws NamingException - If there is a problem with naming.
			 * 
			 */
			public X509Certificate[] getUserCertificates(String dname) 
			throws NamingException, CertificateException {
			if (dname == null) {
				throw new NamingException("dname passed in is null");
			}
			Vector values = getAttributes(
			DirectoryName.escapeForwardSlash(dname),
			new StringBuffer("usercertificate").append(
			(v2Compatible) ? "" : binaryOption).toString());
			
			if (values == null || values.size() <= 0 ) {  
				return new X509Certificate[0];
			}
			
			int nValues = values.size();
			X509Certificate[] array = new X509Certificate[nValues];
			
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			for (int i=0; i<nValues; i++) { 
				try {
					array[i] = (X509Certificate)cf.generateCertificate(
			new ByteArrayInputStream( (byte[]) values.elementAt(i)));
				} catch (Exception e) {
					throw new CertificateException(e.getMessage());
				}
			}
			return array;  
			}
			
			/**
			 * add a X.509 certificate into a CA entry in an LDAP V3 directory. 
			 * The method assumes that all the Organizational Units (OU), Organizile Unit(O)
			 * and Country (C) levels of a certificate's subject has been created or exist in 
			 * the directory.
			 * 
			 * @param subjectName - the name of the Entry in the Directory.
			 * @param cert - X509Certificate.
			 * @return true if the addition is successful, false otherwise
			 * @throws DirectoryException - if the certificate blob could not be encoded.
			 */
			public boolean insertCACertificate(String subjectName, X509Certificate cert)
			throws DirectoryException {
			if (cert == null) {
				return false;
			}
			
			if (subjectName == null || subjectName.length() == 0) {
				return false;
			}
			
			try {
				Name name = new Name(cert.getSubjectDN());
				if (name == null) {
					return false;
				}
				
				Attributes lAttrib = new BasicAttributes();
				
				Attribute objectClass = new BasicAttribute("objectclass");
				objectClass.add("top");
				objectClass.add("applicationProcess");
				objectClass.add("certificationAuthority");
				lAttrib.put(objectClass);
				
				// The cn comes from the certificate subject, not from subjectName; the two should
				// agree, or the server may reject the entry because the cn value is not part of
				// the DN.
				lAttrib.put(new BasicAttribute("cn", 
					name.getValueString(OIDs.commonNameOID)));
				
				
				Attribute cAttrib = new BasicAttribute(
				new StringBuffer("caCertificate").append(
				(v2Compatible) ? "" : binaryOption).toString());
				// The DER encoding is stored as a byte array, which JNDI sends as a binary value.
				cAttrib.add(cert.getEncoded());
				lAttrib.put(cAttrib);
				
				subjectName = DirectoryName.escapeForwardSlash(subjectName);
				// Creates a new entry; an existing entry is not updated, so a second certificate
				// for the same subject gives false.
				context.createSubcontext(subjectName, lAttrib);
				return true;
			} catch (NullPointerException e) {
				System.out.println(new StringBuffer(String.valueOf(e)).append(e.getMessage()).toString());
				return false;
			} catch (CertificateEncodingException ce) {
				throw new DirectoryException("Failed to Encode CACertificate ", ce);
			} catch (AttributeInUseException ae) { // already exists, nothing to do here
				return false;
			} catch (NameAlreadyBoundException ne) {
				System.out.println(new StringBuffer(String.valueOf(ne)).append(ne.getMessage()).toString());
				return false;
			} 
			catch (NamingException ne) {
				System.out.println(new StringBuffer(String.valueOf(ne)).append(ne.getMessage()).toString());
				return false;
			} 
			}
			
			/**
			 * add a X.509 certificate into a user entry in an LDAP V3 directory. 
			 * The method assumes that all the Organizational Units (OU), Organizile Unit(O)
			 * and Country (C) levels of a certificate's subject has been created or exist in 
			 * the directory.
			 * 
			 * @param subjectName - the name of the Entry to be added in the Directory.
			 * @param cert - X509Certificate to add into the Directory.
			 * @return true if the addition is successful, false otherwise
			 * @throws DirectoryException - if the certificate blob could not be encoded.
			 */
			public boolean insertCertificate(String subjectName, X509Certificate cert)
			throws DirectoryException {
			if (cert == null) {
				return false;
			}
			
			if (subjectName == null || subjectName.length() == 0) {
				return false;
			}
			try {
				Name name = new Name(cert.getSubjectDN());
				if (name == null) {
					return false;
				}
				Attributes lAttrib = new BasicAttributes();
				
				Attribute objectClass = new BasicAttribute("objectclass");
				objectClass.add("top");
				objectClass.add("person");
				objectClass.add("organizationalPerson");
				objectClass.add("inetOrgPerson");
				
				lAttrib.put(objectClass);
				
				String commonName = name.getValueString(OIDs.commonNameOID);
				
				lAttrib.put(new BasicAttribute("cn", commonName));
				String surname = name.getValueString(OIDs.surnameOID);
				// sn is needed by the person object class, so a placeholder is used when the
				// subject has no surname.
				if (surname == null || surname.length() == 0) {
					surname = "Surname Unknown";
				}
				
				lAttrib.put(new BasicAttribute("sn", surname));
				
				String emailAddr = name.getValueString(OIDs.emailAddressOID);
				// The mail attribute is optional and is only added when the subject carries an
				// email address.
				if (emailAddr != null && emailAddr.length() != 0) { 
					lAttrib.put(new BasicAttribute("mail", emailAddr));
				}
				
				Attribute uAttrib = new BasicAttribute(
				new StringBuffer("userCertificate").
				append((v2Compatible) ? "" : binaryOption).toString());
				uAttrib.add(cert.getEncoded());
				
				lAttrib.put(uAttrib);
				
				subjectName = DirectoryName.escapeForwardSlash(subjectName);
				// As with CA certificates, an entry that already exists is not updated and the
				// call returns false.
				context.createSubcontext( subjectName, lAttrib);
				return true;
				} catch (NullPointerException e) {
				e.printStackTrace();
				return false;
				}catch (CertificateEncodingException ce) {
				throw new DirectoryException("Failed to Encode Certificate ", ce);
				} catch (AttributeInUseException ae) {
				ae.printStackTrace();
				return false;
				} catch (NameAlreadyBoundException e2) {
				e2.printStackTrace();
				return false;  
				} catch (NamingException ne) {
				ne.printStackTrace();
				return false;   
				}
			}
			
			/**
			 * delete the Directory Entry from the LDAP directory server
			 * 
			 * @param subjectName - the Directory entry to delete
			 * @return true if the deletion was successful, false otherwise.
			 */
			public boolean removeCertificate(String subjectName) {
			if (subjectName == null || subjectName.length() == 0) {
				return false;
			}
			
			subjectName = DirectoryName.escapeForwardSlash(subjectName);
			try {
				// Fails with a NamingException, and so returns false, if the entry still has
				// children, since LDAP deletes only leaf entries.
				context.destroySubcontext(subjectName);
			} catch (NamingException ne) {
				return false;
			}
			return true;
			} 
			
			
			/**
			 * search the Directory for certificates and CRLs associated with
			 * the entry (Directory Name) with a dynamic filter provided.
			 * The search scope and time limit are taken from the environment properties.
			 * @see #setProperties
			 * @see #setSearchScope
			 * @see #setTimeLimit
			 * 
			 * @param dname - Directory Name you are searching for
			 * @param attrsToRetrieve - the search filter applied under the Directory Name.
			 * @return NamingEnumeration object that represents the result of the search,
			 *      or null if dname is null. Use the iterated object, SearchResult to
			 *      extract all the values of the entry.
			 * @throws NamingException - if the search is unsuccessful 
			 */
			
			public NamingEnumeration search(String dname, String attrsToRetrieve) 
			throws NamingException {
			if (dname == null) {
				return null;
			}
			
			dname = DirectoryName.escapeForwardSlash(dname);
			
			SearchControls scontrol = new SearchControls();
			if (environment.containsKey(SEARCH_SCOPE) == true) {
				Integer i = (Integer)environment.get(SEARCH_SCOPE);
				scontrol.setSearchScope(i.intValue());
			} else {
				// With no scope set, the search covers the whole subtree under dname.
				scontrol.setSearchScope(SUBTREE_SCOPE); 
			}
			if ( environment.containsKey(TIMEOUT) == true) {
				Integer i = (Integer) environment.get(TIMEOUT);
			// JNDI reads this limit in milliseconds, and 0 means no limit.
			scontrol.setTimeLimit(i.intValue());
			}
			
			return context.search(dname, attrsToRetrieve, scontrol);
			}
			
			/**
			 * search the Directory for certificates and CRLs associated with
			 * the entry (Directory Name) with a dynamic filter provided.
			 * @see #setProperties
			 * @see #setSearchScope
			 * @see #setTimeLimit
			 * 
			 * The attributes retrieved will satisfy the Attribute ID you specified.
			 * @param dname - Directory Name you are searching for
			 * @param attrsToRetrieve - the search filter applied under the Directory Name.
			 * @param attrID - the Attribute ID you wish to retrieve in the result
			 *        of the search.
			 * @return Vector object that represents the attribute value(s) of the
			 *        first entry found, or null.
			 * @throws NamingException - if the search is unsuccessful 
			 */
			public Vector search(String dname, String attrsToRetrieve,
			String attrID) throws NamingException {
			
			NamingEnumeration ne = search(dname, attrsToRetrieve);
			
			while (ne != null && ne.hasMore()) {
				SearchResult sr = (SearchResult) ne.next();
				Attributes attrib = sr.getAttributes();
				
				if (attrib != null) {
					// Only the first result with attributes is used; later results are never read,
					// and null comes back if that first entry lacks attrID.
					return extractValues(attrib, attrID);
				}
			}
			return null;
			}
			
			/**
			 * set the new Directory Context object to this LDAPDirectory 
			 * @param context - a new directory context
			 */
			public void setDirContext(DirContext context) {
				this.context = context;
			}
			
			/**
			 * enable the LDAP Version that the client is using
			 * before bind() or connect() call.
			 * 
			 * @param version - the version of server to use
			 */
			public void setLDAPVersion(int version) { 
			// Version must be set before connect(), because the environment is only read when the
			// InitialDirContext is built.
			ldapVersion = version;
			// Rewrites the URL, factory and version keys so the new version value reaches the
			// environment; other entries set through setProperties are kept.
			initEnvironment();
			// Only version 2 adds the v2 key, and other versions never remove it, so going back
			// from 2 to 3 keeps the v2 key, which connect() then honours.
			if (version == 2) {
				enableV2Compatible();
			}
			}
			
			/**
			 * set the manager name and password for binding.
			 * @param managerName - a String object that are managerName used to connect to the LDAP
			 *        Directory server.
			 * @param password - a String object that is password for the supplied managerName
			 */
			public void setManagerNameAndPassword(String managerName, String password) {
			this.managerName = managerName;
			managerPassword = password;
			}
			
			/**
			 * allows the caller to express some customisation to the
			 * environment variables of the LDAPDriver store for this LDAPDirectory.
			 * 
			 * @param prop - Hashtable object containing new settings.
			 *  
			 */
			public void setProperties(Hashtable prop) {
			if (prop == null) {
				return;
			}
			Enumeration ef = prop.keys();
			while (ef.hasMoreElements()) {
				String key = (String) ef.nextElement();
				// Entries are merged into the environment, overwriting keys of the same name;
				// values take effect on the next connect(), except the scope and timeout, which
				// are read on each search.
				environment.put(key, prop.get(key));
			}
			}
			
			/**
			 * set the search scope to use for subsequent search operation
			 * from this DirContext.
			 * @see #getSearchScope
			 * @see LDAPDirectory#SUBTREE_SCOPE
			 * @see LDAPDirectory#OBJECT_SCOPE
			 * @see LDAPDirectory#ONELEVEL_SCOPE
			 * @param searchScope - the scope of search for this LDAPDirectory.
			 */
			public void setSearchScope(int searchScope) {
			// An out-of-range scope silently falls back to subtree (2) rather than failing.
			if ( searchScope < 0 || searchScope > 2) {
				searchScope = 2;
			}
			// Stored as an Integer because getSearchScope and search cast the value back to
			// Integer.
			environment.put(SEARCH_SCOPE, new Integer(searchScope));
			}
			
			/**
			 * set the timeout limit of search operation from
			 * this LDAPDirectory.  
			 * @see #getTimeLimit
			 * @param millisecond - time out limit in milliseconds.
			 */
			public void setTimeLimit(int millisecond) {
			environment.put(TIMEOUT, new Integer(millisecond));
			}
		
			/**
			 * Close the directory context of this LDAPDirectory.
			 * 
			 * @see #connect
			 * @see #close 
			 */
			public void unbind() {
			try {
				// Throws NullPointerException if connect() never succeeded or setDirContext was
				// never called, since context is only assigned there.
				context.close();
			} catch (NamingException ne) {
				// ignore it
			}
			}
		
			
}

package com.elvinex.jcryptoki;

import com.elvinex.jcryptoki.Chrysalis.ckLunaActivation;
import com.elvinex.jcryptoki.Chrysalis.ckMOfNGeneration;
import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckObject;
import com.elvinex.jcryptoki.Query.ckInfo;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Query.ckMechanismInfo;
import com.elvinex.jcryptoki.Query.ckSessionFlags;
import com.elvinex.jcryptoki.Query.ckSessionInfo;
import com.elvinex.jcryptoki.Query.ckSlotInfo;
import com.elvinex.jcryptoki.Query.ckTokenInfo;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * NativeCryptoki communicates with the local/remote native library calls for the
 * supported PKCS#11 functionality. This communication is implementation-specific
 * between the java and the platform specific C-code. Separating the underlying
 * implementation code from the classes that wrap and implement the PKCS#11 method
 * calls, allows for different communication methods. i.e. DLL, local/client-server.
 */
public class NativeCryptoki
{
	/**
	 * These values select the dispatch in every API method. _local calls the static native method
	 * directly, _client sends the parameters over the socket, and _server makes neither call.
	 */
	public static final int _local  = 0;
	public static final int _client = 1;
	public static final int _server = 2;
	/**
	 * These tags are pushed as the last value before load so the native loader can tell the two
	 * local constructors apart.
	 */
	private static final int _Ctor1 = 1;
	private static final int _Ctor2 = 2;

	/**
	 * JNI_FILE should be the name of the JCryptoki native library that needs
	 * to be loaded
	 */
	private static final String JNI_FILE = "JCryptoki";

	/**
	 * m_out and m_in are set only by the client constructor, and they are null in local and server
	 * mode.
	 */
	private ObjectOutputStream	m_out;
	private ObjectInput		m_in;
	/**
	 * Library handle from load or from the servant. It is pushed as the last value of every
	 * request.
	 */
	private int 			m_iHandle;
	/**
	 * Code from the most recent call that went through errorHandler. Verify, VerifyFinal,
	 * FindObjectsFinal and isChrysalisDeviceAvailable can return without updating it.
	 */
	private int				m_ckError;
	private int 			m_nativeCryptokiType;


	// Load JCryptoki system library (DLL, dynamic library, shared lib, etc)
	static {

		// Default search path (java.library.path)
		String dlldefaultPath = "java.library.path";
		// See if we want to override the default system search path
		String nativeSearchPath = java.lang.System.getProperty("jcryptoki.file.path", dlldefaultPath );

		// compareTo returning 0 means the property equals the default marker string. Leaving the
		// property unset, or setting it to exactly "java.library.path", loads the library by name
		// from the library search path. Any other value goes to System.load, which needs an
		// absolute file name. A failure there throws UnsatisfiedLinkError while the class
		// initializes, so no instance can be created.
		if (dlldefaultPath.compareTo(nativeSearchPath) == 0) {
			// Standard (default method) then only quote the library by name
			System.loadLibrary(JNI_FILE);
		}
		else {
			// Use the absolute filename
			System.load (nativeSearchPath);
		}
	}

	/**
	 * Default Constructor for the NativeCryptoki
	 */
	public NativeCryptoki() {
		// Startup as server
		startup();
		// In _server mode, m_in and m_out stay null and m_iHandle keeps its default of 0. Every
		// API method's switch falls to default, so no native or remote call is made, and the error
		// code already on the parameters is then checked.
		m_nativeCryptokiType = _server;
	}
	/** <p>This method assumes the client is hosted locally (the same machine as the user application).
	 * The user supplies the path to the library (DLL) in which the native PKCS#11 functionality, 
	 * exists.
	 * </p>
	 * 
	 * @param library The full path and name of the vendor’s Cryptoki DLL.
	 * @throws ckException If the specified DLL could not be loaded then this method throws
	 *                     a ckException.
	 */
	public NativeCryptoki(String library) throws ckException {
		// Startup locally
		startup();
		m_nativeCryptokiType = _local;

		// The name string labels the request. The trailing _Ctor1 tag is pushed after the library
		// path and selects the single-library load variant.
		APIParameters api = new APIParameters("Ctor1");
		api.pushString(library);
		api.pushInteger(_Ctor1);
		
		// Load DLL locally
		load(api);

		// load leaves the resulting handle on api for this pop.
		m_iHandle = api.popInteger();
		if ( m_iHandle == -1 )
		{
			// Must have failed to load the DLL
			throw new ckException ("Unable to load Cryptoki DLL " + library);
		}
		// A successful constructor starts with no recorded error.
		m_ckError = 0;
	}

	/** <p>If the native PKCS#11 functionality is remotely situated relative to the client invoking
	 * the code, this constructor is used.</p>
	 * 
	 * @param IPaddress  The IP address of the remote machine.
	 * @param port       The port on the remote machine which is listening for connections.
	 * @param library    The path and name of the Cryptoki DLL.
	 * @throws ckException If the DLL cannot be loaded a ckException is thrown.
	 */
	public NativeCryptoki(String IPaddress, int port, String library) throws ckException {
		// Supply empty values for user, password and 
		// isCO -> will result in 'no login' operation
		this(IPaddress, port, library, null, null, false);
	}
		
	/**<p>If the native PKCS#11 functionality is remotely situated relative to the client invoking
	 *  the code, this constructor is used.</p>
	 *  
	 * @param IPaddress The IP address of the remote machine.
	 * @param port      The port on the remote machine which is listening for connections.
	 * @param library   The path and name of the Cryptoki DLL.
	 * @param user      The username of the client using the Servant infrastructure
	 * @param pass      The userpass of the client
	 * @param isCO      Assuming the userid and password were provided this boolean tells the
	 *                  JCryptoki Servant what credentials to use when logging in to the token.
	 * @throws ckException If the DLL cannot be loaded a ckException is thrown from the servant.
	 */
	public NativeCryptoki(String IPaddress, int port, String library, String user, String pass, boolean isCO) throws ckException {

		// Start up as a client
		startup();
		m_nativeCryptokiType = _client;

		// Create the handshake APIParameter (get a handle from the server)
		APIParameters api = new APIParameters("CtorRemote");
		api.pushString(library);
		// Credentials are sent only when pass is non-null. user and isCO are then pushed as given,
		// even if user is null. When pass is null, user and isCO are not sent at all.
		if (pass != null)
		{
			// User supplied credentials
			api.pushString(user);
			api.pushString(pass);
			api.pushBoolean(isCO);
			// The trailing boolean tells the servant whether user, pass and isCO precede it. It
			// must stay the last value pushed after the library name.
			api.pushBoolean(true);
		}
		else
		{
			// No login
			api.pushBoolean(false);
		}

		Socket socket = null;

		try {

			socket = new Socket(IPaddress, port);
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
			// An unresolvable host and a failed connect are reported with distinct codes, and the
			// stack trace is printed before the exception is thrown.
			throw new ckException(-2130706431);
		} catch (IOException ex) {
			ex.printStackTrace();
			ex.printStackTrace();
			throw new ckException(-2130706430);
		}

		try {
			// The output stream is created first because the ObjectInputStream constructor blocks
			// until it reads the stream header from the peer. Creating the input stream first on
			// both ends would leave each side waiting for the other's header.
			m_out = new ObjectOutputStream(socket.getOutputStream());
			m_in  = new ObjectInputStream(socket.getInputStream());

		} catch (IOException ex) {
			ex.printStackTrace();
			// Failure to set up either object stream is reported with the same code as a failed
			// connect.
			throw new ckException(-2130706430);
		}
			
		// This handshake is the first request on the new connection. Its reply carries the handle
		// that every later request sends back to the servant.
		api = writeReadObject(api);

		m_iHandle = api.popInteger();
		// -1 is the only value treated as a failed load. Any other value, including 0, is kept as
		// the handle.
		if ( m_iHandle == -1 )
		{
			// Must have failed to load the DLL
			throw new ckException ("Unable to load Cryptoki DLL " + library);
		}
		m_ckError = 0;
	}

	/**<p>This constructor initializes the JNI implementation of the Cryptoki library
	 * from a configuration file.
	 * </p>
	 * 
	 * @param libraryTag  This is the name of the Cryptoki library specified in the
	 *                    config file that you want to connect to
	 * @param parameters  The parameters passed to C_Initialize
	 * @param configPath  A fully qualified path to a file describing each of the 
	 * 					  library instances
	 * @param interactive Interactive flag passed on to the native loader.
	 * @throws ckException If the DLL cannot be loaded a ckException is thrown.
	 */
	public NativeCryptoki(String libraryTag, String parameters, String configPath, boolean interactive) throws ckException {
		startup();
		m_nativeCryptokiType = _local;
			
		// Local load version from configuration file
		APIParameters api = new APIParameters("Ctor2");
		api.pushString(libraryTag);
		api.pushString(parameters);
		api.pushString(configPath);
		api.pushBoolean(interactive);
		// _Ctor2 selects the configuration-file variant and follows the four values it applies to.
		api.pushInteger(_Ctor2);
		// Load DLL locally
		load(api);

		m_iHandle = api.popInteger();
		if ( m_iHandle == -1 )
		{
			// Must have failed to load the DLL
			throw new ckException ("Unable to load Cryptoki DLL " + libraryTag);
		}
		m_ckError = 0;
	}
	/**
	 *  <p>This function allows the activation of a Chrysalis M of N (k out of n)
	 *  enhanced role.</p>
	 *   
	 * @param session          Session handle to be used for the activation
	 * @param activationVector The ckLunaActivation vector
	 * @throws ckException     If the MofN vector cannot be activated, the method will throw
	 * 						   a ckException.
	 */
	public void ActivateMofN(ckSession session, ckLunaActivation activationVector) throws ckException
	{
		APIParameters api = new APIParameters("CA_ActivateMofN");
		api.pushInteger(session.handle());			// push the session handle
		api.pushMofNActivationVectors(activationVector);	// push the activation vectors
		// The handle goes last here as in every request, after all call-specific values.
		api.pushInteger(m_iHandle);

		// Same dispatch in every method. Locally the native function updates api in place. For a
		// client, api is replaced by the servant's reply, and all later pops read from that reply.
		switch (m_nativeCryptokiType) {
		case _local:
			CA_ActivateMofN(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		// _server has no case, so api comes back unchanged and errorHandler reads whatever error
		// code it already holds.
		default:
			break;
		}

		// Test for success
		errorHandler(api, "Error occurred while trying to call NativeCryptoki.ActivateMofN().");
	}

	static public native void BA_MarkLogFile(APIParameters api);
	static public native void CA_ActivateMofN(APIParameters api);
	static public native void CA_ClonePrivateKey(APIParameters api);
	static public native void CA_GenerateMofN(APIParameters api);
	static public native void CA_SetCloningDomain(APIParameters api);
	static public native void CA_SetMofN(APIParameters api);
	static public native void CA_isChrysalisDeviceAvailable(APIParameters api);
	static public native void C_CancelFunction(APIParameters api);
	static public native void C_CloseAllSessions(APIParameters api);
	static public native void C_CloseSession(APIParameters api);
	static public native void C_CopyObject(APIParameters api);
	static public native void C_CreateObject(APIParameters api);
	static public native void C_Decrypt(APIParameters api);
	static public native void C_DecryptDigestUpdate(APIParameters api);
	static public native void C_DecryptFinal(APIParameters api);
	static public native void C_DecryptInit(APIParameters api);
	static public native void C_DecryptUpdate(APIParameters api);
	static public native void C_DecryptVerifyUpdate(APIParameters api);
	static public native void C_DeriveKey(APIParameters api);
	static public native void C_DestroyObject(APIParameters api);
	static public native void C_Digest(APIParameters api);
	static public native void C_DigestEncryptUpdate(APIParameters api);
	static public native void C_DigestFinal(APIParameters api);
	static public native void C_DigestInit(APIParameters api);
	static public native void C_DigestKey(APIParameters api);
	static public native void C_DigestUpdate(APIParameters api);
	static public native void C_Encrypt(APIParameters api);
	static public native void C_EncryptFinal(APIParameters api);
	static public native void C_EncryptInit(APIParameters api);
	static public native void C_EncryptUpdate(APIParameters api);
	static public native void C_Finalize(APIParameters api);
	static public native void C_FindObjects(APIParameters api);
	static public native void C_FindObjectsFinal(APIParameters api);
	static public native void C_FindObjectsInit(APIParameters api);
	static public native void C_GenerateKey(APIParameters api);
	static public native void C_GenerateKeyPair(APIParameters api);
	static public native void C_GenerateRandom(APIParameters api);
	static public native void C_GetAttributeValue(APIParameters api);
	static public native void C_GetFunctionList(APIParameters api);
	static public native void C_GetFunctionStatus(APIParameters api);
	static public native void C_GetInfo(APIParameters api);
	static public native void C_GetMechanismInfo(APIParameters api);
	static public native void C_GetMechanismList(APIParameters api);
	static public native void C_GetObjectSize(APIParameters api);
	static public native void C_GetOperationState(APIParameters api);
	static public native void C_GetSessionInfo(APIParameters api);
	static public native void C_GetSlotInfo(APIParameters api);
	static public native void C_GetSlotList(APIParameters api);
	static public native void C_GetTokenInfo(APIParameters api);
	static public native void C_InitPIN(APIParameters api);
	static public native void C_InitToken(APIParameters api);
	static public native void C_Initialize(APIParameters api);
	static public native void C_Login(APIParameters api);
	static public native void C_Logout(APIParameters api);
	static public native void C_OpenSession(APIParameters api);
	static public native void C_SeedRandom(APIParameters api);
	static public native void C_SetAttributeValue(APIParameters api);
	static public native void C_SetOperationState(APIParameters api);
	static public native void C_SetPIN(APIParameters api);
	static public native void C_Sign(APIParameters api);
	static public native void C_SignEncryptUpdate(APIParameters api);
	static public native void C_SignFinal(APIParameters api);
	static public native void C_SignInit(APIParameters api);
	static public native void C_SignRecover(APIParameters api);
	static public native void C_SignRecoverInit(APIParameters api);
	static public native void C_SignUpdate(APIParameters api);
	static public native void C_UnwrapKey(APIParameters api);
	static public native void C_Verify(APIParameters api);
	static public native void C_VerifyFinal(APIParameters api);
	static public native void C_VerifyInit(APIParameters api);
	static public native void C_VerifyRecover(APIParameters api);
	static public native void C_VerifyRecoverInit(APIParameters api);
	static public native void C_VerifyUpdate(APIParameters api);
	static public native void C_WaitForSlotEvent(APIParameters api);
	static public native void C_WrapKey(APIParameters api);

	/**<p> This method allows you to clone a private key from 
	 * <b>sourceToken</b> to <b>destinationToken</b>.  The <b>keyHandle</b>
	 * should reference the private key that is to be cloned to the
	 * <b>destinationToken</b>.
	 * </p>
	 * @param sourceToken      This is the session handle of the source token.
	 * @param destinationToken This is the session handle of the destination 
	 *                         token.
	 * @param keyHandle        The private key of the object to be cloned.
	 * @return                 The key handle returned by CA_ClonePrivateKey.
	 * @throws ckException     If the private key cannot be cloned from the 
	 *                         <b>sourceToken</b> to the <b>destinationToken</b> 
	 *                         a ckException occurs
	 */
	public int ClonePrivateKey(ckSession sourceToken, ckSession destinationToken, int keyHandle) throws ckException
	{

		APIParameters api = new APIParameters("CA_ClonePrivateKey");
		api.pushInteger(sourceToken.handle());
		api.pushInteger(destinationToken.handle());
		api.pushInteger(keyHandle);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			CA_ClonePrivateKey(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "Error occurred while trying to call NativeCryptoki.ClonePrivateKey().");

		// Everything was okay, return key handle
		return api.popInteger();

	}


	/**
	 * This class method calls C_CloseAllSessions to close all sessions 
	 * with the token in a slot.
	 * 
	 * @param slotID     ID of the token's slot.
	 * @throws ckException If the sessions cannot be closed then the definitive 
	 *                    return value of the C_CloseAllSessions function call 
	 *                    will be appended to the exception string.
	 */
	public void CloseAllSessions(int slotID) throws ckException
	{
		APIParameters api = new APIParameters("C_CloseAllSessions");
		api.pushInteger(slotID);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_CloseAllSessions(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.CloseAllSessions", "Unable to close all sessions.");
	}

	/**
	 * <p>This function takes a session as an input parameter
	 * and closes the session with the token.</p>
	 * 
	 * @param session            Session handle for the session which is ending.
	 * @throws ckException       If the session cannot be closed then the definitive
	 *                           return value of the C_CloseSession function call 
	 *                           will be appended to the exception string.
	 */
	public void CloseSession(ckSession session) throws ckException 
	{
		APIParameters api = new APIParameters("C_CloseSession");
		api.pushInteger(session.handle());
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_CloseSession(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.CloseSession", "Unable to close session.");
	}

	/**<p>This method copies the object <b>oHandle</b> and modifies the copy according to 
	 * the settings in <b>Jtemplate</b>. The handle of the newly copied object is returned.
	 * </p>
	 *  
	 * @param session  Session handle for the session which is copying an object.
	 * @param oHandle  The object to be copied
	 * @param Jtemplate Template that specifies any additional attributes to be attached 
	 *                  to the newly created object.
	 * 
	 * @return The handle of the newly created and copied object
	 * 
	 * @throws ckException      If an exception occurs then there was a problem with the 
	 *                          copy operation.
	 */
	public int CopyObject(ckSession session, ckObject oHandle, ckObjectTemplate Jtemplate) throws ckException
	{
		APIParameters api = new APIParameters("C_CopyObject");
		api.pushInteger(session.handle());
		// Only the handle of oHandle is sent, not the object.
		api.pushInteger(oHandle.handle());
		api.pushTemplate(Jtemplate.getTemplate());
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_CopyObject(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.CopyObject", "Error occurred while trying copy object.");

		// No error occurred so everything is fine, so return newly created objects handle
		return api.popInteger();		
	}

	/**
	 * This method will create a new object from the supplied template. 
	 * It returns the handle of the newly created object.
	 * 
	 * @param session            Session handle for the session which is creating an object.
	 * @param Jtemplate          Template object that specifies attribute values 
	 *                           for the new object.
	 *                           
	 * @return Object handle of the new object
	 * @throws ckException       If the operation was not successful an exception
	 *                           will be thrown, appending the related C_CreateObject
	 *                           function return status to the error string
	 */
	public int CreateObject(ckSession session, ckObjectTemplate Jtemplate) throws ckException
	{
		APIParameters api = new APIParameters("C_CreateObject");
		api.pushInteger(session.handle());
		api.pushTemplate(Jtemplate.getTemplate());
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_CreateObject(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.CreateObject", "Error occurred while trying create an object.");

		// No error occurred so everything is fine, so return newly created objects handle
		return api.popInteger();
	}

	/**
	 * <p>Decrypts encrypted data in a single part.
	 * Decryption of the complete cipher text is performed
	 * using the mechanism set by the C_DecryptInit call.
	 * C_Decrypt is called twice: the first call returns the
	 * plaintext length, the second call returns the plaintext.</p>
	 * 
	 * @param session   Session handle.
	 * @param encrypted The encrypted data.
	 * @return          The decrypted data, or null if its length is 0.
	 * @throws ckException If either call to C_Decrypt fails.
	 */

	public byte[] Decrypt(ckSession session, byte[] encrypted) throws ckException 
	{
		byte[] plain_buffer = null;
		int i = 0;

		APIParameters api = new APIParameters("C_Decrypt");
		api.pushInteger(session.handle());
		api.pushByteArray(encrypted);
		api.pushByteArray(plain_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_Decrypt(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.Decrypt : 1", "Error during decryption operation.");

		// Plaintext length is now stored as i
		i = api.popInteger();

		// Now allocate buffer as the correct size before re-trying
		plain_buffer = new byte[i];

		// Second call of the two-call pattern. The first call passed a null buffer and got back
		// only the required length. This call passes a buffer of exactly that length. In client
		// mode, api is now the servant's reply object, and the second request is pushed onto it.
		// The push order must match the first call, with the library handle last.
		api.pushInteger(session.handle());
		api.pushByteArray(encrypted);
		api.pushByteArray(plain_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_Decrypt(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.Decrypt : 2", "Error during decryption operation.");

		// i still holds the length from the first call. A zero length returns null without popping
		// the second reply, and the second call has still been made. Otherwise the length popped
		// next can be smaller than the first one. For example, a first report of 16 and a second
		// of 11 give an 11-byte result through resizeBuffer.
		if(i == 0)
		{
			return null;
		}
		else
		{		
			// Second return is plaintext length and plaintext.
			i = api.popInteger();

			// Return plaintext according to determined length     		
			return resizeBuffer(api.popByteArray(), i);
		}		
	}

	/**<p>Completes a multiple-part decryption operation.
	 * </p>
	 * 
	 * @param session      Session handle.
	 * @return             The last decrypted part, or null if its length is 0.
	 * @throws ckException      If the operation was not possible an exception
	 *                          will be thrown with the appropriate reason for
	 *                          the failure. 
	 * 
	 */
	public byte[] DecryptFinal(ckSession session) throws ckException 
	{
		byte[] plain_buffer=null;
		int i=0;
		APIParameters api = new APIParameters("C_DecryptFinal");
		api.pushInteger(session.handle());
		// The first call passes null as the buffer to ask for the remaining length only.
		api.pushByteArray(plain_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_DecryptFinal(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.DecryptFinal : 1", "Error during decryption operation.");

		// Plaintext length is now stored as i
		i = api.popInteger();

		// Now allocate buffer as the correct size before re-trying
		plain_buffer = new byte[i];

		// Second call with a buffer of the reported size, with values pushed in the same order as
		// the first call.
		api.pushInteger(session.handle());
		api.pushByteArray(plain_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_DecryptFinal(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.DecryptFinal : 2", "Error during decryption operation.");

		// The zero check uses the first call's length. The second call's length then trims the
		// buffer.
		if(i == 0)
		{
			return null;
		}
		else
		{		
			// Second return is plaintext length and plaintext.
			i = api.popInteger();

			// Return plaintext according to determined length     		
			return resizeBuffer(api.popByteArray(), i );
		}
	}

	/**
	 * <p>This method initializes a decryption operation using the specified 
	 * decryption mechanism with the specified key.</p>
	 * 
	 * @param session              Session handle.<br>
	 * @param mechanism            Decryption mechanism to be used.<br>
	 * @param key                  Handle to the decryption key object 
	 *                             (symmetric or private).<br>
	 *                             
	 * @throws ckException         If the operation could not be initialized.
	 */
	public void DecryptInit(ckSession session, ckMechanism mechanism, ckObject key) throws ckException 
	{
		APIParameters api = new APIParameters("C_DecryptInit");
		api.pushInteger(session.handle());
		api.pushMechanism(mechanism);
		api.pushInteger(key.handle());
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_DecryptInit(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.DecryptInit", "Error during decryption operation.");
	}

	/**<p>Continues the multiple-part decryption operation. The preceding call to
	 * C_DecryptInit indicates the decryption mechanism being used.  Ciphertext
	 * data in &lt;encPart&gt; is recovered as plaintext and returned as
	 * a byte[].
	 * </p>
	 *  
	 * @param session        Session handle.
	 * @param encPart        The encrypted part you want to decrypt
	 * @return               The decrypted part, or null if its length is 0.
	 * @throws ckException     If the operation was not possible an exception
	 *                       will be thrown with the appropriate reason for
	 *                       the failure. 
	 */
	public byte[] DecryptUpdate(ckSession session, byte[] encPart) throws ckException
	{
		byte[] part_buffer = null;
		int i = 0;

		APIParameters api = new APIParameters("C_DecryptUpdate");
		api.pushInteger(session.handle());
		api.pushByteArray(encPart);
		api.pushByteArray(part_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_DecryptUpdate(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.DecryptUpdate : 1", "Error during decryption operation.");

		// Plaintext length is now stored as i
		i = api.popInteger();

		// Now allocate buffer as the correct size before re-trying
		part_buffer = new byte[i];

		// Same two-call sequence as Decrypt, with the encrypted part sent both times.
		api.pushInteger(session.handle());
		api.pushByteArray(encPart);
		api.pushByteArray(part_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_DecryptUpdate(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.DecryptUpdate : 2", "Error during decryption operation.");

		if(i == 0)
		{
			return null;
		}
		else
		{		
			// Second return is plaintext length and plaintext.
			i = api.popInteger();

			// Return plaintext according to determined length     		
			return resizeBuffer(api.popByteArray(), i );
		}
	}


	/**<p>DeriveKey derives a key from a base key.
	 * </p>
	 * 
	 * @param session     Session handle.
	 * @param mechanism   Key derivation mechanism.
	 * @param baseKey     Handle of the base key.
	 * @param Jtemplate   Template for the new key.
	 * @return            Handle of the derived key.
	 * @throws ckException If the key could not be derived.
	 */
	public int DeriveKey(ckSession session, ckMechanism mechanism, ckObject baseKey, ckObjectTemplate Jtemplate) throws ckException
	{
		APIParameters api = new APIParameters("C_DeriveKey");
		api.pushInteger(session.handle());
		api.pushMechanism(mechanism);
		api.pushInteger(baseKey.handle());
		api.pushTemplate(Jtemplate.getTemplate());
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_DeriveKey(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.DeriveKey", "Error occurred while trying to derive a key.");

		// No error occurred so everything is fine, so return newly created objects handle
		return api.popInteger();
	}


	/**
	 * This method deletes the referenced object.
	 *  
	 * @param session       Session handle.<br>
	 * @param object        Handle to the object to be destroyed<br>
	 * @throws ckException If destruction of the object fails.
	 */
	public void DestroyObject(ckSession session, ckObject object) throws ckException
	{
		APIParameters api = new APIParameters("C_DestroyObject");
		api.pushInteger(session.handle());
		api.pushInteger(object.handle());
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_DestroyObject(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.DestroyObject", "Error occurred while trying to destroy object.");
	}

	/**
	 * <p>This method is used to digest data [encryptedData]
	 * using the cryptographic mechanism
	 * as passed to C_DigestInit.  It calls the relevant PKCS#11
	 * functions twice. On the first call a buffer is not supplied
	 * and the size of the digest is returned; on the second call
	 * the digest itself is returned.</p>
	 * 
	 * @param session            Session handle.<br>
	 * @param encryptedData      The data to be digested                               
	 * 
	 * @return             The digested data as a byte array, or null if its length is 0.
	 * 
	 * @throws ckException       If the operation was not possible an exception
	 *                       will be thrown with the appropriate reason for
	 *                       the failure. 
	 */
	public byte[] Digest(ckSession session, byte[] encryptedData) throws ckException
	{
		byte[] dgst_buffer = null;
		int i = 0;
		APIParameters api = new APIParameters("C_Digest");
		api.pushInteger(session.handle());
		api.pushByteArray(encryptedData);
		api.pushByteArray(dgst_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_Digest(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.Digest : 1", "Error during digest operation.");

		// Digest length is now stored in i
		i = api.popInteger();

		// Now allocate buffer as the correct size before re-trying
		dgst_buffer = new byte[i];

		// The input data is sent again with the sized buffer.
		api.pushInteger(session.handle());
		api.pushByteArray(encryptedData);
		api.pushByteArray(dgst_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_Digest(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.Digest : 2", "Error during digest operation.");

		// Second return is digest length and digested data.
		if(i == 0){
			// If 0 length for some reason the buffer will be null.
			return null;
		}
		else{
			// Determine digest length
			i = api.popInteger();

			// Return digested data according to determined length of byte[]
			return  resizeBuffer(api.popByteArray(), i );
		}    		
	}

	/** <p>Used to end a digest operation already started. The
	 * size of the digest is obtained first, then the digest itself.</p>
	 * 
	 * @param session            Session handle.
	 * 
	 * @return            The digested data, or null if its length is 0.
	 * 
	 * @throws ckException      If the digestion operation was not possible an 
	 * 					 	    exception will be thrown with the appropriate reason 
	 * 					 	    for the failure.
	 */
	public byte[] DigestFinal(ckSession session) throws ckException 
	{
		byte[] dgst_buffer = null;
		int i = 0;
		APIParameters api = new APIParameters("C_DigestFinal");
		api.pushInteger(session.handle());
		api.pushByteArray(dgst_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_DigestFinal(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.DigestFinal : 1", "Error during digest operation.");

		// Digest length is now stored in i
		i = api.popInteger();

		// Now allocate buffer as the correct size before re-trying
		dgst_buffer = new byte[i];

		// Same two-call sequence, with only the session, the buffer and the handle.
		api.pushInteger(session.handle());
		api.pushByteArray(dgst_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_DigestFinal(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.DigestFinal : 2", "Error during digest operation.");

		// Second return is digest length and digested data.
		if(i == 0){
			// If 0 length for some reason the buffer will be null.
			return null;
		}
		else{
			// Determine digest length
			i = api.popInteger();

			// Return digested data according to determined length of byte[]
			return  resizeBuffer(api.popByteArray(), i );
		}
	}

	/**
	 * <p>Initializes a message-digesting operation.</p>
	 * 
	 * @param session             Session handle.
	 * @param mechanism           Mechanism 
	 *                                
	 * @throws ckException        The ckException will contain the 
	 *                            the appropriate error message from the call
	 *                            to the C_DigestInit method
	 */
	public void DigestInit(ckSession session, ckMechanism mechanism) throws ckException
	{
		APIParameters api = new APIParameters("C_DigestInit");
		api.pushInteger(session.handle());
		api.pushMechanism(mechanism);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_DigestInit(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.DigestInit", "Error during digest operation.");
	}

	/**<p>Continues digesting the supplied data.
	 * The appropriate data must be supplied as a java byte array.</p> 
	 * 
	 * @param session            Session handle.<br>
	 * @param plain_buffer        The plain text buffer.
	 *                                
	 * @throws ckException      The ckException will contain the 
	 * 					 	    the appropriate error message and the
	 * 						    return status of the PKCS#11 C_DigestUpdate
	 */
	public void DigestUpdate(ckSession session, byte[] plain_buffer) throws ckException 
	{
		APIParameters api = new APIParameters("C_DigestUpdate");
		api.pushInteger(session.handle());
		api.pushByteArray(plain_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_DigestUpdate(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.DigestUpdate", "Error during digest operation.");
	}

	/** 
	 * <p>This method is used to encrypt data [plainData]
	 * using the cryptographic mechanism according to the preceding
	 * call of C_EncryptInit.  It calls the relevant PKCS#11
	 * functions twice. On the first call a buffer is not supplied
	 * and the size of the encrypted data is returned; on the second
	 * call the encrypted data itself is returned.</p>
	 * 
	 * @param session                      Session handle.<br>
	 * @param plainData                    The data to be encrypted                               
	 *                                     
	 * @return            The encrypted data, or null if its length is 0.
	 * 
	 * @throws ckException                 Thrown if an attempt to encrypt
     *                                     the data failed in any step. 
	 */
	public byte[] Encrypt(ckSession session, byte[] plainData) throws ckException
	{
		byte[] encrypt_buffer = null;
		int i = 0;

		APIParameters api = new APIParameters("C_Encrypt");
		api.pushInteger(session.handle());
		api.pushByteArray(plainData);
		api.pushByteArray(encrypt_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_Encrypt(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.Encrypt : 1", "Error during encryption operation.");

		// encrypted length is now stored as i
		i = api.popInteger();

		// Now allocate buffer as the correct size before re-trying
		encrypt_buffer = new byte[i];

		// Same two-call sequence. The plaintext must be the same on both calls.
		api.pushInteger(session.handle());
		api.pushByteArray(plainData);
		api.pushByteArray(encrypt_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_Encrypt(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.Encrypt : 2", "Error during encryption operation.");

		// Second return is encrypted data length and encrypted data.
		if(i == 0){
			// If 0 length for some reason the buffer will be null.
			return null;
		}
		else{
			// Determine encrypted data length
			i = api.popInteger();

			// Return encrypted data according to determined length of byte[]
			return  resizeBuffer(api.popByteArray(), i );
		}    		
	}

	/** <p>Used to complete a multiple-part encryption operation already started.
	 * The size of the remaining encrypted data is obtained first, then the data itself.</p>
	 * 
	 * @param session           Session handle.<br>
	 * 
	 * @return            The encrypted data, or null if its length is 0.
	 * 
	 * @throws ckException      If the encryption operation was not possible an 
	 * 					 	    exception will be thrown with the appropriate reason 
	 * 					 	    for the failure.
	 */
	public byte[] EncryptFinal(ckSession session) throws ckException 
	{
		byte[] encrypt_buffer = null;
		int i=0;
		APIParameters api = new APIParameters("C_EncryptFinal");
		api.pushInteger(session.handle());
		api.pushByteArray(encrypt_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_EncryptFinal(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.EncryptFinal : 1", "Error during encryption operation.");

		// Encrypted length is now stored in i
		i = api.popInteger();

		// Now allocate buffer as the correct size before re-trying
		encrypt_buffer = new byte[i];

		// Same two-call sequence as DecryptFinal.
		api.pushInteger(session.handle());
		api.pushByteArray(encrypt_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_EncryptFinal(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.EncryptFinal : 2", "Error during encryption operation.");

		// Second return is encrypted data length and encrypted data.
		if(i == 0){
			// If 0 length for some reason the buffer will be null.
			return null;
		}
		else{
			// Determine encrypted data length
			i = api.popInteger();

			// Return encrypted data according to determined length of byte[]
			return  resizeBuffer( api.popByteArray(), i );
		}
	}

	/**
	 * <p>This method initializes an encryption operation, given
	 * a mechanism and a key handle.</p>
	 * 
	 * @param session              Session handle.<br>
	 * @param mechanism            Encryption mechanism to be used.<br>
	 * @param key                  Handle to the encryption key object 
	 *                             (symmetric or public).<br>
	 *                             
	 * @throws ckException         If an exception occurs it will contain the appropriate 
	 * 						       error message occurring at the call to the C_EncryptInit Method
	 */
	public void EncryptInit(ckSession session, ckMechanism mechanism, ckObject key) throws ckException 
	{
		APIParameters api = new APIParameters("C_EncryptInit");
		api.pushInteger(session.handle());
		api.pushMechanism(mechanism);
		api.pushInteger(key.handle());
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_EncryptInit(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.EncryptInit", "Error during encryption operation.");
	}

	/** <p>Continues a multi-part encryption operation started with the C_EncryptInit method.
	 * All plaintext input information must be supplied within a byte[].</p>
	 * 
	 * @param session            Session handle.<br>
	 * @param plain_buffer        The plain text buffer.
	 *                                
	 * @return            A byte array containing the encrypted data, or null if its length is 0.
	 * @throws ckException      If an error occurs at the call to C_EncryptUpdate
	 */
	public byte[] EncryptUpdate(ckSession session, byte[] plain_buffer) throws ckException 
	{
		byte[] encrypt_buffer = null;
		int i=0;
		APIParameters api = new APIParameters("C_EncryptUpdate");
		api.pushInteger(session.handle());
		api.pushByteArray(plain_buffer);
		api.pushByteArray(encrypt_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_EncryptUpdate(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.EncryptUpdate : 1", "Error during encryption operation.");

		// Encrypted length is now stored in i
		i = api.popInteger();

		// Now allocate buffer as the correct size before re-trying
		encrypt_buffer = new byte[i];

		// Same two-call sequence as Encrypt.
		api.pushInteger(session.handle());
		api.pushByteArray(plain_buffer);
		api.pushByteArray(encrypt_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_EncryptUpdate(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.EncryptUpdate : 2", "Error during encryption operation.");

		// Second return is encrypted data length and encrypted data.
		if(i == 0){
			// If 0 length for some reason the buffer will be null.
			return null;
		}
		else{
			// Determine encrypted data length
			i = api.popInteger();

			// Return encrypted data according to determined length of byte[]
			return  resizeBuffer(api.popByteArray(), i );
		}
	}

	/**
	 * Finalize the currently loaded Cryptoki Library back to a uninitialised state.
	 * In client mode the connection streams are closed as well.
	 * 
	 * @throws ckException If the library could not be finalized, the method
	 * 					   throws a ckException.
	 */
	public void Finalize() throws ckException
	{
		APIParameters api = new APIParameters("C_Finalize");

		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_Finalize(api);
			break;
		case _client:
			api = writeReadObject(api);
			// The streams are closed only after the reply has been read, and errors from closing
			// are ignored. Later client calls on this instance then fail when writing to the
			// closed stream, and that is reported as a ckException.
			try {
				m_out.close();
				m_in.close();
			} catch (IOException e) {
			}
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.Finalize", "Unable to finalize Cryptoki.");
	}

	/**
	 * Continues an object search operation, which was started with a 
	 * call to the FindObjectsInit() method. After successive calls 
	 * to the FindObjects() method, the FindObjectsFinal() method
	 * must be called to complete the object search operation.
	 * 
	 * @param session             Session handle for the search operation.
	 * @param maxObjects          The maximum number of objects to be returned.
	 *                            
	 * @return            An array of handles of any objects matching 
	 * 				 	  the search criteria specified in the 
	 * 				 	  FindObjectsInit() call, or null if none were found.
	 * 
	 * @throws ckException        Any errors from FindObjects will be rooted in the 
	 * 						      ckException.
	 */
	public int[] FindObjects(ckSession session,int maxObjects) throws ckException
	{

		// maxObjects sets the size of the array the native call may fill. A negative value throws
		// NegativeArraySizeException here before any call is made.
		int[] obj = new int[maxObjects];

		APIParameters api = new APIParameters("C_FindObjects");
		api.pushInteger(session.handle());
		api.pushIntArray(obj);
		api.pushInteger(maxObjects);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_FindObjects(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.FindObjects", "Error occurred during operation to find objects.");

		// Second return is number of objects and list of objects
		int found = api.popInteger();
		// No match returns null, not an empty array.
		if(found == 0){
			return null;
		}
		else{
			// Acquire object list
			int[] objList = api.popIntArray();

			// Resize array of int's (all slots inited as 0s)
			if(objList.length != found){
				// Only the first found entries are real handles, and the rest stay 0. For example,
				// maxObjects = 10 with found = 3 returns a 3-element copy.
				int[] foundList = new int[found];
				System.arraycopy(objList,0,foundList,0,found);
				return foundList;
			}
			else return objList;
		}
	}

	/**<p>Finishes searching
	 * for token and session objects that match a template.</p>
	 * 
	 * @param session           Session handle for the search operation.
	 * @throws ckException       If finishing the search failed
	 *                          then the related error message will be returned with the
	 * 					 	    ckException.
	 */
	public void FindObjectsFinal(ckSession session) throws ckException 
	{
		APIParameters api = new APIParameters("C_FindObjectsFinal");
		api.pushInteger(session.handle());
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_FindObjectsFinal(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Error code 84 is tolerated and not reported
		if (api.getErrorCode() == 84)
		{
			// This early return happens before errorHandler, so m_ckError is not updated for code
			// 84.
			return;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.FindObjectsFinal", "Error occurred during operation to find objects.");
	}

	/**
	 * <p>Begins a search for token and session objects that 
	 * match a template.</p>
	 * 
	 * @param session           Session handle for the search operation.
	 * @param Jtemplate         The template to be used to search for the requested objects
	 *                                     
	 * @throws ckException       If initialising the search operation was unsuccessful
	 *                          then the related error message will be returned with the
	 * 					 	    ckException.
	 */
	public void FindObjectsInit(ckSession session,ckObjectTemplate Jtemplate) throws ckException
	{
		APIParameters api = new APIParameters("C_FindObjectsInit");
		api.pushInteger(session.handle());
		api.pushTemplate(Jtemplate.getTemplate());
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_FindObjectsInit(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.FindObjectsInit", "Error occurred during operation to find objects.");
	}

	/**
	 * <p>Generates a secret key,
	 * creating a new key object.</p>
	 * 
	 * @param session           Session handle.
	 * @param mechanism         Key generation mechanism.
	 * @param Jtemplate         Template for the new key.
	 *                                          
	 * @return           Handle of the generated key.
	 * 
	 * @throws ckException       If generation of the key failed 
	 *                          then the related error message will be returned with the
	 * 					 	    ckException.
	 */
	public int GenerateKey(ckSession session, ckMechanism mechanism, ckObjectTemplate Jtemplate) throws ckException
	{
		APIParameters api = new APIParameters("C_GenerateKey");
		api.pushInteger(session.handle());
		api.pushMechanism(mechanism);
		api.pushTemplate(Jtemplate.getTemplate());
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_GenerateKey(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.GenerateKey", "Error during a key generation operation.");

		// No error occurred so everything is fine, so return newly created objects handle
		return api.popInteger();
	}


	/**
	* <p>Generates a public/private key pair, creating 
	 * new key objects.</p>
	 * 
	 * @param session           Session handle.
	 * @param mechanism         Key generation mechanism.
	 * @param pTemplate         Template for the public key.
	 * @param vTemplate         Template for the private key.
	 *                                     
	 * @return           The handles of the generated key pair.
	 * 
	 * @throws ckException       If generation of the key pair failed 
	 *                          then the related error message will be returned with the
	 * 					 	    ckException.
	 */
	public int[] GenerateKeyPair(ckSession session, ckMechanism mechanism, ckObjectTemplate pTemplate, ckObjectTemplate vTemplate) throws ckException
	{
		// Always two entries, one for each handle of the generated pair.
		int[] objects = new int[2];

		APIParameters api = new APIParameters("C_GenerateKeyPair");
		api.pushInteger(session.handle());
		api.pushMechanism(mechanism);
		api.pushTemplate(pTemplate.getTemplate());   // push the public template
		api.pushTemplate(vTemplate.getTemplate());   // push the private template
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_GenerateKeyPair(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.GenerateKeyPair", "Error during a key-pair generation operation.");

		// No error occurred so everything is fine, so return newly created objects handle
		objects[1] = api.popInteger();
		// The first pop above fills index 1 and this pop fills index 0. Which handle ends up in
		// which slot depends on the order in which the native side or servant pushes the two
		// handles.
		objects[0] = api.popInteger();
		return objects;
	}

	/**
	 *  <p>This function allows the generation of a Chrysalis M of N (k out of n)
	 *  enhanced role.</p>
	 *  
	 * @param session                     Session handle to be used for the generation of 
	 * 						              the m-out-of-n secrets.
	 *                                     
	 * @param mOfNQuorumness              The quorumness of the m-out-of-n secrets.
	 * 
	 * @param vectors                     The ckMOfNGeneration vectors
	 * 
	 * @throws ckException                If any error occurs it will be rooted in the ckException.
	 */

	public void GenerateMofN(ckSession session, int mOfNQuorumness, ckMOfNGeneration vectors) throws ckException
	{
		APIParameters api = new APIParameters("CA_GenerateMofN");
		api.pushInteger(session.handle());			// push the session handle
		api.pushInteger(mOfNQuorumness);			// push the quorumness
		api.pushMofNVectors(vectors);	// push the generation vectors
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			CA_GenerateMofN(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "Error occurred while trying to call NativeCryptoki.GenerateMofN().");
	}

	/**
	 * Generates a byte or a set of bytes of random data.
	 * 
	 * @param session           Session handle.
	 * @param length            The length in bytes of the random byte or set of bytes to be generated
     * 
     * @return                  The random generated byte[]
     * 
     * @throws ckException      The ckException will contain the 
	 * 					 	    the appropriate error message and the
	 * 						    return status of the C_GenerateRandom
	 */
	public byte[] GenerateRandom(ckSession session, int length) throws ckException
	{
		APIParameters api = new APIParameters("C_GenerateRandom");
		api.pushInteger(session.handle());
		// The result is returned as popped, without resizing to length.
		api.pushInteger(length);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_GenerateRandom(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.GenerateRandom", "Error occurred while trying to generate random number.");

		// No error occurred so everything is fine, so return newly created byte array
		return api.popByteArray();
	}

	/**
	 * <p>Retrieves the attributes listed in the template for the given object
	 * and stores the returned values back into the template.</p>
	 * 
	 * @param session            Session handle.
	 * @param object             Handle to the object to get the attributes 
	 *                           from.
	 * @param Jtemplate          Template containing the attributes to retrieve.
	 * 
	 * @throws ckException       If the method failed, the method will return 
	 *                           the error description and the result of the
	 *                           C_GetAttributeValue PKCS#11 function call.
	 */
	public void GetAttributeValue(ckSession session, ckObject object, ckObjectTemplate Jtemplate) throws ckException
	{
		// Delegates with the raw handle, so both overloads send identical requests.
		GetAttributeValue(session, object.handle(), Jtemplate);
	}

	/**
	 * <p>Retrieves the attributes listed in the template for the given object
	 * handle and stores the returned values back into the template.</p>
	 * 
	 * @param session            Session  handle.
	 * @param object             Handle to the object to get the attributes from.
	 * @param Jtemplate          Template containing the attributes to retrieve.
	 * 
	 * @throws ckException        If the method failed, the method will return 
	 *                           the error description and the result of the
	 *                           C_GetAttributeValue PKCS#11 function call.
	 */
	public void GetAttributeValue(ckSession session, int object, ckObjectTemplate Jtemplate) throws ckException
	{

		APIParameters api = new APIParameters("C_GetAttributeValue");
		api.pushInteger(session.handle());
		api.pushInteger(object);
		api.pushTemplate(Jtemplate.getTemplate());
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_GetAttributeValue(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.GetAttributeValue", "Error occurred while trying to get object attributes.");

		// The caller's template is replaced by the one in the reply, because in client mode the
		// servant filled only a copy.
		Jtemplate.setTemplate(api.popTemplate());
	}

	/**
	 * Obtains general information about Cryptoki.
	 * 
	 * @return                   high level structure containing the information 
	 *                           about Cryptoki.
	 * @throws ckException       If error occurs, the method will return 
	 *                           a ckException with the returned error from
	 *                           the call of C_GetInfo PKCS#11 call.
	 */
	public ckInfo GetInfo() throws ckException
	{
		APIParameters api = new APIParameters("C_GetInfo");
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_GetInfo(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.GetInfo", "Unable to retrieve Cryptoki information.");

		// Returns when operation is successful
		return api.popInfo();
	}


	/** 
	 * <p>Obtains information about one of the mechanisms supported by a token.</p>
	 *             
	 * @param slotId               ID of the token’s slot.
	 * @param type                 Type of the mechanism.
	 * 
	 * @return                     The mechanism information.
     * 
     * @throws ckException         The ckException will contain the 
	 * 					 	       the appropriate error message to
	 * 						       the PKCS#11 C_GetMechanismInfo call
	 */
	public ckMechanismInfo GetMechanismInfo(int slotId, int type) throws ckException
	{
		APIParameters api = new APIParameters("C_GetMechanismInfo");

		api.pushInteger(slotId);
		api.pushInteger(type);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_GetMechanismInfo(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.GetMechanismInfo", "Unable to retrieve mechanism information from token.");

		return api.popMechanismInfo();
	}

	/** Obtains a list of mechanism types supported by a token.
	 * 
	 * @param slot           The slot on the token for which you wish to 
	 *                       obtain the mechanism list 
	 * 
	 * @return               A list of all mechanisms supported by a token,
	 *                       or null if there are none
     * 
     * @throws ckException   Should any error occur, the ckException will specify
     *   the appropriate error from the PKCS#11 C_GetMechanismList call.
	 */
	public int[] GetMechanismList(int slot) throws ckException
	{
		int[] list = null;

		APIParameters api = new APIParameters("C_GetMechanismList");
		api.pushInteger(slot);
		api.pushIntArray(list);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_GetMechanismList(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.GetMechanismList : 1", "Unable to retrieve mechanisms from token.");

		// First return is number of mechanisms on token
		int numMech = api.popInteger();
		// No mechanisms returns null and skips the second call, so callers must handle null rather
		// than an empty array.
		if(numMech == 0){
			return null;
		}
		// Sized from the first call's count, so the second call's list has exactly numMech
		// entries.
		list = new int[numMech];

		// Call again with an int array of the correct size
		api.pushInteger(slot);
		// In local mode the native call fills this array in place, which is why list is returned
		// without a pop on that path. The count it leaves on api is never read.
		api.pushIntArray(list);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_GetMechanismList(api);
			break;
		case _client:
			api = writeReadObject(api);
			// In client mode the servant fills its own deserialized copy of the array, not this
			// list. So the count is discarded and the filled array is taken from the reply.
			api.popInteger();
			list = api.popIntArray();
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.GetMechanismList : 2", "Unable to retrieve mechanisms from token.");

		return list;

	}

	/**
	 * <p>Gets the size of an object in bytes.</p>
	 * 
	 * @param session             Session handle.
	 * @param object              The object whose size is to be returned
	 *                            
	 * @return            Size of the object in bytes as an integer
     * 
     * @throws ckException        If an error occurs it will be returned to the user
	 */
	public int GetObjectSize(ckSession session, ckObject object) throws ckException 
	{
		APIParameters api = new APIParameters("C_GetObjectSize");
		api.pushInteger(session.handle());
		api.pushInteger(object.handle());
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_GetObjectSize(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.GetObjectSize", "Error occurred while trying to get object's size.");

		return  api.popInteger();
	}

	/**
	 * Not supported; always throws a ckException.
	 */
	public byte[] GetOperationState(ckSession session) throws ckException {
		throw new ckException("Program error: GetOperationState() called but not supported.");
	}

	/**<p>Obtains information about a particular session.
	 * </p>
	 * 
	 * @param session          Session handle for the session about which information is needed
     * 
     * @return        The ckSessionInfo with the relevant session information
	 * 
     * @throws ckException    If an error occurs using C_GetSessionInfo it will be
     *                        returned to the user in the ckException
	 */
	public ckSessionInfo GetSessionInfo(ckSession session) throws ckException 
	{

		APIParameters api = new APIParameters("C_GetSessionInfo");
		api.pushInteger(session.handle());
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_GetSessionInfo(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.GetSessionInfo", "Unable to retrieve session information.");

		return api.popSessionInfo();
	}

	/**
	 * <p>Gets information about a particular slot.
	 * </p>
	 * 
	 * @param slotId            ID of the slot
     * 
     * @return                A ckSlotInfo with all the relevant 
     *                            slot information
	 * 
     * @throws ckException         If an error is returned from the 
     *           C_GetSlotInfo call, the method will throw the 
     *           ckException with the returned message from the native library.
	 */
	public ckSlotInfo GetSlotInfo(int slotId) throws ckException 
	{
		APIParameters api = new APIParameters("C_GetSlotInfo");
		api.pushInteger(slotId);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_GetSlotInfo(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.GetSlotInfo", "Unable to retrieve slot information.");

		return api.popSlotInfo();
	}

	/**
	 * <p>Obtains a list of slots in the system.</p>
	 * 
	 * @param tokenPresent       The Boolean value indicating that the 
	 *                           list obtained shall only include 
	 *                           Slots with tokens.
     * @return             A list of all slots available or null if there are none
     *
     * @throws ckException        If an error returned we pass the message
     *                           up to the user
	 */
	public int[] GetSlotList(boolean tokenPresent) throws ckException {

		int[] list = null;

		APIParameters api = new APIParameters("C_GetSlotList");
		api.pushBoolean(tokenPresent);			// Push the tokenPresent flag
		api.pushIntArray(list);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_GetSlotList(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.GetSlotList : 1", "Unable to retrieve list of slots.");

		// First return is number of slots
		int iNumSlots = api.popInteger();
		// No slots returns null and skips the second call.
		if(iNumSlots == 0){
			return null;
		}
		list = new int[iNumSlots];

		// Call again with an int array of the correct size
		api.pushBoolean(tokenPresent);
		// Same split as GetMechanismList. Locally the native call writes into list itself.
		api.pushIntArray(list);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_GetSlotList(api);
			break;
		case _client:
			api = writeReadObject(api);
			// The reply's count is discarded, and list is replaced by the array the servant
			// filled, because the socket only carries copies.
			api.popInteger();
			list = api.popIntArray();
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.GetSlotList : 2", "Unable to retrieve list of slots.");

		return list;
	}

	/**
	 * Obtains information about a particular token in the system.
	 * Calls the C_GetTokenInfo PKCS#11 function
	 * 
	 * @param slotId      ID of the token’s slot
     * 
     * @return        The ckTokenInfo which contains the
     *                information about the token that occupies
     *                the slot specified
     * 
     * @throws ckException  The ckException is thrown if C_GetTokenInfo
     *                fails for any reason, it will return the result
     *                of the PKCS#11 C_GetTokenInfo call.
	 */
	public ckTokenInfo GetTokenInfo(int slotId) throws ckException {

		APIParameters api = new APIParameters("C_GetTokenInfo");
		api.pushInteger(slotId);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_GetTokenInfo(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.GetTokenInfo", "Unable to retrieve token information.");

		return api.popTokenInfo();
	}

	/**
	 * <p>Initialises the normal user’s pin on the token.
	 * Calls the PKCS#11 C_InitPIN method
	 * </p>
	 * 
	 * @param session             Session handle.<br>
	 * @param pin                 New pin.
     * 
     * @throws ckException        If the InitPIN operation was not successful
     *                           this error will contain the result of the
     *                           C_InitPIN call.
	 */
	public void InitPIN(ckSession session, String pin) throws ckException {

		APIParameters api = new APIParameters("C_InitPIN");
		api.pushInteger(session.handle());
		api.pushString(pin);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_InitPIN(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.InitPIN", "Could not initialise pin.");
	}

	/**
	 * <p>Initializes a token.
	 * </p>
	 * 
	 * @param slotId     The ID of the slot that will contain the
	 *                   initialized token.
	 * @param soPin      The security officer pin.
	 * @param label      A label to place on the token.
     * 
	 * @throws ckException    If an exception occurs it will be passed
	 *                       up to the user containing the error
	 *                       from the C_InitToken call.
	 */
	public void InitToken(int slotId, String soPin, String label) throws ckException {

		APIParameters api = new APIParameters("C_InitToken");
		api.pushInteger(slotId);
		// The label is pushed before the SO pin, which is the reverse of the parameter order. The
		// receiving side depends on this order.
		api.pushString(label);
		api.pushString(soPin);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_InitToken(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.InitToken", "Unable to initialise token.");
	}

	/**
	 * <p>Initializes the Cryptoki library.
	 * PKCS#11 method which should be called before any other 
	 * Cryptoki functions are called.</p>
	 * 
	 * @param lMutexes                    Multi-threading setting passed on to
	 *                                    the native C_Initialize call.
     * 
     * @return The boolean value returned by the native layer.
     * 
     * @throws ckException if an error (other than error code 401) occurs
     *         during the Initialize call.
	 */
	public boolean Initialize(boolean lMutexes) throws ckException {

		APIParameters api = new APIParameters("C_Initialize");
		api.pushBoolean(lMutexes);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_Initialize(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.Initialize", "Unable to initialise Cryptoki.");

		// Because errorHandler tolerates 401, this pop also runs when the call returned 401.
		return api.popBoolean();

	}


	/**
	 * <p>Logs a user onto a token.
	 * </p>
	 * 
	 * @param session                     Session handle.<br>
	 * @param userType                    The user type.<br>
	 * @param pin                         The user’s pin.
     * 
	 * @throws ckException                 If there was a failure in the login
	 *                                    operation, the message from the native code
	 *                                     will be contained in the ckException. If an
	 *                                     error occurs, the cause will be stored in 
	 *                                     <b>lastError</b>
	 */
	public void Login(ckSession session, int userType, String pin) throws ckException 
	{

		APIParameters api = new APIParameters("C_Login");
		api.pushInteger(session.handle());
		api.pushInteger(userType);
		api.pushString(pin);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_Login(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.Login", "Unable to login to token.");
	}

	/** 
	 * <p>Logs a user out from a token.  </p>
	 * 
	 * @param session            Session handle.
	 * 
	 * @throws ckException       The ckException thrown will contain the error
	 *                          returned by the C_Logout method of the Cryptoki library.
	 */
	public void Logout(ckSession session) throws ckException {

		APIParameters api = new APIParameters("C_Logout");
		api.pushInteger(session.handle());
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_Logout(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.Logout", "Error occurred while trying to logout of token.");
	}


	/**
	 * <p>BA_MarkLogFile stores a generic marker in the log file.  Useful to find the location of specific method calls.
	 * </p>
	 * 
	 * @param code  Method name or any other marking label that is useful for debugging.
     * 
	 * @throws ckException    If the mark cannot be indicated, the method will throw
	 *                       a ckException.
	 */
	public void MarkLogFile(String code) throws ckException {

		// If we are client and our out stream is null, there is nothing to mark
		if (m_nativeCryptokiType == _client && m_out == null) {
			// Marking is skipped silently when there is no connection, instead of failing on a
			// null stream.
			return;
		}

		APIParameters api = new APIParameters("BA_MarkLogFile");
		api.pushString(code);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			BA_MarkLogFile(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "Error occurred while trying to call NativeCryptoki.MarkLogFile().");
	}

	/**
	 * Opens a session between an application and a token in a particular slot.
	 * 
	 * @param slot           The token’s slot.
	 * @param type           A ckSessionFlags object denoting
	 *                       the type of session to open.
	 * 
	 * @return               Session ID associated with this session.
     * 
     * @throws ckException   Should the session not be opened the method will throw
     *                   a ckException with the message and result from the C_OpenSession
     *                  call of the Cryptoki Library.
	 */
	public int OpenSession(int slot, ckSessionFlags type) throws ckException {

		int flags = 0;
		// The session type reaches the native side only as this int.
		flags = type.intValue();
		APIParameters api = new APIParameters("C_OpenSession");
		api.pushInteger(slot);
		api.pushInteger(flags);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_OpenSession(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.OpenSession", "Unable to open a session with the token.");

		// Return successfully opened session
		return api.popInteger();

	}


	/**
	 * Mixes the supplied seed material into the token's random number generator.
	 *
	 * @param session               Session handle.<br>
	 * @param seed                  The seed bytes.<br>
     * 
     * @throws ckException          An exception will be generated
     *                              containing the result and result message
     *                              from the C_SeedRandom native call
	 */
	public void SeedRandom(ckSession session, byte[] seed) throws ckException
	{
		APIParameters api = new APIParameters("C_SeedRandom");
		api.pushInteger(session.handle());
		api.pushByteArray(seed);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_SeedRandom(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.SeedRandom", "Error occurred while trying to get random seed data.");
	}

	/** <p>Updates the attributes of the specified object.
	 * </p>
	 * 
	 * @param session              Session handle.
	 * @param object               The object to be updated.
	 * @param Jtemplate             Template containing the attributes to change.
	 * 
	 * @throws ckException         Should any error occur, it will be contained
	 *                             in the ckException thrown by
	 *                             this method.
	 */
	public void SetAttributeValue(ckSession session, ckObject object, ckObjectTemplate Jtemplate) throws ckException 
	{
		APIParameters api = new APIParameters("C_SetAttributeValue");
		api.pushInteger(session.handle());
		api.pushInteger(object.handle());
		api.pushTemplate(Jtemplate.getTemplate());
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_SetAttributeValue(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.SetAttributeValue", "Error occurred while trying to set object attributes.");

	}

	/**
	 * <p>SetCloningDomain sets the token's cloning domain, which
	 * is used when cloning keys between tokens.
	 * </p>
	 * @param splitKey  This is the value that will be used to create 
	 *                  the cloning mask.
	 * @throws ckException If the cloning domain cannot be set, a ckException
	 *                     will be thrown containing the return value of the
	 *                     CA_SetCloningDomain function of the Cryptoki library.
	 */
	public void SetCloningDomain(byte[] splitKey) throws ckException
	{
		APIParameters api = new APIParameters("CA_SetCloningDomain");
		api.pushByteArray(splitKey);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			CA_SetCloningDomain(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "Error occurred while trying to call NativeCryptoki.SetCloningDomain().");

	}

	/**
	 * Calls CA_SetMofN with the given flag.
	 * 
	 * @param tf  The M of N setting to pass on.
	 * @throws ckException If the call fails.
	 */
	public void SetMofN (boolean tf) throws ckException
	{
		APIParameters api = new APIParameters("CA_SetMofN");
		api.pushBoolean(tf);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			CA_SetMofN(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "Error occurred while trying to call NativeCryptoki.setMofN().");
	}

	/**
	 * Not supported; always throws a ckException.
	 */
	public void SetOperationState(ckSession session, byte[] OperationState) throws ckException
	{
		throw new ckException("Program error: SetOperationState() called but not supported.");
	}

	/**<p>Modifies the pin of the user that is currently
	 * logged in.</p>
	 * 
	 * @param session       Session handle.<br>
	 * @param oldPin        The old pin.<br>
	 * @param newPin        The new pin.<br>
     * 
     * @throws ckException  If an error occurs the ckException will return
     *                      with that error from the C_SetPIN call.
	 */
	public void SetPIN(ckSession session, String oldPin, String newPin) throws ckException {

		APIParameters api = new APIParameters("C_SetPIN");
		api.pushInteger(session.handle());
		api.pushString(oldPin);
		api.pushString(newPin);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_SetPIN(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.SetPIN", "Unable to set pin.");
	}

	/**
	 * <p>Signs data in a single part,
	 * where the signature is an appendix to the data.
	 * The previously called C_SignInit must initialise
	 * using the correct signing key and mechanism.
	 * C_Sign is called twice: first to get the signature
	 * length, then to get the signature.</p>
	 * 
	 * @param session              Session handle.<br>
	 * @param dataToSign           Data to be signed.<br>
     * 
     * @return                     The signature, or null if its length is 0
     * 
     * @throws ckException         Any error that occurs will be returned
     *              to the user in the ckException
	 */
	public byte[] Sign(ckSession session, byte[] dataToSign) throws ckException
	{
		byte[] signed_buffer = null;
		int i = 0;

		APIParameters api = new APIParameters("C_Sign");
		api.pushInteger(session.handle());
		api.pushByteArray(dataToSign);
		api.pushByteArray(signed_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_Sign(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.Sign : 1", "Error during signing operation.");

		// signed data length is now stored as i
		i = api.popInteger();

		// Now allocate buffer as the correct size before re-trying
		signed_buffer = new byte[i];

		// The signature buffer is sized from the first call's reported length.
		api.pushInteger(session.handle());
		api.pushByteArray(dataToSign);
		api.pushByteArray(signed_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_Sign(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.Sign : 2", "Error during signing operation.");

		// Second return is signed data length and signed data.
		if(i == 0){
			// If 0 length for some reason the buffer will be null.
			return null;
		}
		else{
			// Determine signed data length
			i = api.popInteger();

			// Return signed data according to determined length of byte[]
			return  resizeBuffer(api.popByteArray(), i );
		}    
	}

	/**
	 * <p>Completes a multiple-part signing operation. C_SignFinal
	 * is called twice: first to get the signature length, then
	 * to get the signature.</p>
     * 
	 * @param session            Session handle.<br>
     * 
     * @return             The signature, or null if its length is 0
     * 
     * @throws ckException      Any error that occurs will be returned
     *              to the user in the ckException
	 */
	public byte[] SignFinal(ckSession session) throws ckException 
	{
		byte[] signed_buffer = null;
		int i = 0;

		APIParameters api = new APIParameters("C_SignFinal");
		api.pushInteger(session.handle());
		api.pushByteArray(signed_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_SignFinal(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.SignFinal : 1", "Error during signing operation.");

		// buffer length is now stored as i
		i = api.popInteger();

		// Now allocate buffer as the correct size before re-trying
		signed_buffer = new byte[i];

		// Same two-call sequence as SignFinal's first step, with the sized buffer.
		api.pushInteger(session.handle());
		api.pushByteArray(signed_buffer);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_SignFinal(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.SignFinal : 2", "Error during signing operation.");

		// Second return is signature length and signature.
		if(i == 0){
			// If 0 length for some reason the buffer will be null.
			return null;
		}
		else{
			// Determine signature length
			i = api.popInteger();

			// Return signature according to determined length of byte[]
			return  resizeBuffer( api.popByteArray(), i );
		}
	}

	/**
	 * <p>Initialises a signing operation,
	 * where the signature is an appendix to the data.
	 * </p>
	 * 
	 * @param session              Session handle.
     * @param mechanism            Signing mechanism.
	 * @param key                  Handle of signing key.
     * 
     * @throws ckException      Any error that occurs will be returned
     *              to the user in the ckException
	 */
	public void SignInit(ckSession session, ckMechanism mechanism, ckObject key) throws ckException 
	{
		APIParameters api = new APIParameters("C_SignInit");
		api.pushInteger(session.handle());
		api.pushMechanism(mechanism);
		api.pushInteger(key.handle());
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_SignInit(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.SignInit", "Error during signing operation.");
	}

	/**
	 * <p>Continues a multiple-part signing operation,
	 * where the signature is an appendix to the data.</p>
     * 
     * @param session              Session handle.<br>
	 * @param dataToSign           Data to be signed.<br>
     * 
     * @throws ckException      Any error that occurs will be returned
     *          to the user in the ckException
	 */
	public void SignUpdate(ckSession session, byte[] dataToSign) throws ckException
	{
		APIParameters api = new APIParameters("C_SignUpdate");
		api.pushInteger(session.handle());
		api.pushByteArray(dataToSign);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_SignUpdate(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.SignUpdate", "Error during signing operation.");
	}


	/**
	 * Unloads the currently loaded Cryptoki library.
	 */
	public void Unload()
	{
		APIParameters api = new APIParameters("unload");
		api.pushInteger(m_iHandle);

		// Runs the native unload in every mode, including client mode, and does not check any
		// error code it leaves.
		unload(api);
	}

	/**
	 * <p>Unwraps a key and constructs an object from 
	 * the resulting plaintext key data.</p>
	 * 
	 * @param session              Session handle.
     * @param keyType              Unwrapping mechanism
     * @param ulUnwrappingKey      Unwrapping Key Handle
     * @param wrappedKey           Wrapped key as a byte[]
     * @param Jtemplate            Template constructed for the unwrapped key.
     * 
     * @return                 Key handle of the unwrapped key
     * 
     * @throws ckException          Should an error occur, the method
     *               will throw this ckException providing
     *               the message and result from the C_UnwrapKey
     *              call in the Cryptoki Library.
	 */
	public int UnwrapKey(ckSession session,
			ckMechanism keyType,
			ckObject ulUnwrappingKey,
			byte[] wrappedKey,
			ckObjectTemplate Jtemplate) throws ckException
			{

		APIParameters api = new APIParameters("C_UnwrapKey");
		api.pushInteger(session.handle());
		api.pushMechanism(keyType);
		api.pushInteger(ulUnwrappingKey.handle());
		api.pushByteArray(wrappedKey);
		api.pushTemplate(Jtemplate.getTemplate());
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_UnwrapKey(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.UnwrapKey", "Error occurred while trying to unwrap a key.");

		// return object handle
		return api.popInteger();

			}


	/**
	 * <p>Verifies data in a single part,
	 * where the signature is an appendix to the data.</p>
	 * 
	 * @param session              Session handle.<br>
	 * @param dataSigned           Plaintext data.<br>
	 * @param encryptedData        Signature with which to compare <b>dataSigned</b>.<br>
     * 
     * @return  True if the signature is valid, false if it is invalid (error code 192).
     *  
     * @throws ckException      If any other error occurs.
	 */
	public boolean Verify(ckSession session,  byte[] dataSigned, byte[] encryptedData) throws ckException{

		boolean verify = false;
		APIParameters api = new APIParameters("C_Verify");
		api.pushInteger(session.handle());
		api.pushByteArray(dataSigned);
		api.pushByteArray(encryptedData);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_Verify(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success (192: invalid signature, 0: OK)
		if ( api.isError(192) ) {
			// Neither this branch nor the 0 branch stores the code in m_ckError, so getLastError
			// still reports the code of an earlier call.
			verify=false;
		} else if ( api.isError(0) ) {
			verify=true;
		}
		else {
			// errorHandler tolerates 401 as well as 0. A 401 reaching this point therefore returns
			// false without throwing.
			errorHandler(api, "NativeCryptoki.Verify", "Error during verify operation.");
		}

		return verify;
	}

	/**
	 * <p>Finishes a multiple-part verification operation,
	 * checking the signature.</p>
	 * 
	 * @param session              Session handle.<br>
	 * @param encryptedData        Signature to verify.<br>
     * 
     * @return  A boolean value that indicates whether the signature is valid
     *  
     * @throws ckException Follows same error logic as verify
	 */
	public boolean VerifyFinal(ckSession session, byte[] encryptedData) throws ckException {

		boolean verify = false;
		APIParameters api = new APIParameters("C_VerifyFinal");
		api.pushInteger(session.handle());
		api.pushByteArray(encryptedData);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_VerifyFinal(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success (192: invalid signature, 0: OK)
		if ( api.isError(192) ) {
			verify = false;
		} else if ( api.isError(0) ) {
			verify = true;
		}
		else {
			// As in Verify, 192 gives false, 0 gives true, and a tolerated 401 also falls through
			// to false.
			errorHandler(api, "NativeCryptoki.VerifyFinal", "Error during verify operation.");
		}

		return verify;

	}

	/**
	 * This function initializes a verification operation,
     * where the signature is an appendix to the data.
     * 
     * @param session           Session handle.<br>
     * @param mechanism         Signing mechanism.<br>
     * @param key               Handle of verification key.<br>
     * 
     * @throws ckException      If an error occurs, the ckException is returned 
     * 					 	    from the C_VerifyInit method.
	 */
	public void VerifyInit(ckSession session, ckMechanism mechanism, ckObject key) throws ckException {


		APIParameters api = new APIParameters("C_VerifyInit");
		api.pushInteger(session.handle());
		api.pushMechanism(mechanism);
		api.pushInteger(key.handle());
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_VerifyInit(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.VerifyInit", "Error during verify operation.");
	}

	/** 
	 * <p>This function continues a multiple-part verification operation,
	 * where the signature is an appendix to the data.</p>
	 * 
	 * @param session          Session handle.<br>
	 * @param dataSigned       Plaintext data.<br>
     * 
     * @throws ckException     If the C_VerifyUpdate call fails.
	 */
	public void VerifyUpdate(ckSession session,  byte[] dataSigned) throws ckException{

		APIParameters api = new APIParameters("C_VerifyUpdate");
		api.pushInteger(session.handle());
		api.pushByteArray(dataSigned);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_VerifyUpdate(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.VerifyUpdate", "Error during verify operation.");
	}

	/**
	 * <p>This method wraps a key and returns the wrapped key.
	 * It first obtains the required buffer size, then the wrapped key.
	 * </p>
	 * 
	 * @param session           Session handle.<br>
	 * @param mechanism         mechanism to be used for wrapping.<br>
	 * @param hWrappingKey      Handle of the wrapping key.<br>
	 * @param hKey              Handle of the key to be wrapped.<br>
     * 
     * @return                  The wrapped key as a byte array, or null if its length is 0
     * 
     * @throws ckException      Any errors that come from WrapKey will
     *                be reported here together with the WrapKey return code.
	 */
	public byte[] WrapKey(ckSession session, ckMechanism mechanism, ckObject hWrappingKey, ckObject hKey) throws ckException
	{
		byte[] key_string = null;
		int i = 0;

		APIParameters api = new APIParameters("C_WrapKey");
		api.pushInteger(session.handle());
		api.pushMechanism(mechanism);
		api.pushInteger(hWrappingKey.handle());
		api.pushInteger(hKey.handle());
		api.pushByteArray(key_string);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_WrapKey(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.WrapKey : 1", "Error occurred while trying to wrap a key.");

		// Wrapped key length is now stored in i
		i = api.popInteger();

		// Now allocate buffer as the correct size before re-trying
		key_string = new byte[i];

		// Every value of the first request is pushed again in the same order, this time with the
		// sized buffer in place of null.
		api.pushInteger(session.handle());
		api.pushMechanism(mechanism);
		api.pushInteger(hWrappingKey.handle());
		api.pushInteger(hKey.handle());
		api.pushByteArray(key_string);
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			C_WrapKey(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// Test for success
		errorHandler(api, "NativeCryptoki.WrapKey : 2", "Error occurred while trying to wrap a key.");

		// Second return is key length and wrapped key.
		if(i == 0){
			// If 0 length for some reason the buffer will be null.
			return null;
		}
		else{
			// Determine wrapped key length
			i = api.popInteger();

			// Return wrapped key according to determined length of byte[]
			return  resizeBuffer( api.popByteArray(), i );
		}    		
	}


	/**
	 * Records the error code of the call and throws if it is not 0.
	 * 
	 * @param api	-> APIParameters
	 * @param s		-> String that accessible by the user via ce.getMessage()
	 */
	public void errorHandler(APIParameters api, String s) throws ckException {

		// Update last error here
		m_ckError = api.getErrorCode();

		if (m_ckError != 0) {
			// Any non-zero code throws, and m_ckError keeps that code for getLastError.
			throw new ckException(m_ckError, s);
		}
	}

	/**
	 * Records the error code of the call and throws if it is neither 0 nor 401.
	 * 
	 * @param api	-> APIParameters
	 * @param s		-> String that accessible by the user via ce.getMessage()
	 * @param t		-> String appended to <b>s</b> to refine exception details.
	 */
	public void errorHandler(APIParameters api, String s, String t) throws ckException {

		// Update last error here
		m_ckError = api.getErrorCode();

		// Test for success
		if (m_ckError != 401 && m_ckError != 0) {
			// 401 counts as success here, but it is still stored in m_ckError. The two-argument
			// overload does not make this exception, so a 401 from ActivateMofN, GenerateMofN,
			// MarkLogFile, SetCloningDomain or SetMofN throws.
			throw new ckException(m_ckError, s + t);
		}
	}

	/**
	 * 
	 * @return The handle returned by the constructor instantiation of the
	 * 			load library call. If load library fails. The returned handle is -1.
	 */
	public int getHandle() {
		// A constructor that gets -1 throws, so a constructed instance never returns -1 here.
		return m_iHandle;
	}

	/**
	 * <p>LastError keeps the result of the last task submitted to the
     * native code.
     * </p>
     * 
     * @return Last Error within the JCryptoki class
	 */
	public int getLastError() {
		// Reports the code stored by the last errorHandler call, or 0 after a successful
		// constructor.
		return m_ckError;
	}

	/**
	 * Specify whether or not a chrysalis device is available. This method is 
	 * specific to chrysalis.
	 *    
	 * @return This function returns true if a Chrysalis device is available and 
	 * returns false if a Chrysalis device is not available.
	 * 
	 * @throws ckException If any other error code is returned.
	 */
	public boolean isChrysalisDeviceAvailable() throws ckException
	{
		APIParameters api = new APIParameters("CA_isChrysalisDeviceAvailable");
		api.pushInteger(m_iHandle);

		switch (m_nativeCryptokiType) {
		case _local:
			CA_isChrysalisDeviceAvailable(api);
			break;
		case _client:
			api = writeReadObject(api);
			break;
		default:
			break;
		}

		// None of these branches record the code in m_ckError, so getLastError does not reflect
		// this call. Code 84 is the only non-zero code that returns instead of throwing.
		if(api.getErrorCode() == 0)
		{
			return true;
		}
		else if(api.getErrorCode() == 84)
		{
			// Error code 84 means no device is available
			return false;
		}
		else
		{
			throw new ckException(api.getErrorCode(), "An error occurred while trying to call NativeCryptoki.CA_isChrysalisDeviceAvailable().");
		}
	}


	/**
	 * Loads the Cryptoki library described by the parameters; the
	 * resulting handle is pushed back onto the parameters.
	 */
	public static native void load(APIParameters api);


	public APIParameters readObject() throws ckException
	{
		try {

			switch (m_nativeCryptokiType) {
			case _local:
				System.out.println("Local: readObject()");
				break;
			case _client:
				System.out.println("Client: readObject()");
				break;
			case _server:
				System.out.println("Server: readObject()");
				break;
			default:
				break;
			}
			// A peer object that is not an APIParameters throws ClassCastException, which the
			// catch blocks here do not handle.
			return (APIParameters)m_in.readObject();
		} catch (ClassNotFoundException ex) {
			throw new ckException("Socket problem. TODO");
		} catch (IOException ex) {
			throw new ckException("Socket problem. TODO");
		}
	}

	/**
	 * Trims the buffer to the length reported by the native call. For example, a 256-byte buffer
	 * with i = 128 becomes a new 128-byte copy. A buffer that is not longer than i is returned as
	 * it is, so i never grows the result. oldBuffer must not be null, because its length is read
	 * first.
	 */
	private byte[] resizeBuffer(byte[] oldBuffer, int i)
	{
		byte[] newBuffer = null;

		// Reduce ByteBuffer here
		if ( oldBuffer.length > i ) {

			// Size actual data
			newBuffer = new byte[i];

			// Copy over to buffer
			System.arraycopy(oldBuffer, 0, newBuffer, 0, i);
		}
		else {
			newBuffer = oldBuffer;
		}

		return newBuffer;
	}

	/**
	 * Native start-up of the JCryptoki layer.
	 */
	public static native void startup();


	/**
	 * Unloads the Cryptoki library whose handle is in the parameters.
	 */
	public static native void unload(APIParameters api);


	/* Sends the parameters over the connection */
	public void writeObject(APIParameters api) throws ckException
	{

		try {

			switch (m_nativeCryptokiType) {
			case _local:
				System.out.println("Local: writeObject()");
				break;
			case _client:
				System.out.println("Client: writeObject()");
				break;
			case _server:
				System.out.println("Server: writeObject()");
				break;
			default:
				break;
			}
			// flush sends the object immediately. reset makes a later write of the same objects
			// send their current state rather than a back-reference.
			m_out.writeObject(api);
			m_out.flush();
			m_out.reset();
		} catch (IOException ex) {
			throw new ckException("Socket problem. TODO");
		}
	}



	/* Sends the parameters over the connection and reads the reply */
	public APIParameters writeReadObject(APIParameters api) throws ckException
	{
		APIParameters myReturn = null;

		try {
			switch (m_nativeCryptokiType) {
			case _local:
				System.out.println("Local: writeObject()");
				break;
			case _client:
				System.out.println("Client: writeObject()");
				break;
			case _server:
				System.out.println("Server: writeObject()");
				break;
			default:
				break;
			}
			m_out.writeObject(api);
			m_out.flush();
			// Objects sent again (a reused template, the same data) go as they are now, not as
			// back-references to what the servant got before.
			m_out.reset();


			// The reply is read straight after the request, so the stream always carries one reply
			// for each request, in order.
			switch (m_nativeCryptokiType) {
			case _local:
				System.out.println("Local: readObject()");
				break;
			case _client:
				System.out.println("Client: readObject()");
				break;
			case _server:
				System.out.println("Server: readObject()");
				break;
			default:
				break;
			}
			// Listen for APIParameters
			myReturn = (APIParameters)m_in.readObject();

		} catch (ClassNotFoundException ex) {
			throw new ckException("Socket problem. TODO");
		} catch (IOException ex) {
			// IO failures are printed and then rethrown as ckException, the same as in the other
			// socket helpers.
			System.out.println( "exception: " + ex.getMessage() );
			ex.printStackTrace();

			throw new ckException("Socket problem. TODO");
		}

		return myReturn;
	}
}

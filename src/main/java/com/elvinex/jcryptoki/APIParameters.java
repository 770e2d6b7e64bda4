package com.elvinex.jcryptoki;

import com.elvinex.jcryptoki.Chrysalis.ckLunaActivation;
import com.elvinex.jcryptoki.Chrysalis.ckMOfNGeneration;
import com.elvinex.jcryptoki.Query.ckInfo;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Query.ckMechanismInfo;
import com.elvinex.jcryptoki.Query.ckSessionInfo;
import com.elvinex.jcryptoki.Query.ckSlotInfo;
import com.elvinex.jcryptoki.Query.ckTokenInfo;
import com.elvinex.jcryptoki.Templates.ckTemplate;

import java.io.Serializable;
import java.util.Stack;

/**
 * APIParameters carries the arguments and results of one NativeCryptoki call between
 * the java and the native (or remote) side.
 * <p>
 * It is a stack: NativeCryptoki pushes the arguments in the order of the C function's
 * arguments and the library handle last; the native side pops them in reverse order
 * (handle first), calls the function, stores the CK_RV in the error code and pushes its
 * results, which NativeCryptoki then pops. The error code is not on the stack.
 * Integers and booleans are held as Integer and Boolean; every other value is held as
 * it was pushed, null included. The native side reaches the stack through JNI_stack
 * and sets the CK_RV in JNI_errorCode.
 * </p>
 */
public class APIParameters implements Serializable
{
	/**
	 * Last pushed is first popped, so the native side must push its results in the reverse of the
	 * order NativeCryptoki pops them.
	 */
	private Stack	JNI_stack;
	private int		JNI_errorCode;
	private String	JNI_function;

	/**
	 * @param function Name of the call these parameters belong to, e.g. "C_Login".
	 */
	public APIParameters(String function)
	{
		JNI_stack = new Stack();
		// Reads 0 (CKR_OK) until the native side stores the call's CK_RV.
		JNI_errorCode = 0;
		JNI_function = function;
	}

	/**
	 * @return The PKCS#11 return code (CK_RV) the native side stored for the call.
	 */
	public int getErrorCode()
	{
		return JNI_errorCode;
	}

	/**
	 * @return The name of the call, on which a servant dispatches in client mode.
	 */
	public String getFunctionName()
	{
		return JNI_function;
	}

	/**
	 * @param code A PKCS#11 return code.
	 * @return true if the call returned exactly <b>code</b>.
	 */
	public boolean isError(int code)
	{
		// An exact comparison, so isError(0) is true only for a successful call.
		return JNI_errorCode == code;
	}

	public void pushBoolean(boolean b)			{ JNI_stack.push(Boolean.valueOf(b)); }
	/**
	 * Arrays and objects are pushed by reference, not copied.
	 */
	public void pushByteArray(byte[] array)		{ JNI_stack.push(array); }
	public void pushIntArray(int[] array)		{ JNI_stack.push(array); }
	public void pushInteger(int i)				{ JNI_stack.push(Integer.valueOf(i)); }
	public void pushMechanism(ckMechanism mechanism)	{ JNI_stack.push(mechanism); }
	public void pushMofNActivationVectors(ckLunaActivation vectors)	{ JNI_stack.push(vectors); }
	public void pushMofNVectors(ckMOfNGeneration vectors)	{ JNI_stack.push(vectors); }
	public void pushString(String s)			{ JNI_stack.push(s); }
	public void pushTemplate(ckTemplate template)	{ JNI_stack.push(template); }

	/**
	 * Every pop throws EmptyStackException when nothing is left, and ClassCastException when the
	 * top value has another type. popBoolean and popInteger also throw NullPointerException if a
	 * null was pushed.
	 */
	public boolean popBoolean()					{ return ((Boolean)JNI_stack.pop()).booleanValue(); }
	public byte[] popByteArray()				{ return (byte[])JNI_stack.pop(); }
	public ckInfo popInfo()						{ return (ckInfo)JNI_stack.pop(); }
	public int[] popIntArray()					{ return (int[])JNI_stack.pop(); }
	public int popInteger()						{ return ((Integer)JNI_stack.pop()).intValue(); }
	public ckMechanismInfo popMechanismInfo()	{ return (ckMechanismInfo)JNI_stack.pop(); }
	public ckSessionInfo popSessionInfo()		{ return (ckSessionInfo)JNI_stack.pop(); }
	public ckSlotInfo popSlotInfo()				{ return (ckSlotInfo)JNI_stack.pop(); }
	public ckTemplate popTemplate()				{ return (ckTemplate)JNI_stack.pop(); }
	public ckTokenInfo popTokenInfo()			{ return (ckTokenInfo)JNI_stack.pop(); }
}

/*
 * Exercises APIParameters, the argument stack shared with the native layer. Values of mixed types
 * pop out in the reverse order of their pushes. The return code lives in a separate field that
 * getErrorCode and isError read. The whole object, stack and code, survives Java serialization.
 * setReturnCode writes that private field by reflection, as the native code would.
 */
package com.elvinex.jcryptoki;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcryptoki.Parameter.ckByteArrayParam;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Templates.ckDataTemplate;
import com.elvinex.jcryptoki.Templates.ckTemplate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/** The argument stack NativeCryptoki and the native layer share (PKCS11.md A-P). */
class APIParametersTest
{
   /** Stores a CK_RV as the native layer does, in the field JNI_errorCode. */
   private static void setReturnCode(APIParameters api, int rv) throws Exception
   {
      // getDeclaredField with setAccessible reaches the private field; renaming JNI_errorCode in
      // APIParameters makes this helper throw NoSuchFieldException.
      Field f = APIParameters.class.getDeclaredField("JNI_errorCode");
      f.setAccessible(true);
      f.setInt(api, rv);
   }

   @Test
   void popsInReverseOrderOfPushesAcrossTypes()
   {
      APIParameters api = new APIParameters("C_Sign");
      byte[] data = { 1, 2 };
      int[] handles = { 7 };
      ckTemplate template = new ckDataTemplate(true).getTemplate();
      api.pushString("left over");   // a leftover at the bottom does not disturb the rest
      api.pushInteger(5);
      api.pushByteArray(data);
      // A null array is a valid entry: it is kept on the stack and pops back as null.
      api.pushByteArray(null);
      api.pushBoolean(true);
      api.pushIntArray(handles);
      api.pushTemplate(template);
      api.pushInteger(-1);

      // Each pop names the type that was pushed at that depth, from the top down; the leftover
      // string at the bottom is never popped.
      assertEquals(-1, api.popInteger());
      // assertSame shows the pushed object itself comes back.
      assertSame(template, api.popTemplate());
      assertSame(handles, api.popIntArray());
      assertTrue(api.popBoolean());
      assertNull(api.popByteArray());
      assertSame(data, api.popByteArray());
      assertEquals(5, api.popInteger());
   }

   @Test
   void returnCodeIsKeptApartFromTheStack() throws Exception
   {
      APIParameters api = new APIParameters("C_Verify");
      api.pushInteger(3);
      // With no code stored, getErrorCode is 0 and isError(0) holds; once a code is set, isError
      // is true only for that code.
      assertEquals(0, api.getErrorCode());
      assertTrue(api.isError(0));

      setReturnCode(api, 192);
      assertEquals(192, api.getErrorCode());
      assertTrue(api.isError(192));
      assertFalse(api.isError(0));
      // Setting the code leaves the pushed integer in place.
      assertEquals(3, api.popInteger());
   }

   @Test
   void serializesForAServantWithAMechanismAndItsIV() throws Exception
   {
      APIParameters api = new APIParameters("C_EncryptInit");
      // The mechanism carries an 8-byte parameter, so serialization must also carry the nested
      // mechanism and its byte array.
      api.pushMechanism(new ckMechanism(0x133, new ckByteArrayParam(new byte[8])));
      api.pushInteger(9);
      setReturnCode(api, 160);

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // A round trip through Java object serialization, the form in which a call travels to a
      // servant.
      new ObjectOutputStream(bytes).writeObject(api);
      APIParameters copy = (APIParameters) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
      assertEquals(160, copy.getErrorCode());
      // The copy keeps both the code and the stack; the last integer pushed pops first.
      assertEquals(9, copy.popInteger());
   }
}

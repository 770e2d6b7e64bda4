package com.elvinex.jcryptoki.Exceptions;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.pkcs11.exception.IncorrectPINException;
import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.exception.ReaderException;

import org.junit.jupiter.api.Test;

/** ckException's code and message, as the pkcs11 exceptions take them over. */
class ckExceptionTest
{
   @Test
   void codeAndMessageReachTheTypedPKCS11Exception()
   {
      // The message gets the code's CKR_ name added in parentheses; 5 gives CKR_GENERAL_ERROR.
      PKCS11Exception failed = PKCS11Exception.getTypedException(
            new ckException(5, "NativeCryptoki.LoginUnable to login."));
      assertEquals(5, failed.getCkErrorCode());
      assertEquals("NativeCryptoki.LoginUnable to login. (CKR_GENERAL_ERROR)", failed.getMessage());

      // A code alone gives its CKR_ name as the message.
      PKCS11Exception slot = PKCS11Exception.getTypedException(new ckException(3));
      assertInstanceOf(ReaderException.class, slot);
      assertEquals(3, slot.getCkErrorCode());
      assertEquals("CKR_SLOT_ID_INVALID", slot.getMessage());
      // A code missing from the table of CKR_ names gives "UNDEFINED".
      assertEquals("UNDEFINED", ckException.getCKRMsg(0x81000001));

      // The PIN exceptions take the message (their constructor takes an Exception) and the code.
      PKCS11Exception pin = PKCS11Exception.getTypedException(new ckException(160, "wrong PIN"));
      assertInstanceOf(IncorrectPINException.class, pin);
      // Here the message is kept as given, with no CKR_ name added.
      assertEquals("wrong PIN", pin.getMessage());
      assertEquals(160, pin.getCkErrorCode());
   }
}

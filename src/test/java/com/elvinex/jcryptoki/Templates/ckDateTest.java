/*
 * Checks that two key templates compare their start dates and that the integer attributes are
 * registered with the integer type. The first test sets one template's stored date through
 * reflection, so the two templates differ in that value alone.
 */
package com.elvinex.jcryptoki.Templates;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcryptoki.ckDate;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/** ckDate as a template attribute, and the types template attributes are stored as. */
class ckDateTest
{
   @Test
   void templatesCompareTheirDates() throws Exception
   {
      ckKeyTemplate a = new ckKeyTemplate();
      ckKeyTemplate b = new ckKeyTemplate();
      a.addStartDate(new ckDate());
      b.addStartDate(new ckDate());
      assertTrue(a.compareIntersection(b));
      // Size 8 matches the eight characters of the YYYYMMDD form the native layer writes.
      assertEquals(8, a.getStartDate().size());

      // The native layer writes "YYYYMMDD" into JNI_date.
      Field f = ckDate.class.getDeclaredField("JNI_date");
      // JNI_date is not accessible from here, so reflection must open it before it is set.
      f.setAccessible(true);
      f.set(b.getStartDate(), "20261212".getBytes("US-ASCII"));
      // With one date changed the templates no longer match.
      assertFalse(a.compareIntersection(b));
   }

   @Test
   void integerAttributesHaveTheIntegerType()
   {
      // addClass, addKeyType, addCertificateType and addValueLen store integers
      for (int attribute : new int[] {ckObjectTemplate.CKA_CLASS, ckObjectTemplate.CKA_KEY_TYPE,
            ckObjectTemplate.CKA_CERTIFICATE_TYPE, ckObjectTemplate.CKA_VALUE_LEN})
      {
         // Each of the four attributes must accept the integer type and refuse the string type.
         assertTrue(ckObjectTemplate.isAttributeTypeValid(attribute, ckObjectTemplate._Integer));
         assertFalse(ckObjectTemplate.isAttributeTypeValid(attribute, ckObjectTemplate._String));
      }
      assertTrue(ckObjectTemplate.isAttributeTypeValid(ckObjectTemplate.CKA_LABEL, ckObjectTemplate._String));
   }
}

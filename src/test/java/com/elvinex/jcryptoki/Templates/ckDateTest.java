package com.elvinex.jcryptoki.Templates;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcryptoki.ckDate;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/** ckDate as a template attribute. */
class ckDateTest
{
   @Test
   void templatesCompareTheirDates() throws Exception
   {
      ckKeyTemplate a = new ckKeyTemplate();
      ckKeyTemplate b = new ckKeyTemplate();
      a.addStartDate(new ckDate());
      b.addStartDate(new ckDate());
      // Two fresh ckDate values compare equal.
      assertTrue(a.compareIntersection(b));
      // The date holds 8 bytes, YYYYMMDD.
      assertEquals(8, a.getStartDate().size());

      // The native layer writes "YYYYMMDD" into JNI_date.
      Field f = ckDate.class.getDeclaredField("JNI_date");
      f.setAccessible(true);
      // Changing only b's date must make the templates differ.
      f.set(b.getStartDate(), "20261212".getBytes("US-ASCII"));
      assertFalse(a.compareIntersection(b));
   }
}

package com.elvinex.jcryptoki.Chrysalis;

import java.io.Serializable;
import java.util.Vector;

/**
* This class represents an array of seed vectors used
* to activate a Luna2/Luna CA.
*/
public class ckLunaActivation implements Serializable 
{
	// internal vector of seed vectors.
   Vector m_vectors;
	// index of the current item.
   int m_iCurrentItem;

/**
* Inner class to represent an individual seed vector.
*/
   class ByteArray implements Serializable
   {
		// the seed vector.
      public byte[] JNI_vector;

		/**
		* Constructor for ByteArray.
		* @param vector the seed vector.
		*/
      public ByteArray(byte[] vector)
      {
         // The array is kept by reference, not copied, so later changes by the caller are seen
         // here.
         JNI_vector = vector;
      }
   }

/**
* Default Constructor for ckLunaActivation.
*/
   public ckLunaActivation()
   {
      // Only add() inserts elements and it stops at capacity, so the Vector never grows past 16
      // and at most 16 seed vectors are kept.
      m_vectors = new Vector(16);
      m_iCurrentItem = 0;
   }

/**
* Method used by the JNI to access the seed vector at the given index.
* @param iCurrentItem index of the seed vector.
* @return the seed vector at iCurrentItem.
*/
   public byte[] JNI_getVector(int iCurrentItem)
   {
      // The index must lie in 0 to size()-1, otherwise elementAt throws
      // ArrayIndexOutOfBoundsException.
      ByteArray bb = (ByteArray) m_vectors.elementAt(iCurrentItem);
      return bb.JNI_vector;
   }

/**
* Adds a seed vector. Vectors beyond the list's capacity are ignored.
* @param vector the seed vector to add to the list.
*/
   public void add(byte[] vector)
   {
      // Once 16 vectors are held, further calls are dropped without error; m_iCurrentItem always
      // equals the element count.
      if (m_iCurrentItem < m_vectors.capacity())
      {
         m_vectors.addElement(new ByteArray(vector));
         m_iCurrentItem++;
      }
   }

/**
* Returns the number of seed vectors in this list.
* @return the number of seed vectors in this list.
*/
   public int size()
   {
      return m_iCurrentItem;
   }
}

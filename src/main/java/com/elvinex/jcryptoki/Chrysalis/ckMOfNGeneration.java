package com.elvinex.jcryptoki.Chrysalis;

import java.io.Serializable;
import java.util.Vector;

/**
* This class represents an array of Seed Vectors used
* to generate an M of N activation for the Luna CA.
*/
public class ckMOfNGeneration implements Serializable 
{
	// internal vector of seed vectors.
   private Vector m_vectors;
	// index of the current item.
   private int m_iCurrentItem;

/**
* Inner class to represent an individual seed vector.
*/
   class MofNGen implements Serializable
   {
		// the weight of this vector.
      public int JNI_iWeight;
		// the seed vector.
      public byte[] JNI_vector;

/**
* Constructor for MofNGen.
* @param weight the weight for this vector.
* @param vector the seed vector.
*/
      public MofNGen(int weight, byte[] vector)
      {
         JNI_iWeight = weight;
         // The array is kept by reference, not copied.
         JNI_vector = vector;
      }
   }

/**
* Default Constructor for ckMOfNGeneration.
*/
   public ckMOfNGeneration()
   {
      // Only add() inserts elements and it stops at capacity, so at most 16 weighted vectors are
      // kept and the Vector never grows.
      m_vectors   = new Vector(16);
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
      MofNGen bb = (MofNGen) m_vectors.elementAt(iCurrentItem);
      return bb.JNI_vector;
   }

/**
* Method used by the JNI to access the weight of the seed vector at the given index.
* @param iCurrentItem index of the seed vector.
* @return a value representing the weight of the seed vector.
*/
   public int JNI_getWeight(int iCurrentItem)
   {
      MofNGen bb = (MofNGen) m_vectors.elementAt(iCurrentItem);
      return bb.JNI_iWeight;
   }

/**
* Adds a seed vector. Vectors beyond the list's capacity are ignored.
* @param iWeight the weight of the seed vector.
* @param vector the seed vector to add to the list.
*/
   public void add(int iWeight, byte[] vector)
   {
      // Beyond 16 entries both weight and vector are dropped without error; m_iCurrentItem always
      // equals the element count.
      if (m_iCurrentItem < m_vectors.capacity())
      {
         m_vectors.addElement(new MofNGen(iWeight, vector));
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

package com.elvinex.jpkiplus.utils.email;

/** ********************************************************************
 *                                                                    *
 *                             Message ID                             *
 *                                                                    *
 **********************************************************************/

/* This class should be package protected */
class MessageID 
{
  // Data members
  private int     number = 0;
  /**
   * Both values are set only by the constructor and have no setters, so they never change
   * afterward.
   */
  private String   uidl = "";

  // Constructor
  public MessageID(int number, String uidl) {
    this.number = number;
    this.uidl = uidl;
  }

  // Accessor method
  public int getNumber() {
    return this.number;
  }

  // Accessor method
  public String getUIDL() {
    return this.uidl;
  }
}

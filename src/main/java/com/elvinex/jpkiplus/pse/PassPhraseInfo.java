/*
 * One earlier passphrase entry: a string and a Calendar time, each with getter and setter.
 */
package com.elvinex.jpkiplus.pse;

import java.util.Calendar;

public interface PassPhraseInfo
{
  public Calendar getOldPassPhraseCalendar();
  public String getOldPassPhraseString();
  public void setOldPassPhraseCalendar(Calendar oldPassPhraseCal);
  public void setOldPassPhraseString(String oldPassPhraseStr);
}

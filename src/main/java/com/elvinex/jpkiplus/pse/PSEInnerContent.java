/*
 * Top-level contents of an opened store: arrays of key pairs, misc data and trust points, a
 * passphrase history and a version string, each with a getter and setter.
 */
package com.elvinex.jpkiplus.pse;

public interface PSEInnerContent
{
	public KeyCertPair [] getKeyPairs();
	public MiscData [] getMiscDatas();
	public PassPhraseHistory getPassPhraseHistory();
	public TrustPoint [] getTrustPoints();
	public String getVersion();
	public void setKeyPairs(KeyCertPair [] keyCertPairs);
	public void setMiscDatas(MiscData [] miscDatas);
	public void setPassPhraseHistory(PassPhraseHistory passPhraseHistory);
	public void setTrustPoints(TrustPoint [] trustPoints);
	public void setVersion(String version);
}

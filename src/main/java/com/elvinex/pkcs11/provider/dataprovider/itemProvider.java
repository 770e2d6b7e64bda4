package com.elvinex.pkcs11.provider.dataprovider;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.pkcs11.exception.PKCS11Exception;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Base for the token object caches. A cache counts as valid while the session's object count stays
 * the same between checks.
 */
public abstract class itemProvider 
{
	protected ckSession session = null;
	protected Vector items = new Vector();
	
	/**
	 * Count-based checks miss changes that keep the total, such as one delete plus one create
	 * between two checks.
	 */
	public final int MAX_FINDOBJECTS = 256;
	
	/**
	 * -1 never equals a real count, so the first check after construction or invalidateCache()
	 * always reports a stale cache.
	 */
	private int cachedObjectCount = -1;

	protected itemProvider(ckSession session) {
		this.session = session;
	}

	protected void logEvent(String value) {
	}
	
  public Enumeration elements() {
    return items.elements();
  }

	public Object getElementAt(int index) {
		return items.elementAt(index);
	}

	/**
	* Invalidates the Provider cache by resetting the last known object count,
	* so that the next isCacheValid() call reports the cache as stale.
	*/
	public void invalidateCache() {
		cachedObjectCount = -1;
		logEvent("INVALIDATED");
	}
	
	/**
	* This method finds the current body count (the number of objects) present in the
	* token for the current session. If the number of objects has changed, we fail the
	* isCacheValid test. The caches of the refresh() implementation should be
	* reloaded at this point.
	*/
	public boolean isCacheValid() throws ckException { 
		try {
			// Opens a search on the session, so no other search may be open when this is called.
			session.findInit(new ckObjectTemplate());
			session.findNext(MAX_FINDOBJECTS);
			int objectCount = session.getNumberOfFoundObjects();
			logEvent(cachedObjectCount + "/" + objectCount);
			boolean stillValid;
			if (cachedObjectCount != objectCount)
				stillValid = false;
			else
				stillValid = true;

			// The new count is stored on every call. A second call right after a change therefore
			// returns true even if refresh() never ran.
			cachedObjectCount = objectCount;
			logEvent("isValid = " + stillValid);
			return stillValid;
		}
		finally {
			// The search is closed even when counting fails.
			session.findFinal();
		}
	}
	
	public abstract void refresh() throws PKCS11Exception;
	
	public int size() {
		return items.size();
	}
}

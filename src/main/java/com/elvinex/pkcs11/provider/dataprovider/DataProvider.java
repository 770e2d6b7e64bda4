/*
 * Lists, creates and deletes the token's data objects, keeping them as DataObject entries in
 * itemProvider.items. refresh() reloads that list only when the token's object count has changed,
 * and create and delete invalidate the cache so the next refresh reloads.
 */
package com.elvinex.pkcs11.provider.dataprovider;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckData;
import com.elvinex.jcryptoki.Objects.ckObject;
import com.elvinex.jcryptoki.Templates.ckDataTemplate;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.pkcs11.exception.PKCS11Exception;

public class DataProvider extends itemProvider {
	
	public DataProvider(ckSession session) {
		super(session);
	}

	public void createDataObject(DataObject data) throws PKCS11Exception {
		ckDataTemplate tmpl = data.getDataTemplate();
		try {
			super.session.getDataGenerator().create(tmpl);
			invalidateCache();
		}
		catch (ckException e) {
			e.printStackTrace();
			throw new PKCS11Exception("Failed to create DataObject (" + data + ")", e);
		}
	}

	/**
	 * Without a token reference nothing is destroyed, but the cache is still invalidated.
	 */
	public void deleteDataObject(DataObject data) throws PKCS11Exception {
		try {
			ckObject dataObject = data.getDataObjectReference();
			if (dataObject != null) {
				dataObject.destroy();
			}
			invalidateCache();
		}
		catch (ckException e) {
			throw new PKCS11Exception("Failed to delete:" + data, e);
		}
	}

	public void refresh() throws PKCS11Exception {
		try {
  		if(!isCacheValid()) {
				// The list is emptied only once a reload is certain; with a valid cache the old
				// entries stay.
				items.removeAllElements();
			
				ckDataTemplate tmpl = new ckDataTemplate(false);
				super.session.findInit(tmpl);
				ckObject dataObj = null;
				ckDataTemplate attribTmpl = null;
	  		
				dataObj = super.session.findNext();
  			while (dataObj != null) 
				{	
					if (dataObj instanceof ckData) 
					{
						// Placeholder attributes tell getAttributes which values to read. If that
						// read fails, the error is printed and the object is still listed with
						// these placeholders, for example an empty label and an empty value.
						attribTmpl = new ckDataTemplate(true);
  			  	attribTmpl.addApplication("");
    		  	attribTmpl.addLabel("");
  	    		attribTmpl.addToken(true);
      			attribTmpl.addPrivate(true);
      			attribTmpl.addValue(new byte[0]);
						try {
							dataObj.getAttributes(attribTmpl);
						}
						catch (ckException e) {
							e.printStackTrace();
						}
      			items.addElement(new DataObject(attribTmpl, (ckData) dataObj));
					}
    			dataObj = super.session.findNext();
  			}
      	super.session.findFinal();
        return;
			}
		}
		catch (ckException e) {
		  // Closes a search left open by a failing findNext before rethrowing.
		  if (super.session.isFindInProgress()) {
				try { super.session.findFinal(); } catch (ckException e2) { }
		  }
		  throw PKCS11Exception.getTypedException(e);
		}
	}
}

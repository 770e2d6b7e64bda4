/*
 * Holds the attributes of a PKCS#11 data object. They are either read from the token, keeping a
 * reference to the token object for deletion, or filled through setters to build a creation
 * template with getDataTemplate().
 */
package com.elvinex.pkcs11.provider.dataprovider;

import com.elvinex.jcryptoki.Objects.ckData;
import com.elvinex.jcryptoki.Templates.ckDataTemplate;

public class DataObject {
	String application;
	String label;
	boolean privateStorage = true;
	boolean token = true;
	byte[] value;
	/**
	 * Null for objects built with the default constructor, which DataProvider.deleteDataObject
	 * then does not destroy.
	 */
	ckData dataReference;

	/**
	 * New objects start as private and persistent with a fixed application name; label and value
	 * stay null until set.
	 */
	public DataObject() {
		this.application = "KeyTools Pro Java";
	}
	
	public DataObject(ckDataTemplate dataTemplate, ckData ckDataObject) {
		this.dataReference = ckDataObject;
		this.application = dataTemplate.getApplication();
		this.privateStorage = dataTemplate.getPrivate();
		this.token = dataTemplate.getToken();
		this.label = dataTemplate.getLabel();
		this.value = dataTemplate.getValue();
	}

	public String getApplication() {
		return application;
	}

	public ckData getDataObjectReference() {
		return dataReference;
	}

	/**
	 * Builds a fresh template from the current fields on each call; a value never set is passed on
	 * as null.
	 */
	public ckDataTemplate getDataTemplate() {
		ckDataTemplate dataTemplate = new ckDataTemplate(true);
		dataTemplate.addApplication(application);
		dataTemplate.addLabel(label);
		dataTemplate.addToken(token);
		dataTemplate.addPrivate(privateStorage);
		dataTemplate.addValue(value);
		return dataTemplate;
	}

	public String getLabel() {
		return label;
	}

	public byte[] getValue() {
		return value;
	}

	public boolean isPrivateStorage() {
		return privateStorage;
	}

	public boolean isToken() {
		return token;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setPrivateStorage(boolean privateStorage) {
		this.privateStorage = privateStorage;
	}

	public void setToken(boolean token) {
		this.token = token;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	/**
	 * Shows the value's length, not its bytes.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("DataObject {");
		sb.append("Application=").
			append(application).
			append(", Label=").
			append(label).
			append(", ").
			append(privateStorage ? "Private" : "Public").
			append(", ").
			append(token ? "Persistent" : "Session").
			append(", Length=").
			append((value != null ? String.valueOf(value.length) : "null")).
			append("}");
		return sb.toString();
		
	}
}

/*
 * Works with data objects on SoftHSM in a user session that is opened before each test and closed
 * after it. create sets the label, the application and the value. read asks for the same three
 * attributes with placeholders and lets getAttributes fill them in. The second test finds an
 * object by class and label, renames it through the found handle, copies it under a new label,
 * destroys both copies and checks that the search then finds nothing.
 */
package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.SoftHSM;
import com.elvinex.jcryptoki.Templates.ckDataTemplate;
import com.elvinex.jcryptoki.ckSession;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Data objects on SoftHSM: create and read back, find, set attributes, copy, destroy. */
class ckDataTest
{
	private static final byte[] VALUE = {10, 20, 30, 40};

	private ckSession session;

	@BeforeEach
	void open() throws Exception
	{
		session = SoftHSM.userSession();
	}

	@AfterEach
	void close() throws Exception
	{
		session.close();
	}

	private ckData create(String label) throws Exception
	{
		ckDataTemplate t = new ckDataTemplate(true);
		t.addLabel(label);
		t.addApplication("jcryptoki tests");
		t.addValue(VALUE);
		return session.getDataGenerator().create(t);
	}

	private static ckDataTemplate read(ckObject o) throws Exception
	{
		ckDataTemplate t = new ckDataTemplate(false);
		// The empty strings and the null value are placeholders that getAttributes overwrites with
		// the object's values.
		t.addLabel("");
		t.addApplication("");
		t.addValue(null);
		o.getAttributes(t);
		return t;
	}

	@Test
	void createsADataObjectAndReadsItBack() throws Exception
	{
		ckDataTemplate t = read(create("note"));
		assertEquals("note", t.getLabel());
		assertEquals("jcryptoki tests", t.getApplication());
		assertArrayEquals(VALUE, t.getValue());
	}

	@Test
	void findsSetsCopiesAndDestroysObjects() throws Exception
	{
		ckData data = create("find me");
		ckDataTemplate query = new ckDataTemplate(false);
		// The search template holds the class as well as the label.
		query.addClass();
		query.addLabel("find me");
		session.findInit(query);
		ckObject found = session.findNext();
		// Only one object carries this label, so a second findNext returns null. findFinal closes
		// the search before the next findInit.
		assertNull(session.findNext());
		session.findFinal();
		assertTrue(found instanceof ckData);
		assertEquals(data.handle(), found.handle());

		ckDataTemplate label = new ckDataTemplate(false);
		label.addLabel("renamed");
		found.setAttributes(label);
		// The rename made through the found handle shows on data, since both handles name the same
		// token object.
		assertEquals("renamed", read(data).getLabel());

		// The template is reused with a new label; copy gives the new object that label and the
		// original's value.
		label.addLabel("copied");
		ckObject copy = data.copy(label);
		assertNotEquals(data.handle(), copy.handle());
		assertEquals("copied", read(copy).getLabel());
		assertArrayEquals(VALUE, read(copy).getValue());

		copy.destroy();
		data.destroy();
		// The original was renamed, so the query now looks for its current label.
		query.addLabel("renamed");
		session.findInit(query);
		assertNull(session.findNext());
		session.findFinal();
	}
}

/*
 * Keeps attributes for test doubles in a HashMap behind the get, set, remove and name-listing
 * methods that HasAttributes requires.
 */
package jp.co.ixdenix.swak.web.test;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.ixdenix.swak.web.HasAttributes;

public abstract class AbstractAttributesHolder implements HasAttributes {

	/** 属性 */
	Map<String, Object> attributes = new HashMap<String, Object>();

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getAttribute(java.lang.String)
	 */
	@Override
	public Object getAttribute(String pKey) {
		// A missing name yields null, the same as a name that was stored with a null value.
		return this.attributes.get(pKey);
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getAttributeNames()
	 */
	@Override
	public Enumeration<String> getAttributeNames() {
		// The enumeration reads the live key set, in no fixed order; adding or removing attributes
		// while it is in use makes the HashMap iterator fail.
		Enumeration<String> namesEnum = new Enumeration<String>() {
			private Iterator<String>	ite	= attributes.keySet().iterator();

			@Override
			public String nextElement() {
				return ite.next();
			}

			@Override
			public boolean hasMoreElements() {
				return ite.hasNext();
			}
		};

		return namesEnum;
	}

	@Override
	public void removeAttribute(String name) {
		this.attributes.remove(name);
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#setAttribute(java.lang.String, java.lang.Object)
	 */
	@Override
	public void setAttribute(String pKey, Object pValue) {
		this.attributes.put(pKey, pValue);
	}

}

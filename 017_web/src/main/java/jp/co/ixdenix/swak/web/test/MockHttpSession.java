/*
 * Stands in for an HTTP session in tests as one shared instance, with attributes kept by
 * AbstractAttributesHolder. Most other members return fixed values or do nothing.
 */
package jp.co.ixdenix.swak.web.test;

import java.util.Calendar;

import javax.inject.Singleton;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

@Singleton
public class MockHttpSession extends AbstractAttributesHolder implements HttpSession {

	/** セッション生成時間 */
	private long	creationTime	= Calendar.getInstance()
			.getTimeInMillis();

	/**
	 * {@inheritDoc}<br>
	 */
	@Override
	public String getId() {
		// this のハッシュ値を ID とする。
		return Integer.toHexString(this.hashCode());
	}

	/**
	 * {@inheritDoc}<br>
	 */
	@Override
	public long getCreationTime() {
		// The creation time is the clock reading in milliseconds taken when this instance was
		// built.
		return this.creationTime;
	}

	/**
	 * {@inheritDoc}<br>
	 */
	@Override
	public long getLastAccessedTime() {
		return 0;
	}

	/**
	 * {@inheritDoc}<br>
	 */
	@Override
	public int getMaxInactiveInterval() {
		// Always zero; setMaxInactiveInterval ignores its argument, so the interval stays 0.
		return 0;
	}

	/**
	 * {@inheritDoc}<br>
	 */
	@Override
	public ServletContext getServletContext() {
		return null;
	}

	/**
	 * {@inheritDoc}<br>
	 */
	@Deprecated
	@Override
	public HttpSessionContext getSessionContext() {
		return null;
	}

	/**
	 * {@inheritDoc}<br>
	 */
	@Deprecated
	@Override
	public Object getValue(final String name) {
		// The deprecated value methods do not see attributes: a value stored with setAttribute
		// still reads as null here, and putValue stores nothing.
		return null;
	}

	/**
	 * {@inheritDoc}<br>
	 */
	@Deprecated
	@Override
	public String[] getValueNames() {
		return null;
	}

	/**
	 * {@inheritDoc}<br>
	 */
	@Override
	public void invalidate() {}

	/**
	 * {@inheritDoc}<br>
	 */
	@Override
	public boolean isNew() {
		// Never new, and invalidate does nothing, so attributes stay for as long as this instance
		// lives.
		return false;
	}

	/**
	 * {@inheritDoc}<br>
	 */
	@Deprecated
	@Override
	public void putValue(final String name, final Object value) {}

	/**
	 * {@inheritDoc}<br>
	 */
	@Deprecated
	@Override
	public void removeValue(final String name) {}

	/**
	 * {@inheritDoc}<br>
	 */
	@Override
	public void setMaxInactiveInterval(final int interval) {}

}

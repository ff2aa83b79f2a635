/*
 * Records in memory what code under test writes to an HTTP response: body bytes, headers, content
 * type, character encoding and whether the response was committed. Status codes, cookies and
 * buffer size are accepted and discarded. The output stream and the writer both feed the same byte
 * buffer.
 */
package jp.co.ixdenix.swak.web.test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import jp.co.ixdenix.swak.core.inject.annotation.ExcludeTraceLog;
import jp.co.ixdenix.swak.core.inject.annotation.ThreadScoped;

/**
 * JUnit 用の HttpServletResponse のモック。
 */
@ThreadScoped
@ExcludeTraceLog
public class MockHttpServletResponse implements HttpServletResponse {

	/**
	 * Body bytes; reset and resetBuffer empty this buffer.
	 */
	private final ByteArrayOutputStream content = new ByteArrayOutputStream();

	/**
	 * Header values by name, kept in insertion order; names are matched case-sensitively.
	 */
	private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();

	private String characterEncoding = "UTF-8";

	private String contentType;

	/**
	 * Set only by sendError, sendRedirect and flushBuffer; writing body content does not set it.
	 */
	private boolean committed;

	/**
	 * Created on the first getWriter call using the encoding in effect at that moment; later
	 * encoding changes do not affect it.
	 */
	private PrintWriter writer;

	private Locale locale = Locale.getDefault();

	@Override
	public void addCookie(final Cookie cookie) {
	}

	@Override
	public boolean containsHeader(final String name) {
		return this.headers.containsKey(name);
	}

	@Override
	public String encodeURL(final String url) {
		return url;
	}

	@Override
	public String encodeRedirectURL(final String url) {
		return url;
	}

	@Deprecated
	@Override
	public String encodeUrl(final String url) {
		return url;
	}

	@Deprecated
	@Override
	public String encodeRedirectUrl(final String url) {
		return url;
	}

	@Override
	public void sendError(final int sc, final String msg) throws IOException {
		// The message is dropped and no status is recorded.
		sendError(sc);
	}

	@Override
	public void sendError(final int sc) throws IOException {
		this.committed = true;
	}

	@Override
	public void sendRedirect(final String location) throws IOException {
		// Only the Location header records the redirect; no status is kept.
		setHeader("Location", location);
		this.committed = true;
	}

	@Override
	public void setDateHeader(final String name, final long date) {
		// The date is stored as its millisecond count in decimal, e.g. "0" for the epoch.
		setHeader(name, String.valueOf(date));
	}

	@Override
	public void addDateHeader(final String name, final long date) {
		addHeader(name, String.valueOf(date));
	}

	@Override
	public void setHeader(final String name, final String value) {
		// Removing the name first leaves the header with exactly one value.
		this.headers.remove(name);
		addHeader(name, value);
	}

	@Override
	public void addHeader(final String name, final String value) {
		List<String> values = this.headers.get(name);
		if (values == null) {
			values = new ArrayList<String>();
			this.headers.put(name, values);
		}
		values.add(value);
	}

	@Override
	public void setIntHeader(final String name, final int value) {
		setHeader(name, String.valueOf(value));
	}

	@Override
	public void addIntHeader(final String name, final int value) {
		addHeader(name, String.valueOf(value));
	}

	@Override
	public void setStatus(final int sc) {
	}

	@Deprecated
	@Override
	public void setStatus(final int sc, final String sm) {
	}

	@Override
	public String getCharacterEncoding() {
		return this.characterEncoding;
	}

	@Override
	public String getContentType() {
		return this.contentType;
	}

	@Override
	public ServletOutputStream getOutputStream() {
		// Each call returns a new stream, but every stream writes straight into content, so bytes
		// appear immediately and can mix with writer output.
		return new ServletOutputStream() {
			@Override
			public void write(final int b) {
				MockHttpServletResponse.this.content.write(b);
			}
		};
	}

	@Override
	public PrintWriter getWriter() throws UnsupportedEncodingException {
		if (this.writer == null) {
			// Auto-flush fires only on println, printf and format; text written with print stays
			// buffered until flush is called.
			this.writer = new PrintWriter(new OutputStreamWriter(this.content, this.characterEncoding), true);
		}
		return this.writer;
	}

	@Override
	public void setCharacterEncoding(final String charset) {
		this.characterEncoding = charset;
	}

	@Override
	public void setContentLength(final int len) {
		setIntHeader("Content-Length", len);
	}

	@Override
	public void setContentType(final String type) {
		this.contentType = type;
		// For "text/html; Charset=Shift_JIS" the search ignores case and the encoding becomes
		// "Shift_JIS"; a type without a charset leaves the encoding unchanged.
		final int i = type == null ? -1 : type.toLowerCase(Locale.ENGLISH).indexOf("charset=");
		if (i >= 0) {
			this.characterEncoding = type.substring(i + "charset=".length()).trim();
		}
	}

	@Override
	public void setBufferSize(final int size) {
	}

	@Override
	public int getBufferSize() {
		return 0;
	}

	@Override
	public void flushBuffer() {
		// Only marks the response committed; content already holds every byte written.
		this.committed = true;
	}

	@Override
	public void resetBuffer() {
		// Characters still buffered in the writer are not discarded and can reach content on a
		// later flush.
		this.content.reset();
	}

	@Override
	public boolean isCommitted() {
		return this.committed;
	}

	@Override
	public void reset() {
		// The content type, encoding, committed flag and writer all survive a reset.
		resetBuffer();
		this.headers.clear();
	}

	@Override
	public void setLocale(final Locale loc) {
		this.locale = loc;
	}

	@Override
	public Locale getLocale() {
		return this.locale;
	}
}

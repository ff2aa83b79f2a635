/*
 * A JspWriter that appends everything written to one in-memory StringBuilder instead of a
 * response. Each print overload appends the value's String form directly, and each println is
 * print followed by newLine. clear and clearBuffer both empty the buffer, while flush and close
 * leave it untouched.
 */
package jp.co.ixdenix.swak.web.struts.test;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.jsp.JspWriter;

import jp.co.ixdenix.swak.core.inject.annotation.ThreadScoped;

/**
 * JspWriter のモック.<br>
 * 出力内容をバッファに保持する。
 */
@ThreadScoped
public class MockJspWriter extends JspWriter {

	/** 出力内容 */
	private final StringBuilder content = new StringBuilder();

	/**
	 * コンストラクタ.
	 */
	@Inject
	public MockJspWriter() {
		// Passes DEFAULT_BUFFER with autoFlush true; no method here ever consults that buffer
		// size.
		super(DEFAULT_BUFFER, true);
	}

	@Override
	public void write(final char[] cbuf, final int off, final int len) {
		// Writer's write(String) and write(int) route through this method, so every write lands in
		// content.
		content.append(cbuf, off, len);
	}

	@Override
	public void newLine() {
		// Uses the platform separator, so expected text differs between Windows and Unix.
		content.append(System.lineSeparator());
	}

	@Override
	public void print(final boolean b) {
		content.append(b);
	}

	@Override
	public void print(final char c) {
		content.append(c);
	}

	@Override
	public void print(final int i) {
		content.append(i);
	}

	@Override
	public void print(final long l) {
		content.append(l);
	}

	@Override
	public void print(final float f) {
		content.append(f);
	}

	@Override
	public void print(final double d) {
		content.append(d);
	}

	@Override
	public void print(final char[] s) {
		content.append(s);
	}

	@Override
	public void print(final String s) {
		content.append(s);
	}

	@Override
	public void print(final Object obj) {
		content.append(obj);
	}

	@Override
	public void println() {
		newLine();
	}

	@Override
	public void println(final boolean x) {
		print(x);
		newLine();
	}

	@Override
	public void println(final char x) {
		print(x);
		newLine();
	}

	@Override
	public void println(final int x) {
		print(x);
		newLine();
	}

	@Override
	public void println(final long x) {
		print(x);
		newLine();
	}

	@Override
	public void println(final float x) {
		print(x);
		newLine();
	}

	@Override
	public void println(final double x) {
		print(x);
		newLine();
	}

	@Override
	public void println(final char[] x) {
		print(x);
		newLine();
	}

	@Override
	public void println(final String x) {
		print(x);
		newLine();
	}

	@Override
	public void println(final Object x) {
		print(x);
		newLine();
	}

	@Override
	public void clear() throws IOException {
		// Discards everything written so far and never throws.
		content.setLength(0);
	}

	@Override
	public void clearBuffer() {
		content.setLength(0);
	}

	@Override
	public void flush() {
		// バッファのみのため何もしない
	}

	@Override
	public void close() {
		// バッファのみのため何もしない
	}

	@Override
	public int getRemaining() {
		// Always reports zero remaining space, whatever has been written.
		return 0;
	}
}

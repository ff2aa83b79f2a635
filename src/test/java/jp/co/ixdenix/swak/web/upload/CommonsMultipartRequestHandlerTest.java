/*
 * Drives CommonsMultipartRequestHandler with hand-built multipart bodies. post() wraps a mock
 * request whose content type fixes the boundary "B", whose content length is the UTF-8 byte count
 * of the body, and whose input stream reads those bytes; the handler then fills the returned
 * MultipartRequestWrapper. The tests check that text fields reach both the wrapper's parameters
 * and the handler's text map, that a file part becomes a FormFile with its directory stripped, and
 * that a body over the configured limit sets ATTRIBUTE_MAX_LENGTH_EXCEEDED and keeps no elements.
 */
package jp.co.ixdenix.swak.web.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletInputStream;

import jp.co.ixdenix.swak.web.config.SwakWebConfig;
import jp.co.ixdenix.swak.web.test.MockHttpServletRequest;

import org.junit.Test;

/** The default multipart handler: fields reach the wrapper, files become FormFiles, overflow is flagged. */
public class CommonsMultipartRequestHandlerTest {

	static {
		// swak-web-config.xml there limits requests to 1K
		System.setProperty("swak.confdir", "src/test/resources/web");
	}

	@Test
	public void fieldsAndFilesWithinTheLimit() throws Exception {
		// Three parts: the event name, a text field and a file part whose content is 100 'x'
		// characters built from a zero-filled char array.
		final MultipartRequestWrapper request = post("--B\r\nContent-Disposition: form-data; name=\"_eventHandler\"\r\n\r\nsaveOnClick\r\n"
				+ "--B\r\nContent-Disposition: form-data; name=\"ui:000name\"\r\n\r\n太郎\r\n"
				+ "--B\r\nContent-Disposition: form-data; name=\"ui:010file\"; filename=\"C:\\dir\\a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n" + new String(new char[100]).replace('\0', 'x') + "\r\n--B--\r\n");
		// The handler class comes from the web configuration, and the cast checks that the
		// configured class is this handler.
		final CommonsMultipartRequestHandler handler = (CommonsMultipartRequestHandler) Class
				.forName(SwakWebConfig.instance.getMultipartClass()).newInstance();
		handler.handleRequest(request);

		// the wrapper hides the original parameters, so the event must come from the handler
		assertEquals("saveOnClick", request.getParameter("_eventHandler"));
		assertArrayEquals(new String[] { "太郎" }, handler.getTextElements().get("ui:000name"));
		final FormFile file = (FormFile) handler.getAllElements().get("ui:010file");
		// The client path C:\dir\a.txt is reduced to its last segment.
		assertEquals("a.txt", file.getFileName());
		// 100 bytes: the CRLF before the closing boundary belongs to the delimiter, not to the
		// file content.
		assertEquals(100, file.getFileSize());
		assertEquals("text/plain", file.getContentType());
		assertNull(request.getAttribute(MultipartRequestHandler.ATTRIBUTE_MAX_LENGTH_EXCEEDED));
		handler.rollback();
	}

	@Test
	public void parameterMapHoldsStringArrays() throws Exception {
		final MultipartRequestWrapper request = post("--B\r\nContent-Disposition: form-data; name=\"_eventHandler\"\r\n\r\nsaveOnClick\r\n--B--\r\n");
		// This handler is built directly instead of through the configured class name.
		new CommonsMultipartRequestHandler().handleRequest(request);

		// Each parameter map value is a String[], not a single String.
		assertArrayEquals(new String[] { "saveOnClick" }, (String[]) request.getParameterMap().get("_eventHandler"));
	}

	@Test
	public void overflowIsFlaggedForUploadSizeCheck() throws Exception {
		// 2048 characters exceed the 1K request limit set in the configuration.
		final MultipartRequestWrapper request = post("--B\r\nContent-Disposition: form-data; name=\"f\"; filename=\"big.bin\"\r\n\r\n"
				+ new String(new char[2048]).replace('\0', 'x') + "\r\n--B--\r\n");
		final CommonsMultipartRequestHandler handler = new CommonsMultipartRequestHandler();
		handler.handleRequest(request);

		assertEquals(Boolean.TRUE, request.getAttribute(MultipartRequestHandler.ATTRIBUTE_MAX_LENGTH_EXCEEDED));
		// On overflow the handler keeps neither fields nor files.
		assertEquals(0, handler.getAllElements().size());
	}

	private static MultipartRequestWrapper post(final String body) {
		// Encoding as UTF-8 makes the declared content length count the multibyte characters of 太郎
		// in bytes, matching what the stream delivers.
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		final MockHttpServletRequest request = new MockHttpServletRequest() {
			// One stream per request, so repeated getInputStream calls continue reading where the
			// previous one stopped.
			final ByteArrayInputStream in = new ByteArrayInputStream(bytes);

			@Override
			public String getContentType() {
				return "multipart/form-data; boundary=B";
			}

			@Override
			public int getContentLength() {
				return bytes.length;
			}

			@Override
			public ServletInputStream getInputStream() throws IOException {
				return new ServletInputStream() {
					@Override
					public int read() {
						// ByteArrayInputStream.read returns -1 at the end of the body, which ends
						// the multipart parse.
						return in.read();
					}
				};
			}
		};
		request.setMethod("POST");
		return new MultipartRequestWrapper(request);
	}
}

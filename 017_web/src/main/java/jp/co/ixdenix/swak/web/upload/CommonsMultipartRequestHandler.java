/*
 * Parses a multipart request with commons-fileupload and keeps the result for the caller.
 * handleRequest must run first. It sizes the disk-backed item factory and the request limit from
 * SwakWebConfig through toBytes. It then sorts each part into textElements (String arrays) or
 * fileElements (a FormFile, or a FormFile[] once a name repeats), and mirrors both into
 * allElements. Uploaded items are also kept in fileItems so that rollback and finish can delete
 * their temporary data, and CommonsFormFile adapts one FileItem to FormFile.
 */
package jp.co.ixdenix.swak.web.upload;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import jp.co.ixdenix.swak.web.config.SwakWebConfig;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * commons-fileupload によるマルチパートリクエストのハンドラ.<br>
 * {@link SwakWebConfig} の maxFileSize（既定 250M）、memFileSize（既定 256K）、tempDir（既定 java.io.tmpdir）を使用する。
 * サイズは数値のあとに K / M / G を付けて指定できる。
 */
public class CommonsMultipartRequestHandler implements MultipartRequestHandler {

	/** 最大リクエストサイズの既定値 */
	static final String DEFAULT_MAX_FILE_SIZE = "250M";

	/** メモリ上に保持するサイズの既定値 */
	static final String DEFAULT_MEM_FILE_SIZE = "256K";

	private HttpServlet servlet;

	/**
	 * Each field name maps to every value sent under it, in request order.
	 */
	private final Map<String, String[]> textElements = new HashMap<String, String[]>();

	/**
	 * Holds one FormFile per name, or a FormFile[] once the same name has carried two or more
	 * files.
	 */
	private final Map<String, Object> fileElements = new HashMap<String, Object>();

	/**
	 * When a text field and a file field share a name, the part parsed last wins here.
	 */
	private final Map<String, Object> allElements = new HashMap<String, Object>();

	/** 受信したファイル（破棄用） */
	private final List<FileItem> fileItems = new ArrayList<FileItem>();

	@Override
	public void setServlet(final HttpServlet servlet) {
		this.servlet = servlet;
	}

	@Override
	public HttpServlet getServlet() {
		return servlet;
	}

	@Override
	public void handleRequest(final HttpServletRequest request) throws ServletException {
		final SwakWebConfig config = SwakWebConfig.instance;
		final DiskFileItemFactory factory = new DiskFileItemFactory();
		// setSizeThreshold takes an int, hence the cast; with the default 256K, parts over 262144
		// bytes go to disk.
		factory.setSizeThreshold((int) toBytes(config.getMemFileSize(), DEFAULT_MEM_FILE_SIZE));
		if (!Strings.isNullOrEmpty(config.getTempDir())) {
			factory.setRepository(new File(config.getTempDir()));
		}
		final ServletFileUpload upload = new ServletFileUpload(factory);
		// The limit covers the whole request, not each file: the default 250M is 262144000 bytes.
		upload.setSizeMax(toBytes(config.getMaxFileSize(), DEFAULT_MAX_FILE_SIZE));
		final String encoding = request.getCharacterEncoding();
		upload.setHeaderEncoding(encoding);

		final List<FileItem> items;
		try {
			items = upload.parseRequest(request);
		} catch (final FileUploadBase.SizeLimitExceededException | FileUploadBase.FileSizeLimitExceededException e) {
			// The overflow is reported through the request attribute and raised later by
			// UploadSizeCheck, so it maps through pages.xml like any other exception.
			request.setAttribute(ATTRIBUTE_MAX_LENGTH_EXCEEDED, Boolean.TRUE);
			// Returning here leaves every element map empty.
			return;
		} catch (final FileUploadException e) {
			throw new ServletException(e);
		}

		for (final FileItem item : items) {
			if (item.isFormField()) {
				final String value;
				try {
					// Without a request encoding, FileItem falls back to its own default charset.
					value = encoding == null ? item.getString() : item.getString(encoding);
				} catch (final UnsupportedEncodingException e) {
					throw new ServletException(e);
				}
				final String[] old = textElements.get(item.getFieldName());
				// Repeated names accumulate, so a=1 then a=2 gives ["1","2"]; both maps are given
				// the same array.
				final String[] values = old == null ? new String[] { value } : append(old, value);
				textElements.put(item.getFieldName(), values);
				allElements.put(item.getFieldName(), values);
				// The wrapper hides the original parameters and holds one value per name: the first.
				if (request instanceof MultipartRequestWrapper && old == null) {
					((MultipartRequestWrapper) request).setParameter(item.getFieldName(), value);
				}
			} else {
				// Recorded so that rollback can delete the temporary data of each received file.
				fileItems.add(item);
				final FormFile file = new CommonsFormFile(item);
				final Object old = fileElements.get(item.getFieldName());
				final Object value;
				// The first file for a name is stored bare, and the second turns it into a
				// two-element array to which later ones are appended, so readers must handle both
				// shapes.
				if (old == null) {
					value = file;
				} else if (old instanceof FormFile) {
					value = new FormFile[] { (FormFile) old, file };
				} else {
					value = append((FormFile[]) old, file);
				}
				fileElements.put(item.getFieldName(), value);
				allElements.put(item.getFieldName(), value);
			}
		}
	}

	@Override
	public Map<String, String[]> getTextElements() {
		return textElements;
	}

	@Override
	public Map<String, Object> getFileElements() {
		return fileElements;
	}

	@Override
	public Map<String, Object> getAllElements() {
		return allElements;
	}

	/**
	 * Deleting drops each item's memory or disk data, and the list is then emptied, so a second
	 * call does nothing. FormFile contents must be read before this or finish runs.
	 */
	@Override
	public void rollback() {
		// 受信したファイルの一時データを破棄する
		for (final FileItem item : fileItems) {
			item.delete();
		}
		fileItems.clear();
	}

	@Override
	public void finish() {
		rollback();
	}

	/**
	 * "250M", "256K", "1G" or a plain number of bytes.
	 */
	static long toBytes(final String size, final String defaultSize) {
		// Only a caller-supplied size is trimmed and upper-cased, so " 1g" also works; the default
		// is used exactly as written.
		final String s = Strings.isNullOrEmpty(size) ? defaultSize : size.trim().toUpperCase();
		long multiplier = 1;
		String number = s;
		if (s.endsWith("K")) {
			multiplier = 1024L;
		} else if (s.endsWith("M")) {
			multiplier = 1024L * 1024L;
		} else if (s.endsWith("G")) {
			multiplier = 1024L * 1024L * 1024L;
		}
		if (multiplier != 1) {
			// Strips the unit letter: "256K" becomes 256 times 1024 = 262144, while "1000" keeps
			// multiplier 1. Anything still not numeric throws NumberFormatException from
			// Long.parseLong.
			number = s.substring(0, s.length() - 1);
		}
		return Long.parseLong(number.trim()) * multiplier;
	}

	@SafeVarargs
	private static <T> T[] append(final T[] array, final T... values) {
		// Arrays.copyOf keeps the runtime component type, so a FormFile[] stays a FormFile[] and
		// the cast in handleRequest holds.
		final T[] result = Arrays.copyOf(array, array.length + values.length);
		System.arraycopy(values, 0, result, array.length, values.length);
		return result;
	}

	/**
	 * commons-fileupload の {@link FileItem} による {@link FormFile}.
	 */
	static class CommonsFormFile implements FormFile {

		private static final long serialVersionUID = 1L;

		private final transient FileItem item;

		CommonsFormFile(final FileItem item) {
			this.item = item;
		}

		@Override
		public String getContentType() {
			return item.getContentType();
		}

		@Override
		public byte[] getFileData() throws IOException {
			return item.get();
		}

		/**
		 * Some browsers send the full client path; only the last element is kept.
		 */
		@Override
		public String getFileName() {
			final String name = item.getName();
			if (name == null) {
				return null;
			}
			// Cuts after the last / or \: "C:\d\a.txt" gives "a.txt"; with neither separator,
			// max(-1,-1)+1 = 0 keeps the whole name.
			return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		}

		@Override
		public long getFileSize() {
			return item.getSize();
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return item.getInputStream();
		}

		@Override
		public void destroy() {
			item.delete();
		}

		@Override
		public String toString() {
			return getFileName();
		}
	}
}

/*
 * Adapts a FormFile to UploadFile by forwarding each call straight to the wrapped form file, with
 * no state of its own beyond that reference.
 */
package jp.co.ixdenix.swak.web.upload;

import java.io.IOException;
import java.io.InputStream;

/**
 * アップロードファイル実装クラス.
 *
 */
public class UploadFileImpl implements UploadFile {

	private static final long serialVersionUID = -7662705404495240850L;
	private FormFile formFile = null;

	/**
	 * コンストラクタ.
	 *
	 * @param formFile フォームファイル
	 */
	public UploadFileImpl(final FormFile formFile) {
		// Stored without checks; every method dereferences it.
		this.formFile = formFile;
	}

	@Override
	public String getContentType() {
		return this.formFile.getContentType();
	}

	@Override
	public byte[] getFileData() throws IOException {
		return this.formFile.getFileData();
	}

	@Override
	public String getFileName() {
		return this.formFile.getFileName();
	}

	@Override
	public long getFileSize() {
		return this.formFile.getFileSize();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return this.formFile.getInputStream();
	}

	@Override
	public void destroy() {
		// The reference is kept after destroy, so later calls still go to the same form file.
		this.formFile.destroy();
	}
}

/*
 * Turns an uploaded file into a stream by returning the UploadFile's own input stream, with no
 * size limit of the kind the byte-array converter applies.
 */
package jp.co.ixdenix.swak.web.conversion.converter.type;

import java.io.InputStream;

import jp.co.ixdenix.swak.conversion.converter.type.TypeConverter;
import jp.co.ixdenix.swak.web.upload.UploadFile;

/**
 * {@link UploadFile}から{@link InputStream}に変換するコンバータ.
 * @see UploadFile
 */
public class UploadFile2InputStreamConverter extends TypeConverter<UploadFile, InputStream> {

	/** {@inheritDoc} */
	@Override
	public InputStream convertType(final UploadFile from, final Class<InputStream> toType) throws Exception {
		return from.getInputStream();
	}
}

/*
 * Creates writers for the Excel 2007 workbook format from the shared configuration and a layout.
 * One variant also takes an input stream, and the base class's write with an input stream reaches
 * it through getFileEntityWriter.
 */
package jp.co.ixdenix.swak.file.manager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.FileEntityWriter;
import jp.co.ixdenix.swak.file.description.ColumnDesc;
import jp.co.ixdenix.swak.file.description.HeadDesc;
import jp.co.ixdenix.swak.file.description.excel.ExcelColumnDesc;
import jp.co.ixdenix.swak.file.description.excel.ExcelHeadDesc;
import jp.co.ixdenix.swak.file.manager.writer.Excel2007FileEntityWriter;

/**
 * Excel2007FileEntityManager
 */
public class Excel2007FileEntityManager extends ExcelFileEntityManager {

	@Override
	public <E> FileEntityWriter<E> getFileEntityWriter(
			FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc, OutputStream out, boolean closeFlg) throws IOException {
		// The cast is unchecked, so the description must hold Excel head and column descriptions.
		return new Excel2007FileEntityWriter<>(this.getConfiguration(), (FileDescription<E, ExcelHeadDesc, ExcelColumnDesc>) fileDesc, out, closeFlg);
	}

	@Override
	public <E> FileEntityWriter<E> getFileEntityWriter(
			FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc, OutputStream out, InputStream in)
			throws IOException {
		// The close flag is fixed at true here, as in the base write overloads that take no flag.
		return new Excel2007FileEntityWriter<>(this.getConfiguration(), (FileDescription<E, ExcelHeadDesc, ExcelColumnDesc>) fileDesc, out, in, true);
	}

}

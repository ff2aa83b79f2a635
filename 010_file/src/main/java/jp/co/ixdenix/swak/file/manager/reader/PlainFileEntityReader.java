/*
 * Reads plain text where each line is one record. The whole line is stored under the first
 * described column's name and any other columns are ignored. Line reading and label skipping are
 * left to the text reader.
 */
package jp.co.ixdenix.swak.file.manager.reader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.description.text.plain.PlainColumnDesc;
import jp.co.ixdenix.swak.file.description.text.plain.PlainHeadDesc;
import jp.co.ixdenix.swak.file.manager.Configuration;

/**
 * プレーン形式のFileEntityReader。
 *
 * @param <E>
 */
public class PlainFileEntityReader<E> extends
		TextFileEntityReader<E, PlainHeadDesc, PlainColumnDesc> {

	public PlainFileEntityReader(Configuration config,
			FileDescription<E, PlainHeadDesc, PlainColumnDesc> fileDesc,
			InputStream in) throws IOException {
		super(config, fileDesc, in);
	}

	@Override
	protected Map<String, String> split(String data) {

		Map<String, String> map = new HashMap<>();

		String columnName= getFileDescription().getColumnDesc()[0].getName();
		map.put(columnName, data);

		return map;

	}
}

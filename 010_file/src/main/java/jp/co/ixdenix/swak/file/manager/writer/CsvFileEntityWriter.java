/*
 * Writes entities as CSV rows through the opencsv CSVWriter. The writer wraps the inherited
 * destination and uses the head descriptor's separator, its quoting mode and the inherited newline
 * code. The optional label row lists column labels in descriptor order, and each data row lists
 * values in that same order. close flushes both the writer and the destination, and closes them
 * only when the close flag is set.
 */
package jp.co.ixdenix.swak.file.manager.writer;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.description.text.csv.CsvColumnDesc;
import jp.co.ixdenix.swak.file.description.text.csv.CsvHeadDesc;
import jp.co.ixdenix.swak.file.manager.Configuration;

/**
 * Csvエンティティ書き込みを実装します。
 *
 * <p>
 * FileDescription,Map⇒Csv記述子のファイルで、書き込みを行います。
 * </p>
 *
 * @param <E> エンティティクラス
 *
 */
public class CsvFileEntityWriter<E>
    extends TextFileEntityWriter<E, CsvHeadDesc, CsvColumnDesc> {

    /** CSV書き込みライブラリ。 */
    private CSVWriter csvWriter = null;

    /**
     * コンストラクタ。
     *
     * @param config コンフィギュレーション
     * @param fileDesc ファイル記述子
     * @param out 出力先
     * @param colseFlg ストリームクローズ
     * @throws IOException IO例外
     */
    public CsvFileEntityWriter(Configuration config,
            FileDescription<E, CsvHeadDesc, CsvColumnDesc> fileDesc, OutputStream out, boolean colseFlg)
        throws IOException {
        // The superclass constructor runs first, so destination and the newline code are ready
        // when the CSVWriter is built below.
        super(config, fileDesc, out, colseFlg);

        CsvHeadDesc hDesc = this.getFileDescription().getHeadDesc();

        char separator = hDesc.getSeparator();
        // Without strict quotes fields are written unenclosed; with strict quotes every field is
        // wrapped in opencsv's default double quote.
        char quotechar = CSVWriter.NO_QUOTE_CHARACTER;        //強制ダブルクォート無し
        if(hDesc.isStrictQuotes()){
        	quotechar = CSVWriter.DEFAULT_QUOTE_CHARACTER;  //強制ダブルクォート有り
        }

        csvWriter = new CSVWriter(destination,
                                  separator,
                                  quotechar,
                                  this.getNewlineCode());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void persistLabel() {
       // For a labelless file nothing is written here, but write still clears its first flag, so
       // the first data row starts the file.
       if (this.getFileDescription().getHeadDesc().isLabelless()) {
            return;
        }

       List<String> lbls = new ArrayList<>();
       for(CsvColumnDesc col : this.getFileDescription().getColumnDesc()){
           lbls.add(col.getLabel());
       }
       // Labels are written through the same CSVWriter, so they get the same separator and quoting
       // as the data.
       csvWriter.writeNext(lbls.toArray(new String[lbls.size()]));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void persist(Map<String, Object> data) {
        List<String> nextline = new ArrayList<>();

        for (CsvColumnDesc col : this.getFileDescription().getColumnDesc()) {
            // A null or missing value becomes an empty field; anything else uses its toString.
            nextline.add(data.get(col.getName())==null?"":data.get(col.getName()).toString());
        }
        csvWriter.writeNext(nextline.toArray(new String[nextline.size()]));
    }


    /**
     * .フラッシュします.
     * <p>
     * <tt>destination</tt>フィールド（＝outで指定された<tt>OutputStream</tt>）と
     * <tt>csvWriter</tt>フィールドをflush()し、
     * クローズフラグが有効ならclose()します.
     * </p>
     *
     * @throws IOException IO例外
     */
    @Override
    public void close() throws IOException {
        // Both are flushed whatever the flag, so buffered rows reach the stream even when the
        // caller keeps it open.
        destination.flush();
        csvWriter.flush();
        if (this.getCloseFlg()) {
            destination.close();
            csvWriter.close();
        }
    }

    /**
     * 統一処理
     */
    @Override
    protected String unify(Map<String, Object> data){

		// This writer's persist goes through the CSVWriter instead, so this override only returns
		// an empty string.
		return "";
    }

}

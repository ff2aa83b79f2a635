package jp.co.ixdenix.swak.file.manager.writer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.description.excel.ExcelColumnDesc;
import jp.co.ixdenix.swak.file.description.excel.ExcelHeadDesc;
import jp.co.ixdenix.swak.file.manager.Configuration;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel2007以降用 書き込みクラス。
 * @param <E>エンティティクラス
 */
public class Excel2007FileEntityWriter<E> extends ExcelFileEntityWriter<E> {


    /**
     * コンストラクタ。
     * @param config Config
     * @param fileDesc RawDesc
     * @param out 出力先
     * @param closeFlg ストリームを閉じるフラグ
     */
    public Excel2007FileEntityWriter(final Configuration config, final FileDescription<E, ExcelHeadDesc, ExcelColumnDesc> fileDesc,
            OutputStream out,boolean closeFlg) {
        super(config, fileDesc, out, closeFlg);
    }

    /**
     * コンストラクタ。
     * @param config Config
     * @param fileDesc RawDesc
     * @param out 出力先
     * @param in 入力元(既存ファイル)
     * @param closeFlg ストリームを閉じるフラグ
     * @throws IOException IO例外
     */
    public Excel2007FileEntityWriter(final Configuration config, final FileDescription<E, ExcelHeadDesc, ExcelColumnDesc> fileDesc,
            OutputStream out,InputStream in,boolean closeFlg) throws IOException {
        super(config, fileDesc, out, in, closeFlg);
    }

    /**
     * ワークブックを作成します。
     * @return Workbook
     */
    @Override
    protected Workbook createWorkbook() {
        // XSSFWorkbook produces the .xlsx format.
        return new XSSFWorkbook();
    }

    /**
     * read workbook。
     * @param in 入力元
     * @return ReadWorkbook
     */
    @Override
    protected Workbook getWorkbook(InputStream in) {
         try {
             // Any failure to read the input as .xlsx starts an empty workbook, so the existing
             // content is not carried into the output.
             return new XSSFWorkbook(in);
         } catch (Exception e) {
             return createWorkbook();
         }
    }


}

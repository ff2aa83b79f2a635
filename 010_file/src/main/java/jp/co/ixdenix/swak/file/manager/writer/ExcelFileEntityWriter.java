/*
 * Builds an Excel workbook in memory with Apache POI and serialises it to the output stream only
 * in close. The workbook holds one row per entity, plus an optional styled label row. One
 * constructor starts a fresh workbook and sheet. The others load an existing workbook and append
 * after the last row of the named sheet, or of the first sheet when no name is given. If loading
 * fails they fall back to a new workbook, and a missing sheet falls back to a new sheet. rowIndex
 * is shared by persistLabel and persist, so the label and data rows are consecutive. The workbook
 * format comes from the overridable createWorkbook and getWorkbook, which here build HSSF
 * workbooks.
 */
package jp.co.ixdenix.swak.file.manager.writer;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import jp.co.ixdenix.swak.core.classification.Classification;
import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.BizDateFormat;
import jp.co.ixdenix.swak.date.BizDateMD;
import jp.co.ixdenix.swak.date.BizDateY;
import jp.co.ixdenix.swak.date.BizDateYM;
import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.description.excel.ExcelColumnDesc;
import jp.co.ixdenix.swak.file.description.excel.ExcelHeadDesc;
import jp.co.ixdenix.swak.file.manager.Configuration;
import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.number.BizNumber;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Excel エンティティ書き込みを実装します。
 * <p>
 * FileDescription,Map⇒excel記述子のファイルで、書き込みを行います。
 * 書き込み形式はExcel2003とExcel2007以降を使っている。
 * </p>
 * @param <E> エンティティクラス
 */
public class ExcelFileEntityWriter<E> extends
        BaseFileEntityWriter<E, ExcelHeadDesc, ExcelColumnDesc> {


    /**
     * エクセルシート。<tt>sheet</tt>
     */
    private Sheet sheet = null;

    /**
     * (org.apache.poi.ss.usermodel.Workbook)
     * excelワークブック。
     * <p>
     * excel2003以前なら(org.apache.poi.hssf.usermodel.HSSFWorkbook)
     * excel2007以後なら(org.apache.poi.xssf.usermodel.XSSFWorkbook)を使う。
     * </p>
     */
    Workbook workbook = null;



    /**
     * 出力ストリーム。<tt>out</tt>
     */
    private OutputStream out = null;

    /**
     * 出力行インデックス。
     * 行単位で出力
     */
    private int rowIndex = 0;

    /**
     * データセルの共通スタイル。
     */
    private CellStyle dataStyle = null;

    /**
     * 文字列書式のデータセルの共通スタイル。
     */
    private CellStyle textStyle = null;



    /**
     * 新規作成時のコンストラクタ
     * @param config コンフィギュレーション
     * @param fileDesc ファイル記述子
     * @param out 出力先
     * @param closeFlg ストリームを閉じるフラグ
     */
    public ExcelFileEntityWriter(final Configuration config, final FileDescription<E, ExcelHeadDesc, ExcelColumnDesc> fileDesc,
            OutputStream out, boolean closeFlg) {
        // The superclass stores the description first, because the sheet name is read from it
        // below.
        super(config, fileDesc, closeFlg);
        this.out = out;
        workbook = this.createWorkbook();
        //先頭行 位置は0始まり
        rowIndex = 0;
        //シート
        String sheetname = this.getFileDescription().getHeadDesc().getSheet();
        // A null sheet name lets POI choose the default sheet name; otherwise the named sheet is
        // created.
        sheet =  (sheetname == null) ? workbook.createSheet() : workbook.createSheet(sheetname);

    }


    /**
     * 既存読み込み時のコンストラクタ
     * @param config コンフィギュレーション
     * @param fileDesc ファイル記述子
     * @param out 出力先
     * @param in 入力元(既存ファイル)
     * @throws IOException IO例外
     */
    public ExcelFileEntityWriter(Configuration config, FileDescription<E, ExcelHeadDesc, ExcelColumnDesc> fileDesc,OutputStream out,InputStream in)
            throws IOException {
        // The close flag defaults to true, so this constructor's writer closes the output stream
        // in close.
        this(config, fileDesc, out, in, true);
    }

    /**
     * 既存読み込み時のコンストラクタ
     * @param config コンフィギュレーション
     * @param fileDesc ファイル記述子
     * @param out 出力先
     * @param in 入力元(既存ファイル)
     * @param closeFlg ストリームを閉じるフラグ
     * @throws IOException IO例外
     */
    public ExcelFileEntityWriter(Configuration config, FileDescription<E, ExcelHeadDesc, ExcelColumnDesc> fileDesc,OutputStream out,InputStream in,
            boolean closeFlg) throws IOException {
        super(config, fileDesc, closeFlg);
        this.out = null;
        this.out = out;
        // In this class an IOException while reading yields an empty new workbook, so a new sheet
        // is then created below.
        workbook = this.getWorkbook(in);

        //シートを取得する.
        String sheetname = this.getFileDescription().getHeadDesc().getSheet();
        		// Without a sheet name the first sheet, if any, is used. A missing sheet
        		// yields null and is created below.
        		sheet =  (sheetname == null) ? (workbook.getNumberOfSheets() > 0 ? workbook.getSheetAt(0) : null) : workbook.getSheet(sheetname);

        //シートが取得できない場合は新規シート作成
        if(sheet==null){
        	// A newly created sheet is empty, so writing starts at row 0.
        	sheet = (sheetname == null) ? workbook.createSheet() : workbook.createSheet(sheetname);
        	rowIndex=0;
        }else{
        //シート取得出来ている場合

            //最終行の次の行から書き込む
        	rowIndex = sheet.getLastRowNum()+1;
        }
    }


    /**
     * excelワークブックを作ります。
     * @return Workbook(Excel2007 - 2003共通)
     */
    protected Workbook createWorkbook() {
        return new HSSFWorkbook();
    }

    /**
     * 既存のexcelワークブックを読み込みます。
     * 読み込めない場合は新規に作ります。
     * @param in 入力元
     * @return Workbook(Excel2007 - 2003共通)
     */
    protected Workbook getWorkbook(InputStream in) {
        try{
        	// Only an IOException falls back to a new workbook; other exceptions from the
        	// constructor propagate.
        	return new HSSFWorkbook(in);
        }catch(IOException e){
        	return createWorkbook();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void persistLabel() throws IOException {
        // A labelless file consumes no row, so the first data row lands at the current rowIndex.
        if (this.getFileDescription().getHeadDesc().isLabelless()) {
            return;
        }


        //ラベルだけ出力vs  ラベル + スタイルを出力
        Row headRow = sheet.createRow(rowIndex++);
        // Staying null means the label cells get no style at all.
        CellStyle style = null;

        ExcelHeadDesc hDesc = this.getFileDescription().getHeadDesc();

        //セルスタイル
        if (hDesc.isBorderless() && Strings.isNullOrEmpty(hDesc.getLabelbgcolor())) {
        	//書式なし
        } else {
            // The label style is created once for this row and shared by all of its label cells.
            style = workbook.createCellStyle();

            if (!hDesc.isBorderless()) {
            	//罫線付き
                style.setBorderLeft(CellStyle.BORDER_THIN);
                style.setBorderRight(CellStyle.BORDER_THIN);
                style.setBorderTop(CellStyle.BORDER_THIN);
                style.setBorderBottom(CellStyle.BORDER_THIN);
            }

            // The colour name goes through parseColor; a name that is not an IndexedColors
            // constant throws IllegalArgumentException.
            if (!Strings.isNullOrEmpty(hDesc.getLabelbgcolor())) {
            	//セル色
                style.setFillForegroundColor(parseColor(hDesc.getLabelbgcolor()).getIndex());
                style.setFillPattern(CellStyle.SOLID_FOREGROUND);
            }

        }

        Cell cell = null;
        int column = 0;
        for (ExcelColumnDesc col : this.getFileDescription().getColumnDesc()) {
            // Columns are numbered from 0 in descriptor order, the same order persist uses, so
            // each label sits above its data.
            cell = headRow.createCell(column++);
            cell.setCellValue(col.getLabel());
            if (style != null) {
                cell.setCellStyle(style);
            }
        }
    }

    /**
     * Each call claims the next row index. The runtime type of each value then chooses both the
     * cell value and whether the text style is applied.
     */
    @Override
    protected void persist(Map<String, Object> data) {
        //行を新規に作成する
        Row row = sheet.createRow(rowIndex++);

        ExcelHeadDesc hDesc = this.getFileDescription().getHeadDesc();
        boolean boderless = hDesc.isBorderless();

        Cell cell = null;
        int column = 0;
        //セルスタイル作成
        if (dataStyle == null) {
            // Both styles are created on the first data row only and shared by every data cell
            // after it.
            dataStyle = workbook.createCellStyle();
            textStyle = workbook.createCellStyle();
            if (!boderless) {
                for (CellStyle s : new CellStyle[] {dataStyle, textStyle}) {
                    s.setBorderLeft(CellStyle.BORDER_THIN);
                    s.setBorderRight(CellStyle.BORDER_THIN);
                    s.setBorderTop(CellStyle.BORDER_THIN);
                    s.setBorderBottom(CellStyle.BORDER_THIN);
                }
            }
            // textStyle differs from dataStyle only by the data format obtained for "text".
            textStyle.setDataFormat(workbook.createDataFormat().getFormat("text"));
        }

        for (ExcelColumnDesc col : this.getFileDescription().getColumnDesc()) {
            cell = row.createCell(column++);
            Object colVal = data.get(col.getName());
            // Cells default to dataStyle; String, Boolean, Classification and unrecognised types
            // switch to textStyle.
            CellStyle cellStyle = dataStyle;

			// A null value leaves the cell blank but still applies the border style, so the grid
			// stays continuous.
			if (colVal == null) {

				if(cellStyle!=null){
					cell.setCellStyle(cellStyle);
				}

			}else if(colVal instanceof String){
				cell.setCellValue(colVal.toString());
				cellStyle = textStyle;
			}
			else if(colVal instanceof Long){
				// Numeric types are reparsed from their toString and stored as numeric cells.
				cell.setCellValue(Long.valueOf(colVal.toString()));
			}else if(colVal instanceof Integer){
				cell.setCellValue(Integer.valueOf(colVal.toString()));
			}else if(colVal instanceof Double ){
				cell.setCellValue(Double.valueOf(colVal.toString()));
			}else if(colVal instanceof Boolean){
				cell.setCellValue(Boolean.valueOf(colVal.toString()));
				cellStyle = textStyle;
			}else if(colVal instanceof BizNumber){
				//BizNumberは数値として出力
				cell.setCellValue(Double.valueOf(colVal.toString()));
			}else if(colVal instanceof BizCurrency){
				BizCurrency currency =  ((BizCurrency)colVal);
				// The currency's toString must parse as a double, or a NumberFormatException stops
				// the write.
				cell.setCellValue(Double.valueOf(currency.toString()));
			}else if(colVal instanceof BizDate){

		        // Dates are written as formatted strings rather than Excel date values; for
		        // example, yyyy/MM/dd gives a value shaped like 2000/01/31.
		        BizDateFormat bizDateformat = new BizDateFormat("yyyy/MM/dd");
		        cell.setCellValue(bizDateformat.format(colVal));

			}else if(colVal instanceof BizDateYM){

		        BizDateFormat bizDateformat = new BizDateFormat("yyyy/MM");
		        cell.setCellValue(bizDateformat.format(colVal));

			}else if(colVal instanceof BizDateMD){

		        BizDateFormat bizDateformat = new BizDateFormat("MM/dd");
		        cell.setCellValue(bizDateformat.format(colVal));

			}else if(colVal instanceof BizDateY){

		        BizDateFormat bizDateformat = new BizDateFormat("yyyy");
		        cell.setCellValue(bizDateformat.format(colVal));

			}else if(colVal instanceof Classification){
				cell.setCellValue(colVal.toString());
				cellStyle = textStyle;
			}else if(colVal instanceof byte[]){
				// Byte arrays are not written; the cell receives a fixed placeholder text instead.
				cell.setCellValue("バイナリ");
			}
			else{
				cell.setCellValue(colVal.toString());
				cellStyle = textStyle;
			}

			if(cellStyle!=null){
				cell.setCellStyle(cellStyle);
			}
		}
    }


    /**
     * ワークブックをストリームに出力し、クローズフラグが有効ならストリームを閉じます。
     *
     * @throws IOException IO例外
     */
    @Override
    public void close() throws IOException {
        // The workbook is serialised only here, so nothing reaches out before close.
        workbook.write(out);
        // The workbook has already been written out, so the flag only decides whether the stream
        // is also closed.
        if (getCloseFlg()) {
            out.close();
        }
    }

    /**
     * IndexedColors#valueOf()
     *
     * @param color カラー名
     * @return カラーインデックス <tt>IndexedColors</tt>
     */
    private static IndexedColors parseColor(String color) {
        // The name is upper-cased before lookup, so "light_blue" resolves to LIGHT_BLUE.
        return IndexedColors.valueOf(color.toUpperCase());
    }
}

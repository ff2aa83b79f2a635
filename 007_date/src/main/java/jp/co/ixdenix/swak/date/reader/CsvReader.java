package jp.co.ixdenix.swak.date.reader;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 定義CSV（UTF-8）を 1 行ずつ {@link #readLine(int, String[])} に渡す読み込みクラスです。
 * <p>
 * 行番号は 1 から数えます（1 行目はヘッダ）。空行は長さ 0 の配列、それ以外は fieldCount 列まで "" で補います。
 * readLine が false を返すと読み込みを終了します。ストリームは最後に閉じます。
 * </p>
 */
abstract class CsvReader {

    /** 入力ストリーム */
    private final InputStream in;

    /** フィールド数 */
    private final int fieldCount;

    /**
     * コンストラクタ
     * @param pIn CSV の入力ストリーム
     * @param pFieldCount フィールド数
     */
    protected CsvReader(InputStream pIn, int pFieldCount) {
        in = pIn;
        fieldCount = pFieldCount;
    }

    /**
     * 1 行を処理します。
     * @param pLineNo 行番号（1 から）
     * @param pValues 列の値
     * @return 読み込みを続ける場合 true
     * @throws Throwable 処理に失敗した場合
     */
    protected abstract boolean readLine(int pLineNo, String[] pValues) throws Throwable;

    /**
     * readLine で発生した例外を処理します。デフォルトはそのまま送出します。正常に戻った場合は次の行に進みます。
     * @param pThrowable 例外
     * @param pRowNo 行番号
     * @throws Throwable 送出する例外
     */
    protected void handleException(Throwable pThrowable, int pRowNo) throws Throwable {
        throw pThrowable;
    }

    /**
     * CSV を最後まで（または readLine が false を返すまで）読み込みます。
     */
    public void process() {
        try {
            CSVReader csv = new CSVReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            try {
                int lineNo = 0;
                String[] values;
                while ((values = csv.readNext()) != null) {
                    lineNo++;
                    if (values.length == 1 && values[0].trim().isEmpty()) {
                        values = new String[0];
                    } else if (values.length < fieldCount) {
                        int length = values.length;
                        values = Arrays.copyOf(values, fieldCount);
                        Arrays.fill(values, length, fieldCount, "");
                    }
                    try {
                        if (!readLine(lineNo, values)) {
                            break;
                        }
                    } catch (Throwable t) {
                        handleException(t, lineNo);
                    }
                }
            } finally {
                csv.close();
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }
}

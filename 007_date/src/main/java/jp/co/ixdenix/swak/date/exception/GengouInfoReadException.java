/*
 * Signals that reading era definitions failed, naming the data source and the line of the bad
 * entry.
 */
package jp.co.ixdenix.swak.date.exception;

/**
 * 元号情報の読み込みに失敗した場合に発生する例外を表します。
 */
public class GengouInfoReadException extends BizDateException
{

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 20110001L;

    /**
     * 元号情報を定義した場所(ファイル名、RDB接続ID等)とその場所のエントリ不正を表す行数（定義場所の行数）を設定します。
     *
     * @param pDataSource 元号情報を定義した場所
     * @param pLineNo 元号情報不備の存在する定義場所の行数
     */
    public GengouInfoReadException(final String pDataSource, final int pLineNo)
    {
        // Both values fill message ESDT007, and the int line number is boxed into the varargs
        // array.
        super("ESDT007", pDataSource, pLineNo);
    }
}

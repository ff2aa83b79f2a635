package jp.co.ixdenix.swak.file;

/**
 * 項目定義情報のファイルタイプ.
 */
public enum FileType {
    /** プレーンテキスト */
    PLAIN,
    /** 固定長ファイル */
    FIXEDLENGTH,
    /** IDつきのバイナリファイル */
    BINARYFIXID,
    /** カンマ区切りテキスト */
    CSV,
    /** エクセルファイル(Excel 2003) */
    XLS,
    /** エクセルファイル(Excel 2007) */
    XLSX;
}

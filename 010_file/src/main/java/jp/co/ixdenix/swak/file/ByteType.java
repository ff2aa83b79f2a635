package jp.co.ixdenix.swak.file;

/**
 * 項目定義情報のバイトタイプ.
 */
public enum ByteType {
    /** 全角 */
    DOUBLE,
    /** 半角 */
    SINGLE,
    /** 塊 */
    LUMP
}

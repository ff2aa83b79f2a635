/*
 * Holds three format strings, for the year, year-month and eight-digit forms, as a plain bean with
 * getters and setters and no logic; it mirrors BizSeireki field for field.
 */
package jp.co.ixdenix.swak.date;

/**
 * 和暦プロパティBEAN
 */
public class BizWareki {

    /** コンバーターテンプレート：編年変換文字列 */
    private String bizDateDefaultYFormat;
    
    /** コンバーターテンプレート：年月変換文字列 */
    private String bizDateDefaultYMFormat;
    
    /** コンバーターテンプレート：８桁変換文字列 */
    private String bizDateDefaultFormat;

    /**
     * コンバーターテンプレート：編年変換文字列を取得します。
     *
     * @return 編年変換文字列
     */
    public String getBizDateDefaultYFormat() {
        // Returns null until the matching setter has been called.
        return bizDateDefaultYFormat;
    }

    /**
     * コンバーターテンプレート：編年変換文字列を設定します。
     *
     * @param bizDateDefaultYFormat 編年変換文字列
     */
    public void setBizDateDefaultYFormat(String bizDateDefaultYFormat) {
        // The parameter shadows the field, so the assignment needs this; the value is stored
        // without validation.
        this.bizDateDefaultYFormat = bizDateDefaultYFormat;
    }

    /**
     * コンバーターテンプレート：年月変換文字列を取得します。
     *
     * @return 年月変換文字列
     */
    public String getBizDateDefaultYMFormat() {
        return bizDateDefaultYMFormat;
    }

    /**
     * コンバーターテンプレート：年月変換文字列を設定します。
     *
     * @param bizDateDefaultYMFormat 年月変換文字列
     */
    public void setBizDateDefaultYMFormat(String bizDateDefaultYMFormat) {
        this.bizDateDefaultYMFormat = bizDateDefaultYMFormat;
    }

    /**
     * コンバーターテンプレート：８桁変換文字列を取得します。
     *
     * @return ８桁変換文字列
     */
    public String getBizDateDefaultFormat() {
        return bizDateDefaultFormat;
    }

    /**
     * コンバーターテンプレート：８桁変換文字列を設定します。
     *
     * @param bizDateDefaultFormat ８桁変換文字列
     */
    public void setBizDateDefaultFormat(String bizDateDefaultFormat) {
        this.bizDateDefaultFormat = bizDateDefaultFormat;
    }

}

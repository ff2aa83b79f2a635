/*
 * Holds three format strings, for the year, year-month and eight-digit forms, as a plain bean with
 * getters and setters and no logic; BizWareki has the same shape.
 */
package jp.co.ixdenix.swak.date;

/**
 * 西暦プロパティBEAN
 */
public class BizSeireki {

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
     * @param pFormat 編年変換文字列
     */
    public void setBizDateDefaultYFormat(final String pFormat) {
        // Stores the value as given without validation, so null or an empty pattern is kept until
        // it is read.
        this.bizDateDefaultYFormat = pFormat;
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
     * @param pFormat 年月変換文字列
     */
    public void setBizDateDefaultYMFormat(final String pFormat) {
        this.bizDateDefaultYMFormat = pFormat;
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
     * @param pFormat ８桁変換文字列
     */
    public void setBizDateDefaultFormat(final String pFormat) {
        this.bizDateDefaultFormat = pFormat;
    }


}

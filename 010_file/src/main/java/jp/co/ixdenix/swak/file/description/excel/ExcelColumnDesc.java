/*
 * Excel column definition that only passes the item name to the ColumnDesc constructor.
 */
package jp.co.ixdenix.swak.file.description.excel;

import jp.co.ixdenix.swak.file.description.ColumnDesc;

/**
 * カラム情報定義.
 */
public class ExcelColumnDesc extends ColumnDesc {

    /**
     * Column情報定義.
     * @param name
     *            項目名
     */
    public ExcelColumnDesc(final String name) {
        super(name);
    }

}

package jp.co.ixdenix.swak.file.description.excel;

import jp.co.ixdenix.swak.file.description.HeadDesc;

/**
 * ヘッダ情報定義.
 */
public class ExcelHeadDesc extends HeadDesc {
    /** シート名 */
    private String sheet = null;

    /** ラベル背景色 */
    private String labelbgcolor = null;

    /** 罫線なしの場合はtrue, ある場合はfalse */
    private boolean borderless = false;

    /**
     * @return sheet
     */
    public String getSheet() {
        // Null until a sheet name is set.
        return sheet;
    }

    /**
     * @param sheet
     *            設定する sheet
     */
    public void setSheet(final String sheet) {
        this.sheet = sheet;
    }

    /**
     * @return labelbgcolor
     */
    public String getLabelbgcolor() {
        // The color is kept as a string and stays null unless set.
        return labelbgcolor;
    }

    /**
     * @param labelbgcolor
     *            設定する labelbgcolor
     */
    public void setLabelbgcolor(final String labelbgcolor) {
        this.labelbgcolor = labelbgcolor;
    }

    /**
     * @return borderless
     */
    public boolean isBorderless() {
        // The default false means ruled lines are present unless they are turned off.
        return borderless;
    }

    /**
     * @param borderless
     *            設定する borderless
     */
    public void setBorderless(final boolean borderless) {
        this.borderless = borderless;
    }

}

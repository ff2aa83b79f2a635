package jp.co.ixdenix.swak.file.description;

/**
 * ヘッダ情報定義基底.
 */
public class HeadDesc {
    /** ヘッダ項目あり false or 無し true */
    private boolean labelless = false;

    /**
     * @return labelless
     */
    public boolean isLabelless() {
        // True means there is no header row of labels. The default false expects one.
        return labelless;
    }

    /**
     * @param labelless
     *            設定する labelless
     */
    public void setLabelless(boolean labelless) {
        this.labelless = labelless;
    }
}

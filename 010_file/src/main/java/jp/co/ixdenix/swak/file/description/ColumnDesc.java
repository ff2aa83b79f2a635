package jp.co.ixdenix.swak.file.description;

/**
 * カラム情報定義基底.
 */
public class ColumnDesc {
    /** 項目名 */
    private final String name;

    /** ラベル */
    private String label;

    /**
     * Column情報定義.
     * @param name
     *            項目名
     */
    public ColumnDesc(final String name) {
        // The label starts as the name until a label is set.
        this.name = name;
        this.label = name;
    }

    /**
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * @return label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label
     *            設定する label
     */
    public void setLabel(String label) {
        this.label = label;
    }
}

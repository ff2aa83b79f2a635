/*
 * Puts a unit ID, set through setId by the module when it builds the generator, in front of each
 * time-based key.
 */
package jp.co.ixdenix.swak.uniquekey;

import javax.inject.Singleton;

/**
 * ユニットIDを先頭に付与してユニークキーを生成するGenerator実装クラス。
 */
@Singleton
public class UnitUniqueKeyGenerator extends TimeBaseUniqueKeyGenerator implements Identifier {

    protected String unitId = null;

    /**
     * デフォルトフォーマッタを適用します。
     */
    public UnitUniqueKeyGenerator() {
        super();
    }

    /**
     * フォーマッタを適用します。<br>
     *
     * @param formatter フォーマッタ
     */
    public UnitUniqueKeyGenerator(Formatter formatter) {
        super(formatter);
    }

    /**
     * The prefix is unitId exactly as set; with the default Empty manager it is the empty string,
     * so the key is unchanged.
     */
    @Override
    public String generateUniqueKey() {

        // ユニットIDを先頭に付与
        return unitId + super.generateUniqueKey();
    }

    @Override
    public void setId(String id) {

        // ユニットIDを登録
        this.unitId = id;
    }

}

/*
 * Keeps, for one classification class, a map from pattern ID to the ordered list of its
 * DisplayItems, plus a default pattern ID and a lock flag. Items go in through addDisplayItem
 * while the set is unlocked. After lock(), additions throw ESCR002, a lookup of an unknown pattern
 * throws ESCR001, and known patterns come back as unmodifiable views. The default pattern ID is ""
 * until the first pattern is added, and that first pattern then becomes the default.
 */
package jp.co.ixdenix.swak.core.classification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.ixdenix.swak.core.exception.CoreRuntimeException;

/**
 * Display表示項目一覧.<br/>
 * {@code Map<パターンID, List<DisplayItem>>}<br/>
 *
 * @param <C> コード型
 */
final class DisplaySet<C extends Classification<C>> {

    /** 表示リソース */
    private final Map<String, List<DisplayItem<C>>> patterns =
            new HashMap<String, List<DisplayItem<C>>>();

    /** コード分類クラス */
    private final Class<C> cClass;

    /** ロックフラグ */
    private boolean locked_ = false;

    /** デフォルトパターンID */
    private String defaultPatternId_ = "";

    /**
     * コンストラクタ.<br/>
     *
     * @param pClass コード分類クラス
     */
    protected DisplaySet(Class<C> pClass) {
        this.cClass = pClass;
    }

    // ################################################################
    // 外部向け公開メソッド
    // ################################################################
    /**
     * パターンIDから対応する表示項目リスト取得.<br/>
     *
     * @param pPatternId パターンID
     * @return 表示項目リスト（無い場合NULL）
     */
    protected List<DisplayItem<C>> getDisplayItemList(String pPatternId) {
        // Before locking, an unknown pattern yields null here.
        List<DisplayItem<C>> dispItemList =
                patterns.get(pPatternId);

        if (isLocked()) {
            if (dispItemList == null) {
                throw new CoreRuntimeException(
                        "ESCR001", cClass.getSimpleName(), pPatternId);
            }

            // After locking, callers get a read-only view; before locking they get the live list
            // that addDisplayItem appends to.
            return Collections.unmodifiableList(dispItemList);
        }

        return dispItemList;
    }

    /**
     * 表示項目を追加する.<br/>
     *
     * @param pPatternId パターンID
     * @param pClassification Classification
     * @param pContent コンテント
     * @param pInitial 初期表示フラグ
     */
    protected void addDisplayItem(String pPatternId,
            C pClassification,
            String pContent,
            boolean pInitial) {

        // Checked first, so nothing is created or added once the set is locked.
        if (isLocked()) {
            throw new CoreRuntimeException(
                    "ESCR002", pClassification.getClass().getSimpleName());
        }

        /** パターン取得 */
        List<DisplayItem<C>> list = getDisplayItemList(pPatternId);

        if (list == null) {

            // For example, if the first call uses pattern "pattern2", that pattern becomes the
            // default even if "" is added later.
            if (patterns.size() == 0) {
                /** １つ目のパターンを登録する場合は、自動的にデフォルトにする */
                this.defaultPatternId_ = pPatternId;
            }

            /** パターンが無い場合は、作成 */
            list = new ArrayList<DisplayItem<C>>();
            // Items stay in insertion order, so display order follows the order of the addPattern
            // calls.
            patterns.put(pPatternId, list);
        }

        /** Displayデータ生成 */
        DisplayItem<C> dispItem =
                new DisplayItem<C>(pPatternId, pClassification, pContent,
                        pInitial);

        /** Displayデータを登録 */
        list.add(dispItem);
    }

    /**
     * ロックフラグを取得.<br/>
     *
     * @return ロックフラグ
     */
    protected boolean isLocked() {
        return locked_;
    }

    /**
     * ロックフラグをtrueに変更する.
     */
    protected void lock() {
        locked_ = true;
    }

    /**
     * デフォルトパターンID取得.
     *
     * @return デフォルトパターンID
     */
    protected String getDefaultPatternId() {
        return this.defaultPatternId_;
    }

    /**
     * Returns the map's live key set rather than a copy; its iteration order is not defined.
     */
    protected Set<String> getPatternIds() {
        return patterns.keySet();
    }
}

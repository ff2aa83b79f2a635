package jp.co.ixdenix.swak.core.classification;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.ixdenix.swak.core.exception.CoreRuntimeException;

/**
 * コード分類クラス. <br/>
 * コード値定義クラスの基底クラスとなる.<br/>
 * <br/>
 * コード値定義クラスは、以下の様に定義する.
 *
 * <pre>
 * public class XxxCode extends Classification&lt;XxxCode&gt; {<br>
 *     private static final long serialVersionUID = 20110101L;
 *
 *     public static final XxxCode CD_01 = new XxxCode(&quot;01&quot;);
 *     public static final XxxCode CD_02 = new XxxCode(&quot;02&quot;);
 *
 *     private XxxCode(String pValue) {
 *         super(pValue);
 *     }
 *
 *     static {
 *         addPattern(&quot;&quot;, CD_01, XxxCode.class, &quot;コード値01&quot;, false);
 *         addPattern(&quot;&quot;, CD_02, XxxCode.class, &quot;コード値02&quot;, false);
 *         addPattern(&quot;pattern2&quot;, CD_01, XxxCode.class, &quot;コード値1&quot;, false);
 *         addPattern(&quot;pattern2&quot;, CD_02, XxxCode.class, &quot;コード値2&quot;, false);
 *         lock(XxxCode.class);
 *     }
 * }
 * </pre>
 *
 * [型パラメータ]
 * <ul>
 * <li>{@code <C extends Classification<C>}</li>
 * <li>例： {@code class XxxCode extends Classification<XxxCode>}</li>
 * </ul>
 *
 */
public abstract class Classification<C extends Classification<C>>
        extends StringValuedEnum<C> {

    private static final long serialVersionUID = 20110001L;

    /** Display Resource.（パターン、表示データなど） */
    private static Map<Class<?>, DisplaySet<?>> displaySets_ = new ConcurrentHashMap<Class<?>, DisplaySet<?>>();

    /** Super classification instance. */
    protected Classification<?> superInstance;

    /**
     * Constructor.
     *
     * @param pValue 値
     */
    protected Classification(String pValue) {
        super(pValue);
    }

    /**
     * Get super classification type.<br/>
     *
     * @param <S> 上位型
     * @return 上位型
     */
    @SuppressWarnings("unchecked")
    protected <S extends Classification<S>> Class<S> getSuperClass() {
        // Null until getOrCreateSubInstance assigns superInstance during an import.
        if (hasSuperInstance()) {
            return (Class<S>) this.superInstance.getClass();
        }
        return null;
    }

    /**
     * Get whether super instance was set or not.
     *
     * @return super instance exist
     */
    protected boolean hasSuperInstance() {
        return this.superInstance != null;
    }

    /**
     * メッセージのコンテントを取得する.
     * <p/>
     * メッセージ定義される値を、パターンIDを持たずに取得する.<br/>
     * デフォルトパターンの値が取得される.
     *
     * @return メッセージ（パターンが定義されていない場合はnull）
     */
    public String getContent() {

        // Null when this value has no entry in the default pattern.
        DisplayItem<C> item = getDisplayItem();

        if (item == null) {
            return null;
        } else {
            return item.getContent();
        }

    }

    /**
     * メッセージのコンテントを取得する.
     * <p/>
     * メッセージ定義される値を、パターンIDを指定して取得する.<br/>
     * 指定されたパターンが有っても、コード値定義されるときに、そのパターンIDが無いケースがある.<br/>
     * その場合には、nullが値が返却される.
     *
     * @param pPatternId パターンID
     * @return メッセージ（パターンが定義されていない場合はnull）
     */
    public String getContent(String pPatternId) {

        DisplayItem<C> item = getDisplayItem(pPatternId);

        if (item == null) {
            return null;
        } else {
            return item.getContent();
        }

    }

    /**
     * 初期値フラグを取得する.
     *
     * @return 初期値フラグ
     */
    public final boolean isInitial() {

        DisplayItem<C> item = getDisplayItem();

        if (item == null) {
            return false;
        } else {
            return item.isInitial();
        }

    }

    /**
     * 初期値フラグを取得する.
     *
     * @param pPatternId パターンID
     * @return 初期値フラグ
     */
    public final boolean isInitial(String pPatternId) {

        DisplayItem<C> item = getDisplayItem(pPatternId);

        if (item == null) {
            return false;
        } else {
            return item.isInitial();
        }

    }

    /**
     * デフォルトパターンのDisplayItemを取得する.
     *
     * @return DisplayItem
     */
    public final DisplayItem<C> getDisplayItem() {
        // The default pattern is the first pattern id ever added for this class, or "" if none was
        // added.
        return this.getDisplayItem(this.getDefaultPatternId());
    }

    /**
     * パターンIDを指定してDisplayItemを取得する.
     *
     * @param pPatternId パターンID
     * @return DisplayItem（無い場合はnull）
     */
    @SuppressWarnings("unchecked")
    public final DisplayItem<C> getDisplayItem(String pPatternId) {

        DisplaySet<C> dispSet = getDisplaySet((Class<C>) this.getClass());

        // Linear search by equals, so the first matching item wins if a value was added twice.
        // Once the class is locked, an unknown pattern id throws ESCR001.
        for (DisplayItem<C> item : dispSet.getDisplayItemList(pPatternId)) {
            if (item.getClassification().equals(this)) {
                return item;
            }
        }

        return null;

    }

    /**
     * デフォルトパターンIDを取得する.<br/>
     *
     * @return デフォルトパターンID
     */
    @SuppressWarnings("unchecked")
    private String getDefaultPatternId() {

        return getDefaultPatternId((Class<C>) this.getClass());
    }

    /**
     * VALUEからコンテントを取得する.
     * <p/>
     * デフォルトパターンのVALUEを指定して、コンテントを取得する.
     *
     * @param <C> 分類クラス
     * @param pClass 分類クラス
     * @param pValue VALUE
     * @return コンテント文字列
     */
    public static final <C extends Classification<C>> String getContentByValue(
            Class<C> pClass, String pValue) {
        // The default pattern is the first pattern registered for pClass.
        return getContentByValue(pClass,
                getDefaultPatternId(pClass),
                pValue);
    }

    /**
     * VALUEからコンテントを取得する.
     * <p/>
     * 指定のパターンのVALUEを指定して、コンテントを取得する.<br/>
     * 指定のパターンが無い場合は、空文字列が取得される.
     *
     * @param <C> 分類クラス
     * @param pClass 分類クラス
     * @param pPatternId パターンID
     * @param pValue VALUE
     * @return コンテント文字列
     */
    public static final <C extends Classification<C>> String getContentByValue(
            Class<C> pClass, String pPatternId, String pValue) {

        // The generic bound already guarantees this. The check only matters for raw-typed calls,
        // which get "".
        if (!Classification.class.isAssignableFrom(pClass)) {
            return "";
        }

        // A null or empty value gives "", never null.
        if (pValue == null || pValue.length() == 0) {
            return "";
        }

        List<DisplayItem<C>> list = getDisplaySet(pClass).getDisplayItemList(
                pPatternId);

        for (int i = 0; i < list.size(); i++) {
            // Matches on the value string, and the first matching item wins.
            if (list.get(i).getValue().equals(pValue)) {
                return list.get(i).getContent();
            }
        }

        return "";
    }

    // ################################################################
    // パターン追加
    // ################################################################
    /**
     * 自身の値をパターンとして追加する.
     *
     * @param <C> 分類クラス
     * @param pPatternId パターンID
     * @param pClassification 自身
     * @param pInitial 初期データ
     */
    @SuppressWarnings("unchecked")
    protected static final <C extends Classification<C>> void addPattern(
            String pPatternId, C pClassification, boolean pInitial) {

        // The value itself is passed as the content, so DisplayItem uses the value as its resource
        // key.
        addPattern(
                pPatternId,
                pClassification,
                (Class<C>) pClassification.getClass(),
                pClassification.getValue(),
                pInitial);
    }

    /**
     * 自身の値、指定のコンテントでパターンを追加する.
     *
     * @param <C> 分類クラス
     * @param pPatternId パターンID
     * @param pClassification 自身
     * @param pContent コンテント
     * @param pInitial 初期データ
     */
    @SuppressWarnings("unchecked")
    protected static final <C extends Classification<C>> void addPattern(
            String pPatternId, C pClassification, String pContent,
            boolean pInitial) {

        addPattern(
                pPatternId,
                pClassification,
                (Class<C>) pClassification.getClass(),
                pContent,
                pInitial);
    }

    /**
     * DisplayItemを作成して、自身に登録する.<br/>
     *
     * @param <C> 分類クラス
     * @param pPatternId パターンID
     * @param pClassification DisplayItemになる分類クラス
     * @param pClassificationType 自身の型
     * @param pContent コンテント
     * @param pInitial 初期データ
     */
    protected static final <C extends Classification<C>> void addPattern(
            String pPatternId, C pClassification, Class<C> pClassificationType,
            String pContent, boolean pInitial) {

        DisplaySet<C> dispSet;
        // Lookup and creation run under one lock, so two threads adding the first pattern for a
        // class end up sharing one DisplaySet.
        synchronized (displaySets_) {
            /** 自身の表示アイテムリスト取得 */
            dispSet = getDisplaySet(pClassificationType);

            if (dispSet == null) {

                /** 自身の表示アイテムリストが無い場合、生成してリストに登録 */
                dispSet = new DisplaySet<C>(pClassificationType);
                displaySets_.put(pClassificationType, dispSet);
            }
        }

        /** 自身の表示アイテムリストにパターンを追加する */
        dispSet.addDisplayItem(pPatternId, pClassification, pContent, pInitial);
    }

    // ################################################################
    // 上位コード値取り込み制御
    // ################################################################
    /**
     * 上位コード値を全て取り込む.
     *
     * @param <S> 上位型
     * @param <C> 対象クラス
     * @param superClass 上位クラス
     * @param subClass 対象クラス
     */
    protected static <S extends Classification<S>, C extends Classification<C>> void importAllSuperValues(
            Class<S> superClass, Class<C> subClass) {

        // Imports every value of the super class into subClass, with all of its patterns.
        Collection<S> svs = getValueMap(superClass).values();
        for (S sv : svs) {
            importSuperValue(sv, subClass);
        }
    }

    /**
     * 上位コード値を取り込む. <br/>
     * 上位コードの全パターンのValueが取り込まれる
     *
     * @param <S> 上位型
     * @param <C> 対象クラス
     * @param superValue 上位コード値
     * @param subClass 対象クラス
     */
    protected static <S extends Classification<S>, C extends Classification<C>> void importSuperValue(
            S superValue, Class<C> subClass) {

        // Reuses the sub value with the same string value if one exists; otherwise one is created.
        C subValue = getOrCreateSubInstance(superValue, subClass);

        // 取り込む
        for (String patternId : superValue.getPatternIds()) {
            // For each pattern of the super class, the item for this super value. Its value
            // becomes the content key of the copied entry.
            DisplayItem<S> item = superValue.getDisplayItem(patternId);
            if (item == null) {
                continue;
            }
            addPattern(
                    patternId,
                    subValue,
                    subClass,
                    item.getValue(),
                    item.isInitial());
        }

    }

    @SuppressWarnings("unchecked")
    private static <S extends Classification<S>, C extends Classification<C>> C getOrCreateSubInstance(
            S superValue, Class<C> subClass) {

        // Whether reused or newly built, the result's superInstance is set to superValue. If
        // several imports touch the same value, the last one wins.
        C subValue;
        // 上位分類一覧に含まれる値がサブ分類一覧に含まれていない場合は追加
        if (!getValueMap(subClass).containsKey(superValue.getValue())) {
            // コードに対応するコードクラスのインスタンスを生成
            Constructor<C> constructor = null;
            // Looks for a constructor taking exactly one String. It may be private, as in the
            // documented XxxCode pattern, hence setAccessible below.
            for (Constructor<?> c : subClass.getDeclaredConstructors()) {
                if (c.getParameterTypes().length == 1
                        && c.getParameterTypes()[0].equals(String.class)) {
                    constructor = (Constructor<C>) c;
                    break;
                }
            }
            // NoSuchMethodError is an Error, so catch blocks for Exception do not stop it.
            if (constructor == null) {
                // 該当するコンストラクタなし
                throw new NoSuchMethodError(
                        "No constructor found. such as "
                                + subClass.getSimpleName()
                                + "(String value)");
            }

            // サブクラスのインスタンスを生成
            try {
                constructor.setAccessible(true);
                subValue = constructor.newInstance(superValue.getValue());
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                // Unwrapped, so the constructor's own exception is the wrapped cause.
                throw new RuntimeException(e.getCause());
            } finally {
                // Accessibility is reset even when construction fails.
                constructor.setAccessible(false);
            }
        } else {
            // サブ分類に含まれる場合は、サブ分類に入っているインスタンスを利用
            subValue = getValueMap(subClass).get(superValue.getValue());
        }

        // この場で利用しているコード値については、サブ側の上位コード表に設定する
        subValue.superInstance = superValue;
        return subValue;
    }

    /**
     * 上位コードのパターンを取り込む.<br/>
     *
     * @param <S> 上位型
     * @param <C> 対象クラス
     * @param superClass 上位クラス
     * @param subClass 対象クラス
     * @param superPatternId 上位パターンID
     * @param subPatternId 対象パターンID
     */
    protected static <S extends Classification<S>, C extends Classification<C>> void importSuperPattern(
            Class<S> superClass, Class<C> subClass, String superPatternId,
            String subPatternId) {

        // Only the values in superPatternId are imported, and each is filed under subPatternId in
        // the sub class.
        for (DisplayItem<S> superItem : getDisplayItems(superClass,
                superPatternId)) {
            S superValue = superItem.getClassification();
            C subValue = getOrCreateSubInstance(superValue, subClass);

            // パターンの値として設定
            addPattern(
                    subPatternId,
                    subValue,
                    subClass,
                    superValue.getValue(),
                    superItem.isInitial());

        }
    }

    /**
     * ロックフラグの設定.
     *
     * @param <C> 分類クラス型
     * @param pClass 分類クラス
     */
    protected static final <C extends Classification<C>> void lock(
            Class<C> pClass) {
        // After locking, addPattern throws ESCR002, and unknown pattern ids throw ESCR001 instead
        // of returning null. There is no unlock.
        getDisplaySet(pClass).lock();

    }

    /**
     * デフォルトパターンのDisplayItem[]を取得する.
     *
     * @param <C> 分類クラス型
     * @param pClass 分類クラス
     * @return DisplayItem[]
     */
    public static final <C extends Classification<C>> DisplayItem<C>[] getDisplayItems(
            Class<C> pClass) {

        return getDisplayItems(pClass, getDefaultPatternId(pClass));
    }

    /**
     * パターンを指定してDisplayItem[]を取得する.
     *
     * @param <C> 分類クラス型
     * @param pClass 分類クラス
     * @param pPatternId パターンID
     * @return DisplayItem[]
     */
    @SuppressWarnings("unchecked")
    public static final <C extends Classification<C>> DisplayItem<C>[] getDisplayItems(
            Class<C> pClass, String pPatternId) {

        List<DisplayItem<C>> list =
                getDisplaySet(pClass).getDisplayItemList(pPatternId);

        // A generic array cannot be created directly, so a raw array is filled and returned
        // unchecked.
        DisplayItem<C>[] array = new DisplayItem[list.size()];

        list.toArray(array);

        return array;
    }

    /**
     * デフォルトパターンの分類クラスの初期データを返す.<br/>
     *
     * @param <C> 分類クラス型
     * @param pClass 分類クラス
     * @return 初期データ（無い場合はnull）
     */
    public static final <C extends Classification<C>> C getInitialData(
            Class<C> pClass) {
        return getInitialData(pClass, getDefaultPatternId(pClass));
    }

    /**
     * パターンを指定して分類クラスの初期データを返す.
     *
     * @param <C> 分類クラス型
     * @param pClass 分類クラス
     * @param pPatternId パターンID
     * @return 初期データ（無い場合はnull）
     */
    public static final <C extends Classification<C>> C getInitialData(
            Class<C> pClass, String pPatternId) {

        // The first item flagged initial wins. The result stays null when no item is flagged.
        C clInitialData = null;

        DisplayItem<C>[] items =
                getDisplayItems(pClass, pPatternId);

        for (int i = 0; i < items.length; i++) {
            if (items[i].isInitial()) {
                clInitialData = items[i].getClassification();
                break;
            }
        }

        return clInitialData;
    }

    // ################################################################
    // Private Method
    // ################################################################

    /**
     * 分類クラスの表示項目一覧を取得する.
     *
     * @param <C> 分類クラス型
     * @param pClass 分類クラス
     * @return 表示項目一覧
     */
    private static <C extends Classification<C>> DisplaySet<C> getDisplaySet(
            Class<C> pClass) {

        // Forces the class's static initializer to run first, so its addPattern and lock calls
        // have registered before the lookup.
        checkClass(pClass);

        // Null when the class is loaded but never added a pattern.
        @SuppressWarnings("unchecked")
        DisplaySet<C> dispSet = (DisplaySet<C>) displaySets_.get(pClass);

        return dispSet;
    }

    /**
     * 分類クラスのデフォルトパターンIDを取得する.
     *
     * @param <C> 分類クラス型
     * @param pClass 分類クラス
     * @return デフォルトパターンID
     */
    private static <C extends Classification<C>> String getDefaultPatternId(
            Class<C> pClass) {
        return getDisplaySet(pClass).getDefaultPatternId();
    }

    /**
     * 分類クラスが既にロードされているか確認する.<br/>
     * 未ロードの場合は、強制的にこのタイミングでロードする
     *
     * @param <C> 分類クラス型
     * @param pClass 分類クラス
     */
    private static <C extends Classification<C>> void checkClass(Class<C> pClass) {

        // Rejects raw-typed calls with a class outside the Classification hierarchy.
        if (!Classification.class.isAssignableFrom(pClass)) {
            throw new CoreRuntimeException("ESCR003", pClass.getSimpleName());
        }

        /** EnumPatternが未ロードの場合はロードしてラッチ */
        // Class.forName with initialize=true runs the static block, which calls addPattern. The
        // JVM already serializes class initialization, so displaySets_ is not held here. A class
        // already initializing on this thread returns at once.
        if (!displaySets_.containsKey(pClass)) {
            try {
                Class.forName(
                        pClass.getName(),
                        true,
                        pClass.getClassLoader());
            } catch (ClassNotFoundException e) {
                // pClass is already a loaded Class object, so ClassNotFoundException is not
                // expected.
                throw new AssertionError(e);
            }

        }

    }

    @SuppressWarnings("unchecked")
    protected Set<String> getPatternIds() {
        // Pattern ids registered for this value's class, taken from DisplaySet's key set.
        return getDisplaySet((Class<C>) getClass()).getPatternIds();
    }
}

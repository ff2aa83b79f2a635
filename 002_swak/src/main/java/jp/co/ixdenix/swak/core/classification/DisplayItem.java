/*
 * Holds one code value's entry in one pattern: its pattern ID, its Classification value, a
 * resource key and an initial flag, all fixed at construction. getContent finds the display text
 * for a locale by searching resource bundles in order: the application resources, the
 * classification class's own bundle, then its super classification's bundle. In each bundle it
 * tries keys built from class simple names, the resource key and the pattern ID. The first hit is
 * cached per locale in contentMap under that map's lock, and a complete miss throws the
 * framework's MissingResourceException.
 */
package jp.co.ixdenix.swak.core.classification;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import jp.co.ixdenix.swak.core.resource.ResourceUtil;

/**
 * コード値の表示に必要なデータを保持するクラス.<br/>
 * （コンテントやヴァリューなど）
 *
 * @param <C> code type
 */
public final class DisplayItem<C extends Classification<C>> {

    /** パターンID */
    private final String patternId_;

    /** Classification */
    private final C classification_;

    /** Content ID */
    private final String resourceKey_;

    /** Whether is initial value or not */
    private final boolean initial_;

    /** Content buffer */
    private final Map<Locale, String> contentMap = new HashMap<Locale, String>();

    /**
     * コンストラクタ.
     *
     * @param pPatternId パターンID
     * @param pClassification Classification
     * @param pContent Content
     * @param pInitial Initial Flag
     */
    protected DisplayItem(String pPatternId, C pClassification,
            String pContent, boolean pInitial) {

        this.patternId_ = pPatternId;
        this.classification_ = pClassification;
        // The content argument is kept as a resource key, not as display text; getContent builds
        // bundle keys from it.
        this.resourceKey_ = pContent;
        this.initial_ = pInitial;
    }

    /**
     * パターンID取得.
     *
     * @return パターンId
     */
    public String getPatternId() {
        return this.patternId_;
    }

    /**
     * Classification取得.
     *
     * @return Classification
     */
    public C getClassification() {
        return this.classification_;
    }

    /**
     * 値取得.
     *
     * @return 値
     */
    public String getValue() {
        // The value comes from the classification, not from the resource key.
        return this.classification_.getValue();
    }

    /**
     * 現在ロケールのコンテントを取得する.<br/>
     *
     * @return コンテント文字列
     */
    public String getContent() {
        // Uses the locale that ResourceUtil reports as current.
        return getContent(ResourceUtil.getLocale());
    }

    /**
     * 指定のロケールのコンテントを取得する.
     *
     * @param pLocale ロケール
     * @return コンテント
     */
    public String getContent(Locale pLocale) {

        // The check, the bundle search and the put run under one lock on the non-thread-safe
        // HashMap, so concurrent callers, even for different locales, go one at a time.
        synchronized (contentMap) {
            if (contentMap.containsKey(pLocale)) {
                return contentMap.get(pLocale);
            }

            // リソースバンドル取得
            List<ResourceBundle> bundles = new LinkedList<ResourceBundle>();
            // Each bundle is optional; one that cannot be found is left out of the search.
            try {
                bundles.add(ResourceUtil.getApplicationResources(pLocale));
            } catch (MissingResourceException e) {
                /** 無くてもよいので無視 */
            }
            try {
                bundles.add(ResourceUtil.getBundle(classification_.getClass(),
                        pLocale));
            } catch (MissingResourceException e) {
                /** 無くてもよいので無視 */
            }
            try {
                if (classification_.hasSuperInstance()) {
                    bundles.add(ResourceUtil.getBundle(
                            classification_.getSuperClass(),
                            pLocale));
                }
            } catch (MissingResourceException e) {
                /** 無くてもよいので無視 */
            }

            // 値からコンテントID生成
            List<String> contentIds = Lists.newLinkedList();
            // 通常のキーを設定
            contentIds.add(String.format("%s.%s%s",
                    classification_.getClass().getSimpleName(),
                    resourceKey_,
                    "".equals(patternId_) ? "" : "." + patternId_));
            // The key added just above carries the pattern suffix and this one does not. For class
            // XxxCode, key "01" and pattern "pattern2", the keys are "XxxCode.01.pattern2" then
            // "XxxCode.01"; with the empty pattern both are "XxxCode.01".
            contentIds.add(String.format("%s.%s",
                    classification_.getClass().getSimpleName(),
                    resourceKey_));

            // Upper-case variant with hyphens turned into underscores, e.g. "a-b" becomes "A_B";
            // it is tried only when it differs from the key.
            final String additionalKey =
                    resourceKey_.toUpperCase().replaceAll("-", "_");
            if (!additionalKey.equals(resourceKey_)) {
                // 追加でキーの解決を試みる
                contentIds.add(String.format("%s.%s%s",
                        classification_.getClass().getSimpleName(),
                        additionalKey,
                        "".equals(patternId_) ? "" : "." + patternId_));
                contentIds.add(String.format("%s.%s",
                        classification_.getClass().getSimpleName(),
                        additionalKey));
            }

            // Keys under the super classification's simple name are tried last, and only when a
            // super instance is set.
            if (classification_.hasSuperInstance()) {
                contentIds.add(String.format("%s.%s%s",
                        classification_.getSuperClass().getSimpleName(),
                        resourceKey_,
                        "".equals(patternId_) ? "" : "." + patternId_));
                contentIds.add(String.format("%s.%s",
                        classification_.getSuperClass().getSimpleName(),
                        resourceKey_));
            }

            String content =
                    null;
            // Bundles form the outer loop, so every key is tried in the application resources
            // before any key is tried in the class bundle.
            for (ResourceBundle bundle : bundles) {
                for (String contentId : contentIds) {

                    try {
                        content =
                                bundle.getString(contentId);
                        if (content == null) {
                            continue;
                        }
                    } catch (MissingResourceException e) {
                        // A missing key moves on to the next key in the same bundle.
                        continue;
                    }

                    break;
                }
                if (content != null) {
                    break;
                }
            }

            // Only hits are cached, so a miss throws below on every call for that locale.
            if (content != null) {
                contentMap.put(pLocale, content);
            }

            if (content == null) {
                // The message names only the first two keys tried.
                throw new jp.co.ixdenix.swak.core.exception.configuration.MissingResourceException(
                        contentIds.get(0) + " or " + contentIds.get(1));
            }

            return content;
        }
    }

    /**
     * 初期表示フラグ取得.
     *
     * @return 初期表示フラグ
     */
    public boolean isInitial() {
        return this.initial_;
    }
}

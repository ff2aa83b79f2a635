/*
 * Presents several ResourceBundles as one. A lookup walks the bundles in the order they were added
 * and returns the value from the first one that contains the key, and getKeys chains each bundle's
 * keys in that same order. ResourceUtil builds these with the configured application bundle first
 * and the additional bundles after it.
 */
package jp.co.ixdenix.swak.core.resource;

import com.google.common.base.Function;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import jp.co.ixdenix.swak.core.exception.ExNullArgumentException;

/**
 * 複数の {@link ResourceBundle} リソースバンドルを束ねて、
 * 一つの {@link ResourceBundle} リソースバンドルのように振る舞うクラスです。
 */
public class MultipleResourceBundle extends ResourceBundle {

    /** バインドしているリソースバンドルのリスト */
    List<ResourceBundle> bundles = Lists.newArrayList();

    /**
     * デフォルトコンストラクタ
     */
    public MultipleResourceBundle() {
        super();
    }

    /**
     * ResourceBundle を一つだけ初期値としてバインドするコンストラクタ
     * @param bundle ResourceBundle のインスタンス
     */
    public MultipleResourceBundle(ResourceBundle bundle) {
        // This constructor adds the bundle through add, so a null bundle is rejected here as well.
        add(bundle);
    }

    /**
     * バインドするリソースバンドルを追加します。
     * <p>
     * 追加したバンドルは既に追加済みのバンドルよりも優先順位が低くなります。
     * @param bundle リソースバンドル
     * @throws ExNullArgumentException bundle が null の場合
     */
    public void add(ResourceBundle bundle) {
        // Rejecting null keeps every entry usable by handleGetObject and getKeys.
        if (bundle == null) {
            throw new ExNullArgumentException("bundle");
        }
        bundles.add(bundle);
    }

    /**
     * リソースバンドルから指定されたキーに紐づく object を取得します。
     * <p>
     * バインドしている ResourceBundle を順番に探索し、
     * 最初にキーを含む ResourceBundle の結果を返します。
     * @param key キー
     * @return ResourceBundle から取得した結果
     */
    @Override
    protected Object handleGetObject(String key) {
        // With A{x=1} added before B{x=2, y=3}: x gives 1, y gives 3, and z gives null, which
        // makes ResourceBundle.getObject throw MissingResourceException because no parent is set.
        for (ResourceBundle bundle : bundles) {
            if (bundle.containsKey(key)) {
                return bundle.getObject(key);
            }
        }
        return null;
    }

    /**
     * バインドしている ResourceBundle の持つリソースバンドルのキー集合を取得します。
     * @return キー集合の Enumeration
     */
    public Enumeration<String> getKeys() {
        // Each bundle's Enumeration is adapted to an Iterator and all of them are chained lazily.
        // Duplicates are not removed, so with A{x} and B{x, y} the result yields x twice and y
        // once.
        return Iterators.asEnumeration(
                Iterators.concat(
                        Lists.transform(
                                Lists.transform(bundles,
                                                new Function<ResourceBundle, Enumeration<String>>() {
                                                    @Override
                                                    public Enumeration<String> apply(ResourceBundle bundle) {
                                                        return bundle.getKeys();
                                                    }
                                                }),
                                new Function<Enumeration<String>, Iterator<String>>() {
                                    @Override
                                    public Iterator<String> apply(Enumeration<String> enumeration) {
                                        return Iterators.forEnumeration(enumeration);
                                    }
                                }).iterator()));
    }
}

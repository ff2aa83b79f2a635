/*
 * Exposes one JAX-RS singleton, the Controller obtained from SWAKInjector. It is built once when
 * this class is initialised and shared by every getSingletons call.
 */
package jp.co.ixdenix.swak.webservice.core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;

/**
 * {@link javax.ws.rs.core.Application}のサブクラスです。<br>
 * コントローラーの有効化などを行います。<br>
 */
public class Application extends javax.ws.rs.core.Application {

    /**
     * シングルトン登録したインスタンス
     */
    private static final Set<Object> singletons = initSingletons();

    /**
     * シングルトンのインスタンス群を初期化する
     * @return シングルトンSet
     */
    private static Set<Object> initSingletons() {
        Set<Object> set = new HashSet<>();
        set.add(SWAKInjector.getInstance(Controller.class));
        // Made unmodifiable so callers of getSingletons cannot change the registered set.
        return Collections.unmodifiableSet(set);
    }

    /**
     * シングルトンのインスタンスを返す
     * @return シングルトンSet
     */
    @Override
    public Set<Object> getSingletons() {
        return singletons;
    }
}

/*
 * Provides a package-level static setter that replaces the injector held in the inherited
 * `injector` field.
 */
package jp.co.ixdenix.swak.core.test;

import com.google.inject.Injector;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;

/**
 * テスト実行中に現在のInjectorを差し替える。
 */
@Deprecated
class SWAKTestInjector extends SWAKInjector {
    
    @Deprecated
    static void setInjector(Injector pInjector) {
        injector.set(pInjector);
    }
}

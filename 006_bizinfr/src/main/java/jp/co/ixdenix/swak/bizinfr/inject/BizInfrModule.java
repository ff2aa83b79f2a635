/*
 * Registers the business-infrastructure objects with the injector: the shared BizInfrConfig and
 * FieldDefManager instances, and a KinouDefManager that is created anew on each configure call.
 */
package jp.co.ixdenix.swak.bizinfr.inject;

import jp.co.ixdenix.swak.bizinfr.configuration.BizInfrConfig;
import jp.co.ixdenix.swak.bizinfr.configuration.fieldconfig.FieldDefManager;
import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.KinouDefManager;
import jp.co.ixdenix.swak.core.inject.AbstractSWAKModule;

/**
 * 業務処理共通用のモジュールクラスです。<br>
 */
public class BizInfrModule extends AbstractSWAKModule {

    /**
     * 業務処理共通用の Binding 設定を行います。<br>
     */
    @Override
    protected void configure() {

        bindInstance(BizInfrConfig.instance);
        bindInstance(FieldDefManager.instance);
        bindInstance(new KinouDefManager());

    }

}

package jp.co.ixdenix.swak.web.config.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jp.co.ixdenix.swak.web.ui.AbstractUiBean;

/**
 * UIBean 用アノテーション.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface UIBean {

    /**
     * UIBeanのクラス.
     *
     * @return UIBeanクラス.
     */
    Class<? extends AbstractUiBean> beanClass();

    /**
     * Beanインスタンス名称.
     *
     * @return Bean名
     */
    String name() default "";
}

/*
 * Guice module that adds to the JPA bindings a single ExDBFactory, backed by
 * ExDBFactoryHibernateImpl.
 */
package jp.co.ixdenix.swak.db.hibernate.inject;

import com.google.inject.Provides;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.db.ExDBFactory;
import jp.co.ixdenix.swak.db.hibernate.ExDBFactoryHibernateImpl;
import jp.co.ixdenix.swak.db.inject.JpaModule;

/**
 * Hibernate利用時のDIを設定する
 *
 *
 */
public class HibernateModule extends JpaModule {

    @Provides
    @Singleton
    public ExDBFactory provideExDBFactory() {
        return new ExDBFactoryHibernateImpl();
    }
}

/*
 * Factory that, for each file type, first looks for a FileEntityManager and a Configuration bound
 * in the injector under the type's name. Otherwise it falls back to the built-in manager class for
 * that type and to the properties-based configuration of the base class.
 */
package jp.co.ixdenix.swak.file;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.file.manager.BinaryfixidFileEntityManager;
import jp.co.ixdenix.swak.file.manager.Configuration;
import jp.co.ixdenix.swak.file.manager.CsvFileEntityManager;
import jp.co.ixdenix.swak.file.manager.Excel2007FileEntityManager;
import jp.co.ixdenix.swak.file.manager.ExcelFileEntityManager;
import jp.co.ixdenix.swak.file.manager.FixedlengthFileEntityManager;
import jp.co.ixdenix.swak.file.manager.PlainFileEntityManager;

/**
 * Injector経由のFileEntityManagerFactory実装.
 */
@Singleton
public class InjectorFileEntityManagerFactory extends
        FileEntityManagerFactory {

    /** デフォルトのインスタンス */
    public static final FileEntityManagerFactory INSTANCE = new InjectorFileEntityManagerFactory();

    @Override
    protected FileEntityManager create(final FileType type) {
        // FileEntityManagerを実装しているクラスが定義されているか
        final FileEntityManager injectorManager = NullableInjector.getInstance(
                FileEntityManager.class,
                type.toString());
        // A named binding such as "XLSX" overrides the built-in manager for that type.
        if (injectorManager != null)
            return injectorManager;

        switch (type) {
        case PLAIN:
            return SWAKInjector.getInstance(PlainFileEntityManager.class);
        case CSV:
            return SWAKInjector.getInstance(CsvFileEntityManager.class);
        case FIXEDLENGTH:
            return SWAKInjector
                    .getInstance(FixedlengthFileEntityManager.class);
        case BINARYFIXID:
            return SWAKInjector
                    .getInstance(BinaryfixidFileEntityManager.class);
        case XLS:
            return SWAKInjector.getInstance(ExcelFileEntityManager.class);
        case XLSX:
            return SWAKInjector
                    .getInstance(Excel2007FileEntityManager.class);
        // Every current FileType constant has a case, so this is reached only by a constant
        // without one.
        default:
            throw new IllegalStateException(
                    "Unsupported file-type.");
        }
    }

    @Override
    protected Configuration getDefaultConfig(FileType type) {
        Configuration config = NullableInjector.getInstance(
                Configuration.class,
                type.toString());
        // A bound Configuration bypasses both the properties files and the static cache of the
        // base class.
        if (config != null)
            return config;
        return super.getDefaultConfig(type);
    }
}

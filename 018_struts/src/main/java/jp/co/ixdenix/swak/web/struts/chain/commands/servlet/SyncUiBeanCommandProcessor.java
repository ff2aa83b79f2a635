/*
 * Runs one command from a Commons Chain catalog while holding the monitor of the current request's
 * UI bean, so that calls sharing the same UI bean object run that command one after another. The
 * catalog name and command name are set through the setters. Each call looks up the catalog and
 * the command; until one call has passed every check, a missing name or a failed lookup throws a
 * ConfigurationNotFoundException that names the chain-config.xml location to fix. The command runs
 * without a lock when the UI bean is EmptyUIBean.INSTANCE, and the method always returns false so
 * the enclosing chain goes on.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import com.google.common.base.Strings;

import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.exception.configuration.ConfigurationNotFoundException;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.CatalogFactory;
import org.apache.commons.chain.Command;
import org.slf4j.Logger;

/**
  * UiBeanのsynchronized処理
  */
public class SyncUiBeanCommandProcessor extends SwakActionCommand {
    /** ログ */
    private static final Logger log = LoggerFactory.getLogger(SyncUiBeanCommandProcessor.class);

    /*
     * 以下コンフィギュレーションパラメタ
     */

    private String catalogName;

    /**
     * Name of the command inside the catalog that runs within the synchronized block.
     */
    private String synchronizedBlockName;

    /** 設定チェック済みフラグ */
    private boolean configurationChecked = false;

    /**
     * 制御
     */
    @Override
    protected boolean execute(final SwakServletActionContext actionContext) throws Exception {
        String chainConfig = "chain-config.xml";
        // The checks are made only while configurationChecked is false; once one call has passed
        // them all, the lookups are still made on every call but their results are not tested
        // again.
        if (!configurationChecked && Strings.isNullOrEmpty(getCatalogName())) {
            throw new ConfigurationNotFoundException(chainConfig, "//command[@className=\"" + getClass().getName() + "\"]/@catalogName");
        }

        if (!configurationChecked && Strings.isNullOrEmpty(getSynchronizedBlockName())) {
            throw new ConfigurationNotFoundException(chainConfig, "//command[@className=\"" + getClass().getName() + "\"]/@synchronizedBlockName");
        }

        Catalog catalog = CatalogFactory.getInstance().getCatalog(getCatalogName());
        if (!configurationChecked && catalog == null) {
            throw new ConfigurationNotFoundException(chainConfig, "/catalog[@name=\"" + getCatalogName() + "\"]");
        }

        Command command = catalog.getCommand(getSynchronizedBlockName());
        if (!configurationChecked && command == null) {
            throw new ConfigurationNotFoundException(chainConfig, "//chain[@name=\"" + getSynchronizedBlockName() + "\"]");
        }

        // Set only after all four checks pass, so a call that failed a check is checked again on
        // the next call.
        configurationChecked = true;

        Object uiBean = actionContext.getUIBean();
        // Compared by identity with the shared EmptyUIBean.INSTANCE; skipping the lock for it
        // keeps requests without a bean of their own from waiting on one common monitor.
        if (uiBean != EmptyUIBean.INSTANCE) {
            if (log.isTraceEnabled()) {
                log.trace("▽ synchronized({}@{}) {", uiBean.getClass().getSimpleName(), Integer.toHexString(uiBean.hashCode()));
                // The nesting level is raised only when trace is on, and the finally block lowers
                // it under the same condition, so the level stays balanced even if the command
                // throws.
                TraceInterceptor.incrementNestingLevel();
            }

            try {
                synchronized (uiBean) {
                    command.execute(actionContext);
                }
            } finally {
                if (log.isTraceEnabled()) {
                    TraceInterceptor.decrementNestingLevel();
                    log.trace("△ } (end of synchronized(uiBean))");
                }
            }
        } else {
            command.execute(actionContext);
        }

        // Returning false lets the chain continue to the next command after the synchronized
        // block.
        return false;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getSynchronizedBlockName() {
        return synchronizedBlockName;
    }

    public void setSynchronizedBlockName(String synchronizedBlockName) {
        this.synchronizedBlockName = synchronizedBlockName;
    }
}

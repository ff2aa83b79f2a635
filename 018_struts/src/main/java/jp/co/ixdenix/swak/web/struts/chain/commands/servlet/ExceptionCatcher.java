package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.CatalogFactory;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.commons.chain.Filter;

/**
 * サーブレット用の例外キャッチコマンド.
 */
public class ExceptionCatcher extends SwakActionCommand implements Filter {

    /**
     * The catalog name that contains the command to be run to handle
     * an Exception condition that is thrown by a "wrapped" Command.
     * The default value is <code>null</code>, implying the default
     * catalog.
     */
    private String catalogName = null;
    /**
     * The command name that will be run to handle an Exception condition that is
     * thrown by a "wrapped" Command.
     */
    private String exceptionCommand = null;

    public ExceptionCatcher() {
    }

    /**
     * Runs before the wrapped commands and clears any stored exception, so postprocess and
     * ExceptionHandler see only a failure from this pass. Returns false so the chain continues.
     */
    @Override
    public boolean execute(final SwakServletActionContext context) throws Exception {
        // コンテキストから例外の情報を消す
        context.setException(null);

        return false;
    }

    // filter command callbacks
    @Override
    public boolean postprocess(final Context context, final Exception exception) {
        // Called after the later commands finish. A null exception means success, and nothing is
        // done.
        if (exception == null) {
            return false;
        }

        // Stored in the context so ExceptionHandler can read it through getException. The method
        // then returns true, marking the exception handled so the chain does not rethrow it.
        final SwakServletActionContext actionCtx = (SwakServletActionContext) context;
        actionCtx.setException(exception);
        // 例外処理のchainを実行する
        try {
            final Command command = lookupExceptionCommand();

            if (command == null) {
                // ExceptionHandler のチェーンが設定されていない
                throw new IllegalStateException("Cannot find exceptionCommand '" + exceptionCommand + "'");
            }

            command.execute(context);
        } catch (final Exception e) {
            // Any failure, including a missing command or catalog, is rethrown as an
            // IllegalStateException with the cause kept.
            throw new IllegalStateException("Exception exceptionCommand", e);
        }

        // Returning true says "I handled the exception, don't let it pass"
        return true;
    }

    /**
     * Look up and return the configured exception Command.
     */
    protected Command lookupExceptionCommand() {

        // Locate the configured exception catalog (if any)
        Catalog catalog = null;
        // A null catalog name uses the factory's default catalog.
        if (catalogName == null) {
            catalog = CatalogFactory.getInstance().getCatalog();
        } else {
            catalog = CatalogFactory.getInstance().getCatalog(catalogName);
        }
        if (catalog == null) {
            throw new IllegalArgumentException("Cannot find catalog '" + catalogName + "'");
        }

        // Return the configured exception Command from this catalog
        if (exceptionCommand == null) {
            // The exception command has no default and must be set through setExceptionCommand.
            throw new IllegalStateException("No exceptionCommand property specfied");
        }
        // Catalog.getCommand returns null for an unknown name, and postprocess reports that.
        return catalog.getCommand(exceptionCommand);
    }

    /**
     * Return the name of the catalog containing the exception Command.
     */
    public String getCatalogName() {

        return (this.catalogName);

    }

    /**
     * Set the name of the catalog containing the exception Command.
     *
     * @param catalogName The new catalog name
     */
    public void setCatalogName(final String catalogName) {

        this.catalogName = catalogName;

    }

    /**
     * Return the name of the exception Command.
     */
    public String getExceptionCommand() {

        return (this.exceptionCommand);

    }

    /**
     * Set the name of the exception Command.
     *
     * @param exceptionCommand The new command name
     */
    public void setExceptionCommand(final String exceptionCommand) {

        this.exceptionCommand = exceptionCommand;

    }

}

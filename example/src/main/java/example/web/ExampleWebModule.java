/*
 * Wires the example web application into dependency injection: after the parent module's own
 * configuration it binds a password policy with no password history, a login check limited to URIs
 * under /secure/, and storage of long-conversation data as files under the JVM temp directory, and
 * it supplies a time-based unique key generator. The nested classes are the implementations bound
 * here.
 */
package example.web;

import java.io.File;
import java.util.Collections;
import java.util.List;

import jp.co.ixdenix.swak.objstorage.FileSystemObjStorageManager;
import jp.co.ixdenix.swak.objstorage.ObjStorageManager;
import jp.co.ixdenix.swak.uniquekey.TimeBaseUniqueKeyGenerator;
import jp.co.ixdenix.swak.uniquekey.UniqueKeyGenerator;
import jp.co.ixdenix.swak.uniquekey.inject.UniqueKeyGeneratorModule;
import jp.co.ixdenix.swak.util.security.SecurityPolicy;
import jp.co.ixdenix.swak.web.auth.AuthCheckTarget;

/**
 * Web の例のモジュール.<br>
 * 会話IDと画像IDのユニークキー、長期会話の退避先、パスワードのセキュリティポリシー、ログインが必要な画面を決めます。
 */
public class ExampleWebModule extends UniqueKeyGeneratorModule {

    @Override
    protected void configure() {
        super.configure();
        bind(SecurityPolicy.class).to(ExampleSecurityPolicy.class);
        bind(AuthCheckTarget.class).to(ExampleAuthCheckTarget.class);
        bind(ObjStorageManager.class).to(TempDirObjStorage.class);
    }

    @Override
    protected UniqueKeyGenerator getUniqueKeyGenerator() {
        return new TimeBaseUniqueKeyGenerator();
    }

    /** パスワード履歴を持たないセキュリティポリシー. */
    public static class ExampleSecurityPolicy extends SecurityPolicy {

        @Override
        protected List<String> getPasswordRireki(final String userId) {
            return Collections.emptyList();
        }
    }

    /** /secure/ 配下だけログインを求める. */
    public static class ExampleAuthCheckTarget extends AuthCheckTarget {

        @Override
        public boolean isTarget(final String uri) {
            // Both conditions must hold: "/sample/input.do" is rejected at the prefix test without
            // asking the parent, while "/secure/menu.do" needs login only if the parent's own
            // check also accepts it.
            return uri.startsWith("/secure/") && super.isTarget(uri);
        }
    }

    /** 長期会話の DataSource をテンポラリディレクトリに退避する. */
    public static class TempDirObjStorage extends FileSystemObjStorageManager {

        @Override
        protected File getBaseDir() {
            // The folder name is fixed, so every run of the example on the same machine writes
            // under the same folder in java.io.tmpdir.
            return new File(System.getProperty("java.io.tmpdir"), "swak-example-objstorage");
        }

        @Override
        protected String getFileName(final String id) {
            // An id of abc is stored as abc.ser.
            return id + ".ser";
        }
    }
}

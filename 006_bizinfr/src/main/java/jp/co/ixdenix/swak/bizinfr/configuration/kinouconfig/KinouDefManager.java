/*
 * Caches one KinouDef per action class and loads it on first request from kinou_def.xml, found
 * relative to that class's package. All access is serialized on the cache map, so other callers
 * wait while a load runs.
 */
package jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.resource.XMLResourceUtil;

/**
 * {@link KinouDef}を管理するクラスです。
 */
@Singleton
public class KinouDefManager {
    private static final String FILE_NAME = "kinou_def.xml";
    /**
     * Marks classes whose load returned null, so the load is not repeated; getKinouDef turns it
     * back into null.
     */
    private static final KinouDef NULL = new KinouDef();

    private final Map<Class<?>, KinouDef> kinouDefs = new HashMap<>();

    public KinouDef getKinouDef(final Class<?> actionClass) {
        synchronized (kinouDefs) {
            KinouDef kinouDef = kinouDefs.get(actionClass);
            if (kinouDef == null) {
                kinouDef = loadKinouDef(actionClass);
                if(kinouDef == null){
                    kinouDef = NULL;
                }
                // A load that throws is not cached, so the next call tries again.
                kinouDefs.put(actionClass, kinouDef);
            }
            return kinouDef == NULL? null: kinouDef;
        }
    }

    private static KinouDef loadKinouDef(final Class<?> actionClass) {

        // A relative name, resolved against the action class's package.
        final InputStream in = actionClass.getResourceAsStream(FILE_NAME);
        try{
            if(in == null){
                throw new RuntimeException(actionClass.getPackage().getName() + " の機能定義 " + FILE_NAME + " が見つかりません。");
            }
            return XMLResourceUtil.getXMLResource(in, KinouDef.class);
        }catch(final Exception e){
            throw new RuntimeException(
                    actionClass.getPackage().getName() + " の機能定義 " + FILE_NAME + " の" +
                            "ロード時に、エラーが発生しました。", e);
        }finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

}

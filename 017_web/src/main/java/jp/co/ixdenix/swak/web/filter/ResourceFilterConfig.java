/*
 * Holds the five strings that ResourceFilter uses to locate resources. The public instance is read
 * once, when the class is initialized, from the XML config file through XMLResourceUtil.
 * ResourceFilter then reads its getters on every search.
 */
package jp.co.ixdenix.swak.web.filter;

import jp.co.ixdenix.swak.core.resource.ConfigFile;
import jp.co.ixdenix.swak.core.resource.XMLResourceUtil;

/**
 * {@link ResourceFilter} の設定データ.
 */
public class ResourceFilterConfig {

    /** 設定ファイル名. */
    private static final String CONFIG_FILENAME = "swak-resource-filter-config.xml";

    /** 設定ファイルから読み込んだインスタンス. */
    public static final ResourceFilterConfig instance = XMLResourceUtil.getXMLResource(ConfigFile.getConfigFileStream(CONFIG_FILENAME), ResourceFilterConfig.class);

    /** アプリケーションのパッケージ名. */
    private String applicationRootPackage;

    /** SWAK JavaScript のURI. */
    private String swakJavaScriptURI;

    /** SWAK JavaScript のリソースパス. */
    private String swakJavaScriptResource;

    /** SWAK CSS のURI. */
    private String swakCssURI;

    /** SWAK CSS のリソースパス. */
    private String swakCssResource;

    /**
     * The dots of this package name are replaced by "/" to form the classpath folder where
     * application resources are searched.
     */
    public String getApplicationRootPackage() {
        return applicationRootPackage;
    }

    public void setApplicationRootPackage(final String pApplicationRootPackage) {
        applicationRootPackage = pApplicationRootPackage;
    }

    /**
     * ResourceFilter compares the servlet path with this value for exact equality.
     */
    public String getSwakJavaScriptURI() {
        return swakJavaScriptURI;
    }

    public void setSwakJavaScriptURI(final String pSwakJavaScriptURI) {
        swakJavaScriptURI = pSwakJavaScriptURI;
    }

    /**
     * This path is passed to Class.getResourceAsStream on ResourceFilter, so without a leading "/"
     * it is resolved relative to that class's package.
     */
    public String getSwakJavaScriptResource() {
        return swakJavaScriptResource;
    }

    public void setSwakJavaScriptResource(final String pSwakJavaScriptResource) {
        swakJavaScriptResource = pSwakJavaScriptResource;
    }

    /**
     * As with the script URI, only an exact match with the servlet path selects the CSS resource.
     */
    public String getSwakCssURI() {
        return swakCssURI;
    }

    public void setSwakCssURI(final String swakCssURI) {
        this.swakCssURI = swakCssURI;
    }

    public String getSwakCssResource() {
        return swakCssResource;
    }

    public void setSwakCssResource(final String swakCssResource) {
        this.swakCssResource = swakCssResource;
    }
}

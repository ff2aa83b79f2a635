/*
 * Holds batch server settings, loaded once into the static instance when the class is initialized.
 * conf/swak-batch-config.xml is read from the classpath if present, otherwise
 * META-INF/swak-batch-config.xml, and XMLResourceUtil maps it onto a new SystemConfig. Fields it
 * does not set keep port 0, pool size 0 and an empty root path.
 */
package jp.co.ixdenix.swak.batch.config;

import java.io.IOException;
import java.io.InputStream;

import jp.co.ixdenix.swak.core.resource.XMLResourceUtil;
import jp.co.ixdenix.swak.util.reflect.ClassUtils;

public class SystemConfig {
	private static final String DEFAULT_CONFIG_PATH = "META-INF/swak-batch-config.xml";
	private static final String CONFIG_PATH = "conf/swak-batch-config.xml";

	/**
	 * Set during class initialization, so the first access, such as getPort in Configuration.init,
	 * triggers the read.
	 */
	public static final SystemConfig instance = load();

	private static SystemConfig load() {
		InputStream in = getConfigResource();
		try {
			return XMLResourceUtil.getXMLResource(in, SystemConfig.class);
		} finally {
			try {
				// Close errors are ignored once the mapping has finished.
				in.close();
			} catch (IOException e) {
			}
		}
	}

	private static InputStream getConfigResource() {
		InputStream inputStream = ClassUtils.getResourceAsStream(CONFIG_PATH);
		if (inputStream == null) {
			inputStream = ClassUtils.getResourceAsStream(DEFAULT_CONFIG_PATH);
		}
		return inputStream;
	}

	private int port = 0;

	public int getPort() {
		return port;
	}

	@Deprecated
	public void setPort(int port) {
		this.port = port;
	}

	private int maxPoolSize = 0;

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	@Deprecated
	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	private String batchRootPath = "";

	public String getBatchRootPath() {
		return batchRootPath;
	}

	@Deprecated
	public void setBatchRootPath(String batchRootPath) {
		this.batchRootPath = batchRootPath;
	}
}

/*
 * Holds one Configuration shared by the format managers, which pass it to each reader and writer,
 * and lets its lenient setting replace the base strict default.
 */
package jp.co.ixdenix.swak.file.manager;

/**
 * ConfigurableFileEntityManager
 */
public abstract class ConfigurableFileEntityManager extends AbstractFileEntityManager implements Configurable {

	// configuration は一度だけ設定可能、再設定の場合は例外
	private boolean configurationFrozen = false;
	private Configuration configuration = null;

	@Override
	public void setConfiguration(Configuration configuration) {
		if (this.configurationFrozen) {
			throw new IllegalStateException("configuration is frozen");
		}
		this.configuration = configuration;
		// Freezing happens even when null is passed, so setting null also blocks later calls.
		this.configurationFrozen = true;
	}

	@Override
	public Configuration getConfiguration() {
		return this.configuration;
	}

	/**
	 * configuration が設定されていたら、そちらを優先し、設定されていなかったら、デフォルトを返す
	 */
	@Override
	protected boolean isLenient() {
		if (this.configuration != null) {
			Boolean lenient = this.configuration.isLenient();
			if (lenient != null) {
				return lenient;
			}
		}
		return super.isLenient();
	}
}

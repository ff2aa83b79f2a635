/*
 * Base class for image suppliers. get() injects this instance's members through SWAKInjector on
 * every call and then returns generateImage(), so subclasses can rely on injected fields there.
 */
package jp.co.ixdenix.swak.web.ui;

import com.google.common.base.Supplier;

import java.awt.image.BufferedImage;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;

/**
 * 画像取得を行うクラスです。
 *
 */
public abstract class ImageGenerator implements Supplier<BufferedImage> {

	@Override
	public BufferedImage get() {

		SWAKInjector.injectMembers(this);

		return generateImage();
	}

	/**
	 * イメージを生成します
	 * @return 生成したイメージ
	 */
	public abstract BufferedImage generateImage();
}

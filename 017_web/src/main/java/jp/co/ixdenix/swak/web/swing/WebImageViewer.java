/*
 * Lets an ImageViewer show a WebImage by passing the image's data, with an optional title, to the
 * matching superclass constructor.
 */
package jp.co.ixdenix.swak.web.swing;

import jp.co.ixdenix.swak.core.swing.ImageViewer;
import jp.co.ixdenix.swak.web.ui.WebImage;

public class WebImageViewer extends ImageViewer {

	public WebImageViewer(WebImage webImage) {
		super(webImage.getImageData());
	}

	public WebImageViewer(String title, WebImage webImage) {
		super(title, webImage.getImageData());
	}

}

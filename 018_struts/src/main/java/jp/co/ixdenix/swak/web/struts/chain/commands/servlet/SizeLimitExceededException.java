/*
 * Checked exception that carries the upload size limit as a String for the error message.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

public class SizeLimitExceededException extends Exception {

	private static final long serialVersionUID = 1L;
	private String maxSize;

	public SizeLimitExceededException(String maxSize) {
		this.maxSize = maxSize;
	}

	public String getMaxSize() {
		return this.maxSize;
	}
}

/*
 * Turns the Struts request attribute that flags an oversized multipart upload into a
 * SizeLimitExceededException, after rolling back the injected multipart request handler when there
 * is one. The limit reported in the exception is the configured maximum file size, or "250M" when
 * none is configured; without the flag the command returns false and the chain goes on.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import com.google.common.base.Strings;

import javax.servlet.http.HttpServletRequest;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.config.SwakWebConfig;
import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;
import jp.co.ixdenix.swak.web.upload.MultipartRequestHandler;

/**
 * アップロードサイズチェック.
 */
public class UploadSizeCheck extends SwakActionCommand {

    @Override
    public boolean execute(final SwakServletActionContext actionCtx) throws Exception {
        HttpServletRequest request = actionCtx.getRequest();
        Boolean maxLengthExceeded =
            (Boolean) request.getAttribute("org.apache.struts.upload.MaxLengthExceeded");
        // A missing attribute (null) is treated the same as false, so requests that are not
        // multipart pass through.
        if (maxLengthExceeded != null && maxLengthExceeded.booleanValue()) {
            MultipartRequestHandler multipartRequestHandler = SWAKInjector
                .getInstance(MultipartRequestHandler.class);
            if (multipartRequestHandler != null) {
                // The rollback runs before the exception is thrown.
                multipartRequestHandler.rollback();
            }

            String maxSize = SwakWebConfig.instance.getMaxFileSize();
            if (Strings.isNullOrEmpty(maxSize)) {
                maxSize = "250M";
            }

            throw new SizeLimitExceededException(maxSize);
        }
        return false;
    }
}

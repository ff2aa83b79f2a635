package jp.co.ixdenix.swak.mail;

/**
 * ãƒ¡ãƒ¼ãƒ«ã®ä»¶åã®æ–‡å­—ã‚³ãƒ¼ãƒ‰ã®åˆ—æŒ™å‹ã§ã™ã€‚
 */
public enum E_MailMimeType {
    /** ãƒ¡ãƒ¼ãƒ«é€ä¿¡ã® MIME ã‚¿ã‚¤ãƒ—ï¼ˆãƒ—ãƒ¬ãƒ¼ãƒ³ãƒ†ã‚­ã‚¹ãƒˆï¼‰ */
    TEXT_PLAIN("text/plain"),
    /** ãƒ¡ãƒ¼ãƒ«é€ä¿¡ã® MIME ã‚¿ã‚¤ãƒ—ï¼ˆHTMLï¼‰ */
    TEXT_HTML("text/html");

    private String mimeType;

    private E_MailMimeType(String pMimeType) {
        this.mimeType = pMimeType;
    }

    /**
     * ãƒ¡ãƒ¼ãƒ«é€ä¿¡ã® MIME ã‚¿ã‚¤ãƒ—ã‚’æ–‡å­—åˆ—ã§å–å¾—ã—ã¾ã™ã€‚
     * @return ãƒ¡ãƒ¼ãƒ«é€ä¿¡ã® MIME ã‚¿ã‚¤ãƒ—
     */
    @Override
    public String toString() {
        // This string becomes the media type in the Content-Type header, so each literal must stay
        // a valid MIME type.
        return this.mimeType;
    }
}

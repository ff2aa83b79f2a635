package jp.co.ixdenix.swak.web.ui.ajax;

/**
 * Response動作
 * 
 * 
 */
public class Response {

    /**
     * Response 処理コード
     * 
     * 
     */
    public static class Code {
        /** 成功 */
        public static final String SUCCESS = "0";
        /** エラー */
        public static final String ERROR = "1";
    }

    /**
     * Response メッセージ
     * 
     * 
     */
    public static class Message {

        /**
         * Message has no setters, so content and icon are fixed at construction.
         */
        private String content;

        private String icon;

        /**
         * @param content メッセージ内容
         * @param icon アイコン名
         */
        public Message(String content, String icon) {
            this.content = content;
            this.icon = icon;
        }

        /**
         * @return content
         */
        public String getContent() {
            return this.content;
        }

        /**
         * @return icon
         */
        public String getIcon() {
            return this.icon;
        }
    }

    /**
     * Codes are strings: "0" for success, "1" for error. A new response starts as success.
     */
    private String code = Code.SUCCESS;

    /**
     * messages, errorItems and result stay null until set. The setters store the given arrays as
     * they are.
     */
    private Message[] messages;

    private String[] errorItems;

    private ResultBean result;

    /**
     * @return code
     */
    public String getCode() {
        return code;
    }

    /**
     * @param code セットする code
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @return messages
     */
    public Message[] getMessages() {
        return messages;
    }

    /**
     * @param messages セットする messages
     */
    public void setMessages(Message[] messages) {
        this.messages = messages;
    }

    /**
     * @return errorItems
     */
    public String[] getErrorItems() {
        return errorItems;
    }

    /**
     * @param errorItems セットする errorItems
     */
    public void setErrorItems(String[] errorItems) {
        this.errorItems = errorItems;
    }

    /**
     * @return result
     */
    public ResultBean getResult() {
        return result;
    }

    /**
     * @param result セットする result
     */
    public void setResult(ResultBean result) {
        this.result = result;
    }

}

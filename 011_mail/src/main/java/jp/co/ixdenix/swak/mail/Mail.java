package jp.co.ixdenix.swak.mail;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import jp.co.ixdenix.swak.mail.exception.MailSendException;
import jp.co.ixdenix.swak.mail.manager.MailManager;
import jp.co.ixdenix.swak.util.string.StringUtil;

/**
 * 1 ã¤ã®ãƒ¡ãƒ¼ãƒ«æƒ…å ±ã‚’è¡¨ç¾ã—ã¾ã™ã€‚ãƒ¡ãƒ¼ãƒ«æƒ…å ±ã¯ä»¥ä¸‹ã®ã‚ˆã†ã«æ§‹æˆã•ã‚Œã¾ã™ã€‚<br/>
 * <ul>
 *   <li>ãƒ¡ãƒ¼ãƒ«æœ¬æ–‡ãŒãƒ—ãƒ¬ãƒ¼ãƒ³ãƒ†ã‚­ã‚¹ãƒˆ<br/>
 *       ğŸ¡’ ãƒ¡ãƒ¼ãƒ«æœ¬æ–‡ã¯ä¸€è¡Œä¸€è¦ç´ ã£ãŸæ–‡å­—åˆ—ãƒªã‚¹ãƒˆã¨ã—ã¦è¡¨ç¾ã€‚</li>
 *   <li>ãƒ¡ãƒ¼ãƒ«æœ¬æ–‡ãŒ HTML<br/>
 *       ğŸ¡’ ãƒ¡ãƒ¼ãƒ«æœ¬æ–‡ã¯ä¸€è¡Œã«ã¾ã¨ã‚ã¦æ–‡å­—åˆ—ã¨ã—ã¦è¡¨ç¾ã€‚</li>
 * </ul>
 * <p>
 * ãªãŠã€ãƒ¡ãƒ¼ãƒ«æœ¬æ–‡ã®å½¢å¼ã¯ {@code sendType} ã®å€¤ã§åˆ¤æ–­ã•ã‚Œã¾ã™ã€‚
 * </p>
 */
public class Mail {
    /**
     * Body lines are joined with CRLF whatever the platform; only toString uses the platform
     * separator.
     */
    private static final String LINE_FEED_CODE = "\r\n";

    /**
     * Each entry is stored as "address,displayName", with an empty name giving "address,". A comma
     * inside either part would shift the split done later.
     */
    private List<String> to = new LinkedList<>();

    private List<String> cc = new LinkedList<>();

    private List<String> bcc = new LinkedList<>();

    private List<String> replyTo = new LinkedList<>();

    private List<String> messages = new LinkedList<>();

    private String title = "";

    private String from = "";

    private E_MailMimeType sendType = null;

    private final MailManager manager;

    /**
     * æ–°è¦ã®ãƒ¡ãƒ¼ãƒ«ã‚’è¡¨ç¾ã™ã‚‹ {@code Mail} ã‚’æ§‹æˆã—ã¾ã™ã€‚<br />
     * @deprecated {@code Inject} ã‚¢ãƒãƒ†ãƒ¼ã‚·ãƒ§ãƒ³ã®ãŸã‚ã ã‘ã®ã‚³ãƒ³ã‚¹ãƒˆãƒ©ã‚¯ã‚¿ã®ãŸã‚ã€ç›´æ¥åˆ©ç”¨ã—ãªã„ã§ãã ã•ã„ã€‚
     * @param pManager çµ„ã¿è¾¼ã¿ã™ã‚‹ {@code MailManager}
     * @param pConfig çµ„ã¿è¾¼ã¿ã™ã‚‹ {@code MailConfig}
     */
    @Deprecated
    @Inject
    public Mail(MailManager pManager, MailConfig pConfig) {
        // The manager is required and is used by both send methods.
        this.manager = pManager;

        // The send type is copied from the config once, here. Later changes to the config do not
        // reach an existing Mail.
        this.sendType = pConfig.getSendType();
    }

    /**
     * The TO address. TOã®ã‚¢ãƒ‰ãƒ¬ã‚¹ã‚’æŒ‡å®šã—ã¾ã™ã€‚<br>
     * é€ä¿¡å…ˆã®ãƒ¡ãƒ¼ãƒ«ã‚¢ãƒ‰ãƒ¬ã‚¹ã‚’è¡¨ã™æ–‡å­—åˆ—ã‚’æŒ‡å®šã—ã¾ã™ã€‚
     * @param pAddress
     * é€ä¿¡å…ˆã® E ãƒ¡ãƒ¼ãƒ«ã‚¢ãƒ‰ãƒ¬ã‚¹
     */
    public void addTo(String pAddress) {
        this.addTo(pAddress, "");
    }

    /**
     * The TO address. TOã®ã‚¢ãƒ‰ãƒ¬ã‚¹ã‚’æŒ‡å®šã—ã¾ã™ã€‚<br>
     * é€ä¿¡å…ˆã®ãƒ¡ãƒ¼ãƒ«ã‚¢ãƒ‰ãƒ¬ã‚¹ã‚’è¡¨ã™æ–‡å­—åˆ—ã¨è¡¨ç¤ºå ã‚’æŒ‡å®šã—ã¾ã™ã€‚ <br>
     * ãƒ¡ãƒ¼ãƒ«ã‚­ãƒ¼ãƒ©ã®ç”»é¢ã§è¡¨ç¤ºã•ã‚Œã‚‹ã®ã¯ç¬¬2å¼•æ•°ã®å€¤
     * @param pAddress
     * é€ä¿¡å…ˆã® E ãƒ¡ãƒ¼ãƒ«ã‚¢ãƒ‰ãƒ¬ã‚¹
     * @param pNm
     * è¡¨ç¤ºå
     */
    public void addTo(String pAddress, String pNm) {
        // For example, addTo("a@x", "Taro") stores "a@x,Taro". The pair is split again on the
        // first comma, so neither part should contain one.
        this.to.add(pAddress + "," + pNm);
    }

    /**
     * The TO address. TOã®ã‚¢ãƒ‰ãƒ¬ã‚¹ã‚’æŒ‡å®šã—ãŸi[]={"å‡¦ç†ç•ªåœ°","è¡¨ç¤ºå"}ã‚’å–ã‚Šå‡ºã—ã¾ã™ã€‚<br>
     * @return å‡¦ç†ç•ªåœ°)
     */
    public List<String> getTo() {
        // This returns the live list, so changes made by the caller are what gets sent.
        return this.to;
    }

    /**
     * The CC address. CCã®ã‚¢ãƒ‰ãƒ¬ã‚¹ã‚’æŒ‡å®šã—ã¾ã™ã€‚<br>
     * é€ä¿¡å…ˆã®ãƒ¡ãƒ¼ãƒ«ã‚¢ãƒ‰ãƒ¬ã‚¹ã‚’è¡¨ã™æ–‡å­—åˆ—ã¨è¡¨ç¤ºå ã‚’æŒ‡å®šã—ã¾ã™ã€‚ <br>
     * ãƒ¡ãƒ¼ãƒ«ã‚­ãƒ¼ãƒ©ã®ç”»é¢ã§è¡¨ç¤ºã•ã‚Œã‚‹ã®ã¯ç¬¬2å¼•æ•°ã®å€¤
     * @param pAddress
     * é€ä¿¡å…ˆã® E ãƒ¡ãƒ¼ãƒ«ã‚¢ãƒ‰ãƒ¬ã‚¹
     */
    public void addCc(String pAddress) {
        this.addCc(pAddress, "");
    }

    /**
     * The CC address. CCã®ã‚¢ãƒ‰ãƒ¬ã‚¹ã‚’æŒ‡å®šã—ã¾ã™ã€‚<br>
     * é€ä¿¡å…ˆã®ãƒ¡ãƒ¼ãƒ«ã‚¢ãƒ‰ãƒ¬ã‚¹ã‚’è¡¨ã™æ–‡å­—åˆ—ã¨è¡¨ç¤ºå ã‚’æŒ‡å®šã—ã¾ã™ã€‚ <br>
     * ãƒ¡ãƒ¼ãƒ«ã‚­ãƒ¼ãƒ©ã®ç”»é¢ã§è¡¨ç¤ºã•ã‚Œã‚‹ã®ã¯ç¬¬2å¼•æ•°ã®å€¤
     * @param pAddress é€ä¿¡å…ˆã® E ãƒ¡ãƒ¼ãƒ«ã‚¢ãƒ‰ãƒ¬ã‚¹
     * @param pNm è¡¨ç¤ºå
     */
    public void addCc(String pAddress, String pNm) {
        this.cc.add(pAddress + "," + pNm);
    }

    /**
     * The CC address. CCã®ã‚¢ãƒ‰ãƒ¬ã‚¹ã‚’æŒ‡å®šã—ãŸi[]={"å‡¦ç†ç•ªåœ°","è¡¨ç¤ºå"}ã‚’å–ã‚Šå‡ºã—ã¾ã™ã€‚<br>
     * @return å‡¦ç†ç•ªåœ°
     */
    public List<String> getCc() {
        return this.cc;
    }

    /**
     * The BCC address. BCCã®ã‚¢ãƒ‰ãƒ¬ã‚¹ã‚’æŒ‡å®šã—ã¾ã™ã€‚<br>
     * é€ä¿¡å…ˆã®ãƒ¡ãƒ¼ãƒ«ã‚¢ãƒ‰ãƒ¬ã‚¹ã‚’è¡¨ã™æ–‡å­—åˆ—ã¨è¡¨ç¤ºå ã‚’æŒ‡å®šã—ã¾ã™ã€‚ <br>
     * ãƒ¡ãƒ¼ãƒ«ã‚­ãƒ¼ãƒ©ã®ç”»é¢ã§è¡¨ç¤ºã•ã‚Œã‚‹ã®ã¯ç¬¬2å¼•æ•°ã®å€¤
     * @param pAddress
     * é€ä¿¡å…ˆã® E ãƒ¡ãƒ¼ãƒ«ã‚¢ãƒ‰ãƒ¬ã‚¹
     */
    public void addBcc(String pAddress) {
        this.addBcc(pAddress, "");
    }

    /**
     * The BCC address. BCCã®ã‚¢ãƒ‰ãƒ¬ã‚¹ã‚’æŒ‡å®šã—ã¾ã™ã€‚<br>
     * é€ä¿¡å…ˆã®ãƒ¡ãƒ¼ãƒ«ã‚¢ãƒ‰ãƒ¬ã‚¹ã‚’è¡¨ã™æ–‡å­—åˆ—ã¨è¡¨ç¤ºå ã‚’æŒ‡å®šã—ã¾ã™ã€‚ <br>
     * ãƒ¡ãƒ¼ãƒ«ã‚­ãƒ¼ãƒ©ã®ç”»é¢ã§è¡¨ç¤ºã•ã‚Œã‚‹ã®ã¯ç¬¬2å¼•æ•°ã®å€¤
     * @param pAddress
     * é€ä¿¡å…ˆã® E ãƒ¡ãƒ¼ãƒ«ã‚¢ãƒ‰ãƒ¬ã‚¹
     * @param pNm
     * è¡¨ç¤ºå
     */
    public void addBcc(String pAddress, String pNm) {
        this.bcc.add(pAddress + "," + pNm);
    }

    /**
     * The BCC address. BCCã®ã‚¢ãƒ‰ãƒ¬ã‚¹ã‚’æŒ‡å®šã—ãŸi[]={"å‡¦ç†ç•ªåœ°","è¡¨ç¤ºå"}ã‚’å–ã‚Šå‡ºã—ã¾ã™ã€‚<br>
     * @return å‡¦ç†ç•ªåœ°
     */
    public List<String> getBcc() {
        return this.bcc;
    }

    /**
     * æŒ‡å®šã•ã‚ŒãŸã‚¢ãƒ‰ãƒ¬ã‚¹ã‚’ Reply-To ã¨ã—ã¦è¨­å®šã—ã¾ã™ã€‚<br>
     * @param pReplyto Reply-To ã®ã‚¢ãƒ‰ãƒ¬ã‚¹
     */
    public void setReplyTo(String pReplyto) {
        // Despite the name, this appends, and repeated calls keep every address. No ",name" suffix
        // is added here.
        this.replyTo.add(pReplyto);
    }

    /**
     * Reply-To ãƒ˜ãƒƒãƒ€éƒ¨ã®å€¤ã‚’å–å¾—ã—ã¾ã™(ã“ã®ãƒ¡ãƒ¼ãƒ«ã«å¯¾ã™ã‚‹è¿”ä¿¡å…ˆ)ã€‚<br>
     * @return è¿”ä¿¡å…ˆã®ã‚¢ãƒ‰ãƒ¬ã‚¹
     */
    public List<String> getReplyTo() {
        return this.replyTo;
    }

    /**
     * The title of mail. ãƒ¡ãƒ¼ãƒ«ã®ã‚¿ã‚¤ãƒˆãƒ«ã‚’æŒ‡å®šã—ã¾ã™ã€‚<br>
     * @param pTitle
     * ãƒ¡ãƒ¼ãƒ«ã‚¿ã‚¤ãƒˆãƒ«(SUBJECT)
     */
    public void setTitle(String pTitle) {
        this.title = pTitle;
    }

    /**
     * The title of mail. ãƒ¡ãƒ¼ãƒ«ã®ã‚¿ã‚¤ãƒˆãƒ«ã‚’å–ã‚Šå‡ºã—ã¾ã™ã€‚<br>
     * @return ãƒ¡ãƒ¼ãƒ«ã‚¿ã‚¤ãƒˆãƒ«(SUBJECT)ãŒ null ã®å ´åˆã¯æ–‡å­—åˆ—ã¨ã—ã¦ "" ã‚’è¿”ã—ã¾ã™ã€‚
     */
    public String getTitle() {
        // setTitle(null) is allowed, and the null is turned into "" here.
        return this.title == null ? "" : this.title;
    }

    /**
     * The E-mail address to be set at FROM. é€ä¿¡ãƒ¡ãƒ¼ãƒ«ã‚¢ãƒ‰ãƒ¬ã‚¹ç¢ºå®šå‡¦ç†<br>
     * <br>
     * ã“ã®ãƒ¡ã‚½ãƒƒãƒ‰ã‚’å®Ÿè¡Œã—ãŸæ™‚ã«è¦å®šã® E-mail ã‚¢ãƒ‰ãƒ¬ã‚¹ã¨ã—ã¦ç¢ºå®šã—ã¾ã™ã€‚ é€ä¿¡çª“ã«è¡¨ç¤ºã•ã‚Œã‚‹äººåã‚„ã€
     * å—ä¿¡è€…ãŒè¿”ä¿¡ã®éš›ã«é›‘å ƒã‹ã«è¡¨ç¤ºã•ã‚Œã‚‹äººåã¯çœç•¥å€¤ã¨ãªã‚Šã¾ã™ã€‚
     * @param pAddress
     * ãƒ¡ãƒ¼ãƒ«ã®é€ä¿¡å…ˆ
     */
    public void setFrom(String pAddress) {
        this.setFrom(pAddress, "");
    }

    /**
     * The E-mail address to be set at FROM. é€ä¿¡ãƒ¡ãƒ¼ãƒ«ã‚¢ãƒ‰ãƒ¬ã‚¹ç¢ºå®šå‡¦ç†<br>
     * <br>
     * ã“ã®ãƒ¡ã‚½ãƒƒãƒ‰ã‚’å®Ÿè¡Œã—ãŸæ™‚ã«è¦å®šã® E-mail ã‚¢ãƒ‰ãƒ¬ã‚¹ã¨ã—ã¦ç¢ºå®šã—ã¾ã™ã€‚ é€ä¿¡çª“ã«è¡¨ç¤ºã•ã‚Œã‚‹äººåã‚„ã€
     * å—ä¿¡è€…ãŒè¿”ä¿¡ã®éš›ã«é›‘å ƒã‹ã«è¡¨ç¤ºã•ã‚Œã‚‹äººåã®ã‚»ãƒƒãƒˆãŒå¯èƒ½ã§ã™ã€‚
     * @param pAddress
     * ãƒ¡ãƒ¼ãƒ«ã®é€ä¿¡å…ˆ
     * @param pNm
     * è¡¨ç¤ºå
     */
    public void setFrom(String pAddress, String pNm) {
        // Without a call to setFrom, from stays "".
        this.from = pAddress + "," + pNm;
    }

    /**
     * The E-mail address to be set at FROM. é€ä¿¡ãƒ¡ãƒ¼ãƒ«ã‚¢ãƒ‰ãƒ¬ã‚¹ç¢ºå®šå‡¦ç†å–ã‚Šå‡ºã—ã¾ã™ã€‚<br>
     * <br>
     * @return i[]={"å‡¦ç†ç•ªåœ°","è¡¨ç¤ºå"}
     */
    public String getFrom() {
        return this.from;
    }

    /**
     * Mimetype to which  "Content-Type" should be specified in the case of a sending mail method.送信メール方法を “ Content-Type ” に指定するMimetypeを返します。<br>
     * デフォルトは MailConfig の送信メール方法に準じる。
     * @return 送信メール方法
     */
    public E_MailMimeType getSendType() {
        return this.sendType;
    }

    /**
     * Mimetype is set to which "Content-Type" should be specified in the case of a sending mail method.送信メール方法をContent-Typeに指定するMimetypeを設定します。<br>
     * デフォルトは MailConfig の送信メール方法に準じる。
     * @param pSendType セットする送信メール方法
     */
    public void setSendType(E_MailMimeType pSendType) {
        this.sendType = pSendType;
    }

    /**
     * Sets the mail text for particulars.メール本文を１行ずつで指定します。<br>
     * <br>
     * 引数で指定された文字列を本文の１行として順次追加します。
     * @param pMessage
     * セットするメール本文（１行分）
     */
    public void addMessage(String pMessage) {
        this.messages.add(pMessage);
    }

    /**
     * 指定された文字列をそれぞれ本文の１行として順次追加します。
     * @param pMessage セットするメール本文の行
     */
    public void addMessages(String... pMessage) {
        for(String msg : pMessage) {
            this.messages.add(msg);
        }
    }

    public void addMessages(Iterable<String> pMessage) {
        for(String msg : pMessage) {
            this.messages.add(msg);
        }
    }

    /**
     * メッセージを取り出します。<br>
     * @return 各行を CRLF で連結したメール本文
     */
    public String getMessage() {
        // An empty list gives "". For example, lines "a" and "b" give "a\r\nb". A null line makes
        // Joiner throw NullPointerException.
        return Joiner.on(LINE_FEED_CODE).join(this.messages);
    }

    /**
     * 作成したメール情報を {@code MailManager} を用いて送信します。<br>
     * @throws MailSendException <br>
     */
    public void send() throws MailSendException {
        this.manager.send(this);
    }

    /**
     * SMTPAuthによるメール送信
     * @throws MailSendException<br>
     */
    public void send4SMTPAuth() throws MailSendException {
        this.manager.send4SMTPAuth(this);
    }

    @Override
    public String toString() {
        // The platform separator is used because this text is meant for logs, not for the sent
        // body.
        String lineSeparator = System.getProperty("line.separator");

        StringBuilder sb = new StringBuilder();

        sb.append("Mail { ");

        sb.append("from: ");
        // If from was never set, toMailAddress("") returns "".
        sb.append(StringUtil.quote(toMailAddress(getFrom())));
        sb.append(", ");

        sb.append("to: [ ");
        Joiner.on(", ").appendTo(sb, Iterables.transform(getTo(), new Function<String, String>() {
            @Override
            public String apply(String input) {
                return StringUtil.quote(Mail.toMailAddress(input));
            }
        }));
        sb.append(" ]");
        sb.append(", ");

        sb.append("subject: ");
        sb.append(StringUtil.quote(getTitle()));
        sb.append(" ");

        sb.append("data:");
        sb.append(lineSeparator);
        for(String message : this.messages) {
            sb.append("   ");
            sb.append(message);
            sb.append(lineSeparator);
        }

        sb.append(" }");

        return sb.toString();
    }

    /**
     * {@code input} をカンマ （,）で２つのデータに分割し、{@code 表示名<メールアドレス>} の形式にして、返します。<br>
     * <ul>
     * <li>{@code input} をカンマ（,）で分割した配列の要素数が 1 である場合、配列の最初の要素をそのまま返します。</li>
     * <li>{@code input} をカンマ（,）で分割した配列の要素数が 2 以上で 1 番目の要素が空でない場合、配列の 1 番目の要素を表示名、0 番目の要素をメールアドレスとして、{@code 表示名<メールアドレス>} の形式にして返します。</li>
     * </ul>
     * @param s 分割したい文字列 ({@code メールアドレス,表示名} の形式)
     * @return {@code 表示名<メールアドレス>} の形式になった文字列を返します。
     */
    static String toMailAddress(String s) {
        // String.split drops trailing empty parts. So "a@x," yields ["a@x"] and returns the bare
        // address, and "a@x,Taro" gives "Taro<a@x>".
        String[] ss = s.split(",");

        // This is reached only for input made of commas alone, such as ",", which splits to an
        // empty array and returns null.
        if(ss.length < 1) {
            return null;
        }

        // Parts after the second are ignored.
        if(ss.length >= 2 && !Strings.isNullOrEmpty(ss[1])) {
            return ss[1] + "<" + ss[0] + ">";
        }

        return ss[0];
    }
}

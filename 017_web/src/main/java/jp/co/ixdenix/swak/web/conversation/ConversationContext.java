/*
 * Keeps per-thread, per-request conversation state for a servlet application. startup binds a
 * Context to the thread: the session's EntryContainer plus the entry this request works on, and it
 * takes a deep backup of that entry. shutdown unbinds the Context and writes the container back to
 * the session. An entry starts as temporary with no id and becomes long-running when
 * beginConversation gives it an id; nested entries link to a parent and look up attributes through
 * it. setAttribute only stages values, and shutdown merges them or, after a rollback, restores the
 * backup; token rotation, duplicate-post flags, timeout scans and passivation to object storage
 * hang off the same lifecycle. Any call that reads the current entry must run between startup and
 * shutdown on the same thread.
 */
package jp.co.ixdenix.swak.web.conversation;

import com.google.common.base.Strings;
import com.google.common.collect.Ordering;
import com.google.inject.Key;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.objstorage.ObjStorageManager;
import jp.co.ixdenix.swak.uniquekey.UniqueKeyGenerator;
import jp.co.ixdenix.swak.util.ArrayUtil;
import jp.co.ixdenix.swak.util.ObjectUtil;
import jp.co.ixdenix.swak.util.string.StringUtil;
import jp.co.ixdenix.swak.web.WebUtil;
import jp.co.ixdenix.swak.web.action.ActionProvider;
import jp.co.ixdenix.swak.web.action.ActionScope.ActionScopeAttributes;
import jp.co.ixdenix.swak.web.conversation.annotations.Begin;
import jp.co.ixdenix.swak.web.conversation.annotations.Begin.ForceTokenAction;
import jp.co.ixdenix.swak.web.conversation.annotations.End;
import jp.co.ixdenix.swak.web.conversation.exception.ConversationMulitPostException;
import jp.co.ixdenix.swak.web.conversation.exception.ConversationStateException;
import jp.co.ixdenix.swak.web.conversation.exception.ConversationTimeoutException;
import jp.co.ixdenix.swak.web.conversation.exception.ConversationTokenException;
import jp.co.ixdenix.swak.web.filter.RequestLogFilter;
import jp.co.ixdenix.swak.web.filter.RequestLogFilter.RequestLogProps;
import jp.co.ixdenix.swak.web.message.ConversationMessages;

import org.slf4j.Logger;

/**
 * 会話コンテキストです。
 *
 */
public class ConversationContext {

    /** 会話IDを連絡するリクエスト文字列 */
    @Inject
    @Named("SWAK_ConversationIdLetter")
    private static String CONVERSATION_ID_LETTER = "swak-cid";

    /** 会話タイムアウトミリ秒 */
    @Inject
    @Named("SWAK_ConversationTimeout")
    static long CONVERSATION_TIMEOUT = 30 * 60 * 1000; // 30分

    /** タイムアウトスキャン間隔(MiliSec) */
    @Inject
    @Named("SWAK_ScanTimeoutInterval")
    static long SCAN_TIMEOUT_INTERVAL = 5 * 60 * 1000; // 5分

    /** タイムアウトスキャンを別スレッドでおこなうか */
    @Inject
    @Named("SWAK_ASYN_ScanTimeout")
    static boolean ASYN_SCAN_TIMEOUT = false;

    /** トークンチェックをするか否か */
    @Inject
    @Named("SWAK_TokenCheck")
    private static boolean TOKEN_CHECK = false;

    /** トークンのパラメータキー */
    @Inject
    @Named("SWAK_TokenLetter")
    private static String TOKEN_LETTER = "swak-token";

    /** 会話コンテナをSessionに記録するキー */
    private static final String CONTAINER_SESSION_KEY = ConversationContext.class.getName() + "_Container";

    /** トークンチェックが済んでいるかをリクエストスコープに記録する為のキー */
    private static final String TOKEN_CHECKED_REQUEST_KEY = ConversationContext.class.getName() + "_TokenChechked";

    /** デフォルトリクエストメソッド(GET) */
    private static final String REQUEST_METHOD_GET = "GET";

    /** コンテキスト保持変数 */
    static final ThreadLocal<Context> context = new ThreadLocal<Context>();

    /** デフォルトの{@link Begin}アノテーション実装 */
    private static final Begin DEFAULT_BEGIN = new Begin() {
        // Defaults for a plain begin: not nested, not joining, no renew, mode NONE and the DEFAULT
        // token action, so beginConversation keeps the global TOKEN_CHECK setting.
        public Class<? extends Annotation> annotationType() {
            return Begin.class;
        }
        public boolean nested() {
            return false;
        }
        public boolean join() {
            return false;
        }
        public Begin.ForceTokenAction tokenAction() {
            return Begin.ForceTokenAction.DEFAULT;
        }
        public Begin.Mode mode() {
            return Begin.Mode.NONE;
        }
        public boolean renew() {
            return false;
        }
    };

    /** デフォルトの{@link End}アノテーション実装 */
    private static final End DEFAULT_END = new End() {
        // An empty mode array makes endConversation match a long-running conversation of any mode,
        // and nested false selects WITH_PARENTS, so the default end closes the whole parent chain.
        private Begin.Mode[] modes = new Begin.Mode[0];
        public Class<? extends Annotation> annotationType() {
            return End.class;
        }
        public boolean nested() {
            return false;
        }
        public Begin.Mode[] mode() {
            return modes;
        }
    };

    /**
     * One worker thread shared by every EntryContainer; asynchronous timeout scans queue here and
     * run one after another.
     */
    static Executor asynScanTimeoutExecutor = Executors.newSingleThreadExecutor();

    //******************************************************************************************************************

    private ConversationContext() {}

    /**
     * @return 会話スコープがアクティブな場合
     */
    public static boolean isActive() {
        // True only on a thread that has run startup and not yet shutdown, because the Context
        // lives in a ThreadLocal.
        return context.get() != null;
    }

    /**
     * 会話IDのパラメータキーを返します
     */
    public static String getConversationIdLetter() {
        return CONVERSATION_ID_LETTER;
    }

    /**
     * トークンのパラメータキーを返します
     */
    public static String getTokenLetter() {
        return TOKEN_LETTER;
    }

    /**
     * 現在の会話IDを返します。<br>
     * <dl>
     * <dt>null を返す場合は</dt>
     * <dd><ul>
     * <li>長期会話が開始されていない場合</li>
     * <li>{@link End}アノテーションにより長期会話が終了となっている場合</li>
     * <li>スレッドが長期会話内にいない場合</li>
     * </ul></dd>
     * </dl>
     *
     * @return 会話ID
     */
    public static String getLongRunningConversationId() {
        // The entry is fetched before the session check, so a thread with no context throws
        // ConversationStateException rather than returning null.
        ConversationEntry conversation = getCurrentConversationEntry();
        if (!valid()) {
            return null;
        }
        // A temporary conversation has no id, so there is nothing to send back to the client.
        if (!conversation.isLongRunning()) {
            return null;
        }
        // Walks up from the current entry: a WITH_PARENTS mark anywhere on the way gives null, the
        // first entry that is not destroyed gives its id, and a TOP_LEVEL_ONLY entry defers to its
        // parent. Example: nested entry "c" ended TOP_LEVEL_ONLY under a live parent "p" returns
        // "p", so the next request continues in the parent.
        while (conversation != null) {
            if (conversation.getDestroyMode() == DestroyMode.WITH_PARENTS) {
                return null;
            }
            if (!conversation.isDestroyed()) {
                return conversation.getId();
            }
            if (!conversation.hasParent()) {
                return null;
            }
            conversation = conversation.getParent();
        }
        return null;
    }

    /**
     * 現在の会話トークンを返します。<br>
     * トークンが以下の場合は null を返します。
     * <dl>
     * <dt>null を返す場合は</dt>
     * <dd><ul>
     * <li>長期会話が開始されていない場合</li>
     * <li>{@link End}アノテーションにより長期会話が終了となっている場合</li>
     * <li>スレッドが長期会話内にいない場合</li>
     * </ul></dd>
     * </dl>
     *
     * @return 会話トークン
     */
    public static String getConversationToken() {
        // A token is exposed only for a live, long-running conversation. Otherwise the page must
        // not send one, because checkToken rejects a token sent to a conversation that does not
        // check tokens.
        ConversationEntry conversation = getCurrentConversationEntry();
        if (!valid() || conversation.isDestroyed() || !conversation.isLongRunning()) {
            return null;
        }
        // getCurrentValue is the value the next non-GET request must echo; Token.check replaces it
        // after each successful match.
        return conversation.getTokenCheck() ? conversation.getToken().getCurrentValue() : null;
    }

    /**
     * 現在の会話のインターフェースを返します
     *
     * @return 現在の会話
     */
    public static Conversation getCurrentConversation() {
        return getCurrentConversationEntry();
    }

    private static ConversationEntry getCurrentConversationEntry() {
        return getCurrentContext().getEntry();
    }

    /**
     * Throws ConversationStateException when no Context is bound to the calling thread.
     */
    private static Context getCurrentContext() {
        Context ctxt = context.get();
        assertIsActive(ctxt);
        return ctxt;
    }

    /**
     * 会話コンテキストを始動します
     *
     * @throws ConversationTimeoutException
     * @throws ConversationTokenException
     */
    public static void startup() throws ConversationTimeoutException, ConversationTokenException, ConversationMulitPostException {

        // Guards against a second startup on the same thread; shutdown clears the ThreadLocal
        // first.
        Context ctxt = context.get();
        if (ctxt != null) {
            throw new ConversationStateException("current conversation had already been started.");
        }

        // Creates and stores a container in the session when none exists, so valid() holds for the
        // rest of this request.
        EntryContainer entryContainer = getConversationContainer();
        String cid = getConversationIdFromRequest();
        ConversationEntry currentConversation;
        ActionProvider action = SWAKInjector.getInstance(ActionProvider.class);
        // The Begin annotation on the handler method being dispatched decides whether a submitted
        // conversation id is ignored (renew).
        Begin annotation = action.getEventHandlerMethod().getAnnotation(Begin.class);
        RequestLogProps props = SWAKInjector.getInstance(RequestLogProps.class);
        props.setRequestMethod(action.getEventHandlerMethod());

        // A submitted id resumes that conversation unless the handler asks to renew; an unknown or
        // expired id throws ConversationTimeoutException from get. With no id, or on renew, the
        // request runs in a fresh temporary entry.
        if (cid != null && !(annotation != null && annotation.renew())) {
            currentConversation = entryContainer.get(cid);
        } else {
            currentConversation = newTemporaryConversation();
        }
        // The Context must be bound before checkToken, which reads the current entry from the
        // ThreadLocal.
        ctxt = new Context(entryContainer, currentConversation);
        context.set(ctxt);
        // A token failure throws here, before any passivated data is restored and before the
        // backup is taken.
        checkToken();

        // 前回の値を復元する
        if (currentConversation.isLongRunning()) {
            // A long-running entry that was passivated at the previous shutdown gets its
            // Passivatable attributes back from object storage. activate clears the stored id, and
            // the stored copy is deleted once restored.
            String pid = currentConversation.getPassivatedId();
            if (pid != null) {
                ObjStorageManager osm = SWAKInjector.getInstance(ObjStorageManager.class);
                Serializable po = osm.retrieve(pid);
                currentConversation.activate(po);
                osm.remove(pid);
            }
        }

        // コンテキスト情報をバックアップする
        ctxt.backup();
        // The backup was taken after the token check and activation, so a later restore returns to
        // that state, including the already rotated token.
        logConversations(entryContainer, "startup()");
    }

    /**
     * 会話コンテキストを終了します
     */
    public static void shutdown() {

        // Unbinding first means later code on this thread sees no active conversation, even if the
        // rest of shutdown throws.
        Context ctxt = context.get();
        if (ctxt == null) return; //会話スコープがアクティブでない
        context.remove();

        // getSession(false) inside valid() returns early when the session is gone (for example
        // invalidated during the request) or holds no container.
        if (!valid()) return; //セッションが存在しない

        // 既存の会話をセッションに保存
        EntryContainer container = ctxt.getEntryContainer();
        logConversations(container, "shutdown() - conversation.destroy() 前");
        ConversationEntry conversation = ctxt.getEntry();
        try {
            HttpSession session = SWAKInjector.getInstance(HttpServletRequest.class).getSession(false);
            // The container is stored back under the same key on each request, along with the
            // entries this request changed.
            session.setAttribute(CONTAINER_SESSION_KEY, container);

            // Entries marked by End, a failed token check or a rollback that had a Begin
            // annotation land here: destroy removes the entry, its children and, under
            // WITH_PARENTS, its parents from the container, so the next request with that id
            // fails.
            if (conversation.isDestroyed()) { // 現在の会話は終了している場合
                // User is required to begin a new conversation for the subsequent request.
                conversation.destroy();
            } else {
                // Temporary entries are never added to the container, so their staged attributes
                // vanish with the request.
                if (conversation.isLongRunning()) {
                    // Reached only by a rollback that left the destroy mode at NONE. The deep copy
                    // from startup replaces the entry, discarding this request's changes. replace
                    // only swaps ids already present, so a conversation first begun in this
                    // request is not added. Without a backup the entry is destroyed instead.
                    if (conversation.isRollbacked()) {
                        if (ctxt.getBackup() == null) {
                            conversation.destroy();
                            conversation = null;
                        } else {
                            conversation = ctxt.getBackup();
                            container.replace(conversation);
                        }
                    } else {
                        // refresh commits staged attributes into contents; add ignores an id that
                        // is already present, so resumed conversations stay as the same map entry.
                        conversation.refresh();
                        container.add(conversation);
                    }

                    // 長期会話はバックアップしておく
                    if (conversation != null) {
                        // passivate returns null for destroyed entries or when no Passivatable
                        // state exists; otherwise the storage id is kept on the entry so the next
                        // startup can restore it, or cleanup can delete it.
                        Serializable po = conversation.passivate();
                        if (po != null) {
                            conversation.setPassivatedId(SWAKInjector.getInstance(ObjStorageManager.class).save(po));
                        }
                    }
                }
            }
        }
        finally {
            // Runs even when saving failed; the container itself limits scans to one per
            // SCAN_TIMEOUT_INTERVAL.
            ctxt.getEntryContainer().fireTimeoutScan();
            logConversations(container, "shutdown() - conversation.destroy() 後");
        }
    }

    /**
     * Debug-only dump of the container. Debug prints one line per entry; trace also prints each
     * committed attribute, expanding ActionScopeAttributes maps and quoting strings.
     */
    private static void logConversations(EntryContainer container, String name) {
        if (!logger.isDebugEnabled()) return;

        if (container.entries.size() == 0) {
            logger.debug("◇ ConversationContext.{}", name);
            logger.debug("└ No conversations.");
            return;
        }

        List<Entry<String, ConversationEntry>> entries =
                new Ordering<Entry<String,ConversationEntry>>() {
                    @Override
                    public int compare(Entry<String, ConversationEntry> pLeft, Entry<String, ConversationEntry> pRight) {
                        // Keys made only of digits sort numerically, so "10" follows "9"; any
                        // other pair sorts as plain strings.
                        if (pLeft.getKey().matches("\\d+") && pRight.getKey().matches("\\d+")) {
                            return Integer.parseInt(pLeft.getKey()) - Integer.parseInt(pRight.getKey());
                        }
                        return pLeft.getKey().compareTo(pRight.getKey());
                    }
                }.sortedCopy(container.entries.entrySet());

        // Debug without trace: one line per entry inside an indented block.
        if (!logger.isTraceEnabled()) {
            logger.debug("▽ ConversationContext.{}", name);
            TraceInterceptor.incrementNestingLevel();
            try {
                for (Entry<String, ConversationEntry> containerEntry : entries) {
                    logger.debug("{}", containerEntry.getValue());
                }
            }
            finally {
                TraceInterceptor.decrementNestingLevel();
            }
            logger.debug("△");
            return;
        }

        logger.trace("▽ ConversationContext.{}", name);
        TraceInterceptor.incrementNestingLevel();
        try {

            if (container.entries.isEmpty()) {
                logger.trace(" (No conversations are alived.)");
            }
            else {
                for (Entry<String, ConversationEntry> containerEntry : entries) {
                    ConversationEntry conv = containerEntry.getValue();
                    logger.trace("{}", conv);
                    TraceInterceptor.incrementNestingLevel();
                    try {
                        // Pads attribute names to the longest one so that the values line up in
                        // the trace output.
                        int maxLength = StringUtil.maxLength(conv.getAttributeNames());
                        for (String attributeName : conv.getAttributeNames()) {
                            String key = Strings.padEnd(attributeName, maxLength, ' ');
                            Object value = conv.getAttribute(attributeName);
                            if (value instanceof ActionScopeAttributes) {
                                ActionScopeAttributes attributes = ActionScopeAttributes.class.cast(value);
                                // Action-scoped attributes print as a nested block whose keys are
                                // padded to their own longest key.
                                logger.trace("{} = {", attributeName);
                                int actionScopedKeyMaxLength = StringUtil.maxLength(attributes.keySet());
                                for (String actionScopedKey : attributes.keySet()) {
                                    logger.trace("  {} = {}", Strings.padEnd(actionScopedKey.toString(), actionScopedKeyMaxLength, ' '), attributes.get(actionScopedKey));
                                }
                                logger.trace("}");
                            }
                            else if (value instanceof String) {
                                logger.trace("{} = {}", key, StringUtil.quote(value));
                            }
                            else {
                                logger.trace("{} = {}", key, value);
                            }
                        }
                    }
                    finally {
                        TraceInterceptor.decrementNestingLevel();
                    }
                    logger.trace("△");
                }
            }
        }
        finally {
            TraceInterceptor.decrementNestingLevel();
        }
        logger.trace("△");
    }

    /** ロガー */
    static final Logger logger = LoggerFactory.getLogger(ConversationContext.class);

    /**
     * 会話を開始します。
     *
     * @param begin {@link Begin}アノテーション
     */
    public static void beginConversation(Begin begin) {

        ConversationEntry conversation = getCurrentConversationEntry();

        // Token Check
        boolean tokenCheck = ConversationContext.TOKEN_CHECK;
        // The token setting starts from the global TOKEN_CHECK; CHECK or DONT_CHECK on the
        // annotation overrides it for this conversation only.
        if (begin.tokenAction() == ForceTokenAction.CHECK) {
            tokenCheck = true;
        }
        else if (begin.tokenAction() == ForceTokenAction.DONT_CHECK){
            tokenCheck = false;
        }

        // Nested Conversation の場合
        if (begin.nested()) {
            // A nested begin creates a new long-running entry with its own id and a fresh
            // ConversationMessages, links it under the current entry and rebinds the thread's
            // Context to it. The new Context has no backup, and this path skips the join and
            // destroyed checks below.
            ConversationEntry nestedConversation = newLongRunningConversation(tokenCheck);
            nestedConversation.setAttribute(Key.get(ConversationMessages.class).toString(), new ConversationMessages());
            nestedConversation.setParent(conversation);
            nestedConversation.setMode(begin.mode());
            context.set(new Context(getCurrentContext().getEntryContainer(), nestedConversation));
            return;
        }

        // 長期会話を join しない場合で、既に長期会話が存在する場合は例外
        if (!begin.join() && conversation.isLongRunning()) {
        	throw new ConversationStateException("can not begin a long-running conversation when a long-running conversation has existed.");
        }

        // 既に現在の会話が終了している場合
        if (conversation.isDestroyed()) {
            // Begin after End in the same request is refused, because shutdown would destroy the
            // entry anyway.
            throw new ConversationStateException("there is @Begin after @End in a request process.");
        }

        // 現在の会話が長期会話でない場合は長期会話に昇格
        if (!conversation.isLongRunning()) {
            distributeConversationId();
            conversation.setTokenCheck(tokenCheck);
        }

        // The mode is what End annotations with a mode list are matched against.
        conversation.setMode(begin.mode());
    }

    /**
     * 会話を開始します。<br>
     * デフォルトでは長期会話を生成します。
     */
    public static void beginConversation() {
        beginConversation(DEFAULT_BEGIN);
    }

    /**
     * 会話を終了します。
     */
    public static void endConversation() {
        endConversation(DEFAULT_END);
    }

    /**
     * 会話を終了します。
     *
     * @param endAnnotation {@link End}アノテーション
     */
    public static void endConversation(End endAnnotation) {

        Context ctxt = context.get();
        // Ending with no active context is silently ignored.
        if (ctxt == null) return; //会話スコープがアクティブでない
        ConversationEntry conversation = ctxt.getEntry();

        // 現在の会話が長期会話である場合、会話タイプに応じた
        // 会話IDの廃棄をおこなう
        if (conversation.isLongRunning()
                && (endAnnotation.mode().length == 0 || ArrayUtil.contains(endAnnotation.mode(), conversation.getMode()))) {
            // This only marks the entry; removal happens in shutdown. A nested End ends this entry
            // alone, otherwise the parents are ended too.
            conversation.setDestroyMode(endAnnotation.nested() ? DestroyMode.TOP_LEVEL_ONLY : DestroyMode.WITH_PARENTS);
        }
    }

    /**
     * 一部ロールバック<br>
     *
     * <pre>Beginアノテーションの指定に応じて長期会話の廃棄モードを設定します。</pre>
     *
     * @param beginAnnotation {@link Begin}アノテーション
     */
    public static void rollback(Begin beginAnnotation) {

        // Marks the current long-running conversation as rolled back. Setting a destroy mode here
        // makes shutdown destroy it; leaving NONE makes shutdown restore the startup backup.
        Context ctxt = context.get();
        if (ctxt == null) return; //会話スコープがアクティブでない

        ConversationEntry conversation = ctxt.getEntry();
        if (conversation.isLongRunning()) {

            // With a Begin annotation the failing handler started or joined the conversation, so
            // it is ended: a nested entry alone, a top-level entry together with its parents.
            if (beginAnnotation != null) {
                // 開始時に join 指定の場合
                if (beginAnnotation.join()) {
                	if (getConversationIdFromRequest() == null) {
                    	conversation.setDestroyMode(conversation.hasParent() ? DestroyMode.TOP_LEVEL_ONLY : DestroyMode.WITH_PARENTS);
                	} else {
                        conversation.setDestroyMode(conversation.hasParent() ? DestroyMode.TOP_LEVEL_ONLY : DestroyMode.WITH_PARENTS);
                	}
                }

                // 開始時に Nested 指定の場合
                else if (beginAnnotation.nested()) {
                    if (getConversationIdFromRequest() != null) {
                        // 親会話をコンテキストに設定
                        if (conversation.hasParent()) {
                            ctxt = new Context(getCurrentContext().getEntryContainer(), conversation.getParent());
                            context.set(ctxt);
                        }
                        conversation.setDestroyMode(conversation.hasParent() ? DestroyMode.TOP_LEVEL_ONLY : DestroyMode.WITH_PARENTS);
                    } else {
                        conversation.setDestroyMode(conversation.hasParent() ? DestroyMode.TOP_LEVEL_ONLY : DestroyMode.WITH_PARENTS);
                    }
                }

                // 開始時に New 指定の場合
                else if (beginAnnotation.renew()) {
                    conversation.setDestroyMode(conversation.hasParent() ? DestroyMode.TOP_LEVEL_ONLY : DestroyMode.WITH_PARENTS);
                }

                // 通常の指定の場合
                else {
                    conversation.setDestroyMode(conversation.hasParent() ? DestroyMode.TOP_LEVEL_ONLY : DestroyMode.WITH_PARENTS);
                }
            }

            // Beginアノテーションが無い場合、会話は廃棄しない
            else {
                // Without Begin the conversation stays alive, and shutdown puts back the copy
                // taken at startup, discarding this request's changes.
                conversation.setDestroyMode(DestroyMode.NONE);
            }

            // ロールバック実行
            conversation.setRollbacked(true);
        }
    }

    /**
     * トークンチェックを開始します。
     */
    public static void beginTokenCheck() {

        // Enabling creates the Token on first use through setTokenCheck; temporary conversations
        // cannot carry a token.
        ConversationEntry conversation = getCurrentConversationEntry();

        // 長期会話ではない場合、警告して終了
        if (!conversation.isLongRunning()) {
            logger.warn("can not begin token-check when current conversation is not long-running.");
            return;
        }

        // 既にトークンチェックが開始されている場合、無視
        if (conversation.getTokenCheck()) {
            logger.info("duplicate begin token-check.");
            return;
        }

        // トークンチェック 有効
        conversation.setTokenCheck(true);
    }

    /**
     * トークンチェックを終了します。
     */
    public static void endTokenCheck() {

        // Disabling keeps the Token object, so a later beginTokenCheck resumes with the same
        // current value.
        ConversationEntry conversation = getCurrentConversationEntry();

        // 長期会話ではない場合、終了
        if (!conversation.isLongRunning()) {
            logger.info("can not end token-check when current conversation is not long-running.");
            return;
        }

        // 既にトークンチェックが終了されている場合、無視
        if (!conversation.getTokenCheck()) {
            logger.info("duplicate end token-check or token-check has not been begined.");
            return;
        }

        // トークンチェック 無効
        conversation.setTokenCheck(false);
    }

    /**
     * 二重投稿を確認します。<br>
     * 同じメソッド名で既に実行済みの場合は例外を送出します。
     */
    public static void multiPostCheck(String methodName) throws ConversationMulitPostException {

        // The first call with a method name records it; a later call with the same name in the
        // same long-running conversation throws. Example: "commit" passes once and fails on
        // resubmission. A rollback that restores the backup also restores the flags to their state
        // before this request.
        ConversationEntry conversation = getCurrentConversationEntry();

        // 長期会話ではない場合、終了
        if (!conversation.isLongRunning()) {
            logger.info("can not end multiPost-check when current conversation is not long-running.");
            return;
        }

        // 既にmethodNameで実行済みの場合、例外
        if (conversation.getMultiPostCheck() != null && conversation.getMultiPostCheck().containsKey(methodName)
                && conversation.getMultiPostCheck().get(methodName).booleanValue()) {
            logger.info("Because multiplex practice of the decision processing was detected, stopped processing.");
            throw new ConversationMulitPostException("Because multiplex practice of the decision processing was detected, stopped processing.");
        }

        conversation.setMultiPostCheck(methodName, true);
    }

    /**
     * 会話終了時にHttpSessionにセッション情報が残っていた場合クリーンアップします。
     */
    public static void cleanup(HttpSession session) {

        // Meant for session teardown. Gathers the passivated ids of all entries into a set, so a
        // shared id is removed once, and deletes each from object storage; it does nothing when
        // the session holds no container.
        EntryContainer container = (EntryContainer)session.getAttribute(CONTAINER_SESSION_KEY);
        if (container == null) return;

        // 未処理のバックアップファイルがないかを調べ、削除する
        Set<String> set = new HashSet<String>();
        for (ConversationEntry entry : container.entries()) {
            String passivatedId = entry.getPassivatedId();
            if (passivatedId != null) {
                set.add(passivatedId);
            }
        }

        if (!set.isEmpty()) {
            ObjStorageManager osm = SWAKInjector.getInstance(ObjStorageManager.class);
            for (String pid : set) {
                osm.remove(pid);
            }
        }
    }

    /**
     * HttpSession に 今回のアクセスの会話コンテキスト管理情報、
     * または 会話IDの受け渡し情報が保持されているかを調べます
     */
    private static boolean valid() {
        // getSession(false) never creates a session, so a request without one counts as invalid.
        HttpSession session = SWAKInjector.getInstance(HttpServletRequest.class).getSession(false);
        return session != null && session.getAttribute(CONTAINER_SESSION_KEY) != null;
    }

    /**
     * Returns null when the request has no conversation id parameter.
     */
    private static String getConversationIdFromRequest() {
        //リクエストからconversation-idを取得
        return SWAKInjector.getInstance(HttpServletRequest.class).getParameter(CONVERSATION_ID_LETTER);
    }

    /**
     * A temporary entry has a null id; isLongRunning stays false until distributeConversationId
     * assigns one.
     */
    private static ConversationEntry newTemporaryConversation() {
        return new ConversationEntry();
    }

    private static ConversationEntry newLongRunningConversation(boolean tokenCheck) {
        ConversationEntry conversation = new ConversationEntry(nextConversationId());
        conversation.setTokenCheck(tokenCheck);
        return conversation;
    }

    /**
     * Works on the entry bound to this thread; beginConversation only calls it for a temporary
     * entry.
     */
    private static void distributeConversationId() {
        // 会話IDの払い出し
        String id = nextConversationId();

        // 現在の会話が長期会話でない場合に、
        // 発行した会話IDを割り当てる
        ConversationEntry conversation = context.get().getEntry();
        if (conversation.isLongRunning()) {
            throw new IllegalStateException();
        }
        conversation.setId(id);
    }

    /**
     * Uniqueness of ids depends on the injected UniqueKeyGenerator.
     */
    private static String nextConversationId() {
        // 次の会話IDを払い出す
        return SWAKInjector.getInstance(UniqueKeyGenerator.class).generateUniqueKey();
    }

    /**
     * Creation is double-checked while holding the session object's monitor, so two requests
     * sharing that object do not each store a new container.
     */
    private static EntryContainer getConversationContainer() {
        HttpSession session = SWAKInjector.getInstance(HttpSession.class);
        EntryContainer container = (EntryContainer)session.getAttribute(CONTAINER_SESSION_KEY);
        if (container == null) {
            synchronized (session) {
                container = (EntryContainer)session.getAttribute(CONTAINER_SESSION_KEY);
                if (container == null) {
                    container = new EntryContainer();
                    session.setAttribute(CONTAINER_SESSION_KEY, container);
                }
            }
        }
        return container;
    }

    private static void assertIsActive(Context ctxt) {
        if (ctxt == null) {
            throw new ConversationStateException("current conversation is not active.");
        }
    }

    /**
     * リクエストスコープ＆トークンチェック可能な状態の場合ToKenチェックを行います
     *
     * @throws ConversationTokenException
     */
    private static void checkToken() throws ConversationTokenException {
        // Non-GET requests only, and at most once per request: the request attribute set at the
        // end marks a passed check.
        HttpServletRequest request = SWAKInjector.getInstance(HttpServletRequest.class);
        // ＧＥＴの場合スキップ
        if (request.getMethod().equalsIgnoreCase(REQUEST_METHOD_GET)) return;
        // トークンチェックが既に行われていれば判定スキップ
        if (request.getAttribute(TOKEN_CHECKED_REQUEST_KEY) != null) return;
        String clientToken = request.getParameter(TOKEN_LETTER);
        // モーダルポップの場合、トークンがセットされていない場合のみスキップする
        if (WebUtil.getServletPath(request).startsWith("/_modal_popup_") && Strings.isNullOrEmpty(clientToken)) return;

        ConversationEntry conversation = context.get().getEntry();
        // 長期会話ではない場合 token 存在チェックのみ
        if (!conversation.isLongRunning()) {
            if (!Strings.isNullOrEmpty(clientToken)) {
                throw new ConversationTokenException();
            }
            return;
        }

        // 会話がTokenCheck対象ではない場合はスキップ
        if (!conversation.getTokenCheck()) {
            if (!Strings.isNullOrEmpty(clientToken)) {
                throw new ConversationTokenException();
            }
            return;
        }

        // A missing or mismatching token marks the whole chain for destruction and throws. A match
        // rotates the token, so replaying a value fails. Example: the page carries T1; a POST with
        // T1 passes and the value becomes T2; resubmitting T1 throws and ends the conversation.
        Token token = conversation.getToken();
        boolean tokenError = false;
        tokenError = (clientToken == null);
        if (!tokenError) {
            tokenError = !token.check(clientToken);
        }
        if (tokenError) {
            // トークン不一致の場合は会話を破棄
            conversation.setDestroyMode(DestroyMode.WITH_PARENTS);
            throw new ConversationTokenException();
        }
        request.setAttribute(TOKEN_CHECKED_REQUEST_KEY, Boolean.TRUE);
    }






    //******************************************************************************************************************

    /**
     * 会話エントリーツリーのルートとなるコンテナー
     *
     */
    static class EntryContainer implements Serializable {

        private static final long serialVersionUID = 20120816L;
        /**
         * Long-running entries keyed by id, nested ones included; parent and child links live on
         * the entries, not in this map.
         */
        Map<String, ConversationEntry> entries = new ConcurrentHashMap<String, ConversationEntry>();
        /**
         * Set at construction, so the first scan comes at least one interval after the container
         * is created.
         */
        private long lastScannedTime = System.currentTimeMillis();

        /**
         * A duplicate id is ignored and the existing entry is kept.
         */
        void add(ConversationEntry entry) {
            if (entries.containsKey(entry.getId())) {
                // already added.
                return;
            }
            entries.put(entry.getId(), entry);
            entry.setContainer(this);
        }

        /**
         * Only swaps an entry whose id is already present; null and unknown ids are ignored.
         */
        void replace(ConversationEntry entry) {

            // nullの場合、何もしない
            if (entry == null) return;

            // すでに登録されている場合置き換える
            if (entries.containsKey(entry.getId())) {
                entries.put(entry.getId(), entry);
                entry.setContainer(this);
            }
        }

        ConversationEntry remove(ConversationEntry entry) {
            return entries.remove(entry.getId());
        }

        /**
         * An unknown id (never issued, destroyed or scanned away) is reported as a timeout with a
         * logic-exception log result. A found entry is touched, which destroys it and throws if it
         * has expired.
         */
        ConversationEntry get(String cid) throws ConversationTimeoutException {
            ConversationEntry entry = entries.get(cid);
            if (entry == null) {
            	// 指定されたＩＤの会話が存在しない場合、会話エラー
            	RequestLogProps props = SWAKInjector.getInstance(RequestLogProps.class);
            	props.setResultCode(RequestLogFilter.RequestResultCode.LogicException);
            	props.setForwardName("Exception:ConversationError");
                throw new ConversationTimeoutException();
            }
            entry.touch();
            return entry;
        }

        Collection<ConversationEntry> entries() {
            return entries.values();
        }

        /**
         * Example with the default 5-minute interval: a shutdown 3 minutes after the last scan
         * does nothing; one 6 minutes after runs a scan and resets the clock.
         */
        void fireTimeoutScan() {
            long interval = System.currentTimeMillis() - lastScannedTime;
            if (interval >= SCAN_TIMEOUT_INTERVAL) {
                lastScannedTime = System.currentTimeMillis();
                if (ASYN_SCAN_TIMEOUT) {
                    asynScanTimeout();
                }
                else {
                    scanTimeout();
                }
            }
        }

        /**
         * Repeats full passes, destroying one expired entry per pass, until a pass finds none.
         * Each destroy may remove further entries (children, and parents under WITH_PARENTS), and
         * the next pass sees the result.
         */
        void scanTimeout() {
            if (entries.isEmpty()) return;

            ConversationEntry timeoutEntry = null;
            while (true) {
                for (ConversationEntry entry : entries.values()) {
                    if (entry.isTimeout()) {
                        timeoutEntry = entry;
                    }
                }
                if (timeoutEntry!= null) {
                    timeoutEntry.destroy();
                    timeoutEntry = null;
                }
                else {
                    break;
                }
            }
        }

        /**
         * Queues the scan on the shared executor; the calling shutdown returns without waiting for
         * it.
         */
        private void asynScanTimeout() {
            if (entries.isEmpty()) return;

            asynScanTimeoutExecutor.execute(new Runnable() {
                public void run() {
                    scanTimeout();
                }
            });
        }

        public String toString() {
            if (entries.isEmpty()) {
                return "[empty conversation]";
            }
            StringBuilder sb = new StringBuilder();
            Iterator<Entry<String, ConversationEntry>> iterator = entries.entrySet().iterator();
            while (iterator.hasNext()) {
                sb.append(iterator.next().getValue());
            }
            return sb.toString();
        }
    }

    /**
     * コンテキスト
     *
     */
    private static class Context {

        /**
         * Binds the session container to the entry this thread works on. backup is set only by
         * backup(), which startup calls; Contexts built for nested begin or rollback have none.
         */
        private EntryContainer container = null;
        private ConversationEntry entry = null;
        private ConversationEntry backup = null;
        private static final Logger log = LoggerFactory.getLogger(Context.class);

        Context(EntryContainer c, ConversationEntry e) {
            this.container = c;
            this.entry = e;
        }

        EntryContainer getEntryContainer() {
            return container;
        }

        ConversationEntry getEntry() {
            return entry;
        }

        // 会話情報のバックアップ
        void backup() {
            // Timing is logged only at trace level; the deep copy runs regardless.
            log.trace("◇ Conversation backup()");
            long start = System.nanoTime();
            backup= ObjectUtil.deepCopy(getEntry());
            long end = System.nanoTime();
            log.trace("└ 経過時間 : {}", TraceInterceptor.getElapsedTime(start, end));
        }

        // バックアップされた会話情報の取得
        ConversationEntry getBackup() {
            return backup;
        }
    }

    /**
     * 廃棄モード
     */
    enum DestroyMode {
        /**
         * isDestroyed is true for any value other than NONE; the difference between the other two
         * matters in destroy and getLongRunningConversationId.
         */
        NONE,               // 廃棄しない
        TOP_LEVEL_ONLY,     // このエントリーのみ無効とする
        WITH_PARENTS,       // すべての親も無効とする
        ;
    }

    /**
     * 会話エントリ
     */
    static class ConversationEntry implements Conversation, Passivatable.PassivationRoot, Serializable {

        private static final long serialVersionUID = 20120815L;
        private static final Logger log = LoggerFactory.getLogger(ConversationEntry.class);

        private EntryContainer container = null;
        private ConversationEntry parent = null;
        /**
         * Created lazily and reset to null when emptied; hasChildren covers both states.
         */
        private Map<String, ConversationEntry> children = null;
        private Map<String, Object> contents = new HashMap<String, Object>();
        /**
         * setAttribute writes only here; refresh at shutdown moves the values into contents.
         */
        private Map<String, Object> tmpContents = new HashMap<String, Object>();
        private Boolean tokenCheck = null;
        private Token token = null;
        /**
         * Object storage id of the last passivated state; cleared by activate.
         */
        private String passivatedId = null;
        /**
         * Per-method duplicate-post flags; the pre-seeded "SWAK" entry is false, so it does not
         * block a first call with that name.
         */
        private ConcurrentHashMap<String, Boolean> multiPostCheck = new ConcurrentHashMap<String, Boolean>() {
            private static final long serialVersionUID = 0L;

            {
                put("SWAK", false);
            }
        };

        private String id = null;
        private Begin.Mode mode = Begin.Mode.NONE;
        private DestroyMode destroyMode = DestroyMode.NONE;
        /**
         * Reset by the constructor and by touch; isTimeout measures from it.
         */
        private long lastAccessedTime = 0L;
        private boolean rollbacked = false;

        ConversationEntry() {
            lastAccessedTime = System.currentTimeMillis();
        }
        ConversationEntry(String id) {
            this();
            this.id = id;
        }

        void setId(String id) {
            this.id = id;
        }

        public Map<String, Object> getTmpContents(){
            return tmpContents;
        }

        public void setTmpContents(Map<String, Object> pTmpContents){
            tmpContents = pTmpContents;
        }

        Set<String> getAttributeNames() {
            return contents.keySet();
        }

        public ConcurrentHashMap<String, Boolean> getMultiPostCheck() {
        	return multiPostCheck;
        }

        public void setMultiPostCheck(String methodName ,Boolean flg) {
        	multiPostCheck.put(methodName, flg);
        }

        /**
         * Non-Serializable values are only logged and still staged, though session storage and the
         * deep backup may then fail to carry them.
         */
        public void setAttribute(String key, Object value) {

            if (!(value instanceof Serializable)) {
                log.warn("{} is not an instance of java.io.Serializable.", value);
            }

            // いったん仮登録
            tmpContents.put(key, value);
        }

        /**
         * Lookup order is committed contents, then staged values, then the parent chain
         * recursively. Example: a nested entry reading a key set only on its parent gets the
         * parent's value.
         */
        @SuppressWarnings("unchecked")
        public <T> T getAttribute(String key) {
            if (log.isTraceEnabled()) {
                log.trace("◆ Conversation@{}.getAttribute({})", Integer.toHexString(hashCode()), StringUtil.quote(key));
                TraceInterceptor.incrementNestingLevel();
            }
            Object o;
            try {

                o = contents.get(key);
                if (o == null) {
                    o = tmpContents.get(key);
                }

                // 見つからない場合は親Entryを再検索
                if (o == null && hasParent()) {
                    o = getParent().getAttribute(key);
                }
            }
            finally {
                if (log.isTraceEnabled()) {
                    TraceInterceptor.decrementNestingLevel();
                }
            }
            log.trace("└ {}", o);
            return (T) o;
        }

        /**
         * Ids are padded to width 2 so the log columns line up for short ids.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb
            .append("Conversation@").append(Strings.padEnd(getId(), 2, ' '))
            .append(" { ")
            .append("id:").append(Strings.padStart(getId(), 2, ' ')).append(", ")
            .append("mode:").append(Strings.padEnd(getMode().toString(), 6, ' ')).append(", ")
            .append("dMode:").append(Strings.padEnd(getDestroyMode().toString(), 6, ' ')).append(", ")
            .append("rollback:").append(isRollbacked()).append(", ")
            .append("contents:[")
            ;
            boolean first = true;
            for (Iterator<String> iterator = contents.keySet().iterator(); iterator.hasNext();) {
                String key = iterator.next();
                sb.append(first ? " " : ", ").append(key);
                first = false;
            }
            sb.append("], ");
            sb.append("parent:");
            if (hasParent()) {
                sb.append(getParent().getId()).append(", ");
            }
            else {
                sb.append("null").append(", ");
            }
            sb.append("children:[");
            if (children != null) {
                first = true;
                for (Iterator<ConversationEntry> iterator = children.values().iterator(); iterator.hasNext();) {
                    ConversationEntry ce = iterator.next();
                    sb.append(first ? " " : ", ").append(ce.getId());
                    first = false;
                }
            }
            sb.append(" ]");
            sb.append(" }");
            return sb.toString();
        }

        /**
         * コンテナを設定します。
         *
         * @param container コンテナ
         */
        void setContainer(EntryContainer container) {
            this.container = container;
        }

        /**
         * @return コンテナ
         */
        EntryContainer getContainer() {
            return container;
        }

        /**
         * 会話IDを返します。
         *
         * @return エントリの会話ID
         */
        String getId() {
            return id;
        }

        /**
         * idが null の場合は長期会話でないので false
         *
         * @return 長期会話(true)、一時会話(false)
         */
        boolean isLongRunning() {
            return id != null;
        }

        /**
         * 親を持つかどうかを返します。
         */
        boolean hasParent() {
            return parent != null;
        }

        /**
         * 親を返します
         */
        ConversationEntry getParent() {
            return parent;
        }

        /**
         * 親を設定します。
         *
         * @param parent 親エントリ
         */
        void setParent(ConversationEntry parent) {
            // Keeps both ends of the link consistent: detaches from a different old parent, then
            // registers with the new one; null only clears the link.
            if (hasParent() && getParent() != parent) {
                getParent().removeChild(this);
            }
            this.parent = parent;
            if (hasParent()) {
                getParent().addChild(this);
            }
        }

        /**
         * 子を持つかどうかを返します
         */
        boolean hasChildren() {
            return children != null && !children.isEmpty();
        }

        /**
         * 会話が終了しているかどうかを返します
         */
        boolean isDestroyed() {
            return getDestroyMode() != DestroyMode.NONE;
        }

        DestroyMode getDestroyMode() {
            return destroyMode;
        }

        void setDestroyMode(DestroyMode mode) {
            this.destroyMode = mode;
        }

        boolean isRollbacked() {
            return rollbacked;
        }

        void setRollbacked(boolean b) {
            this.rollbacked = b;
        }

        Begin.Mode getMode() {
            return mode;
        }

        void setMode(Begin.Mode mode) {
            this.mode = mode;
        }

        /**
         * エントリにぶら下がる子エントリをすべて削除し、自分自身を削除します。
         */
        void destroy() {
            // 子要素を削除
            if (hasChildren()) {
                // Children are destroyed first, each detached from this entry before recursing;
                // then this entry leaves its parent, and finally removes itself from the
                // container.
                for (ConversationEntry child : children.values()) {
                    removeChild(child);
                    child.destroy();
                }
            }
            if (hasParent()) {
                getParent().removeChild(this);
                if (getDestroyMode() == DestroyMode.WITH_PARENTS) {
                    // Example: nested C under P marked WITH_PARENTS: C leaves P, P.destroy removes
                    // P and its remaining children, and both leave the container.
                    getParent().destroy();
                }
                setParent(null);
            }

            // コンテナへの自己削除
            if (container != null) {
                container.remove(this);
                container = null;
            }
        }

        /**
         * 最終アクセス時刻を更新します。
         *
         * @throws ConversationTimeoutException
         */
        void touch() throws ConversationTimeoutException {
            // An expired entry is destroyed and reported as a timeout; otherwise the access time
            // is refreshed on this entry and every ancestor, so an active nested conversation
            // keeps its parents alive.
            if (isTimeout()) {
                destroy();
            	RequestLogProps props = SWAKInjector.getInstance(RequestLogProps.class);
            	props.setResultCode(RequestLogFilter.RequestResultCode.SystemError);
                throw new ConversationTimeoutException();
            }
            touch(System.currentTimeMillis());
        }

        private void touch(long accessedTime) {
            lastAccessedTime = accessedTime;
            if (hasParent()) {
                getParent().touch(accessedTime);
            }
        }

        /**
         * Strictly greater than: with the 30-minute default, exactly 30 minutes idle is still
         * valid and 30 minutes 1 millisecond is expired.
         */
        boolean isTimeout() {
            long interval = System.currentTimeMillis() - lastAccessedTime;
            return interval > CONVERSATION_TIMEOUT;
        }

        /**
         * Double-checked lazy creation on this entry's monitor. ConcurrentHashMap rejects null
         * keys, so a child must already have an id; nested entries get one when created.
         */
        void addChild(ConversationEntry child) {
            if (children == null) {
                synchronized (this) {
                    if (children == null) {
                        children = new ConcurrentHashMap<String, ConversationEntry>();
                    }
                }
            }
            children.put(child.getId(), child);
        }

        /**
         * Sets the map back to null once the last child is removed.
         */
        void removeChild(ConversationEntry child) {
            if (children == null) return;

            children.remove(child.getId());
            if (children.isEmpty()) {
                children = null;
            }
        }

        /**
         * The Token is created once, on the first enable, and kept while disabled.
         */
        void setTokenCheck(boolean tokenCheck) {
            this.tokenCheck = tokenCheck;
            if (tokenCheck && token == null) {
                token = new Token();
            }
        }

        boolean getTokenCheck() {
            return tokenCheck;
        }

        Token getToken() {
            return token;
        }

        /**
         * Expects the flat array from passivate: keys in even slots and states in odd slots, each
         * state going back to the Passivatable stored under that key in contents. Example: ["a",
         * sA, "b", sB] restores a, then b.
         */
        public void activate(Object obj) {
            // 復帰したのでファイル名はいらない
            passivatedId = null;
            Object[] os = (Object[]) obj;
            for (int i = 0; i < os.length / 2; i++) {
                ((Passivatable)contents.get(os[i * 2])).activate(os[i * 2 + 1]);
            }
        }

        public Serializable passivate() {

            // Only a live long-running entry is passivated. Each distinct Passivatable instance,
            // compared by identity, is passivated once; a second key for the same instance is
            // logged and not recorded.
            if (isLongRunning() && !isDestroyed()) {
                List<String> keys = new ArrayList<String>();
                List<Object> values = new ArrayList<Object>();
                List<Object> instances = new ArrayList<Object>();
                for (Entry<String, Object> ent : contents.entrySet()) {
                    if (ent.getValue() instanceof Passivatable) {
                        // ２つ以上の key に同じインスタンスが登録される場合がある。
                        boolean existed = false;
                        for (Object o : instances) {
                            if (o == ent.getValue()) {
                                existed = true;
                            }
                        }
                        if (!existed) {
                            instances.add(ent.getValue());
                            Object o = ((Passivatable) ent.getValue()).passivate();
                            if (o != null) {
                                values.add(o);
                                keys.add(ent.getKey());
                            }
                        }
                        else {
                            log.warn("key : {} is lost..", StringUtil.quote(ent.getKey()));
                        }
                    }
                }
                // No states means no stored object, so shutdown leaves passivatedId unset.
                if (keys.isEmpty()) return null;
                // Key at 2i, state at 2i+1: two keys give an array of length 4.
                Object[] os = new Object[keys.size() * 2];
                for (int i = 0; i < keys.size(); i++) {
                    os[i * 2] = keys.get(i);
                    os[i * 2 + 1] = values.get(i);
                }
                return os;
            }
            return null;
        }

        public void setPassivatedId(String id) {
            this.passivatedId = id;
        }

        public String getPassivatedId() {
            return passivatedId;
        }

        /**
         * Same search order as getAttribute: committed, staged, then the parent chain.
         */
        public boolean containsKey(String pKey) {

            // 自に
            boolean contains = contents.containsKey(pKey);
            if (contains) return true;

            // 仮登録に
            contains = tmpContents.containsKey(pKey);
            if (contains) return true;

            // 親に
            if (hasParent()) {
                return getParent().containsKey(pKey);
            }

            return false;
        }

        /**
         * Commits staged values over existing ones, then pulls the parent's staged values into
         * this entry and clears them from the parent. Example: a nested entry whose parent staged
         * "x" ends with "x" in the child's contents, not the parent's.
         */
        void refresh() {
            // 仮登録をMapに入れる
            if (!tmpContents.isEmpty()) {
                for (Entry<String, Object> ent : tmpContents.entrySet()) {
                    contents.put(ent.getKey(), ent.getValue());
                }
                clearTmp();
            }

            // 親の仮登録を取り込む
            if (this.hasParent() && !parent.tmpContents.isEmpty()) {
                for (Entry<String, Object> ent : parent.tmpContents.entrySet()) {
                    contents.put(ent.getKey(), ent.getValue());
                }
                parent.tmpContents.clear();
            }
        }

        void clearTmp() {
            tmpContents.clear();
        }
    }

    /**
     * 会話トークン
     *
     */
    private static class Token implements Serializable {

        private static final long serialVersionUID = 20120822L;
        /**
         * One SecureRandom shared by all tokens supplies the random salt.
         */
        private static final SecureRandom RANDOM = new SecureRandom();
        /**
         * Transient, so it is null after deserialization and nextValue recreates it.
         */
        private transient MessageDigest md5 = null;
        private String value = null;
        private long index = 0L;

        Token() {
            this.value = nextValue();
        }

        String getCurrentValue() {
            return value;
        }

        /**
         * Exact match required; a match advances the value so each token is single-use, while a
         * mismatch leaves it unchanged.
         */
        boolean check(String token) {
            if (!value.equals(token)) {
                return false;
            }
            value = nextValue();
            return true;
        }

        private static MessageDigest getInstance() {
            try {
                return MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new ConversationStateException(e.getMessage());
            }
        }

        /**
         * Digests 16 random bytes followed by the session id, the bound context's entry id and an
         * incrementing counter. It reads the thread's Context, so a Token can only be built during
         * an active request.
         */
        private String nextValue() {
            if (md5 == null) {
                md5 = getInstance();
            }

            StringBuilder sb = new StringBuilder();
            sb.append(SWAKInjector.getInstance(HttpSession.class).getId());
            sb.append('|');
            sb.append(context.get().getEntry().getId());
            sb.append('|');
            sb.append(++index);
            byte[] randomBytes = new byte[16];
            RANDOM.nextBytes(randomBytes);
            md5.reset();
            md5.update(randomBytes);
            byte[] mdbytes = md5.digest(sb.toString().getBytes());
            sb = new StringBuilder();
            for (int i = 0; i < mdbytes.length; i++) {
                String hex = Integer.toHexString(0xff & mdbytes[i]);
                // Pads single-digit hex so each byte gives two characters, for example 0x0a
                // becomes "0a"; the 16-byte MD5 digest becomes 32 characters.
                if (hex.length() == 1) sb.append('0');
                sb.append(hex);
            }
            return sb.toString();
        }
    }
}

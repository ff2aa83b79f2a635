/*
 * Holds the screen field definitions of one function, stored per page number and then per field
 * id, and answers lookups for a single field, a group's members, or the field behind a UI event.
 * addTFieldDef builds the nested maps, and the lookups and the iterator read them in insertion
 * order. getSubmitPart turns a part-submit field's param string into a SubmitPart.
 * PartSubmitParamParser splits that string at ';' into an input part and an optional output part.
 * The PartSubmitInParams and PartSubmitOutParams subclasses of PartSubmitParams resolve each
 * comma-separated id or 'group:*' entry against these maps and reject entries their predicate does
 * not allow.
 */
package jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.exception.ExIllegalArgumentException;
import jp.co.ixdenix.swak.core.exception.ExNullArgumentException;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;

import org.slf4j.Logger;

/**
 * kinou_def.xml で定義された機能の情報を保持します。
 */
public class KinouDef implements Iterable<TFieldDef> {
    private String kinouId;

    /**
     * Outer key is the page number; inner key is the field id, or 'id:n' for repeated ids on one
     * page. LinkedHashMap at both levels keeps pages and fields in the order addTFieldDef received
     * them, which the iterator, getTFieldDefs and the first-match searches rely on.
     */
    private Map<Integer, Map<String, TFieldDef>> tFieldDefs = new LinkedHashMap<>();
    /**
     * Highest page number, computed lazily by getPages; -1 means not yet computed, and once a
     * positive value is cached it is returned without rescanning the map.
     */
    private int pages = -1;

    public String getKinouId() {
        return kinouId;
    }

    public void setKinouId(String pKinouId) {
        kinouId = pKinouId;
    }

    /**
     * 全ページの画面項目定義を返します。
     *
     * @return 画面項目定義
     * @see #iterator()
     */
    @Deprecated
    public Collection<TFieldDef> getTFieldDefs() {
        // Flattens the page maps into their field values and copies them into an immutable list,
        // so the result is a snapshot in the same order as iterator().
        return ImmutableList.copyOf(
                Iterables.concat(
                        Iterables.transform(
                                Iterables.concat(tFieldDefs.values()),
                                new Function<Map<String, TFieldDef>, Iterable<TFieldDef>>() {
                                    @Override
                                    public Iterable<TFieldDef> apply(final Map<String, TFieldDef> map) {
                                        return map.values();
                                    }
                                }
                        )
                )
        );
    }

    /**
     * 要素「t_field_def」 を読み込みます。
     * <p>
     *     同じページに同じIDが既にある場合は、「ID:連番」をキーとして登録します。
     * </p>
     *
     * @param pFieldDef T_FIELD_DEF
     * @see #iterator()
     */
    @Deprecated
    public void addTFieldDef(TFieldDef pFieldDef) {
        Map<String, TFieldDef> map = this.tFieldDefs.get(pFieldDef.getPageNo());
        // Creates the page's map the first time a page number is seen.
        if (map == null) {
            map = new LinkedHashMap<>();
            this.tFieldDefs.put(pFieldDef.getPageNo(), map);
        }

        // Repeated id, traced for id 'a' added three times to one page. On the second add there is
        // no 'a:0', so i stays 0; the first def is then also stored under 'a:0' (it stays under
        // 'a' too) and the new one goes under 'a:1'. On the third add the loop skips 'a:0' and
        // 'a:1' and stores it under 'a:2'.
        if (map.containsKey(pFieldDef.getId())) {
            int i = 0;
            while (map.containsKey(pFieldDef.getId() + ":" + i)) {
                i++;
            }
            if (i == 0) {
                map.put(pFieldDef.getId() + ":0", map.get(pFieldDef.getId()));
                i++;
            }
            map.put(pFieldDef.getId() + ":" + i, pFieldDef);
        } else {
            map.put(pFieldDef.getId(), pFieldDef);
        }

        // Gives the definition a back-reference to the KinouDef that owns it.
        pFieldDef.setKinouDef(this);
    }

    /**
     * 機能定義リソース(kinou_def.xml)のページNo単位の画面定義マップを返します。
     *
     * @param pageNo ページNo
     * @return 画面定義マップ
     */
    public Map<String, TFieldDef> getTFieldDefMap(int pageNo) {
        // Returns null for a page number that has no definitions.
        return tFieldDefs.get(pageNo);
    }

    /**
     * 画面項目定義を取得します。
     *
     * @param pId       定義ID（画面項目ID）
     * @param pPageNo   ページNo
     * @return 画面項目定義
     */
    public TFieldDef getTFieldDef(String pId, int pPageNo) {
        // Exact key match only, so the later copies of a repeated id are reached only by their
        // 'id:n' keys.
        Map<String, TFieldDef> map = tFieldDefs.get(pPageNo);
        if (map == null) {
            return null;
        }
        return map.get(pId);
    }

    /**
     * 画面項目定義を取得します。
     *
     * @param page    ページNo
     * @param groupId グループID（画面項目ID）
     * @param itemId  アイテムID（画面項目ID）
     * @return 画面項目定義
     */
    public TFieldDef getTFieldDef(int page, String groupId, String itemId) {
        // Joins the two ids as 'groupId:itemId', the key form that getTFieldDef(String, int) looks
        // up directly.
        return getTFieldDef(groupId + ":" + itemId, page);
    }

    /**
     * ページ数を返します。
     *
     * @return ページ数
     */
    public int getPages() {
        // Takes the largest page key, not the number of pages: keys 1 and 3 give 3. With no
        // definitions the value stays -1 and is recomputed on the next call.
        if (pages <= 0) {
            for (Integer page : tFieldDefs.keySet()) {
                if (pages < page)
                    pages = page;
            }
        }
        return pages;
    }

    /**
     * 追加パラメータの定義IDから画面項目定義を検索します。
     *
     * @param page            ページNo
     * @param eventSourceName 画面項目詳細ID（グループID:アイテムID）、または、画面項目ID
     * @return 画面項目定義 - {@link TFieldDef}
     * @see TFieldDef
     */
    public TFieldDef searchEventSourceFieldDef(int page, String eventSourceName) {
        // Page numbers outside 1..getPages() and empty names yield null before any map lookup.
        if (page <= 0
                || page > getPages()
                || Strings.isNullOrEmpty(eventSourceName))
            return null;

        final Map<String, TFieldDef> map = this.getTFieldDefMap(page);

        if (map == null) {
            return null;
        }

        final String id;
        final boolean withGroup;
        // A name ending in 'Pager' maps to its group's pager item: 'listPager' becomes
        // 'list:pager' and is matched exactly. Because the name ends with 'Pager', lastIndexOf
        // finds that suffix.
        if (eventSourceName.endsWith("Pager")) {
            // 「Pager」を削って、「:pager」を付けて、グループに絞って検索する
            id = eventSourceName.substring(0, eventSourceName.lastIndexOf("Pager")) + ":" + "pager";
            withGroup = true;
        } else {
            id = eventSourceName;
            // A name with a colon is already a full 'group:item' key; a bare name is matched as
            // the item part of any key.
            withGroup = id.contains(":");
        }

        // Scans keys in insertion order and returns the first match. For example, bare 'search'
        // matches key 'cond:search', but a key equal to 'search' itself does not end with
        // ':search' and is not matched.
        for (String key : map.keySet()) {
            if ((withGroup) ? key.equals(id) : key.endsWith(":" + id)) {
                return map.get(key);
            }
        }

        return null;
    }

    /**
     * パート更新用パラメータを返します。
     *
     * @param page            ページNo
     * @param eventSourceName イベントソース名(パート更新の指示を出すことができる画面項目ID)
     * @return パート更新用パラメータ
     */
    public SubmitPart getSubmitPart(int page, String eventSourceName) {
        // Repeats the checks of searchEventSourceFieldDef, so an invalid page or name returns null
        // without searching.
        if (page <= 0
                || page > getPages()
                || Strings.isNullOrEmpty(eventSourceName))
            return null;

        return getSubmitPart(searchEventSourceFieldDef(page, eventSourceName));
    }

    /**
     * パート更新用パラメータを返します。
     *
     * @param eventSourceFieldDef パート更新用パラメータの関する画面項目定義
     * @return パート更新用パラメータ
     * @see #searchEventSourceFieldDef(int, String)
     */
    public SubmitPart getSubmitPart(final TFieldDef eventSourceFieldDef) {
        if (eventSourceFieldDef == null)
            return null;
        // The parser validates and resolves the input parameters in its constructor, so a
        // malformed definition throws ExIllegalArgumentException here rather than when the
        // SubmitPart is read.
        return new SubmitPart(new PartSubmitParamParser(eventSourceFieldDef));
    }

    @Override
    public String toString() {
        return "KinouDef{" +
                " kinouId='" + kinouId + '\'' +
                " }";
    }

    @Override
    public Iterator<TFieldDef> iterator() {
        // Lazy view over the live maps: pages in insertion order, then each page's fields,
        // including every 'id:n' entry.
        return Iterables.concat(
                Iterables.transform(
                        Iterables.concat(tFieldDefs.values()),
                        new Function<Map<String, TFieldDef>, Iterable<TFieldDef>>() {
                            @Override
                            public Iterable<TFieldDef> apply(final Map<String, TFieldDef> map) {
                                return map.values();
                            }
                        }
                )
        ).iterator();
    }

    /**
     * 指定されたページの画面項目を取得します。
     *
     * @param page ページ
     * @return 画面項目
     */
    public Iterable<TFieldDef> getPageFieldDefs(final int page) {
        // The page's map is dereferenced directly, so a page number with no definitions throws
        // NullPointerException. The returned values view reflects later additions to that page.
        return tFieldDefs.get(page).values();
    }

    /**
     * 指定されたグループに所属する画面項目を取得します。
     * <p>
     *     グループ自身を除きます。
     * </p>
     * @param group グループ・画面項目
     * @return グループ所属の画面項目定義
     */
    public Iterable<TFieldDef> getGroupFieldDefs(final TFieldDef group) {
        // The argument is validated eagerly, but the returned filters are lazy and re-read the
        // page's map on each iteration.
        if (group == null)
            throw new ExNullArgumentException("group");

        if (!group.isGroupDef())
            throw new ExIllegalArgumentException(String.format("画面項目定義(page=%d, id=%s) は、グループ定義ではありません。",
                    group.getPageNo(), group.getId()));

        return
                Iterables.filter(
                        Iterables.filter(
                                getPageFieldDefs(group.getPageNo()),
                                new Predicate<TFieldDef>() {
                                    @Override
                                    public boolean apply(final TFieldDef fieldDef) {
                                        // Members are same-page fields whose groupId equals the
                                        // group's id; the outer filter then drops group
                                        // definitions, including the group itself.
                                        return fieldDef.getGroupId().equals(group.getId());
                                    }
                                }
                        ),
                        new Predicate<TFieldDef>() {
                            @Override
                            public boolean apply(final TFieldDef fieldDef) {
                                return !fieldDef.isGroupDef();
                            }
                        }
                );
    }

    /**
     * 指定されたグループに所属する画面項目を取得します。
     * <p>
     *     グループ自身を除きます。
     * </p>
     * @param page ページ
     * @param groupId グループID
     * @return グループ所属の画面項目定義
     */
    public Iterable<TFieldDef> getGroupFieldDefs(final int page, final String groupId) {
        // getGroupFieldDef throws NoSuchElementException when no field on the page has that id, so
        // this overload never passes null to the one above.
        return getGroupFieldDefs(getGroupFieldDef(page, groupId));
    }

    /**
     * 指定された ID に対する画面定義（グループ）を取得します。
     * @param page ページ
     * @param groupId グループID
     * @return グループの画面定義
     */
    public TFieldDef getGroupFieldDef(final int page, final String groupId) {
        // Iterables.find without a default throws NoSuchElementException if nothing matches;
        // otherwise it returns the first field in page order whose full id equals groupId.
        return Iterables.find(getPageFieldDefs(page), new Predicate<TFieldDef>() {
            @Override
            public boolean apply(final TFieldDef fieldDef) {
                return fieldDef.getId().equals(groupId);
            }
        });
    }

    /**
     * 追加パラメータのIDに合致する画面項目定義を取得します。
     * @param id 追加パラメータID
     * @return 該当する画面項目定義
     */
    public Iterable<TFieldDef> getFieldDefs(final String id) {
        // グループ:アイテムID で指定されているかどうか
        return Iterables.filter(this, new Predicate<TFieldDef>() {
            // Decided once per predicate. An id with a colon must equal a field's full id, while a
            // bare id is compared with each field's item id, across all pages via this object's
            // iterator.
            private final boolean withGroupId = id.contains(":");

            @Override
            public boolean apply(final TFieldDef fieldDef) {
                return withGroupId ? fieldDef.getId().equals(id) : fieldDef.getItemId().equals(id);
            }
        });
    }

    /**
     * パート更新の追加パラメータを解析します。
     * <p>
     *     必要に応じて、{@link SubmitPart}に翻訳して返します。
     * </p>
     */
    public class PartSubmitParamParser {
        private final org.slf4j.Logger log = LoggerFactory.getLogger(PartSubmitParamParser.class);

        private final TFieldDef eventSource;
        private final PartSubmitInParams inParams;
        private final String outParams;

        PartSubmitParamParser(final TFieldDef eventSource) {
            if (eventSource.getItemId().equals("pager"))
                log.debug("pager : {}", eventSource);
            // Passes only partSubmitButton and partSubmitLink fields, or an item whose item id is
            // 'pager' with any input method.
            if (eventSource.getInputMethod() == null
                    || (!eventSource.getInputMethod().equals(TFieldDef.InputMethods.partSubmitButton)
                    && !eventSource.getInputMethod().equals(TFieldDef.InputMethods.partSubmitLink))) {
                if (!eventSource.getItemId().equals("pager"))
                    throw new ExIllegalArgumentException(String.format(
                            "画面項目定義(page=%d, id=%s, inputMethod=%s) は partSubmitButton/Link ではありません。%s",
                            eventSource.getPageNo(), eventSource.getId(), eventSource.getInputMethod(), eventSource));
            }

            // A pager has no param of its own; for group 'list' it gets 'list:*;list:*', meaning
            // the eligible members of its group as both inputs and outputs.
            String param =
                    eventSource.getItemId().equals("pager")
                            ? eventSource.getGroupId() + ":*;" + eventSource.getGroupId() + ":*"
                            : eventSource.getParam();

            // A pager's synthesized string is never empty, so only configured params can fail this
            // check.
            if (Strings.isNullOrEmpty(param)) {
                throw new ExIllegalArgumentException(String.format(
                        "画面項目定義(page=%d, id=%s, inputMethod=%s) に追加パラメータが指定されていません。partSubmit項目に追加パラメータは必須です。",
                        eventSource.getPageNo(), eventSource.getId(), eventSource.getInputMethod()));
            }

            // パート更新項目の解析
            log.trace("▽ PartSubmitFieldDef = {}", eventSource);
            // The nesting level is raised for the trace output and lowered in the finally block,
            // so it is restored even when resolving the parameters throws.
            TraceInterceptor.incrementNestingLevel();
            try {
                log.trace("param = {}", param);
                this.eventSource = eventSource;
                // Example: 'a,b;c' gives inputs from 'a,b' and the output string 'c'. String.split
                // drops trailing empty parts, so 'a;' counts as one part and ';' as none, which
                // falls to the default case.
                final String[] params = param.split(";");
                switch (params.length) {
                    case 1:
                        // Inputs are resolved and validated right away; outputs are kept as text
                        // and resolved per page later.
                        this.inParams = new PartSubmitInParams(eventSource, params[0].trim());
                        this.outParams = null;
                        break;
                    case 2:
                        this.inParams = new PartSubmitInParams(eventSource, params[0].trim());
                        this.outParams = params[1].trim();
                        break;
                    default:
                        throw new ExIllegalArgumentException(String.format(
                                "kinou_def.xml - %s(id=%s) の追加パラメータが文法違反です。「;」が多すぎます。",
                                eventSource.getInputMethod(),
                                eventSource.getId()
                        ));
                }
                log.trace("◇ inParams = {}", inParams);
                for (TFieldDef fieldDef : inParams)
                    log.trace("│{}", fieldDef);

                if (this.outParams != null)
                    log.trace("◇ outParams = {}", this.outParams);
            } finally {
                TraceInterceptor.decrementNestingLevel();
                log.trace("△");
            }
        }

        public Iterable<TFieldDef> getInParams() {
            return inParams;
        }

        /**
         * Each call builds a new PartSubmitOutParams for the given page, which may differ from the
         * event source's page; a null output string gives an empty set.
         */
        public Iterable<TFieldDef> getOutParams(final int page) {
            return new PartSubmitOutParams(eventSource, outParams, page);
        }
    }

    /**
     * パート更新の追加パラメータ（参照）
     */
    public class PartSubmitInParams extends PartSubmitParams {
        PartSubmitInParams(final TFieldDef eventSource, final String paramStr) {
            // Inputs are always resolved on the event source's own page.
            super(eventSource, paramStr, eventSource.getPageNo());

            // PartSubmit項目の追加パラメータに関する制約/前提条件
            // １つ以上の画面項目（入力）が指定されていなければならない
            // → 参照パラメータの場合のみ、存在しなければ例外をスロー
            if (Iterables.isEmpty(this)) {
                // Runs after the base constructor has resolved the entries. An empty part such as
                // the one before ';' in ' ;x', or group entries whose members are all filtered
                // out, leave nothing and end here.
                throw new ExIllegalArgumentException(String.format(
                        "kinou_def.xml - %s(id=%s) の追加パラメータに入力項目が指定されていません。入力項目の指定は必須です。",
                        eventSource.getInputMethod(),
                        eventSource.getId()
                ));
            }
        }

        @Override
        protected Predicate<TFieldDef> getTargetFieldPredicate() {
            // Called from the base constructor, so it reads only eventSource, which the base
            // assigns before resolving anything.
            return new Predicate<TFieldDef>() {
                @Override
                public boolean apply(final TFieldDef fieldDef) {
                    boolean applied;

                    // PartSubmit項目の追加パラメータに関する制約その１
                    // 入力項目（以下「TargetField」）のみ指定可能
                    // ただし、pager の場合は入力項目・出力項目の指定が可能
                    if (PartSubmitInParams.this.eventSource.getItemId().equals("pager")) {
                        // A pager's group members may also be outputs, because its synthesized
                        // param uses the same group for input and output.
                        applied = fieldDef.getFieldType().equals(TFieldDef.FieldTypes.INPUT)
                                || fieldDef.getFieldType().equals(TFieldDef.FieldTypes.OUTPUT);
                    } else {
                        applied = fieldDef.getFieldType().equals(TFieldDef.FieldTypes.INPUT);
                    }

                    // PartSubmit項目の追加パラメータに関する制約その２
                    // ページャー(pager)項目が指定されていてもスルーする
                    if (applied) {
                        // Pager items are dropped even when named, so a 'group:*' entry does not
                        // pull in the group's own pager.
                        if (fieldDef.getItemId().equals("pager"))
                            applied = false;
                    }

                    // PartSubmit項目の追加パラメータに関する制約その３
                    // パート更新が可能な入力項目（以下「TargetField」）の入力形式は
                    // message, button, link, *Button, *Link 以外
                    if (applied) {
                        // Message, button and link fields cannot be inputs, nor can any field
                        // whose input method's toString ends in Button or Link.
                        if (fieldDef.getInputMethod() != null
                                && (fieldDef.getInputMethod().equals(TFieldDef.InputMethods.message)
                                || fieldDef.getInputMethod().equals(TFieldDef.InputMethods.button)
                                || fieldDef.getInputMethod().equals(TFieldDef.InputMethods.link)
                                || fieldDef.getInputMethod().toString().endsWith("Button")
                                || fieldDef.getInputMethod().toString().endsWith("Link")))
                            applied = false;
                    }
                    return applied;
                }
            };
        }

        @Override
        protected boolean isThrowsExceptionWhenFieldDefNotFound() {
            // An input named by id that exists on another page but not on the event source's page
            // is an error.
            return true;
        }

        @Override
        protected String getIO() {
            return "入力";
        }
    }

    /**
     * パート更新の追加パラメータ（代入）
     */
    public class PartSubmitOutParams extends PartSubmitParams {
        PartSubmitOutParams(TFieldDef eventSource, String paramStr, int page) {
            super(eventSource, paramStr, page);
        }

        @Override
        protected Predicate<TFieldDef> getTargetFieldPredicate() {
            return new Predicate<TFieldDef>() {
                @Override
                public boolean apply(TFieldDef fieldDef) {
                    // Outputs accept both INPUT and OUTPUT fields.
                    boolean applied = fieldDef.getFieldType().equals(TFieldDef.FieldTypes.INPUT)
                            || fieldDef.getFieldType().equals(TFieldDef.FieldTypes.OUTPUT);

                    // PartSubmit項目の追加パラメータに関する制約その２
                    // ページャー(pager)項目が指定されていてもスルーする
                    if (applied) {
                        if (fieldDef.getItemId().equals("pager"))
                            applied = false;
                    }

                    // PartSubmit項目の追加パラメータに関する制約その３
                    // パート更新が可能な入出力項目（以下「TargetField」）の入力形式
                    // message, button, *Button 以外
                    if (applied) {
                        // Unlike inputs, link and *Link fields are allowed as outputs; only
                        // message, button and names ending in Button are excluded.
                        if (fieldDef.getInputMethod() != null
                                && (fieldDef.getInputMethod().equals(TFieldDef.InputMethods.message)
                                || fieldDef.getInputMethod().equals(TFieldDef.InputMethods.button)
                                || fieldDef.getInputMethod().toString().endsWith("Button")))
                            applied = false;
                    }
                    return applied;
                }
            };
        }

        @Override
        protected boolean isThrowsExceptionWhenFieldDefNotFound() {
            // An output id defined only on other pages is skipped, giving no field for this page
            // instead of an error.
            return false;
        }

        @Override
        protected String getIO() {
            return "出力";
        }
    }

    /**
     * パート更新の追加パラメータ
     */
    protected abstract class PartSubmitParams implements Iterable<TFieldDef> {

        /**
         * Resolved fields in parameter order, with duplicates removed by the LinkedHashSet; fixed
         * once the constructor finishes.
         */
        private final Set<TFieldDef> params;

        protected final TFieldDef eventSource;

        /**
         * These hooks are called during this base constructor, before subclass field
         * initialisation, so implementations must not depend on subclass state.
         */
        protected abstract Predicate<TFieldDef> getTargetFieldPredicate();

        protected abstract boolean isThrowsExceptionWhenFieldDefNotFound();

        protected abstract String getIO();

        PartSubmitParams(final TFieldDef eventSource, final String paramStr, final int page) {
            // Assigned first because the subclass predicates read eventSource while the parameters
            // below are resolved.
            this.eventSource = eventSource;

            // A missing parameter string yields an empty set; PartSubmitInParams then reports it,
            // while PartSubmitOutParams accepts it.
            if (Strings.isNullOrEmpty(paramStr)) {
                this.params = Collections.emptySet();
                return;
            }

            // Iterables.transform is lazy; copying into the set forces every entry to be resolved
            // now, so the exceptions below surface from this constructor.
            this.params = Sets.newLinkedHashSet(
                    Iterables.concat(
                            Iterables.transform(
                                    Iterables.transform(
                                            Arrays.asList(paramStr.split(",")),
                                            new Function<String, String>() {
                                                @Override
                                                public String apply(String param) {
                                                    return param.trim();
                                                }
                                            }
                                    ),
                                    new Function<String, Iterable<TFieldDef>>() {
                                        @Override
                                        public Iterable<TFieldDef> apply(String itemId) {
                                            // An entry left empty after trimming, as in 'a,,b' or
                                            // 'a, ,b', is a syntax error; a trailing comma does
                                            // not reach here because split drops trailing empty
                                            // parts.
                                            if (Strings.isNullOrEmpty(itemId)) {
                                                throw new ExIllegalArgumentException(
                                                        String.format(
                                                                "kinou_def.xml - %s(id=%s) の追加パラメータが文法違反です。「,」が多すぎます。",
                                                                eventSource.getInputMethod(),
                                                                eventSource.getId()
                                                        ));
                                            }

                                            // 'list:*' gives the group id 'list' and expands to
                                            // its members on this page, silently filtered by the
                                            // target predicate. An unknown group id throws
                                            // NoSuchElementException, and a page with no
                                            // definitions throws NullPointerException.
                                            if (itemId.endsWith(":*")) {
                                                // グループIDが指定された場合の処理
                                                return
                                                        Iterables.filter(
                                                                KinouDef.this.getGroupFieldDefs(
                                                                        page,
                                                                        // グループIDの取り出し
                                                                        itemId.substring(0, itemId.length() - 2)
                                                                ),
                                                                getTargetFieldPredicate()
                                                        );
                                            } else {
                                                // Any other entry must be an exact key on this page,
                                                // for example 'cond:name'.
                                                TFieldDef fieldDef = KinouDef.this.getTFieldDef(itemId, page);
                                                // Not on this page: if getFieldDefs finds it on no
                                                // page at all, the entry is always an error; if it
                                                // exists elsewhere, the subclass hook chooses
                                                // between an error and a skip.
                                                if (fieldDef == null) {
                                                    // 該当 ID の画面項目定義が存在しない
                                                    if (Iterables.isEmpty(KinouDef.this.getFieldDefs(itemId))) {
                                                        // 全ページを検索しても見つからない
                                                        throw new ExIllegalArgumentException(String.format(
                                                                "kinou_def.xml - %s(id=%s) の%sパラメータに指定された画面項目(id=%s)の定義が、全ページを探しても見つかりません。項目ID(%s) に誤りが無いか、ご確認ください（画面項目IDは大文字・小文字の違いを区別します）。",
                                                                eventSource.getInputMethod(),
                                                                eventSource.getId(),
                                                                getIO(),
                                                                itemId,
                                                                itemId
                                                        ));
                                                    } else if (isThrowsExceptionWhenFieldDefNotFound()) {
                                                        // 全ページを検索すると見つかる場合には、ページの不一致の場合のみ例外
                                                        throw new ExIllegalArgumentException(String.format(
                                                                "kinou_def.xml - %s(id=%s) の%sパラメータに指定された画面項目(id=%s)の定義が、%d ページに存在しません。",
                                                                eventSource.getInputMethod(),
                                                                eventSource.getId(),
                                                                getIO(),
                                                                itemId,
                                                                page
                                                        ));
                                                    }
                                                    // Reached only for an id defined on another page
                                                    // when the hook returns false.
                                                    return Collections.emptySet();
                                                }

                                                return ImmutableSet.of(fieldDef);
                                            }
                                        }
                                    }
                            )
                    )
            );

            // Only explicitly named fields can fail here, because group members were already
            // filtered; the first failing field in parameter order is reported.
            if (Iterables.any(params, Predicates.not(getTargetFieldPredicate()))) {
                // PartSubmit 項目の追加パラメータに対象外の項目が指定された場合は、例外をスローして処理を中断
                final TFieldDef invalidFieldDef = Iterables.find(params, Predicates.not(getTargetFieldPredicate()));
                throw new ExIllegalArgumentException(String.format(
                        "%s : kinou_def.xml - 画面項目(id=%s) は %s(id=%s) の%sパラメータに指定できません。ページ毎(page=%d)の入出力属性(%s)が合っていないか、入力形式(%s)が不適切です。",
                        KinouDef.this.getKinouId(),
                        invalidFieldDef.getId(),
                        eventSource.getInputMethod(),
                        eventSource.getId(),
                        getIO(),
                        invalidFieldDef.getPageNo(),
                        invalidFieldDef.getFieldType(),
                        invalidFieldDef.getInputMethod()
                ));
            }
        }

        @Override
        public Iterator<TFieldDef> iterator() {
            // Iterates the set fixed at construction; later changes to the KinouDef are not seen.
            return params.iterator();
        }
    }
}

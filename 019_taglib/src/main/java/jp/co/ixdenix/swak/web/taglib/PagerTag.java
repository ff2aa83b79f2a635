/*
 * Renders a pager for a paged data source: a record-count line, then a row of page links. initTag
 * reads the data source stored under the tag id and works out a window of page numbers around the
 * current page. startTag writes the HTML from that window, and termTag drops the data-source
 * reference, so the window fields only hold meaning between initTag and startTag of the same run.
 * Every link's href is "#.", so the target page travels only in each link's id and name.
 */
package jp.co.ixdenix.swak.web.taglib;

import java.text.DecimalFormat;

import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.TFieldDef;
import jp.co.ixdenix.swak.util.message.MessageUtil;
import jp.co.ixdenix.swak.util.string.StringUtil;
import jp.co.ixdenix.swak.web.config.SwakWebConfig;
import jp.co.ixdenix.swak.web.ui.DataSource;

/**
 * ページャータグ<br/>
 */
public class PagerTag extends AbstractSwakTag {

    private static final long serialVersionUID = -4345022405120990487L;

    /**
     * Pages shown on each side of the current page; when at least 11 pages exist the window holds
     * 2 * WIDTH + 1 = 11 page numbers.
     */
    private static final int WIDTH = 5;

    /**
     * Set by initTag and cleared by termTag; startTag treats null as nothing to render.
     */
    private DataSource<?> dataSource;

    /**
     * Current page number and total page count, as reported by the data source.
     */
    private int page;

    private int pages;

    /**
     * First and last page numbers of the displayed window, both inclusive.
     */
    private int pageFrom;

    private int pageTo;

    @Override
    protected boolean isPresent() {
        // The pager is rendered only when a field definition named "<groupId>:pager" exists for
        // the current screen page.
        return getFieldDef() != null;
    }

    @Override
    protected void initTag() {
        dataSource = (DataSource<?>) getValue(getId());
        // A null data source is an empty list, as in DataTableTag, so nothing is written.
        if (dataSource == null) {
            return;
        }

        page = dataSource.getPageNo();
        pages = dataSource.getPageCount();
        
        // Window slots lost on the left because the current page is too close to page 1; they are
        // added to the right end instead.
        int shortfall = 0;
        
        if (page > WIDTH) {
            pageFrom = page - WIDTH;
        } else {
            pageFrom = 1;
            // Example: page 2 gives shortfall 5 - 2 + 1 = 4, so the window may reach page 2 + 5 +
            // 4 = 11 instead of 7.
            shortfall = WIDTH - page + 1;
        }

        // pageTo is capped at the last page: page 2 of 20 gives 11, page 2 of 8 gives 8.
        if (page + WIDTH + shortfall < pages) {
            pageTo = page + WIDTH + shortfall;
        } else {
            pageTo = pages;
        }


        // Second pass moves slots lost on the right to the left, clamped at page 1. Example: page
        // 18 of 20 first gives 13..20, then shortfall 5 - 2 = 3 moves pageFrom to 10, giving
        // 10..20.
        shortfall = WIDTH - (pages - page);
        
        if (shortfall > 0) {
            if (pageFrom > shortfall) {
                pageFrom -= shortfall;
            } else {
                pageFrom = 1;
            }
        }
    }

    @Override
    protected void termTag() {
        // Only the data-source reference is dropped; the window fields keep their values until the
        // next initTag.
        dataSource = null;
    }

    @Override
    protected StartTagResult startTag() {

        // Nothing is written when the data source is missing or reports no pages.
        if (getDataSource() == null || getDataSource().getPageCount() <= 0) {
            return StartTagResult.SKIP_BODY;
        }

        // 総件数を表示
        write("<div%s>" + //
                "<span%s%s>%s</span>" + //
                "<span%s%s>%s</span>" + //
                "</div>" + //
                "%s",//
                getStyleClass("recordCountDiv"), //
                getTagAttribute("id", getGroupId() + "RecordCount"),//
                getStyleClass("recordCount"), //
                new DecimalFormat("#,###").format(dataSource.size()), //
                getTagAttribute("id", getGroupId() + "RecordCountUnit"),//
                getStyleClass("renderRecordCountUnit"), //
                MessageUtil.getMessage(SwakWebConfig.instance.getRenderRecordCountUnit()), //
                lineSeparator);

        // The pager is a single-row table in which each cell is either a link or a plain span with
        // class noLinkPagerItem.
        write("<div%s><table%s%s><tr>", getStyleClass("pagerDiv"), getTagAttribute("id", getGroupId() + "Pager"), getStyleClass("pagerItems"));
        // If the window starts at page 1, both backward arrows are inert. Otherwise "<<" targets
        // page 1 and "<" targets pageFrom - 1, the page just before the window and not the page
        // before the current one. Example: window 5..15 sends "<" to page 4.
        if (pageFrom == 1) {
            write("<td><span%s>&lt;&lt;</span></td>", getStyleClass("noLinkPagerItem"));
            write("<td><span%s>&lt;</span></td>", getStyleClass("noLinkPagerItem"));
        } else {
            // Each link's id is "<id>[n]" and its name "<id>[n].<groupId>Pager", where n is the
            // target page.
            write("<td><a%s%s%s%s><span%s>&lt;&lt;</span></a></td>"//
                    , getTagAttribute("id", String.format("%s[%d]", getId(), 1))//
                    , getTagAttribute("name", String.format("%s[%d].%sPager", getId(), 1, getGroupId()))//
                    , getTagAttribute("href", "#.")//
                    , getStyleClass("link")//
                    , getStyleClass("pagerItem"));
            write("<td><a%s%s%s%s><span%s>&lt;</span></a></td>"//
                    , getTagAttribute("id", String.format("%s[%d]", getId(), pageFrom - 1))//
                    , getTagAttribute("name", String.format("%s[%d].%sPager", getId(), pageFrom - 1, getGroupId()))//
                    , getTagAttribute("href", "#.")//
                    , getStyleClass("link")//
                    , getStyleClass("pagerItem"));
        }
        for (int p = pageFrom; p <= pageTo; p++) {
            // The current page is shown without a link.
            if (p == page) {
                write("<td><span%s>%d</span></td>", getStyleClass("noLinkPagerItem"), p);
            } else {
                write("<td><a%s%s%s%s><span%s>%d</span></a></td>"//
                        , getTagAttribute("id", String.format("%s[%d]", getId(), p))//
                        , getTagAttribute("name", String.format("%s[%d].%sPager", getId(), p, getGroupId()))//
                        , getTagAttribute("href", "#.")//
                        , getStyleClass("link")//
                        , getStyleClass("pagerItem")//
                        , p);
            }
        }
        // Mirrors the backward arrows: ">" targets pageTo + 1 and ">>" the last page, and both are
        // inert once the window reaches the last page.
        if (pageTo == getDataSource().getPageCount()) {
            write("<td><span%s>&gt;</span></td>", getStyleClass("noLinkPagerItem"));
            write("<td><span%s>&gt;&gt;</span></td>", getStyleClass("noLinkPagerItem"));
        } else {
            write("<td><a%s%s%s%s><span%s>&gt;</span></a></td>"//
                    , getTagAttribute("id", String.format("%s[%d]", getId(), pageTo + 1))//
                    , getTagAttribute("name", String.format("%s[%d].%sPager", getId(), pageTo + 1, getGroupId()))//
                    , getTagAttribute("href", "#.")//
                    , getStyleClass("link")//
                    , getStyleClass("pagerItem"));
            write("<td><a%s%s%s%s><span%s>&gt;&gt;</span></a></td>"//
                    , getTagAttribute("id", String.format("%s[%d]", getId(), getDataSource().getPageCount()))//
                    , getTagAttribute("name", String.format("%s[%d].%sPager", getId(), getDataSource().getPageCount(), getGroupId()))//
                    , getTagAttribute("href", "#.")//
                    , getStyleClass("link")//
                    , getStyleClass("pagerItem"));
        }
        write("</tr></table></div>");

        return StartTagResult.SKIP_BODY;
    }

    @Override
    protected EndTagResult endTag() {
        return EndTagResult.EVAL_PAGE;
    }

    protected TFieldDef getFieldDef() {
        // The key combines the group id with ":pager" and is looked up for the page number held by
        // the UI bean.
        return getKinouDef().getTFieldDef(getGroupId() + ":pager", getUiBean().getPageNo());
    }

    private String getGroupId() {
        // Strips a trailing "DataSource" from the tag id, e.g. "orderListDataSource" gives
        // "orderList"; an id without that suffix comes back unchanged.
        return getId().replaceAll("DataSource$", "");
    }

    /* (非 Javadoc)
     * @see jp.co.ixdenix.swak.web.taglib.AbstractSwakTag#getProperties()
     */
    @Override
    protected String getProperties() {
        return String.format("id=%s, present=%b, page=%d, pages=%d, pageFrom=%d, pageTo=%d"//
                , StringUtil.quote(getId()) //
                , isPresent() //
                , page //
                , pages //
                , pageFrom //
                , pageTo //
        );
    }

    /**
     * @return dataSource を取得します。
     */
    public DataSource<?> getDataSource() {
        return dataSource;
    }
}

/*
 * Drives the sample input screen. init fills the bean's list with twelve generated rows when it is
 * empty. saveOnClick turns the names biz and app into the two kinds of business exception and
 * otherwise adds a saved message. The remaining handlers redirect, begin or end a long
 * conversation, report an uploaded file, page the list or stream the rows as CSV. The rows always
 * come from rows(), so the list, its pages and the CSV hold the same data.
 */
package example.web.action.sample;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import jp.co.ixdenix.swak.bizinfr.exception.BizAppException;
import jp.co.ixdenix.swak.bizinfr.exception.BizLogicException;
import jp.co.ixdenix.swak.web.config.annotations.Forward;
import jp.co.ixdenix.swak.web.config.annotations.Forwards;
import jp.co.ixdenix.swak.web.config.annotations.Input;
import jp.co.ixdenix.swak.web.config.annotations.UIBean;
import jp.co.ixdenix.swak.web.conversation.annotations.Begin;
import jp.co.ixdenix.swak.web.conversation.annotations.End;
import jp.co.ixdenix.swak.web.download.DownloadFile;
import jp.co.ixdenix.swak.web.message.MessageManager;

/**
 * 入力画面 (/sample/input.do) のアクション.
 */
@UIBean(beanClass = SampleUiBean.class)
@Input("/sample/input.jsp")
@Forwards({
        @Forward(name = "input", path = "/sample/input.jsp"),
        @Forward(name = "done", path = "/sample/done.jsp"),
        @Forward(name = "again", path = "/sample/input.do", redirect = true) })
public class InputAction {

    /** 一覧の件数. */
    private static final int ROWS = 12;

    @Inject
    private SampleUiBean uiBean;

    @Inject
    private MessageManager messageManager;

    /**
     * 初期表示: 一覧を用意します。
     *
     * @return 入力画面
     */
    public String init() {
        // Only an empty list is refilled, so a bean kept in a long conversation keeps its rows and
        // current page, while a new bean, whose data source starts empty, is filled on each call.
        if (uiBean.getListDataSource().size() == 0) {
            uiBean.setList(rows());
        }
        return "input";
    }

    /**
     * 保存: 氏名が "biz" なら業務エラー、"app" ならアプリケーションエラー.
     *
     * @return 完了画面
     */
    public String saveOnClick() {
        // Calling equals on the literal means a null name reaches neither exception and falls
        // through to the saved message.
        if ("biz".equals(uiBean.getName())) {
            throw new BizLogicException("E001", uiBean.getName());
        }
        if ("app".equals(uiBean.getName())) {
            throw new BizAppException("E002", uiBean.getName());
        }
        messageManager.addMessageId("I001", uiBean.getName());
        return "done";
    }

    /**
     * 入力画面へリダイレクトします。
     *
     * @return 入力画面へのリダイレクト
     */
    public String againOnClick() {
        return "again";
    }

    /**
     * 長期会話を始めます。
     *
     * @return 入力画面へのリダイレクト (会話IDつき)
     */
    @Begin
    public String beginOnClick() {
        return "again";
    }

    /**
     * 長期会話を終えます。
     *
     * @return 入力画面
     */
    @End
    public String endOnClick() {
        return "input";
    }

    /**
     * 添付ファイルを受け取ります。
     *
     * @return 入力画面
     */
    public String uploadOnClick() {
        // For a 2000-byte file named 小.bin, the message receives "小.bin" and "2000".
        messageManager.addMessageId("I002", uiBean.getFile().getFileName(),
                String.valueOf(uiBean.getFile().getFileSize()));
        return "input";
    }

    /**
     * 一覧を CSV でダウンロードします。
     *
     * @return ダウンロードファイル
     */
    public DownloadFile downloadOnClick() {
        final StringBuilder csv = new StringBuilder();
        for (final SampleUiBean.Row row : rows()) {
            csv.append(row.getCode()).append(',').append(row.getLabel()).append("\r\n");
        }
        // The bytes are encoded once here. Each getInputStream call wraps the same array in a new
        // stream, so the download can be read more than once.
        final byte[] data = csv.toString().getBytes(StandardCharsets.UTF_8);
        return new DownloadFile() {

            @Override
            public String getContentType() {
                return "text/csv; charset=UTF-8";
            }

            @Override
            public String getFileName() {
                return "一覧.csv";
            }

            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(data);
            }
        };
    }

    /**
     * 一覧の行を作ります。
     *
     * @return 一覧の行
     */
    private static List<SampleUiBean.Row> rows() {
        final List<SampleUiBean.Row> rows = new ArrayList<SampleUiBean.Row>();
        for (int i = 1; i <= ROWS; i++) {
            // %02d pads to two digits: i = 1 gives code C01 and label 品目1, and i = 12 gives C12.
            rows.add(new SampleUiBean.Row(String.format("C%02d", i), "品目" + i));
        }
        return rows;
    }

    /**
     * 一覧のページ送り.
     *
     * @return 入力画面
     */
    public String listPagerOnClick() {
        // 会話を始めていなければ一覧は空なので、選ばれたページのまま作り直します。
        final int pageNo = uiBean.getListDataSource().getPageNo();
        // The page number is read before init and written back after it, because init may put a
        // fresh list in place through setList.
        init();
        uiBean.getListDataSource().setPageNo(pageNo);
        return "input";
    }
}

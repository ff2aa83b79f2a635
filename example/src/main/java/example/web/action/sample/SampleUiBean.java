/*
 * Holds the input screen's values: a name limited to ten characters, a note, a birthday, an
 * uploaded file and a paged list of rows. Because the bean is conversation scoped, the list and
 * the entered values carry over between requests only while a long conversation is open.
 */
package example.web.action.sample;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.Size;

import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.web.conversation.annotations.ConversationScoped;
import jp.co.ixdenix.swak.web.ui.AbstractUiBean;
import jp.co.ixdenix.swak.web.ui.DataSource;
import jp.co.ixdenix.swak.web.upload.UploadFile;

import lombok.Getter;
import lombok.Setter;

/**
 * 入力画面の画面データ.<br>
 * 会話スコープなので、長期会話を始めると要求をまたいで値を保ちます。
 */
@ConversationScoped
@Getter
@Setter
public class SampleUiBean extends AbstractUiBean {

    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** 一覧の1ページの件数. */
    static final int ROWS_PER_PAGE = 5;

    /** 氏名. */
    @Size(max = 10, message = "{E007}")
    private String name;

    /** 備考. */
    private String note;

    /** 生年月日. */
    private BizDate birthday;

    /** 一覧. */
    private DataSource<Row> listDataSource = new DataSource<Row>();

    /** 添付ファイル. */
    private UploadFile file;

    /**
     * 一覧を設定します。
     *
     * @param list 一覧の行
     */
    public void setList(final List<Row> list) {
        // Splits the rows into pages of five, so twelve rows give pages of 5, 5 and 2.
        listDataSource.setDatas(list, ROWS_PER_PAGE);
    }

    /** 一覧の行. */
    @Getter
    public static class Row implements Serializable {

        /** serialVersionUID. */
        private static final long serialVersionUID = 1L;

        /** コード. */
        private final String code;

        /** 名称. */
        private final String label;

        /**
         * The constructor is package-private, so only code in this package, such as
         * InputAction.rows(), builds rows.
         */
        Row(final String code, final String label) {
            this.code = code;
            this.label = label;
        }
    }
}

/*
 * Looks up a label for a code over Ajax. The code from the request bean is limited by
 * SearchUiBean's pattern to C plus two digits, and the Result built from it is what the test
 * expects in the JSON result.
 */
package example.web.action.search;

import javax.inject.Inject;

import jp.co.ixdenix.swak.web.config.annotations.UIBean;
import jp.co.ixdenix.swak.web.ui.ajax.Ajax;
import jp.co.ixdenix.swak.web.ui.ajax.ResultBean;

import lombok.Getter;

/**
 * コードから名称を引く Ajax アクション (/search/search.do).
 */
@Ajax
@UIBean(beanClass = SearchUiBean.class)
public class SearchAction {

    @Inject
    private SearchUiBean uiBean;

    /**
     * 検索します。結果は JSON の result になります。
     *
     * @return 遷移なし
     */
    public String searchOnClick() {
        // For C03, substring(1) is "03", parseInt gives 3 and the label is 品目3.
        new Result(uiBean.getCode(), "品目" + Integer.parseInt(uiBean.getCode().substring(1)));
        return null;
    }

    /** 検索結果. */
    @Getter
    public static class Result extends ResultBean {

        /** serialVersionUID. */
        private static final long serialVersionUID = 1L;

        /** コード. */
        private final String code;

        /** 名称. */
        private final String label;

        Result(final String code, final String label) {
            this.code = code;
            this.label = label;
        }
    }
}

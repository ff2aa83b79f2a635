package example.web.action.search;

import com.google.inject.servlet.RequestScoped;

import javax.validation.constraints.Pattern;

import jp.co.ixdenix.swak.web.ui.AbstractUiBean;

import lombok.Getter;
import lombok.Setter;

/**
 * 検索 (Ajax) の画面データ.
 */
@RequestScoped
@Getter
@Setter
public class SearchUiBean extends AbstractUiBean {

    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** コード. */
    @Pattern(regexp = "C[0-9]{2}", message = "{E008}")
    private String code;
}

package jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

/**
 * パート更新パラメータ
 * <p>
 *     {@link KinouDef#getSubmitPart(TFieldDef)}で
 *     インスタンス化されることを想定し、フィールドを定義しています。
 * </p>
 * @see KinouDef#getSubmitPart(TFieldDef)
 */
public class SubmitPart {
    private final KinouDef.PartSubmitParamParser parser;

    SubmitPart(final KinouDef.PartSubmitParamParser parser) {
        this.parser = parser;
    }

    /**
     * 入力項目を返します。
     *
     * @return 入力項目
     */
    public Collection<TFieldDef> getInput() {
        // Copies on every call, forcing the lazy input resolution each time.
        return ImmutableList.copyOf(parser.getInParams());
    }

    /**
     * Starts at 0, so a first getOutput(0) returns null without resolving anything.
     */
    private int outPage = 0;
    private Collection<TFieldDef> outParams = null;

    /**
     * 出力項目を返します。
     * <p>
     *     直前に指定されたページと同じ場合は、前回の結果を返します。
     *     ページNo に 0 が指定された場合は null を返します。
     * </p>
     * @param page    ページNo
     * @return 出力項目
     */
    public Collection<TFieldDef> getOutput(final int page) {
        if (outPage != page) {
            outPage = page;
            // Copying forces resolution, so an invalid output parameter throws here, once per page
            // change.
            outParams = page == 0 ? null : ImmutableList.copyOf(parser.getOutParams(page));
        }

        return outParams;
    }
}

/*
 * Turns the two columns returned by a sum query, a currency type string and an amount, into one
 * BizCurrency, which is null when the type cannot be converted.
 */
package jp.co.ixdenix.swak.db.typesafe;

import com.google.common.base.Optional;

import java.math.BigDecimal;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import jp.co.ixdenix.swak.number.BizCurrency;

/**
 * クエリーによるサムの戻り値を通貨にするためのクラス。
 *
 */
@Immutable
public class BizCurrencySum {
    /** BizCurrency */
    private final BizCurrency currency;

    /**
     * @param type
     *            通貨区分
     * @param value
     *            金額
     */
    @SuppressWarnings("unchecked")
    public BizCurrencySum(String type, BigDecimal value) {
        // When toCurrencyType returns null, Optional.fromNullable is absent, so the transformer is
        // never applied and currency stays null.
        currency = Optional.fromNullable(AbstractExDBEntity.toCurrencyType(type)) //
                .transform(AbstractExDBEntity.bizCurrencyTransformer(value)) //
                .orNull();
    }

    /**
     * BizCurrency に変換します。
     *
     * @return BizCurrency または null
     */
    public BizCurrency toBizCurrency() {
        return currency;
    }

    /** {@inheritDoc} */
    @Override
    @Nullable
    public String toString() {
        // Returns null rather than a text when there is no currency.
        return toBizCurrency() != null ? toBizCurrency().toFormatStringWithUnit() : null;
    }
}

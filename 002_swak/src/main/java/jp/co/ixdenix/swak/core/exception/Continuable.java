package jp.co.ixdenix.swak.core.exception;

/**
 * <p>例外による影響を局所化するために実装するインタフェース。</p>
 * <p>実装する例外は、処理を継続させても致命的な影響を及ぼさないことを示す。</p>
 * <p>（従って、<code>catch</code>の対象とすることを推奨）</p>
 * <p>なお、これは管理者による明確な実装の意思表示と理解するものとし、<code>Errors</code>に対しては実装しないものとする。</p>
 * 
 */
public interface Continuable {

}

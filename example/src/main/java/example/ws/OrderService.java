package example.ws;

/**
 * 注文サービス. {@code /ws/example.ws.OrderService/{メソッド名}} で公開されます.
 */
public interface OrderService {

    /**
     * 注文を登録します.
     *
     * @param order 注文
     * @return 番号・消費税・状態を設定した注文
     */
    Order register(Order order);

    /**
     * 注文を登録した後に失敗します(登録は取り消されます).
     *
     * @param order 注文
     */
    void registerAndFail(Order order);

    /**
     * 登録済みの注文数を返します.
     *
     * @return 注文数
     */
    long count();
}

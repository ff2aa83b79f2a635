/*
 * Implements the order service over the entity manager. register inserts a new record, copies its
 * generated id onto the incoming order, computes tax through the local tax service and marks the
 * order accepted. registerAndFail throws after that insert, and count counts the stored records.
 */
package example.ws;

import javax.inject.Inject;

import jp.co.ixdenix.swak.db.ExDBEntityManager;
import jp.co.ixdenix.swak.webservice.server.annotations.Local;

/**
 * 注文サービスの実装.
 */
public class OrderServiceImpl implements OrderService {

    @Inject
    private ExDBEntityManager em;

    /** 同じアプリケーション内の消費税サービス */
    @Local
    private TaxService taxService;

    @Override
    public Order register(Order order) {
        OrderRecord record = new OrderRecord(order.getItem());
        em.persist(record);
        order.setId(record.getId());
        order.setTax(taxService.tax(order.getPrice()));
        order.setStatus(OrderStatus.ACCEPTED);
        return order;
    }

    @Override
    public void registerAndFail(Order order) {
        register(order);
        throw new IllegalStateException("order " + order.getId() + " is rejected");
    }

    @Override
    public long count() {
        return em.countAll(OrderRecord.class);
    }
}

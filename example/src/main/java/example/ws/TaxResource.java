package example.ws;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import jp.co.ixdenix.swak.number.BizCurrency;

/**
 * {@link TaxService} のJAX-RS記述(クライアント用).
 */
@Path("/example.ws.TaxService")
public interface TaxResource {

    /**
     * 消費税額を返します.
     *
     * @param price 価格
     * @return 消費税額
     */
    @POST
    @Path("/tax")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    BizCurrency tax(BizCurrency price);
}

/*
 * Maps message positions 3 to 5 onto orderId, shares and price for event Lava.TradeUpdate, with no
 * index.
 */
package test.lava;

import com.selberix.xep.annotations.Event;
import com.selberix.xep.annotations.Field;

/**
 * A Lava trade-update message: sequence|type|order|shares|price.
 */
@Event(name = "Lava.TradeUpdate", fields = { @Field(name = "orderId", position = 3), @Field(name = "shares", position = 4),
    @Field(name = "price", position = 5) })
public class TradeUpdate {
    // Sequence and type have no @Field entry.
    String sequence;
    String type;
    String orderId;
    int shares;
    double price;
}

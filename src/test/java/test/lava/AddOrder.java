/*
 * Maps message positions 3 to 6 onto orderId, side, shares and price for event Lava.AddOrder,
 * indexed by side.
 */
package test.lava;

import com.selberix.xep.annotations.Event;
import com.selberix.xep.annotations.Field;
import com.selberix.xep.annotations.Index;

/**
 * A Lava add-order message: sequence|type|order|side|shares|price.
 */
@Event(name = "Lava.AddOrder", fields = { @Field(name = "orderId", position = 3), @Field(name = "side", position = 4),
    @Field(name = "shares", position = 5), @Field(name = "price", position = 6) },
    index = { @Index(name = "bySide", fields = { "side" }) })
public class AddOrder {
    // Sequence and type, positions 1 and 2, have no @Field entry.
    String sequence;
    String type;
    String orderId;
    String side;
    int shares;
    double price;
}

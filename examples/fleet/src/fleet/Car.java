package fleet;

import com.selberix.pojo.annotations.CacheClass;
import com.selberix.pojo.annotations.Index;

/**
 * A car, indexed by its plate.
 */
@CacheClass(populatable = true)
@Index(name = "PlateIdx", propertyNames = {"plate"})
public class Car extends Vehicle {
	private String plate;
	private int seats;
}

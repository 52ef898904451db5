package fleet;

import com.selberix.pojo.annotations.CacheClass;

/**
 * A truck that tows a car.
 */
@CacheClass(populatable = true)
public class Truck extends Vehicle {
	private Car towed;
}

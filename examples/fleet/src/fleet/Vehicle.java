package fleet;

import com.selberix.pojo.annotations.CacheClass;

/**
 * A vehicle of the fleet; the populate task may fill its extent.
 */
@CacheClass(populatable = true)
public class Vehicle {
	private String name;
}

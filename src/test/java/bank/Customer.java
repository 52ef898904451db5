package bank;

import java.util.List;
import java.util.Map;

/**
 * The class that GenericsProcessor's main reports on.
 */
public class Customer {
    public String name;
    public List<String> accounts;
    public Map<String, Customer> addresses;
}

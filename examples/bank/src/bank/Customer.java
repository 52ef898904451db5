package bank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A bank customer: the schema builder maps its getter and setter pairs (or, with access type
 * fields, its public fields).
 */
public class Customer {
	public String name;
	public List<Account> accounts = new ArrayList<Account>();
	public Map<String, Address> addresses = new HashMap<String, Address>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Account> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<Account> accounts) {
		this.accounts = accounts;
	}

	public Map<String, Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(Map<String, Address> addresses) {
		this.addresses = addresses;
	}
}

/*
 * Walks one customer through insert, open by id, update, query and removal on the server, printing
 * what each step returns. Every call goes through the ObjectManager created from the context. The
 * id returned by insert is reused to open the customer, and the account is later opened by its key
 * value "A-100". The customer is removed first, then the account, and the manager is closed before
 * the context.
 */
import java.io.Serializable;
import java.util.Iterator;

import com.selberix.pojo.ApplicationContext;
import com.selberix.pojo.ObjectManager;

import bank.Account;
import bank.Customer;

/**
 * Stores, finds, changes and removes a customer and its account in namespace BANK of the stand-in
 * server, as an application would (see the README).
 */
public class Teller {
	public static void main(String[] args) throws Exception {
		ApplicationContext context = new ApplicationContext();
		context.setConnectionOptions("jdbc:Cache://127.0.0.1:1972/BANK", "_SYSTEM", "SYS");
		ObjectManager om = context.createObjectManager();

		Account account = new Account();
		account.setNumber("A-100");
		Customer customer = new Customer();
		customer.setName("Ada");
		customer.getAccounts().add(account);
		Serializable id = om.insert(customer, true);
		System.out.println("stored customer " + id + " with account " + om.getId(account));

		Customer found = (Customer) om.openById(Customer.class, id);
		found.setName("Ada Lovelace");
		om.update(found, false);
		for (Iterator it = om.openByQuery(Customer.class, "Name = ?", new Object[] { "Ada Lovelace" }); it.hasNext();) {
			Customer c = (Customer) it.next();
			// get(0) assumes each matching customer holds at least one account.
			System.out.println("found " + c.getName() + " with account " + c.getAccounts().get(0).getNumber());
		}

		om.removeFromDatabase(found);
		om.removeFromDatabase(om.openByPrimaryKey(Account.class, "A-100"));
		System.out.println("left: " + om.openByQuery(Customer.class, "Name = ?", new Object[] { "Ada Lovelace" }).hasNext());
		om.close();
		context.close();
	}
}

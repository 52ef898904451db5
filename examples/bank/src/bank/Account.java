/*
 * Maps an account to a server class through annotations read from its fields: the number is the
 * id, balance is stored as property Balance with an index on it, and notes go to a character large
 * object.
 */
package bank;

import com.selberix.pojo.annotations.AccessType;
import com.selberix.pojo.annotations.CacheClass;
import com.selberix.pojo.annotations.CacheProperty;
import com.selberix.pojo.annotations.ID;
import com.selberix.pojo.annotations.IDType;
import com.selberix.pojo.annotations.Index;
import com.selberix.pojo.annotations.Lob;
import com.selberix.pojo.annotations.LobType;

/**
 * An account, mapped by its annotations: by fields, into table Accounts, keyed by its number.
 */
@CacheClass(name = "Bank.Account", sqlTableName = "Accounts", accessType = AccessType.FIELD)
@Index(name = "balanceIdx", propertyNames = {"Balance"})
public class Account {
	// The application assigns the id; it is not generated.
	@ID(type = IDType.USER_ASSIGNED)
	private String number;

	@CacheProperty(name = "Balance")
	private double balance;

	@Lob(type = LobType.CLOB)
	private String notes;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}

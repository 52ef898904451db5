package sales;

import com.selberix.pojo.annotations.Lob;
import com.selberix.pojo.annotations.LobType;

/**
 * A client: a date, a time, a time stamp and a binary stream, the column types that the SQL
 * importer converts per product.
 */
public class Client extends Party {
    public java.sql.Date since;
    public java.sql.Time opens;
    public java.sql.Timestamp seen;
    @Lob(type = LobType.BLOB)
    public byte[] photo;
}

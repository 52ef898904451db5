package store;

import java.util.ArrayList;
import java.util.List;

import com.selberix.pojo.annotations.CacheClass;
import com.selberix.pojo.annotations.ID;
import com.selberix.pojo.annotations.Index;

/**
 * A class mapped by its annotations: by fields, its id in field id, a unique key over publisher
 * and number.
 */
@CacheClass(name = "Store.Book")
@Index(name = "numberKey", propertyNames = { "publisher", "number" }, isUnique = true)
public class Book {
    @ID
    private long id;
    public String title;
    public String publisher;
    public int number;
    public Author author;
    public List<String> tags = new ArrayList<String>();

    public long id() {
        return id;
    }
}

package store;

import com.selberix.pojo.annotations.Index;

/**
 * A class that the schema builder maps by its getters and setters, with a unique key on its name;
 * rowId holds its id.
 */
@Index(name = "nameKey", propertyNames = "Name", isUnique = true)
public class Author {
    private long rowId;
    private String name;
    private int born;
    private Author mentor;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBorn() {
        return born;
    }

    public void setBorn(int born) {
        this.born = born;
    }

    public Author getMentor() {
        return mentor;
    }

    public void setMentor(Author mentor) {
        this.mentor = mentor;
    }

    public long rowId() {
        return rowId;
    }
}

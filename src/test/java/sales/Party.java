package sales;

/**
 * A party, the super class of Client.
 */
public class Party {
    public String name;
}

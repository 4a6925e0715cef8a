/*
 * Holds one user's row of the admin collection report as six values, fixed once the constructor
 * has copied them in the same order as the reply's fields.
 */
package app.admin.ui;

/**
 * One user's row of admin-collection, in the reply's field order.
 */
public class CollectionItem {
    public final String name;
    public final String location;
    public final String entryDate;
    public final String exitDate;
    /**
     * Both amounts are whole numbers held as long, so a reply's amount must be read as an integer
     * before it is passed here.
     */
    public final long entryAmount;
    public final long exitAmount;

    public CollectionItem(String name, String location, String entryDate, String exitDate, long entryAmount,
                          long exitAmount) {
        this.name = name;
        this.location = location;
        this.entryDate = entryDate;
        this.exitDate = exitDate;
        this.entryAmount = entryAmount;
        this.exitAmount = exitAmount;
    }
}

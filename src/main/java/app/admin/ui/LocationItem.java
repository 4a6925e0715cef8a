/*
 * Holds one location's row of the admin dashboard as a name followed by ten counts, each final and
 * set once by the constructor in the reply's field order.
 */
package app.admin.ui;

/**
 * One location row of admin-dashboard, in the reply's field order.
 */
public class LocationItem {
    public final String locationName;
    public final long capacity2W;
    public final long capacity4W;
    public final long parked2W;
    public final long exit2W;
    public final long parked4W;
    public final long exit4W;
    public final long totalCapacity2W;
    public final long totalCapacity4W;
    public final long entryOW;
    public final long exitOW;

    /**
     * All arguments after the name are long and positional, so two counts swapped at a call site
     * still compile; the call must keep the reply's field order exactly.
     */
    public LocationItem(String locationName, long capacity2W, long capacity4W, long parked2W, long exit2W,
                        long parked4W, long exit4W, long totalCapacity2W, long totalCapacity4W, long entryOW,
                        long exitOW) {
        this.locationName = locationName;
        this.capacity2W = capacity2W;
        this.capacity4W = capacity4W;
        this.parked2W = parked2W;
        this.exit2W = exit2W;
        this.parked4W = parked4W;
        this.exit4W = exit4W;
        this.totalCapacity2W = totalCapacity2W;
        this.totalCapacity4W = totalCapacity4W;
        this.entryOW = entryOW;
        this.exitOW = exitOW;
    }
}

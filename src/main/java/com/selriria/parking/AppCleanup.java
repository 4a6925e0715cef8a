package com.selriria.parking;

/**
 * Called as a screen is left by back: closes the shared database, so the next getInstance opens it
 * afresh.
 */
public final class AppCleanup {

    public static void release() {
        if (ParkingDatabase.instance != null) {
            ParkingDatabase.instance.close();
            ParkingDatabase.instance = null;
        }
    }
}

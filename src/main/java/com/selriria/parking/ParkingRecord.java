/*
 * Immutable holder for one parking entry, built in one of two shapes. The first constructor
 * carries exit data: out time, time taken, charge and amount paid; it leaves pass and receiptBy
 * null and inTimeMillis 0. The second carries entry data: pass, receiptBy and entry millis; it
 * uses empty typeName, outTime and timeTaken, a null rate and amountPaid 0.
 */
package com.selriria.parking;

import com.selriria.parking.ParkingDatabase.ChargeRate;

public class ParkingRecord {
    public final String token, vehicleNo, typeName, inTime, outTime, timeTaken, pass, receiptBy;
    public final ChargeRate rate;
    public final int vehicleType, advance, point, amountPaid;
    public final long inTimeMillis;

    public ParkingRecord(String token, String vehicleNo, int vehicleType, String typeName, String inTime, String outTime, String timeTaken, ChargeRate rate, int point, int amountPaid, int advance) {
        this.token = token;
        this.vehicleNo = vehicleNo;
        this.typeName = typeName;
        this.vehicleType = vehicleType;
        this.inTime = inTime;
        this.outTime = outTime;
        this.timeTaken = timeTaken;
        this.rate = rate;
        this.point = point;
        this.amountPaid = amountPaid;
        this.advance = advance;

        pass = null;
        receiptBy = null;
        inTimeMillis = 0;
    }

    public ParkingRecord(String token, String vehicleNo, String inTime, int vehicleType, int advance, int point, String pass, String receiptBy, long inTimeMillis) {
        this.token = token;
        this.vehicleNo = vehicleNo;
        this.typeName = "";
        this.inTime = inTime;
        this.vehicleType = vehicleType;
        outTime = "";
        timeTaken = "";
        rate = null;
        this.point = point;
        this.amountPaid = 0;
        this.advance = advance;

        this.pass = pass;
        this.receiptBy = receiptBy;
        this.inTimeMillis = inTimeMillis;
    }
}

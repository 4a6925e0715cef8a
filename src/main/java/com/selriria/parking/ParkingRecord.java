package com.selriria.parking;

import com.selriria.parking.ParkingDatabase.ChargeRate;

public class ParkingRecord {
    public final String token, vehicleNo, inTime, outTime, duration, remarks, barcode, printData;
    public final ChargeRate rate;
    public final int vehicleType, advance, point, total;
    public final long timestamp;

    public ParkingRecord(String token, String vehicleNo, int vehicleType, String inTime, String outTime, String duration, String remarks, ChargeRate rate, int point, int total, int advance) {
        this.token = token;
        this.vehicleNo = vehicleNo;
        this.inTime = inTime;
        this.vehicleType = vehicleType;
        this.outTime = outTime;
        this.duration = duration;
        this.remarks = remarks;
        this.rate = rate;
        this.point = point;
        this.total = total;
        this.advance = advance;

        barcode = null;
        printData = null;
        timestamp = 0;
    }

    public ParkingRecord(String token, String vehicleNo, String outTime, int vehicleType, int advance, int point, String barcode, String printData, long timestamp) {
        this.token = token;
        this.vehicleNo = vehicleNo;
        this.inTime = "";
        this.outTime = outTime;
        this.vehicleType = vehicleType;
        duration = "";
        remarks = "";
        rate = null;
        this.point = point;
        this.total = 0;
        this.advance = advance;

        this.barcode = barcode;
        this.printData = printData;
        this.timestamp = timestamp;
    }
}

/*
 * Keeps the app's local SQLite data in five tables: one login profile row, entry and exit tickets,
 * rate slabs, per-type rate settings, and Base64-encoded images. Callers share one helper through
 * getInstance. Its constructor opens the writable database at once, so on first use onCreate
 * builds the tables before any other method runs. Tickets share one table, with type 1 for entries
 * and 2 for exits; getTickets turns all of them into a JSON array, and deleteTickets or clearAll
 * empties the rows while keeping the schema.
 */
package com.selriria.parking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.UserInfo;

public class ParkingDatabase extends SQLiteOpenHelper {

    /**
     * This single helper is created lazily by getInstance, and every later call returns it
     * whatever context is passed.
     */
    public static ParkingDatabase instance;
    public SQLiteDatabase database;

    public ParkingDatabase(Context context) {
        // The database is opened at schema version 1.
        super(context, "ISmartParkingDR", null, 1);
        // Opening the writable database here runs onCreate on first use, so the tables exist
        // before the constructor returns.
        database = getWritableDatabase();
    }

    public static ParkingDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ParkingDatabase(context);
        }
        return instance;
    }

    public void deleteImage(String token) {
        // This removes every image row stored under the token.
        database.delete("image", "token=?", new String[]{token});
    }

    /**
     * Rate rows whose r_id is missing from idsR are deleted, and setting rows whose rs_id is
     * missing from idsRS are deleted. Both lists are placed directly into the SQL, so each must be
     * a comma-separated list of numbers such as "3,5,9" naming the rows to keep.
     */
    public void deleteRates(String idsR, String idsRS) {
        database.delete("rate", "r_id NOT IN (" + idsR + ")", null);
        database.delete("rate_setting", "rs_id NOT IN (" + idsRS + ")", null);
    }

    public void deleteTickets() {
        database.delete("ticket_entry", null, null);
    }

    /**
     * Empties all five tables while leaving the tables themselves in place.
     */
    public void clearAll() {
        database.delete("login", null, null);
        database.delete("ticket_entry", null, null);
        database.delete("rate", null, null);
        database.delete("rate_setting", null, null);
        database.delete("image", null, null);
    }

    /**
     * Updates the row with this rate id if one exists, otherwise inserts one, so every slab of a
     * type and point pair keeps a row of its own.
     */
    public void saveRate(int rid, int type, int point, int st, int et, String head, int price) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("r_id", rid);
        contentValues.put("start_time", st);
        contentValues.put("end_time", et);
        contentValues.put("head", head);
        contentValues.put("price", price);
        contentValues.put("type", type);
        contentValues.put("point", point);
        String[] id = {String.valueOf(rid)};
        // The lookup cursor is closed by try-with-resources before either the update or the insert
        // runs.
        try (Cursor cursor = database.rawQuery("SELECT * FROM rate WHERE r_id=?", id)) {
            if (cursor.moveToNext()) {
                database.update("rate", contentValues, "r_id=?", id);
                return;
            }
        }
        database.insert("rate", null, contentValues);
    }

    /**
     * Settings are keyed by their type and point pair, not by rsid. An existing row for the pair
     * gets its rs_id and amounts overwritten, and only a missing pair causes an insert.
     */
    public void saveRateSetting(int rsid, int type, int point, int advance, int rph, int anh, int rpd, int rpm) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("rs_id", rsid);
        contentValues.put("advance", advance);
        contentValues.put("rph", rph);
        contentValues.put("anh", anh);
        contentValues.put("rpd", rpd);
        contentValues.put("rpm", rpm);
        try (Cursor cursor = database.rawQuery("SELECT * FROM rate_setting WHERE type=" + type + " AND point=" + point, null)) {
            if (cursor.moveToNext()) {
                database.update("rate_setting", contentValues, "type=" + type + " AND point=" + point, null);
                return;
            }
        }
        // type and point are added only for an insert, because an update already matches rows on
        // them.
        contentValues.put("type", type);
        contentValues.put("point", point);
        database.insert("rate_setting", null, contentValues);
    }

    /**
     * Inserts a new login row without removing any existing one. Booleans are stored as 1 or 0,
     * and getLogin reads them back by comparing with 1.
     */
    public void saveLogin(UserInfo record) {
        ContentValues values = new ContentValues();
        values.put("sk", record.token);
        values.put("name", record.name);
        values.put("real_name", record.realName);
        values.put("mobile", record.mobile);
        values.put("location", record.location);
        values.put("entry_footer", record.entryFooter);
        values.put("exit_footer", record.exitFooter);
        values.put("feedback", record.feedback);
        values.put("last_id", record.lastId);
        values.put("user_id", record.userId);
        values.put("role", record.role);
        values.put("role_id", record.roleId);
        values.put("type", record.locationType);
        values.put("entry_line_1", record.header1);
        values.put("exit_line_1", record.exitHeader1);
        values.put("exit_line_2", record.exitHeader2);
        values.put("exit_line_3", record.exitHeader3);
        values.put("company_id", record.companyId);
        values.put("take_photo", record.takePhoto ? 1 : 0);
        values.put("print_photo", record.printPhoto ? 1 : 0);
        database.insert("login", null, values);
    }

    /**
     * An entry ticket gets type 1, with out_time "0", head "" and both amounts 0 as empty exit
     * fields. The in time is stored as the text of its millisecond value.
     */
    public void insertEntryTicket(String tno, String number, int vt, int point, long time, int advance, String photo) {
        ContentValues values = new ContentValues();
        values.put("token", tno);
        values.put("type", 1);
        values.put("vehicle_number", number);
        values.put("vehicle_type", vt);
        values.put("img_name", photo);
        values.put("point", point);
        values.put("advance_payment", advance);
        values.put("in_time", String.valueOf(time));
        values.put("out_time", "0");
        values.put("head", "");
        values.put("amount", 0);
        values.put("amount_pay", 0);
        database.insert("ticket_entry", null, values);
    }

    /**
     * An exit ticket gets type 2 and stores both times as millisecond text. No image name is set,
     * so img_name is left NULL.
     */
    public void insertExitTicket(String tno, String number, int vt, int point, long it, int advance, long ot, String head, int amount, int ap) {
        ContentValues values = new ContentValues();
        values.put("token", tno);
        values.put("type", 2);
        values.put("vehicle_number", number);
        values.put("vehicle_type", vt);
        values.put("point", point);
        values.put("advance_payment", advance);
        values.put("in_time", String.valueOf(it));
        values.put("out_time", String.valueOf(ot));
        values.put("head", head);
        values.put("amount", amount);
        values.put("amount_pay", ap);
        database.insert("ticket_entry", null, values);
    }

    /**
     * With no where clause, this update rewrites every login row.
     */
    public void updateLoginInfo(String header1, String footer1, String footer2, int lastId, String place, int takePhoto, int printPhoto) {
        ContentValues values = new ContentValues();
        values.put("entry_line_1", header1);
        values.put("entry_footer", footer1);
        values.put("feedback", footer2);
        values.put("last_id", lastId);
        values.put("real_name", place);
        values.put("take_photo", takePhoto);
        values.put("print_photo", printPhoto);
        database.update("login", values, null, null);
    }

    /**
     * This also applies to every row in the login table.
     */
    public void updateExitFooter(String exitHeader1, String exitHeader2, String exitHeader3, String exitFooter, String feedback) {
        ContentValues values = new ContentValues();
        values.put("exit_line_1", exitHeader1);
        values.put("exit_line_2", exitHeader2);
        values.put("exit_line_3", exitHeader3);
        values.put("exit_footer", exitFooter);
        values.put("feedback", feedback);
        database.update("login", values, null, null);
    }

    /**
     * Builds a UserInfo from the first row the query returns. The result is null when the table is
     * empty, and also when a column is missing or another error is logged.
     */
    public UserInfo getLogin() {
        UserInfo record = null;
        try (Cursor cursor = database.rawQuery("SELECT * FROM login", null)) {
            if (cursor.moveToNext()) {
                record = new UserInfo(
                        cursor.getString(cursor.getColumnIndexOrThrow("sk")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("real_name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("mobile")),
                        cursor.getString(cursor.getColumnIndexOrThrow("location")),
                        cursor.getString(cursor.getColumnIndexOrThrow("entry_footer")),
                        cursor.getString(cursor.getColumnIndexOrThrow("exit_footer")),
                        cursor.getString(cursor.getColumnIndexOrThrow("feedback")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("last_id")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("user_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("role")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("role_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("type")),
                        cursor.getString(cursor.getColumnIndexOrThrow("entry_line_1")),
                        cursor.getString(cursor.getColumnIndexOrThrow("exit_line_1")),
                        cursor.getString(cursor.getColumnIndexOrThrow("exit_line_2")),
                        cursor.getString(cursor.getColumnIndexOrThrow("exit_line_3")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("company_id")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("take_photo")) == 1,
                        cursor.getInt(cursor.getColumnIndexOrThrow("print_photo")) == 1
                );
            }
        } catch (Exception e) {
            Log.e("SQLite Error", "Message is " + e.getMessage());
        }
        return record;
    }

    /**
     * Turns every ticket row into a JSON object, renaming vehicle_type to "vehicleType" and
     * img_name to "photo_name". Most columns are read as strings, while amount and amount_pay are
     * read as ints. An error ends the loop quietly and returns the objects gathered so far.
     */
    public JSONArray getTickets() {
        JSONArray array = new JSONArray();
        try (Cursor cursor = database.rawQuery("SELECT * FROM ticket_entry", null)) {
            while (cursor.moveToNext()) {
                JSONObject object = new JSONObject();
                // On a fresh object, accumulate simply stores each key once.
                object.accumulate("type", cursor.getString(cursor.getColumnIndexOrThrow("type")));
                object.accumulate("token", cursor.getString(cursor.getColumnIndexOrThrow("token")));
                object.accumulate("number", cursor.getString(cursor.getColumnIndexOrThrow("vehicle_number")));
                object.accumulate("vehicleType", cursor.getString(cursor.getColumnIndexOrThrow("vehicle_type")));
                object.accumulate("point", cursor.getString(cursor.getColumnIndexOrThrow("point")));
                object.accumulate("advance_payment", cursor.getString(cursor.getColumnIndexOrThrow("advance_payment")));
                object.accumulate("in_time", cursor.getString(cursor.getColumnIndexOrThrow("in_time")));
                object.accumulate("out_time", cursor.getString(cursor.getColumnIndexOrThrow("out_time")));
                object.accumulate("head", cursor.getString(cursor.getColumnIndexOrThrow("head")));
                object.accumulate("amount", cursor.getInt(cursor.getColumnIndexOrThrow("amount")));
                object.accumulate("amount_pay", cursor.getInt(cursor.getColumnIndexOrThrow("amount_pay")));
                object.accumulate("photo_name", cursor.getString(cursor.getColumnIndexOrThrow("img_name")));
                array.put(object);
            }
        } catch (Exception ignore) {
        }
        return array;
    }

    public String saveImage(Bitmap bitmap) {
        ContentValues values = new ContentValues();
        // The image token is the md5 of the current time in milliseconds. It is returned so the
        // caller can store it with a ticket and later pass it to deleteImage.
        String token = AppUtils.md5(String.valueOf(System.currentTimeMillis()));
        values.put("token", token);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        // Base64.DEFAULT output includes line breaks, and the text is stored in the img column.
        values.put("img", Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT));
        database.insert("image", null, values);
        return token;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // No table declares a key or a unique constraint. One row per rate id, or per type and
        // point pair, is kept only by the lookups in saveRate and saveRateSetting.
        database.execSQL("CREATE TABLE login(sk varchar,name varchar,real_name varchar,mobile varchar,location varchar,entry_footer varchar,exit_footer varchar,feedback varchar,last_id integer,user_id integer,role varchar,role_id integer,type varchar,entry_line_1 varchar,exit_line_1 varchar,exit_line_2 varchar,exit_line_3 varchar,company_id integer,take_photo integer,print_photo integer);");
        database.execSQL("CREATE TABLE ticket_entry(token varchar,type integer,vehicle_number varchar,vehicle_type integer,point integer,in_time varchar,img_name varchar,advance_payment integer,out_time varchar,head varchar,amount integer,amount_pay integer);");
        database.execSQL("CREATE TABLE rate(r_id integer,type integer,point integer,start_time integer,end_time integer,head varchar,price integer);");
        database.execSQL("CREATE TABLE rate_setting(rs_id integer,type integer,point integer,advance integer,rph integer,anh integer,rpd integer,rpm integer);");
        database.execSQL("CREATE TABLE image(token varchar,img text);");
        // The field is assigned here as well because onCreate runs inside the constructor's
        // getWritableDatabase call, before that call returns.
        this.database = database;
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    /**
     * Holds an immutable pair of a charge amount and its head label; HistoryListFragment builds
     * one from the "amount" and "head" keys of a history record.
     */
    public static class ChargeRate {
        public final int amount;
        public final String head;

        public ChargeRate(int amount, String head) {
            this.amount = amount;
            this.head = head;
        }
    }
}

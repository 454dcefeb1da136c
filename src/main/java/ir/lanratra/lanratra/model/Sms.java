/*
 * Mutable record for a text message: its address and body, plus an optional Date, a type string
 * and separate Persian date and time strings. There are four constructors: address with message,
 * the same with an id, and the full set with or without an id. Fields a constructor does not take
 * stay null, and the id stays 0.
 */
package ir.lanratra.lanratra.model;

import java.util.Date;

public class Sms {

    private String address, message, typeSms, persianTime, persianDate;
    /**
     * dateTime and the Persian date and time strings are set independently; nothing keeps them
     * consistent.
     */
    private Date dateTime;
    private int id;

    /**
     * dateTime, typeSms, persianDate and persianTime all stay null here.
     */
    public Sms(String address, String message) {
        this.address = address;
        this.message = message;
    }

    public Sms(int id, String address, String message) {
        this.id = id;
        this.address = address;
        this.message = message;
    }

    /**
     * Parameter order is id, address, message, dateTime, persianDate, typeSms, persianTime. This
     * differs from the field declaration, and the four trailing Strings can be swapped silently.
     */
    public Sms(int id, String address, String message, Date dateTime, String persianDate, String typeSms, String persianTime) {
        this.id = id;
        this.address = address;
        this.message = message;
        this.dateTime = dateTime;
        this.persianDate = persianDate;
        this.typeSms = typeSms;
        this.persianTime = persianTime;
    }

    /**
     * The id is left at 0.
     */
    public Sms(String address, String message, Date dateTime, String persianDate, String typeSms, String persianTime) {
        this.address = address;
        this.message = message;
        this.dateTime = dateTime;
        this.persianDate = persianDate;
        this.typeSms = typeSms;
        this.persianTime = persianTime;
    }

    public String getPersianTime() {
        return persianTime;
    }

    public void setPersianTime(String persianTime) {
        this.persianTime = persianTime;
    }

    public String getPersianDate() {
        return persianDate;
    }

    public void setPersianDate(String persianDate) {
        this.persianDate = persianDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public String getTypeSms() {
        return typeSms;
    }

    public void setTypeSms(String typeSms) {
        this.typeSms = typeSms;
    }

}

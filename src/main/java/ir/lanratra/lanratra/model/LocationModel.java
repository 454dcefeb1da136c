/*
 * A value object for a saved point with latitude, longitude, address and name.
 */
package ir.lanratra.lanratra.model;

/**
 * A stored location; address holds the number of the device it belongs to.
 */
public class LocationModel {
    private int id;
    private double latitude, longitude;
    private String address, name;

    public LocationModel(double latitude, double longitude, String address, String name) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.name = name;
    }

    public LocationModel(int id, double latitude, double longitude, String address, String name) {
        // Chains to the four-argument constructor so the shared fields are set in one place, then
        // adds the id, which has no getter.
        this(latitude, longitude, address, name);
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }
}

/*
 * Immutable latitude and longitude pair that is set once in the constructor and only read
 * afterwards.
 */
package br.com.privorio.taxi.drivermachine.gps;

/**
 * Uma posição do taxista.
 */
public class GPSDataObj {
    private final double latitude;
    private final double longitude;

    public GPSDataObj(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

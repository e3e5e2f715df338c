package com.zendebex.layout;

/**
 * Station readings stored as given. No units or ranges are applied, so a negative humidity or
 * rainfall value is kept unchanged.
 */
public final class WeatherSample {

    private String station = "";
    private float pressure;
    private float humidity;
    private float windSpeed;
    private float rainfall;
    /**
     * Starts at 0. The class never counts samples itself; the value is only what setSampleCount
     * stored.
     */
    private int sampleCount;

    public float getPressure() {
        return pressure;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public float getHumidity() {
        return humidity;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public float getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(float windSpeed) {
        this.windSpeed = windSpeed;
    }

    public float getRainfall() {
        return rainfall;
    }

    public void setRainfall(float rainfall) {
        this.rainfall = rainfall;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public String getStation() {
        return station;
    }

}

/*
 * Holds a mutable point's x, y and pressure as doubles, all starting at zero by default.
 */
package de.norrolio.signdocmobile;

class GlPoint {

    public GlPoint() {
        x = 0;
        y = 0;
        pressure = 0;
    }

    public GlPoint(double ax, double ay, double p) {
        x = ax;
        y = ay;
        pressure = p;
    }

    public double x, y, pressure;
}

// Stand-in for the vendor's Vatics fisheye-dewarp library: the lens circle a dewarp needs, kept as given.
package com.vatics.dewarp;

public class FecCenter {
    public final int imageWidth;
    public final int imageHeight;
    public final int xCenter;
    public final int yCenter;
    public final int radius;

    public FecCenter(int imageWidth, int imageHeight, int xCenter, int yCenter, int radius) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.xCenter = xCenter;
        this.yCenter = yCenter;
        this.radius = radius;
    }
}

/*
 * Zoom-check query holder with an added found flag.
 */
package app.check;

public final class SurfaceResultVisitor extends QueryHolder {
    public boolean found;

    public SurfaceResultVisitor(ZoomCheck zoomCheck) {
        super(zoomCheck);
    }
}

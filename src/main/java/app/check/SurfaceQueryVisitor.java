/*
 * Holds a zoom check as owner and its shared request as data.
 */
package app.check;

public final class SurfaceQueryVisitor extends QueryHolder {
    public SurfaceQueryVisitor(ZoomCheck zoomCheck) {
        super(zoomCheck);
    }
}

// Stand-in for CameraX's ResolutionSelector under the name the code calls: the rules a use case's
// output size is chosen by.
package app.resolution;

public final class ResolutionSelector {
    public final AspectRatioStrategy preferredRule;
    public final AspectRatioStrategy fallbackRule;
    /** ResolutionSelector's allowed-resolution mode: 0 prefers capture-rate sizes. */
    public final int allowedResolutionMode;

    public ResolutionSelector(AspectRatioStrategy preferredRule, AspectRatioStrategy fallbackRule, int allowedResolutionMode) {
        this.preferredRule = preferredRule;
        this.fallbackRule = fallbackRule;
        this.allowedResolutionMode = allowedResolutionMode;
    }

    @Override
    public String toString() {
        return "ResolutionSelector{" + preferredRule + ", " + fallbackRule + ", mode=" + allowedResolutionMode + "}";
    }
}

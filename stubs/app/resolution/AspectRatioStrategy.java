// Stand-in for CameraX's resolution fallback rules (ResolutionStrategy's FALLBACK_RULE_*) as the
// code names them: which way to go when the wanted size is missing.
package app.resolution;

public enum AspectRatioStrategy {
    NONE,
    /** Take the closest size above the wanted one, else the closest below. */
    HIGHER,
    /** Take the closest size below the wanted one, else the closest above. */
    LOWER
}

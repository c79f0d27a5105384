package app.overlay;

public final class AlertSettings {
 public final boolean overlayEnabled, notificationsEnabled, bubbleEnabled, sound, vibrate, showHeadsUp;
 public final int volumePercent;
 public final String voicePack;
 public final String unit, theme, orientation;
 public final int areaRadiusMeters, marketRadiusMeters;
 public final int nearMeters, farMeters, quietThreshold;
 public final double minRating, maxRating;
 public final Double ratingFilter, minAmount, maxAmount;
 public final String valueMode, soundName;
 public AlertSettings(String unit, int areaRadiusMeters, int marketRadiusMeters, int nearMeters, int farMeters,
   double minRating, double maxRating, boolean vibrate, boolean sound, String soundName,
   boolean showHeadsUp, int quietThreshold, Double ratingFilter, Double minAmount, Double maxAmount,
   String valueMode, String theme, String orientation,
   String voicePack, int volumePercent, boolean notificationsEnabled, boolean bubbleEnabled,
   boolean overlayEnabled) {
  this.overlayEnabled = overlayEnabled;
  // Volume is clamped to 50..100. Example: 30 becomes 50 and 120 becomes 100.
  this.volumePercent = Math.max(50, Math.min(100, volumePercent));
  this.notificationsEnabled = notificationsEnabled; this.bubbleEnabled = bubbleEnabled;
  this.voicePack = voicePack == null ? "" : voicePack.trim();
  this.unit = RunEvaluator.resolveMode(unit); this.areaRadiusMeters = Math.max(0, areaRadiusMeters);
  this.marketRadiusMeters = Math.max(0, marketRadiusMeters); this.nearMeters = Math.max(0, nearMeters);
  this.farMeters = Math.max(0, farMeters); this.minRating = Math.max(0d, Math.min(5d, minRating));
  // maxRating is clamped to the range 0..minRating. The defaults 4.5 and 4.3 pass through
  // unchanged.
  this.maxRating = Math.max(0d, Math.min(this.minRating, maxRating)); this.vibrate = vibrate;
  this.sound = sound;
  this.soundName = "soft".equals(soundName) || "pulse".equals(soundName) ? soundName : "bell";
  this.showHeadsUp = showHeadsUp;
  // Values of 100 or less become 0. Example: 100 becomes 0, while 101 is kept.
  this.quietThreshold = quietThreshold <= 100 ? 0 : quietThreshold;
  this.ratingFilter = ratingFilter == null ? null : Math.max(0d, Math.min(5d, ratingFilter));
  // Negative, NaN or infinite amounts become null, the same as not being set.
  this.minAmount = minAmount == null || !Double.isFinite(minAmount) || minAmount < 0 ? null : minAmount;
  this.maxAmount = maxAmount == null || !Double.isFinite(maxAmount) || maxAmount < 0 ? null : maxAmount;
  // Unrecognised strings fall back to "none", "dark", "horizontal" and "bell" respectively.
  this.valueMode = "amount".equals(valueMode) || "percent".equals(valueMode) ? valueMode : "none";
  this.theme = "light".equals(theme) ? "light" : "dark";
  this.orientation = "vertical".equals(orientation) ? "vertical" : "horizontal";
 }
 public static AlertSettings defaultSettings() {
  // The argument order follows the constructor's signature, not the field declarations.
  return new AlertSettings("hour-km", 5000, 4000, 250, 180, 4.5d, 4.3d,
    true, true, "bell", false, 0, null, null, null, "none", "dark", "horizontal",
    "local-default-v2", 100, true, true, true);
 }
}

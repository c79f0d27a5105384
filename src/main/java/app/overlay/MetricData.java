package app.overlay;

public final class MetricData {
    public final boolean compact;
    public final boolean visible;
    public final Double threshold;
    public final Integer width;
    public final Integer height;
    public final Integer level;
    public final Integer total;
    public final Integer count;
    public final Integer position;
    public final String title;
    public final String status;
    public final String hint;
    public final String unit;
    public final String subtitle;
    public final String detail;
    public final String label;
    public final String brand;
    public final String valueType;
    public final String variant;
    public final String orientation;
    public final String extra;
    public final Double ratio;

    public MetricData(Integer level, Integer count, Integer total, Double ratio, String title, String subtitle, String label, String status, String detail, String hint, boolean visible, boolean compact, String unit, Double threshold, Integer position, String brand, Integer width, Integer height, String valueType, String variant, String orientation, String extra) {
        this.level = level;
        this.count = count;
        this.total = total;
        this.ratio = ratio;
        this.title = title;
        this.subtitle = subtitle;
        this.label = label;
        this.status = status;
        this.detail = detail;
        this.hint = hint;
        this.visible = visible;
        this.compact = compact;
        this.unit = unit;
        this.threshold = threshold;
        this.position = position;
        this.brand = brand == null || brand.trim().isEmpty() ? "Acme" : brand;
        this.width = width;
        this.height = height;
        this.valueType = "amount".equals(valueType) || "percent".equals(valueType) ? valueType : "none";
        this.variant = "light".equals(variant) ? "light" : "dark";
        this.orientation = "vertical".equals(orientation) ? "vertical" : "horizontal";
        this.extra = extra == null ? "" : extra.trim();
    }

    public final boolean isGood() {
        return this.level != null && this.level > 0 && (this.count != null || this.total != null || this.ratio != null) && ("good".equals(this.status) || "attention".equals(this.status) || "".equals(this.status));
    }
}

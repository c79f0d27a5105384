package app.config;

/**
 * Connection settings a PdfReportBridge may hold for its requests. The bridge only keeps a
 * reference to it; nothing in the app reads a setting from it yet.
 */
public final class ConnectionConfig {
}

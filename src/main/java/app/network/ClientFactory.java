/*
 * Supplies the user-agent string and one shared HttpClient for network requests. The static
 * initializer builds the agent from the app's package name, version name and version code, a fixed
 * library tag, the SDK level and the first supported ABI. Any character outside printable ASCII is
 * then replaced. getClient creates the client on its first call, with 20 maximum connections, and
 * returns the same instance afterwards.
 */
package app.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import logging.Logger2;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import httpcore.ClientBuilder;
import httpcore.HttpClient;
import httpcore.SharedHandle;

import org.maplibre.android.MapLibre;

import textio.StringSanitizer;

import dispatch.ConnectionConfig;
import requests.RequestSettings;
import httpapi.HttpClientFactory;

public final class ClientFactory implements HttpClientFactory {
  public RequestSettings settings;
  public static volatile HttpClient client = null;
  public static volatile SharedHandle sharedHandle = null;
  public static final String userAgent;

  static {
    Context ctx = MapLibre.getApplicationContext();
    String appNameVersion = "";
    // If the package lookup fails, the error is logged and the app part stays empty, so the agent
    // starts with the library tag.
    try {
      PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
      appNameVersion = ctx.getPackageName() + "/" + info.versionName + " (" + info.versionCode + ")";
    } catch (Exception e) {
      Logger2.log(e);
    }

    String ua = appNameVersion
      + " MapLibre Android/13.7.1"
      + " (4cf121e)"
      + " Android/" + Build.VERSION.SDK_INT
      + " (" + Build.SUPPORTED_ABIS[0] + ")";

    // Every code point outside printable ASCII is replaced by '?'
    String result = ua;
    int length = ua.length();
    // This pass copies nothing, so result stays ua when every code point is in 32 to 126.
    for (int i = 0; i < length;) {
      int codePoint = ua.codePointAt(i);
      if (codePoint > 31 && codePoint < 127) {
        // charCount moves past both halves of a surrogate pair, so a supplementary character
        // becomes a single '?'.
        i += Character.charCount(codePoint);
      } else {
        final StringSanitizer builder = new StringSanitizer();
        // The valid prefix is copied as is, and the rest is translated: "app/1 é" becomes "app/1
        // ?".
        builder.writeRange(0, i, ua);
        while (i < length) {
          codePoint = ua.codePointAt(i);
          builder.writeCodePoint(codePoint > 31 && codePoint < 127 ? codePoint : '?');
          i += Character.charCount(codePoint);
        }
        result = builder.readString();
        break;
      }
    }
    userAgent = result;
  }

  /**
   * The method is synchronized, so two concurrent first calls cannot both build a client.
   */
  public static synchronized HttpClient getClient() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
    if (client == null) {
      ClientBuilder builder = new ClientBuilder();
      ConnectionConfig config = new ConnectionConfig();
      synchronized (config) {
        config.maxConnections = 20;
      }
      config.apply();
      builder.connectionConfig = config;

      client = new HttpClient(builder);
    }
    return client;
  }
}

package app.overlay;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import br.com.obrevex.copilot.JourneyBubbleService;
import br.com.obrevex.copilot.OfferAccessibilityService;
import br.com.obrevex.copilot.OfferMapActivity;
import br.com.obrevex.copilot.OfferNotificationService;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

public abstract class CopilotHelper {
  private static final int OFFER_DISPLAY_NOTIFICATION_ID = 4935;
  private static final String LAST_OFFER_PREFERENCES = "obrevex_last_offer_maps";

  /**
   * Synchronized on the class so concurrent clears don't interleave. Any RuntimeException is
   * swallowed, so callers such as setCopilotEnabled always carry on.
   */
  public static synchronized void clearLastOfferMaps(Context c) {
    try {
      c.getApplicationContext().getSharedPreferences(LAST_OFFER_PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
      NotificationManager m = c.getSystemService(NotificationManager.class);
      if (m != null) m.cancel(OFFER_DISPLAY_NOTIFICATION_ID);
    } catch (RuntimeException ignored) {}
  }

  /**
   * The live AccessibilityManager list is tried first, then the secure settings; a match from
   * either source returns true.
   */
  public static boolean isAccessibilityServiceEnabled(Context c) {
    ComponentName expectedId = new ComponentName(c, OfferAccessibilityService.class);
    AccessibilityManager manager = (AccessibilityManager) c.getSystemService(Context.ACCESSIBILITY_SERVICE);
    try {
      List<AccessibilityServiceInfo> services =
        manager == null ? null : manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
      if (services != null) {
        for (AccessibilityServiceInfo info : services) {
          if (info == null) continue;
          if (PremiumAccess.matchesPackage(info.getId(), expectedId.getPackageName(), expectedId.getClassName())) return true;
          // Verificação secundária pelo ResolveInfo do serviço.
          ResolveInfo resolveInfo = info.getResolveInfo();
          if (resolveInfo != null && resolveInfo.serviceInfo != null) {
            // Rebuilds a "package/class" id for entries whose getId() did not match.
            String serviceId = resolveInfo.serviceInfo.packageName + "/" + resolveInfo.serviceInfo.name;
            if (PremiumAccess.matchesPackage(serviceId, expectedId.getPackageName(), expectedId.getClassName())) return true;
          }
        }
      }
    } catch (RuntimeException ignored) {
      // Consulta indisponível: caímos para as configurações seguras do aparelho.
    }
    // The secure-settings fallback counts only when accessibility is globally on (value 1).
    if (Settings.Secure.getInt(c.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) return false;
    String enabled = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
    return PremiumAccess.matchesPackage(enabled, expectedId.getPackageName(), expectedId.getClassName());
  }

  public static boolean isNotificationListenerEnabled(Context c) {
    ComponentName expectedId = new ComponentName(c, OfferNotificationService.class);
    // isNotificationListenerAccessGranted exists from API 27. Older devices and failed queries
    // fall through to the secure settings string.
    if (Build.VERSION.SDK_INT >= 27) {
      NotificationManager m = c.getSystemService(NotificationManager.class);
      if (m != null) {
        try {
          if (m.isNotificationListenerAccessGranted(expectedId)) return true;
        } catch (RuntimeException ignored) {
          // Em caso de falha, a configuração segura do aparelho decide.
        }
      }
    }
    String enabled = Settings.Secure.getString(c.getContentResolver(), "enabled_notification_listeners");
    return PremiumAccess.matchesPackage(enabled, expectedId.getPackageName(), expectedId.getClassName());
  }

  public static boolean isFullyEnabled(Context c) {
    // Premium is checked first. Each && stops at the first false, so the later permission checks
    // don't run.
    if (!PremiumAccess.isPremium(c)) return false;
    return isCopilotEnabled(c)
        && Settings.canDrawOverlays(c)
        && isNotificationListenerEnabled(c)
        && isAccessibilityServiceEnabled(c);
  }

  public static boolean isCopilotEnabled(Context c) {
    if (!AccountContext.hasActiveAccount(c)) return false; // Copilot is account-scoped; signed-out state remains off.
    return c.getSharedPreferences(AccountContext.scopedKey("obrevex_copilot_runtime", AccountContext.getActiveAccountHash(c)), Context.MODE_PRIVATE).getBoolean("enabled", false);
  }

  /** The last offer's map actions work while the copilot is on for the active account. */
  public static boolean isOfferMapEnabled(Context c) {
    return isCopilotEnabled(c);
  }

  /** A saved address as the map search takes it: the same cleaning as when it was saved, "" if none. */
  public static String decodeAddress(String saved) {
    return cleanTitle(saved);
  }

  public static boolean isCopilotActive(Context c) {
    if (!isFullyEnabled(c)) return false;
    synchronized (SirenTiming.class) {
      return SirenTiming.accessibilityConnected && SirenTiming.listenerConnected;
    }
  }

  public static String describeAlertSource(ParsedStops result) {
    // Only the first stop decides the source text.
    if (result == null || result.stops.isEmpty()) return "";
    return result.stops.get(0).attention ? "Endereço cadastrado por você" : "Alerta de mercado ativado por você";
  }

  /**
   * Example: two stops, the first with role "embarque", a blank name and address "Rua A", gives
   * "Embarque · Rua A +1".
   */
  public static String buildOfferTitle(ParsedStops result) {
    if (result == null || result.stops.isEmpty()) return "";
    OfferText area = result.stops.get(0);
    String label = area.name.trim().isEmpty() ? area.address : area.name;
    return localizedRole(area.role) + " · " + (label.trim().isEmpty() ? "Área cadastrada" : label.trim())
      + (result.stops.size() > 1 ? " +" + (result.stops.size() - 1) : "");
  }

  public static String getAreaCategory(ParsedStops result) {
    if (result == null || result.stops.isEmpty()) return "";
    // An attention area anywhere in the list wins over a market area. With neither, the result is
    // still "ÁREA DE ATENÇÃO".
    for (OfferText area : result.stops) {
      if (area.attention) return "ÁREA DE ATENÇÃO";
    }
    for (OfferText area : result.stops) {
      if ("market".equals(area.category)) return "MERCADO";
    }
    return "ÁREA DE ATENÇÃO";
  }

  // Normaliza os espaços, corta no primeiro trecho do padrão e remove um rótulo de botão no final.
  public static String cleanTitle(String raw) {
    if (raw == null) return "";
    // Control characters and runs of whitespace collapse to single spaces before matching.
    String t = raw.replaceAll("[\\p{Cntrl}\\s]+", " ").trim();
    Matcher m = OfferParser.distancePattern.matcher(t);
    if (m.find()) t = t.substring(0, m.start()).trim();
    t = t.replaceFirst("(?iu)\\s+(?:selecionar|aceitar corrida|recusar corrida|aceitar|recusar)\\s*$", "").trim();
    // Results shorter than 3 or longer than 500 characters become "".
    return t.length() < 3 || t.length() > 500 ? "" : t;
  }

  public static PendingIntent createOfferMapPendingIntent(Context c, String scope, String key, String kind) {
    // The data URI carries scope, key and kind, so intents for different offers don't compare
    // equal. This keeps FLAG_UPDATE_CURRENT from overwriting one offer's extras with another's.
    Intent i = new Intent(c, OfferMapActivity.class)
      .setData(new Uri.Builder().scheme("obrevex-internal").authority("offer-map").appendPath(scope).appendPath(key).appendPath(kind).build())
      .putExtra("account_scope", scope)
      .putExtra("offer_key", key)
      .putExtra("location_kind", kind)
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    // Pickup and other kinds use separate request codes. FLAG_IMMUTABLE is required for
    // PendingIntents from Android 12 on.
    return PendingIntent.getActivity(c, "pickup".equals(kind) ? 4936 : 4937, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  private static String localizedRole(String role) {
    if ("destino".equalsIgnoreCase(role)) return "Destino";
    if ("embarque".equalsIgnoreCase(role)) return "Embarque";
    // Other non-blank roles are shown unchanged.
    return role == null || role.trim().isEmpty() ? "Oferta" : role;
  }

  public static String formatCents(Integer cents) {
    return cents == null ? "—" : formatNumber(cents / 100.0, 2);
  }

  public static String formatCurrency(Integer cents) {
    // Example: 1990 cents gives "R$ 19,90".
    return cents == null ? "—" : NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(cents / 100.0);
  }

  public static String formatNumber(double value, int maxDigits) {
    NumberFormat format = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
    // Only maxDigits 2 pads to two decimals. Example: formatNumber(1234.5, 2) gives "1.234,50",
    // and formatNumber(1234.5, 1) gives "1.234,5".
    format.setMinimumFractionDigits(maxDigits == 2 ? 2 : 0);
    format.setMaximumFractionDigits(maxDigits);
    return format.format(value);
  }

  public static void setCopilotEnabled(Context c, boolean enabled) {
    Context app = c.getApplicationContext();
    // Turning on requires the master switch. Turning off always clears the saved offer maps, even
    // without an account.
    if (enabled && !CopilotGeo.isMasterEnabled(app)) return;
    if (!enabled) clearLastOfferMaps(app);
    // Without an account, enabling stops here, while disabling still broadcasts below.
    if (!AccountContext.hasActiveAccount(app)) {
      if (enabled) return; // Sem conta ativa o copiloto não é ligado.
    } else {
      String accountHash = AccountContext.hashAccountId(AccountContext.getActiveAccountId(app));
      app.getSharedPreferences(AccountContext.scopedKey("obrevex_copilot_runtime", accountHash), Context.MODE_PRIVATE)
        .edit()
        .putBoolean("enabled", enabled)
        .apply();
    }
    final String activeAccountHash = AccountContext.hashAccountId(AccountContext.getActiveAccountId(app));
    // The broadcast is limited to this app's package, so only its own receivers get it.
    app.sendBroadcast(new Intent("br.com.obrevex.copilot.teste.COPILOT_STATE_CHANGED")
      .setPackage(app.getPackageName())
      .putExtra("enabled", enabled)
      .putExtra("account_scope", activeAccountHash));
    JourneyBubbleService.broadcastAccountRuntime(app);
  }

}

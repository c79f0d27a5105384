package app.camera;

import app.tasks.BackendResponse;
import app.tasks.CameraRegistry;
import app.tasks.EventSendTask;
import app.tasks.ImageAvailableCallback;
import app.tasks.SurfaceUpdateListener;
import app.tasks.TaskRunnable;

import app.tasks2.ProcessorNode;
import app.tasks2.SurfaceOutput;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import app.media.FrameIndex;

import app.threads.BackgroundExecutor;
import app.threads.TraceLogger;

import br.com.obrevex.copilot.AreasMapActivity;
import br.com.obrevex.copilot.JourneyBubbleService;
import br.com.obrevex.copilot.OfferAccessibilityService;

import app.collect.CctLogger;
import app.collect.Logger2;

import app.overlay.CommunityReports;
import app.overlay.SimulationRefreshTask;
import app.overlay.StateListener;
import app.overlay.WatermarkRenderer;

import app.bridge.ResultCallback;

import app.credentials.CancellationCallback;
import app.credentials.playservices.ResultHandler;

import app.listeners.ResultListener;

import app.futures.Completer;
import app.futures.FutureResolver;

import app.playtasks.CompleteListener;
import app.playtasks.FailureCallback;
import app.playtasks.PendingTask;

import app.asyncfn.AsyncFunction;
import app.functions.Function;
import app.sync.CriticalSection;
import app.pending.PendingFuture;
import app.pipeline.AsyncTransform;
import app.preview.OverlayFrame;

import app.transport.CctTransport;
import app.transport.HttpRequest;
import app.encoding.DataEncoder;
import app.payload.LogBatch;
import app.payload.LogResponse;
import app.json.EncoderConfig;
import app.json.JsonWriterEncoder;
import app.errors.EncodingException;

import app.handlers.HandlerExecutor;

import app.storage.ClientMetricsSource;
import app.storage.EventCleaner;
import app.storage.SchedulerQueue;
import app.metrics.ClientMetrics;
import app.scheduling.RowCallback;

import app.zsl.ZslImageHandler;
import app.buffers.RingBuffer;

import app.audio.AudioController;
import app.session.CaptureHolder;
import app.session.FrameCapture;
import app.availability.CameraFetcher;

import app.billing.PurchaseOutcome;
import app.billing.PurchaseRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import app.camera3.CameraConfig;
import app.camera3.CloseableStream;
import app.camera3.ConfigCallback;

/**
 * Implements many callback interfaces at once. kind picks the branch in methods that switch on it,
 * and target is cast to the type that branch expects, so a mismatched kind and target fails with
 * ClassCastException.
 */
public final class DispatchAdapter implements ImageAvailableCallback, FutureResolver, CompleteListener, ConfigCallback, AsyncFunction, Function, StateListener, FailureCallback, CriticalSection, play.PurchasesUpdatedListener {
   public final int kind;
   public final Object target;

   public DispatchAdapter(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Posts a log batch as gzip-compressed JSON. The outcome becomes a BackendResponse holding a
    * status, an optional redirect URL and a next-request delay.
    */
   public BackendResponse sendRequest(Object request) throws IOException {
      HttpRequest httpRequest = (HttpRequest)request;
      CctTransport transport = (CctTransport)this.target;
      URL url = httpRequest.url;
      String tag = "TRuntime.".concat("CctTransportBackend");
      if (Log.isLoggable(tag, 4)) {
         Log.i(tag, String.format("Making request to: %s", url));
      }

      HttpURLConnection connection = (HttpURLConnection)httpRequest.url.openConnection();
      // The connect timeout is fixed at 30 s; the read timeout comes from the transport.
      connection.setConnectTimeout(30000);
      connection.setReadTimeout(transport.readTimeout);
      connection.setDoOutput(true);
      // Redirects are not followed, so 301, 302 and 307 reach the redirect branch below instead of
      // being resolved here.
      connection.setInstanceFollowRedirects(false);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.8"));
      connection.setRequestProperty("Content-Encoding", "gzip");
      connection.setRequestProperty("Content-Type", "application/json");
      connection.setRequestProperty("Accept-Encoding", "gzip");
      String apiKey = httpRequest.apiKey;
      // The key header is sent only when a key is present.
      if (apiKey != null) {
         connection.setRequestProperty("X-Goog-Api-Key", apiKey);
      }

      // Only failures while opening and writing the body are mapped to 500/400 responses.
      try (OutputStream outputStream = connection.getOutputStream();
           OutputStream stream = new GZIPOutputStream(outputStream)) {
         DataEncoder encoder = transport.encoder;
         LogBatch batch = httpRequest.batch;
         BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
         EncoderConfig config = (EncoderConfig)encoder.config;
         JsonWriterEncoder jsonEncoder = new JsonWriterEncoder(writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNullValues);
         jsonEncoder.encode(batch);
         jsonEncoder.finish();
         jsonEncoder.jsonWriter.flush();
      } catch (ConnectException | UnknownHostException e) {
         CctLogger.error("CctTransportBackend", "Couldn't open connection, returning with 500", e);
         return new BackendResponse(500, null, 0L);
      } catch (EncodingException | IOException e) {
         CctLogger.error("CctTransportBackend", "Couldn't encode request, returning with 400", e);
         return new BackendResponse(400, null, 0L);
      }

      // Reading the status after the body is written can still throw IOException, and that
      // exception propagates out of this method.
      int responseCode = connection.getResponseCode();
      Integer code = responseCode;
      String statusTag = "TRuntime.".concat("CctTransportBackend");
      if (Log.isLoggable(statusTag, 4)) {
         Log.i(statusTag, String.format("Status Code: %d", code));
      }

      CctLogger.debug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
      CctLogger.debug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));
      // A redirect returns its Location with no delay. Any other non-200 status returns just the
      // code.
      if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
         if (responseCode != 200) {
            return new BackendResponse(responseCode, null, 0L);
         }

         try (InputStream inputStream = connection.getInputStream();
              InputStream stream = "gzip".equals(connection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream) {
            long nextRequestMillis = LogResponse.parse(new BufferedReader(new InputStreamReader(stream))).nextRequestMillis;
            return new BackendResponse(responseCode, null, nextRequestMillis);
         }
      } else {
         String location = connection.getHeaderField("Location");
         // If the Location header is missing, new URL throws MalformedURLException, an
         // IOException, out of this method.
         return new BackendResponse(responseCode, new URL(location), 0L);
      }
   }

   @Override
   public PendingFuture apply(Object input) {
      return (PendingFuture)((AsyncTransform)this.target).transform(input);
   }

   @Override
   public void onComplete(PendingTask task) {
      Pattern pattern = OfferAccessibilityService.TRIP_METRIC_PATTERN;
      ((Bitmap)this.target).recycle();
   }

   @Override
   public String attachCompleter(Completer completer) {
      switch (this.kind) {
         case 1:
            CameraRegistry registry = (CameraRegistry)this.target;
            // The completer is set under the registry lock so it is written together with other
            // state guarded by that lock.
            synchronized(registry.lock) {
               registry.deinitCompleter = completer;
               return "CameraRepository-deinit";
            }
         case 2:
            ReferralStore store = (ReferralStore)this.target;
            // Throws NullPointerException here if the target is null, before any task is queued.
            store.getClass();
            BackgroundExecutor.instance().execute(new TaskRunnable(store, 7, completer));
            // The uptime in the label tells apart repeated fetches on the same store.
            return store + " [fetch@" + SystemClock.uptimeMillis() + "]";
         case 7:
            ProcessorNode node = (ProcessorNode)this.target;
            node.completer = completer;
            return "SettableFuture hashCode: " + node.hashCode();
         case 8:
            ((SurfaceOutput)this.target).closeCompleter = completer;
            return "SurfaceOutputImpl close future complete";
         case 11:
            AudioController audio = (AudioController)this.target;
            audio.executor.execute(new app.dispatch.TaskRunnable(audio, 8, completer));
            return "AudioSource-release";
         case 23:
            FrameCapture capture = (FrameCapture)this.target;
            capture.getClass();
            app.overlay.TaskRunnable task = new app.overlay.TaskRunnable(capture, 12, completer);
            capture.executor.execute(task);
            return "updateSessionConfigAsync";
         case 25:
            CameraFetcher fetcher = (CameraFetcher)this.target;
            ((Executor)fetcher.executor).execute(new app.overlay.TaskRunnable(fetcher, 17, completer));
            return "FetchData for CameraAvailability";
         default:
            CaptureHolder holder = (CaptureHolder)this.target;
            holder.completer = completer;
            return "RequestCompleteListener[" + holder + "]";
      }
   }

   @Override
   public Object map(Object input) {
      switch (this.kind) {
         case 12:
            long timestamp = (Long)input;
            return ((FrameIndex)this.target).frameAt(timestamp);
         default:
            OverlayFrame frame = (OverlayFrame)input;
            WatermarkRenderer renderer = (WatermarkRenderer)this.target;
            renderer.getClass();
            if (frame.canvas == null) {
               // The canvas is locked only once and reused on later calls for the same frame.
               frame.canvas = frame.surface.lockCanvas(null);
            }

            Canvas canvas = frame.canvas;
            // Clears the previous drawing to transparent before redrawing.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // Normalises any angle into 0..359, e.g. -90 becomes 270 and 450 becomes 90.
            int rotation = (frame.rotationDegrees % 360 + 360) % 360;
            Rect rect = frame.cropRect;
            float width = rect.width();
            float height = rect.height();
            float rotatedWidth;
            // At 90 or 270 degrees the sides swap, e.g. a 1920x1080 crop becomes 1080x1920.
            if (rotation != 90 && rotation != 270) {
               rotatedWidth = width;
            } else {
               rotatedWidth = height;
            }

            float rotatedHeight = rotation != 90 && rotation != 270 ? height : width;
            // An empty or inverted crop draws nothing but still returns TRUE.
            if (!(width <= 0.0F) && !(height <= 0.0F)) {
               // Maps three corners of the crop rectangle into the rotated, optionally mirrored frame.
               float left = rect.left;
               float[] srcPoints = renderer.srcPoints;
               srcPoints[0] = left;
               float top = srcPoints[1] = rect.top;
               srcPoints[2] = rect.right;
               srcPoints[3] = top;
               srcPoints[4] = left;
               srcPoints[5] = rect.bottom;

               for(int i = 0; i < 3; ++i) {
                  int xIndex = i * 2;
                  float x = srcPoints[xIndex] - rect.left;
                  int yIndex = xIndex + 1;
                  float y = srcPoints[yIndex] - rect.top;
                  // Only multiples of 90 rotate the points. Example for 90 degrees with width 100
                  // and height 50: (0,0) maps to (50,0), (100,0) to (50,100) and (0,50) to (0,0).
                  if (rotation == 90) {
                     float rotatedX = height - y;
                     y = x;
                     x = rotatedX;
                  } else if (rotation == 180) {
                     x = width - x;
                     y = height - y;
                  } else if (rotation == 270) {
                     float rotatedX = y;
                     y = width - x;
                     x = rotatedX;
                  }

                  // Mirroring flips x across the rotated width.
                  if (frame.mirrored) {
                     x = rotatedWidth - x;
                  }

                  float[] dstPoints = renderer.dstPoints;
                  dstPoints[xIndex] = x;
                  dstPoints[yIndex] = y;
               }

               Matrix matrix = renderer.matrix;
               matrix.reset();
               Matrix inverseMatrix = renderer.inverseMatrix;
               inverseMatrix.reset();
               // If the three points give no mapping, or the mapping cannot be inverted, the label
               // is skipped.
               if (matrix.setPolyToPoly(renderer.srcPoints, 0, renderer.dstPoints, 0, 3) && matrix.invert(inverseMatrix)) {
                  // Draws the label in the top-right corner of the rotated frame.
                  int save = canvas.save();
                  canvas.clipRect(rect);
                  // With the inverse applied, coordinates in the rotated frame land on the crop
                  // rectangle of the canvas.
                  canvas.concat(inverseMatrix);
                  float min = Math.min(rotatedWidth, rotatedHeight);
                  // Text is 3.5% and padding 1.5% of the shorter side, e.g. 37.8 px text and 16.2
                  // px padding when that side is 1080.
                  float textSize = min * 0.035F;
                  float padding = min * 0.015F;
                  Paint textPaint = renderer.textPaint;
                  textPaint.setTextSize(textSize);
                  float textWidth = textPaint.measureText("TripGauge");
                  // The box is inset by one text size from the right and top edges.
                  float right = rotatedWidth - textSize;
                  float boxLeft = right - textWidth - 2.0F * padding;
                  // ascent() is negative, so subtracting it moves the baseline down below the box
                  // top.
                  float baseline = textSize + padding - textPaint.ascent();
                  canvas.drawRoundRect(boxLeft, textSize, right, textPaint.descent() + baseline + padding, padding, padding, renderer.shadowPaint);
                  canvas.drawText("TripGauge", boxLeft + padding, baseline, textPaint);
                  // Undoes the clip and the inverse matrix so later drawing on this canvas is
                  // unaffected.
                  canvas.restoreToCount(save);
               }
            }

            return Boolean.TRUE;
      }
   }

   @Override
   public void onResult(Object result) {
      switch (this.kind) {
         case 3:
            CredentialProviderPlayServicesImpl.$r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc((CancellationCallback)this.target, result);
            return;
         case 4:
            ((ResultHandler)this.target).invoke(result);
            return;
         case 5:
            ResultHandler handler = (ResultHandler)this.target;
            handler.invoke(result);
            return;
         default:
            ((ResultListener)this.target).invoke(result);
      }
   }

   @Override
   public void onStateChanged(String key, boolean changed) {
      switch (this.kind) {
         case 14:
            boolean foreground = AreasMapActivity.foregroundActive;
            AreasMapActivity activity = (AreasMapActivity)this.target;
            if (activity.isAlive() && changed && CommunityReports.getRevision(activity) != activity.lastSettingsStamp) {
               activity.loadAreas();
            }
            return;
         default:
            // Same check as kind 14, but the activity is reached through the task.
            SimulationRefreshTask task = (SimulationRefreshTask)this.target;
            task.getClass();
            boolean foregroundState = AreasMapActivity.foregroundActive;
            AreasMapActivity taskActivity = task.activity;
            if (taskActivity.isAlive() && changed && CommunityReports.getRevision(taskActivity) != taskActivity.lastSettingsStamp) {
               taskActivity.loadAreas();
            }
      }
   }

   @Override
   public void onConfig(CameraConfig config) {
      ((HandlerExecutor)this.target).config = config;
   }

   public void showSyncToast(String title, String message) {
      JourneyBubbleService.showOfflineSavedNotice((JourneyBubbleService)this.target, title, message);
   }

   @Override
   public Object execute() {
      Object value = this.target;
      switch (this.kind) {
         case 28:
            SchedulerQueue metricsStore = (SchedulerQueue)(ClientMetricsSource)value;
            metricsStore.getClass();
            int initial = ClientMetrics.INITIAL;
            ComponentHolder holder = new ComponentHolder();
            holder.primary = null;
            holder.secondary = new ArrayList<>();
            holder.tertiary = null;
            holder.quaternary = "";
            // The map and holder are handed to the row callback, which builds the metrics from
            // them.
            HashMap map = new HashMap<>();
            SQLiteDatabase metricsDatabase = metricsStore.getDatabase();
            metricsDatabase.beginTransaction();

            ClientMetrics metrics;
            try {
               metrics = (ClientMetrics)SchedulerQueue.queryWith(metricsDatabase.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new EventSendTask(metricsStore, map, holder, 13));
               metricsDatabase.setTransactionSuccessful();
            } finally {
               metricsDatabase.endTransaction();
            }

            return metrics;
         default:
            // Deletes events older than the configured maximum age.
            SchedulerQueue store = (SchedulerQueue)(EventCleaner)value;
            // Example: a clock at 100,000,000 ms and a maximum age of 86,400,000 ms give a cutoff
            // of 13,600,000 ms.
            long cutoff = store.clock.getTime() - store.config.maxAgeMillis;
            SQLiteDatabase database = store.getDatabase();
            database.beginTransaction();

            int deleted;
            try {
               String[] args = new String[]{String.valueOf(cutoff)};
               // Counts per transport use the same cutoff inside the same transaction as the
               // delete, so they cover the rows removed next.
               SchedulerQueue.queryWith(database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", args), new RowCallback(2, store));
               deleted = database.delete("events", "timestamp_ms < ?", args);
               database.setTransactionSuccessful();
            } finally {
               database.endTransaction();
            }

            // Returns 0 when no event is older than the cutoff.
            return deleted;
      }
   }

   @Override
   public void onImageAvailable(SurfaceUpdateListener reader) {
      try {
         switch (this.kind) {
            case 0:
               ((ReferralStore)this.target).getClass();

               try {
                  AutoCloseable closeable = reader.acquireLatestImage();
                  if (closeable != null) {
                     TraceLogger.checkThread();
                     Logger2.warn("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: " + closeable);
                     closeable.close();
                  }
               } catch (IllegalStateException e) {
               }
               return;
            default:
               ZslImageHandler handler = (ZslImageHandler)this.target;
               handler.getClass();

               try {
                  CloseableStream image = reader.acquireLatestImage();
                  if (image != null) {
                     ((RingBuffer)handler.imageBuffer).enqueue(image);
                  }
               } catch (IllegalStateException e) {
                  Logger2.error("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + e.getMessage());
               }
         }
      } catch (Throwable thrown) {
         // Rethrows checked exceptions unchanged instead of wrapping them.
         throw rethrow(thrown);
      }
   }

   /**
    * Returns at once when no callback is waiting. Otherwise exactly one result message or JSON
    * payload is sent.
    */
   public void handlePurchaseUpdate(PurchaseOutcome outcome, List purchases) {
      ComponentHolder holder = (ComponentHolder)this.target;
      if ((ResultCallback)holder.tertiary == null) {
         return;
      }

      int responseCode = outcome.responseCode;
      // Outcome code 1 sends a cancellation message.
      if (responseCode == 1) {
         holder.sendResult("Compra cancelada.", true);
         return;
      }

      String productId;
      // Only code 0 with a non-empty purchase list is checked further. Everything else gets the
      // generic failure message at the end.
      if (responseCode == 0 && purchases != null && !purchases.isEmpty()) {
         for(PurchaseRecord purchase : (List<PurchaseRecord>)purchases) {
            // A missing purchaseState defaults to 1. A pending purchase stops the loop with the
            // pending message, even if a later purchase is complete.
            if (purchase.json.optInt("purchaseState", 1) == 4) {
               holder.sendResult("O pagamento está pendente. O Premium será liberado quando a Google Play confirmar.", false);
               return;
            }

            JSONObject json = purchase.json;
            if (json.optInt("purchaseState", 1) != 4) {
               Iterator iterator = purchase.getProducts().iterator();

               // Takes the first product that matches one of the two plan ids. An empty string
               // means no product matched.
               while(true) {
                  if (!iterator.hasNext()) {
                     productId = "";
                     break;
                  }

                  productId = (String)iterator.next();
                  if ("obrevex_premium_monthly".equals(productId) || "obrevex_premium_annual".equals(productId)) {
                     break;
                  }
               }

               // A purchase with no matching plan is skipped. If every purchase is skipped, the
               // mismatch message is sent.
               if (!productId.isEmpty()) {
                  JSONObject result = new JSONObject();

                  try {
                     result.put("requestId", (String)holder.quaternary);
                     result.put("ok", true);
                     // Uses "token" if present, then "purchaseToken", then the empty string.
                     result.put("purchaseToken", json.optString("token", json.optString("purchaseToken")));
                     result.put("productId", productId);
                     String orderId = json.optString("orderId");
                     Object orderValue;
                     // put with a null value removes the key, so an empty orderId leaves orderId
                     // out of the JSON.
                     if (TextUtils.isEmpty(orderId)) {
                        orderValue = null;
                     } else {
                        orderValue = orderId;
                     }

                     result.put("orderId", orderValue);
                     result.put("purchaseState", "PURCHASED");
                     // acknowledged counts as true when the field is absent.
                     result.put("acknowledged", json.optBoolean("acknowledged", true));
                  } catch (JSONException e) {
                  }

                  // The callback and request id are cleared before delivery, so a later update
                  // returns early and the result is delivered only once.
                  ResultCallback callback = (ResultCallback)holder.tertiary;
                  holder.tertiary = null;
                  holder.quaternary = null;
                  if (callback != null) {
                     callback.deliver(result.toString());
                  }

                  return;
               }
            }
         }

         holder.sendResult("A compra retornada pela Google Play não corresponde a um plano do TripGauge.", false);
         return;
      }

      holder.sendResult("Não foi possível confirmar a compra na Google Play. Tente novamente.", false);
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}

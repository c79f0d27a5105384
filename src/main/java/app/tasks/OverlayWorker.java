/*
 * Combines several unrelated roles in one class, chosen by the variant number and five untyped
 * Object slots that each role reads with its own casts. The roles are: turning clipped geometry
 * into labelled region lists, a consent and permission flow before starting community services,
 * validating builders for surface and audio settings, a provider whose get() assembles an object
 * from five providers, a dual-surface output transform, a short tone preview driven by main-thread
 * handler tasks, and request formatting. Each constructor fixes the variant and fills the slots
 * its role expects, and callers fill the rest. Calling a method that belongs to another role
 * reinterprets those slots and can fail with ClassCastException.
 */
package app.tasks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Range;
import android.util.Size;

import b2.e4_2;

import br.com.obrevex.copilot.CommunityDemoService;
import br.com.obrevex.copilot.CommunityMonitorService;
import br.com.obrevex.copilot.MainActivity;

import app.bridge.ResultCallback;
import app.overlay.AccountContext;
import app.overlay.CancelDialogListener;
import app.overlay.CommunityHelper;
import app.overlay.CopilotGeo;
import app.overlay.DialogClickListener;
import app.overlay.FontDialogBuilder;
import app.overlay.SirenTiming;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * get() is implemented for p1.b, but only the variant-9 slot layout gives it the providers it
 * casts to.
 */
public final class OverlayWorker implements p1.b {
   // Selects which role this instance plays; the slots below are interpreted per variant.
   public final int variant;
   /**
    * Slot meanings depend on the role. Geometry uses first for the region list, second for the
    * clip envelope, third for the ring clipper and fourth for the line limiter. Authorization uses
    * first for the activity, second for the pending action ("" when idle), third for the account
    * hash and fourth for the status message. Tone preview uses first for the handler, second for
    * the generator, third for the pulse task, fourth for the stop task and fifth for the listener.
    */
   public Object first;
   public Object second;
   public Object third;
   public Object fourth;
   public Object fifth;

   /**
    * Leaves every slot null, so the builder methods below report each slot a caller never set as a
    * missing property.
    */
   public OverlayWorker(int variant) {
      this.variant = variant;
   }

   public OverlayWorker() {
      this.variant = 7;
      // The main-looper handler makes the pulse and stop tasks that playTone posts run on the main
      // thread, the same thread that stopTone cancels them from.
      this.first = new Handler(Looper.getMainLooper());
   }

   public OverlayWorker(MainActivity activity) {
      this.variant = 6;
      // These empty strings are needed: isAuthorizationActive and startAuthorization call isEmpty
      // on the second slot, and "" means no authorization is pending.
      this.second = "";
      this.third = "";
      this.fourth = "";
      this.first = activity;
   }

   /**
    * Variant 8 is the request used by toString and toBuilder: url, method, headers, tags and body.
    */
   public OverlayWorker(k3.s_2 url, String method, k3.q_2 headers, e4_2 body, Map tags) {
      this.variant = 8;
      this.first = url;
      this.second = method;
      this.third = headers;
      // Tags go into the fourth slot and the body into the fifth, which is not the parameter
      // order; toString and toBuilder read them by slot.
      this.fourth = tags;
      this.fifth = body;
   }

   public OverlayWorker(O2.a_2 executorProvider, O2.a_2 registryProvider, n1.o_2 schedulerProvider,
         O2.a_2 storeProvider, O2.a_2 guardProvider) {
      // The providers are only stored here; get() resolves all five each time it is called.
      this.variant = 9;
      this.first = executorProvider;
      this.second = registryProvider;
      this.third = schedulerProvider;
      this.fourth = storeProvider;
      this.fifth = guardProvider;
   }

   public OverlayWorker(AngleMath camera, AngleMath secondaryCamera, L.f processor) {
      // The processor sits in the first slot and the two cameras in the second and third, where
      // transform and linkOutputEdge read them.
      this.variant = 1;
      this.second = camera;
      this.third = secondaryCamera;
      this.first = processor;
   }

   /**
    * Dispatches on the geometry's concrete type and appends R3.d_2 regions to the list in the
    * first slot. It skips null geometries, geometries whose z() is true, and geometries whose
    * envelope r() fails the clip envelope's o test. Collections recurse with the same index.
    */
   public void collectOverlayRegions(int index, D3.i_2 geometry) {
      if (geometry != null && !geometry.z()) {
         D3.h_2 bounds = geometry.r();
         D3.h_2 clip = (D3.h_2) this.second;
         // One counter is shared by whichever branch below loops over parts or holes.
         int i = 0;
         if (clip != null && !clip.o(bounds)) {
            return;
         }

         if (geometry instanceof D3.z_2) {
            D3.z_2 polygon = (D3.z_2) geometry;
            // The shell goes in with hole=false before any hole, so its region precedes the hole
            // regions in the list for the same index.
            this.addSegmentRegion(polygon.T, false, index);

            while (true) {
               D3.u_2[] holes = polygon.U;
               if (i >= holes.length) {
                  return;
               }

               this.addSegmentRegion(holes[i], true, index);
               ++i;
            }
         }

         if (geometry instanceof D3.s_2) {
            D3.s_2 line = (D3.s_2) geometry;
            if (!line.z()) {
               D3.h_2 lineBounds = line.r();
               D3.h_2 lineClip = (D3.h_2) this.second;
               if (lineClip == null || lineClip.o(lineBounds)) {
                  D3.a_2[] points = line.T.R;
                  // Long lines not fully inside the clip box are first split into sections.
                  if ((A.j_2) this.fourth != null && points.length > 20) {
                     D3.h_2 envelope = line.r();
                     // Splitting only runs when a limiter exists, the line has more than 20
                     // points, and the b test of the clip envelope against the line's envelope
                     // fails; otherwise the whole line is handled below.
                     if (!((D3.h_2) this.second).b(envelope)) {
                        D3.a_2[] source = line.T.R;
                        A.j_2 limiter = (A.j_2) this.fourth;
                        // The limiter is reused for every line, so its pending point R, open
                        // section Q and finished list S must be reset here; otherwise sections
                        // from an earlier line would be emitted again.
                        limiter.R = null;
                        limiter.Q = null;
                        limiter.S = new ArrayList<>();

                        for (int k = 0; k < source.length; ++k) {
                           D3.a_2 point = source[k];
                           D3.h_2 limitEnvelope = (D3.h_2) limiter.P;
                           // A point passing the limit envelope's k test is handed straight to
                           // limiter.f and does not change R.
                           if (limitEnvelope.k(point)) {
                              limiter.f(point);
                           } else {
                              D3.a_2 lastOutside = (D3.a_2) limiter.R;
                              // For a point that fails the k test, the open section is closed when
                              // there is no earlier failing point and no open section, or when the
                              // segment from the earlier failing point fails the l test. Closing
                              // appends the pending point, stores the section's coordinates in S
                              // and clears Q. Otherwise both the earlier and the current point go
                              // to f. Either way the current point becomes the new R.
                              if (lastOutside == null ? (D3.c_2) limiter.Q == null : !limitEnvelope.l(lastOutside, point)) {
                                 D3.c_2 section = (D3.c_2) limiter.Q;
                                 if (section != null) {
                                    D3.a_2 pending = (D3.a_2) limiter.R;
                                    if (pending != null) {
                                       section.c(pending, false);
                                       limiter.R = null;
                                    }

                                    D3.a_2[] finished = ((D3.c_2) limiter.Q).d();
                                    ((ArrayList) limiter.S).add(finished);
                                    limiter.Q = null;
                                 }
                              } else {
                                 limiter.f((D3.a_2) limiter.R);
                                 limiter.f(point);
                              }

                              limiter.R = point;
                           }
                        }

                        // The loop ends without closing the last section, so it is closed here the
                        // same way, pending point included.
                        D3.c_2 lastSection = (D3.c_2) limiter.Q;
                        if (lastSection != null) {
                           D3.a_2 pending = (D3.a_2) limiter.R;
                           if (pending != null) {
                              lastSection.c(pending, false);
                              limiter.R = null;
                           }

                           D3.a_2[] finished = ((D3.c_2) limiter.Q).d();
                           ((ArrayList) limiter.S).add(finished);
                           limiter.Q = null;
                        }

                        for (D3.a_2[] part : (ArrayList<D3.a_2[]>) limiter.S) {
                           // Sections shorter than two points cannot form a segment and are
                           // dropped.
                           if (part.length < 2) {
                              continue;
                           }

                           Z3.c_2 info = new Z3.c_2();
                           // Line regions carry b=1, c=false and d=0, the same labels as the
                           // unsplit path at the end of this branch.
                           info.c = false;
                           info.d = 0;
                           info.a = index;
                           info.b = 1;
                           R3.d_2 region = new R3.d_2(part, info);
                           ((ArrayList) this.first).add(region);
                        }

                        // Returning here stops the whole line from also being added as one region
                        // below.
                        return;
                     }
                  }

                  // Unsplit lines use the coordinates as returned by D3.b.e, and nothing is added
                  // if fewer than two remain.
                  D3.a_2[] cleaned = D3.b.e(line.T.R);
                  if (cleaned.length >= 2) {
                     Z3.c_2 info = new Z3.c_2();
                     info.c = false;
                     info.d = 0;
                     info.a = index;
                     info.b = 1;
                     R3.d_2 region = new R3.d_2(cleaned, info);
                     ((ArrayList) this.first).add(region);
                  }
               }
            }
         } else {
            if (geometry instanceof D3.v_2) {
               // Both this type and the next recurse into every part with no dimension check,
               // unlike the general collection case below.
               D3.j_2 collection = (D3.v_2) geometry;

               while (true) {
                  D3.i_2[] parts = collection.T;
                  if (i >= parts.length) {
                     return;
                  }

                  this.collectOverlayRegions(index, parts[i]);
                  ++i;
               }
            }

            if (geometry instanceof D3.x_2) {
               D3.j_2 collection = (D3.x_2) geometry;

               while (true) {
                  D3.i_2[] parts = collection.T;
                  if (i >= parts.length) {
                     return;
                  }

                  this.collectOverlayRegions(index, parts[i]);
                  ++i;
               }
            }

            if (geometry instanceof D3.j_2) {
               D3.j_2 collection = (D3.j_2) geometry;
               int dimension = geometry.q();

               while (true) {
                  D3.i_2[] parts = collection.T;
                  if (i >= parts.length) {
                     return;
                  }

                  D3.i_2 part = parts[i];
                  // Parts already visited have been added to the list before a part with a
                  // different q() triggers the exception, so a caller catching it holds a partial
                  // result.
                  if (part.q() != dimension) {
                     break;
                  }

                  this.collectOverlayRegions(index, part);
                  ++i;
               }

               throw new IllegalArgumentException("Overlay input is mixed-dimension");
            }
         }
      }
   }

   /**
    * Appends one ring region, or nothing when the ring's z() is true or its envelope fails the
    * clip envelope's o test. If a clipper exists and the clip envelope's b test of the ring
    * envelope fails, the ring is cut against four edges in turn before being labelled.
    */
   public void addSegmentRegion(D3.u_2 ring, boolean hole, int index) {
      if (ring.z()) {
         return;
      }

      D3.h_2 bounds = ring.r();
      D3.h_2 clip = (D3.h_2) this.second;
      if (clip != null && !clip.o(bounds)) {
         return;
      }

      D3.a_2[] points = ring.T.R;
      D3.h_2 ringBounds = ring.r();
      if ((Z3.n_2) this.third != null && !((D3.h_2) this.second).b(ringBounds)) {
         Z3.n_2 clipper = (Z3.n_2) this.third;

         // Clip the ring against each of the four box edges in turn.
         for (int edge = 0; edge < 4; ++edge) {
            boolean closeRing = edge == 3;
            D3.c_2 clipped = new D3.c_2();
            // Starting previous at the last point makes the closing segment, from the last point
            // back to the first, take part in each edge pass.
            D3.a_2 previous = points[points.length - 1];
            int k = 0;

            while (k < points.length) {
               D3.a_2 current = points[k];
               // For each segment, the current point is kept (as a copy) when clipper.b passes for
               // this edge. The point a(previous, current, edge) is inserted whenever b's result
               // differs between previous and current, so a segment that only leaves the edge
               // still adds its crossing.
               if (clipper.b(edge, current)) {
                  if (!clipper.b(edge, previous)) {
                     clipped.c(clipper.a(previous, current, edge), false);
                  }

                  clipped.c(current.b(), false);
               } else if (clipper.b(edge, previous)) {
                  clipped.c(clipper.a(previous, current, edge), false);
               }

               ++k;
               previous = current;
            }

            // Only after the fourth edge is the ring re-closed. A copy of the first point is
            // appended when the d test says it differs from the last point.
            if (closeRing && clipped.size() > 0) {
               D3.a_2 start = (D3.a_2) clipped.get(0);
               if (!start.d((D3.a_2) clipped.get(clipped.size() - 1))) {
                  clipped.add(start.b());
               }
            }

            points = clipped.d();
            // Once a pass leaves no points, the remaining edges are skipped and the length check
            // below discards the ring.
            if (points.length == 0) {
               break;
            }
         }
      } else {
         // Rings that are not clipped use the coordinates as returned by D3.b.e.
         points = D3.b.e(ring.T.R);
      }

      if (points.length < 2) {
         return;
      }

      // Orientation is taken from the unclipped ring.T, not from the clipped points.
      boolean clockwise = b2.o_2.b(ring.T);
      // With r = b2.o_2.b(ring.T), a shell gets +1 when r is false and -1 when r is true, while a
      // hole gets +1 when r is true. So a shell with r=false gets 1 and a hole with r=false gets
      // -1.
      int depthDelta = (hole ? clockwise : !clockwise) ? 1 : -1;
      Z3.c_2 info = new Z3.c_2();
      info.a = index;
      // Rings are labelled b=2 against b=1 for lines, and c records whether the ring is a hole.
      info.b = 2;
      info.d = depthDelta;
      info.c = hole;
      R3.d_2 region = new R3.d_2(points, info);
      ((ArrayList) this.first).add(region);
   }

   /**
    * Advances authorization by one step per call. It requests location (7621, only for "enable"),
    * then notifications (7622, only on SDK 33 or later), then the overlay settings screen (7623),
    * returning after the first one missing. Only when all are granted does it clear the pending
    * state and act. If authorization is no longer active, it just clears the pending action.
    */
   public void requestPermissions() {
      if (!this.isAuthorizationActive()) {
         this.second = "";
         return;
      }

      boolean enabling;
      try {
         // A second slot that is not a String ends the flow with the error message, through
         // setError.
         enabling = "enable".equals((String) this.second);
      } catch (RuntimeException e) {
         this.setError("Não foi possível concluir a autorização. Tente novamente com o ObreVex aberto.");
         return;
      }

      MainActivity activity = (MainActivity) this.first;
      try {
         if (enabling && !CommunityHelper.hasLocationPermission(activity)) {
            activity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                  "android.permission.ACCESS_COARSE_LOCATION"}, 7621);
            return;
         }

         // Notification permission is checked before the SDK level, so hasNotificationPermission
         // runs even on older devices, where the request is skipped.
         if (!CommunityHelper.hasNotificationPermission(activity) && Build.VERSION.SDK_INT >= 33) {
            activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 7622);
            return;
         }

         if (!Settings.canDrawOverlays(activity)) {
            activity.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                  Uri.parse("package:" + activity.getPackageName())), 7623);
            return;
         }

         String action = (String) this.second;
         // The pending action and the status are cleared before the services are started, so a
         // failure below still leaves no pending action, because setError clears it again.
         this.second = "";
         this.fourth = "";
         if ("enable".equals(action)) {
            CopilotGeo.prepare(activity);
            CommunityDemoService.stop(activity);
            // Stores the enabled flag and the consent time; startAuthorization later reads
            // consentAt when deciding whether the disclosure was already shown.
            CommunityHelper.getPrefs(activity).edit().putBoolean("enabled", true)
                  .putLong("consentAt", System.currentTimeMillis()).apply();
            CommunityMonitorService.start(activity);
            return;
         }

         // Any action other than "enable" starts the demo service in the foreground.
         activity.startForegroundService(new Intent(activity, CommunityDemoService.class));
         return;
      } catch (RuntimeException e) {
         this.setError("Não foi possível concluir a autorização. Tente novamente com o ObreVex aberto.");
      }
   }

   /**
    * Clearing the pending action lets startAuthorization accept a new request; the message is kept
    * in the fourth slot as the status.
    */
   public void setError(String message) {
      this.second = "";
      this.fourth = message;
   }

   /**
    * Refuses to start while another action is pending or while the activity is not in the
    * foreground. It records the action and the current account hash, which isAuthorizationActive
    * later compares against.
    */
   public void startAuthorization(String action) {
      if (!((String) this.second).isEmpty()) {
         throw new IllegalStateException("Conclua ou cancele a autorização aberta.");
      } else if (!MainActivity.inForeground) {
         throw new IllegalStateException("Abra o ObreVex para autorizar a identificação.");
      } else {
         this.second = action;
         this.third = AccountContext.getActiveAccountHash((MainActivity) this.first);
         this.fourth = "Conclua a autorização no Android.";
         boolean alreadyDisclosed;
         // The default for locationDisclosureVersion is 1 when consentAt is positive and 0
         // otherwise. A user with a stored consent time but no stored version therefore counts as
         // disclosed and goes straight to the permission steps.
         if ("enable".equals(action) && CommunityHelper.getPrefs((MainActivity) this.first).getInt("locationDisclosureVersion", CommunityHelper.getPrefs((MainActivity) this.first).getLong("consentAt", 0L) > 0L ? 1 : 0) == 1) {
            alreadyDisclosed = true;
         } else {
            alreadyDisclosed = false;
         }

         // Any action other than "enable" always shows the dialog first.
         if (alreadyDisclosed) {
            this.requestPermissions();
            return;
         }

         String message;
         if ("enable".equals(action)) {
            message = "O ObreVex usará sua localização precisa para comparar sua posição com as áreas que você selecionou e mostrar uma seta sobre outros aplicativos.\n\nO GPS é processado somente neste aparelho, sem salvar ou enviar coordenadas. Uma notificação ficará visível. Ao desligar ou sair da conta, o acompanhamento para. A Jornada não é iniciada.\n\nÁreas selecionadas não classificam comunidades como perigosas. Azul não significa local seguro. A seta não é uma rota ou instrução de manobra.";
         } else {
            message = "Você verá uma simulação de aproximação e afastamento. Não usa GPS nem altera sua Jornada. Se sair do ObreVex, a seta continuará identificada como SIMULAÇÃO. Encerra automaticamente em até três minutos.";
         }

         FontDialogBuilder builder = new FontDialogBuilder((MainActivity) this.first);
         String title;
         if ("enable".equals(action)) {
            title = "Ativar Copiloto Área de Risco?";
         } else {
            title = "Abrir simulador?";
         }

         // The positive button, the negative button and cancel each return to this instance
         // through listeners tagged 0, 1 and 3.
         builder.setTitle(title)
            .setMessage(message)
            .setPositiveButton("Continuar", new DialogClickListener(0, this))
            .setNegativeButton("Agora não", new DialogClickListener(1, this))
            .setOnCancelListener(new CancelDialogListener(3, this))
            .show();
      }
   }

   /**
    * Each null slot adds its property name, so one exception lists every missing field; first and
    * second null give "Missing required properties: surface sharedSurfaces".
    */
   public SurfaceSettings buildSurfaceConfig() {
      String missing = "";
      if (this.first == null) {
         missing = " surface";
      }

      if (this.second == null) {
         missing = missing.concat(" sharedSurfaces");
      }

      if (this.third == null) {
         missing = A.f.i(missing, " mirrorMode");
      }

      if (this.fourth == null) {
         missing = A.f.i(missing, " surfaceGroupId");
      }

      if (this.fifth == null) {
         missing = A.f.i(missing, " dynamicRange");
      }

      if (missing.isEmpty()) {
         return new SurfaceSettings((Surface2) this.first, (List) this.second, (Integer) this.third,
               (Integer) this.fourth, (v.x_2) this.fifth);
      } else {
         throw new IllegalStateException("Missing required properties:".concat(missing));
      }
   }

   /**
    * The slots map as bitrate=first, sampleRate=second, sourceFormat=third, source=fourth and
    * channelCount=fifth, and the constructor takes them in the order first, third, fourth, second,
    * fifth.
    */
   public U.a_2 buildAudioSpec() {
      String missing = "";
      if (this.first == null) {
         missing = " bitrate";
      }

      if (this.third == null) {
         missing = missing.concat(" sourceFormat");
      }

      if (this.fourth == null) {
         missing = A.f.i(missing, " source");
      }

      if (this.second == null) {
         missing = A.f.i(missing, " sampleRate");
      }

      if (this.fifth == null) {
         missing = A.f.i(missing, " channelCount");
      }

      if (missing.isEmpty()) {
         return new U.a_2((Range) this.first, (Integer) this.third, (Integer) this.fourth, (Range) this.second,
               (Integer) this.fifth);
      } else {
         throw new IllegalStateException("Missing required properties:".concat(missing));
      }
   }

   /**
    * Validation has two stages: null slots raise IllegalStateException, and present values raise
    * IllegalArgumentException when source or format is -1, or when a rate or the channel count is
    * zero or negative. With captureSampleRate=0 and all else valid, the message is "Required
    * settings missing or non-positive: captureSampleRate".
    */
   public X.j_2 buildAudioRecordConfig() {
      String missing = "";
      if (this.third == null) {
         missing = " audioSource";
      }

      if (this.fourth == null) {
         missing = missing.concat(" captureSampleRate");
      }

      if (this.first == null) {
         missing = A.f.i(missing, " encodeSampleRate");
      }

      if (this.second == null) {
         missing = A.f.i(missing, " channelCount");
      }

      if (this.fifth == null) {
         missing = A.f.i(missing, " audioFormat");
      }

      if (missing.isEmpty()) {
         int audioSource = (Integer) this.third;
         int captureSampleRate = (Integer) this.fourth;
         int encodeSampleRate = (Integer) this.first;
         int channelCount = (Integer) this.second;
         int audioFormat = (Integer) this.fifth;
         // The settings object is built before its values are checked but returned only when no
         // value is invalid.
         X.j_2 settings = new X.j_2(audioSource, captureSampleRate, encodeSampleRate, channelCount, audioFormat);
         String invalid = "";
         if (audioSource == -1) {
            invalid = " audioSource";
         }

         if (captureSampleRate <= 0) {
            invalid = invalid.concat(" captureSampleRate");
         }

         if (encodeSampleRate <= 0) {
            invalid = A.f.i(invalid, " encodeSampleRate");
         }

         if (channelCount <= 0) {
            invalid = A.f.i(invalid, " channelCount");
         }

         if (audioFormat == -1) {
            invalid = A.f.i(invalid, " audioFormat");
         }

         if (invalid.isEmpty()) {
            return settings;
         } else {
            throw new IllegalArgumentException("Required settings missing or non-positive:".concat(invalid));
         }
      } else {
         throw new IllegalStateException("Missing required properties:".concat(missing));
      }
   }

   @Override
   public Object get() {
      // Each call asks every provider again in slot order and builds a new s1.a_2.
      Executor executor = (Executor) ((O2.a_2) this.first).get();
      o1.f registry = (o1.f) ((O2.a_2) this.second).get();
      t1.c_2 scheduler = (t1.c_2) ((n1.o_2) this.third).get();
      u1.d_2 store = (u1.d_2) ((O2.a_2) this.fourth).get();
      v1.c_2 guard = (v1.c_2) ((O2.a_2) this.fifth).get();
      return new s1.a_2(executor, registry, scheduler, store, guard);
   }

   /**
    * Builds one v.g_2 per input from that edge's resolution and from the output spec's crop,
    * rotation and mirroring. Each edge's camera is passed only when the edge's c flag is set, and
    * null otherwise. It then marks the output edge linked and chains a K.m_2 step, with a Callback
    * tagged 16, on the b2.x_2.c() executor.
    */
   public void linkOutputEdge(AngleMath camera, AngleMath secondaryCamera, K.o_2 primaryEdge, K.o_2 secondaryEdge, Map.Entry entry) {
      K.o_2 outputEdge = (K.o_2) entry.getValue();
      app.collect.V_2.a("DualSurfaceProcessorNode", "     -> outputEdge = " + outputEdge);
      Size primarySize = primaryEdge.g.resolution;
      M.b primaryOut = ((L.a_2) entry.getKey()).a;
      AngleMath primaryCamera = primaryEdge.c ? camera : null;
      v.g_2 primaryConfig = new v.g_2(primarySize, primaryOut.d, primaryCamera, primaryOut.f, primaryOut.g);
      Size secondarySize = secondaryEdge.g.resolution;
      M.b secondaryOut = ((L.a_2) entry.getKey()).b;
      AngleMath secondaryLinkedCamera = secondaryEdge.c ? secondaryCamera : null;
      v.g_2 secondaryConfig = new v.g_2(secondarySize, secondaryOut.d, secondaryLinkedCamera, secondaryOut.f, secondaryOut.g);
      b2.v_2.a();
      outputEdge.b();
      // The once-only check receives !j before j is set, so it is given false on any later attempt
      // to link the same edge.
      app.collect.Q_2.e("Consumer can only be linked once.", !outputEdge.j);
      outputEdge.j = true;
      K.n_2 node = outputEdge.l;
      F.i_2.a(F.i_2.j(node.c(), new K.m_2(outputEdge, node, primaryOut.c, primaryConfig, secondaryConfig), b2.x_2.c()),
            new Callback(this, 16, outputEdge), b2.x_2.c());
   }

   /**
    * Cancels both scheduled tasks and empties the slots before releasing the generator. The
    * listener is taken out of its slot before it is notified, so each playTone reports its outcome
    * at most once, with the given message and completed flag.
    */
   public void stopTone(String message, boolean completed) {
      T.b pulseTask = (T.b) this.third;
      Handler handler = (Handler) this.first;
      if (pulseTask != null) {
         handler.removeCallbacks(pulseTask);
      }

      b0.r_2 stopTask = (b0.r_2) this.fourth;
      if (stopTask != null) {
         handler.removeCallbacks(stopTask);
      }

      this.third = null;
      this.fourth = null;
      ToneGenerator generator = (ToneGenerator) this.second;
      this.second = null;
      if (generator != null) {
         // Releasing the generator is best effort; failures are ignored.
         try {
            generator.stopTone();
         } catch (RuntimeException e) {
         }

         try {
            generator.release();
         } catch (RuntimeException e) {
         }
      }

      OrientationSink listener = (OrientationSink) this.fifth;
      this.fifth = null;
      if (listener != null) {
         MainActivity.onTonePreviewEnded((String) listener.key, (ResultCallback) listener.call, completed, message);
      }
   }

   /**
    * The tags are copied into a new LinkedHashMap, so changes made through the builder do not
    * reach this request's map; the headers come from e() on the header object.
    */
   public A.j_2 toBuilder() {
      A.j_2 builder = new A.j_2();
      builder.S = new LinkedHashMap<>();
      builder.P = (k3.s_2) this.first;
      builder.Q = (String) this.second;
      Map tags = (Map) this.fourth;
      builder.S = tags.isEmpty() ? new LinkedHashMap<>() : new LinkedHashMap<>(tags);
      builder.R = ((k3.q_2) this.third).e();
      builder.T = this.fifth;
      return builder;
   }

   public void playTone(String tone, OrientationSink listener) {
      // Any preview still running is ended first, and its listener is told it did not complete.
      this.stopTone("Prévia interrompida.", false);
      this.fifth = listener;
      boolean pulse;
      try {
         // 3 is the value of AudioManager.STREAM_MUSIC and 80 the volume on ToneGenerator's 0 to
         // 100 scale. The generator is stored before startTone so the failure path can release it.
         ToneGenerator generator = new ToneGenerator(3, 80);
         this.second = generator;
         if (!generator.startTone(SirenTiming.gain(tone), SirenTiming.baseDuration(tone))) {
            throw new IllegalStateException("tone rejected");
         }

         // Only the tone named "pulse" gets the repeating task, first posted after 190 ms.
         pulse = "pulse".equals(tone);
      } catch (RuntimeException e) {
         this.stopTone("Não foi possível reproduzir o som no aparelho.", false);
         return;
      }

      Handler handler = (Handler) this.first;
      try {
         if (pulse) {
            T.b pulseTask = new T.b(this, 24, tone);
            this.third = pulseTask;
            handler.postDelayed(pulseTask, 190L);
         }

         b0.r_2 stopTask = new b0.r_2(6, this);
         this.fourth = stopTask;
         // The stop task is always scheduled after SirenTiming's duration for the tone; if posting
         // fails, stopTone reports the error and completed=false.
         handler.postDelayed(stopTask, SirenTiming.duration(tone));
         return;
      } catch (RuntimeException e) {
         this.stopTone("Não foi possível reproduzir o som no aparelho.", false);
      }
   }

   /**
    * Stores the input, then builds one output edge per output config. Every output uses the
    * primary edge's matrix and stream config, and the secondary input only reaches the outputs
    * later through linkOutputEdge. Both inputs are then handed to the processor, and each output
    * edge is linked and given an L.g_2 tagged 0.
    */
   public K.s_2 transform(L.b input) {
      b2.v_2.a();
      L.f processor = (L.f) this.first;
      app.collect.V_2.a("DualSurfaceProcessorNode", "DualSurfaceProcessorNode Transform Processor = " + processor
            + "\n   primary input = " + input.a + "\n   secondary input = " + input.b);
      Iterator iterator = input.c.iterator();

      while (iterator.hasNext()) {
         app.collect.V_2.a("SurfaceProcessorNode", "   outputConfig = " + (L.a_2) iterator.next());
      }

      this.fifth = input;
      this.fourth = new K.s_2();
      L.b currentInput = (L.b) this.fifth;
      K.o_2 primaryEdge = currentInput.a;

      for (L.a_2 outConfig : (List<L.a_2>) currentInput.c) {
         AbstractMap outputs = (K.s_2) this.fourth;
         M.b spec = outConfig.a;
         Matrix sensorToBuffer = new Matrix(primaryEdge.b);
         Rect cropRect = spec.d;
         RectF cropRectF = new RectF(cropRect);
         Size size = spec.e;
         RectF sizeRect = D.l_2.j(size);
         int rotation = spec.f;
         boolean mirroring = spec.g;
         // The output matrix is the primary edge's sensor-to-buffer matrix followed by D.l_2.a of
         // the crop rect, the output size rect, the rotation and the mirroring.
         sensorToBuffer.postConcat(D.l_2.a(cropRectF, sizeRect, rotation, mirroring));
         app.collect.Q_2.b(D.l_2.d(D.l_2.h(D.l_2.f(cropRect), rotation), size));
         Rect outputRect = D.l_2.i(size);
         StreamConfigBuilder configBuilder = primaryEdge.g.toBuilder();
         configBuilder.resolution = size;
         StreamConfig config = configBuilder.build();
         // The remaining rotation is the edge's i minus the output's rotation, and mirroring is
         // the XOR of the two flags. For example, i=90 with rotation 90 gives 0, and e=true with
         // mirroring=true gives false.
         int rotationDegrees = primaryEdge.i - rotation;
         boolean mirror = primaryEdge.e != mirroring;
         outputs.put(outConfig, new K.o_2(spec.b, spec.c, config, sensorToBuffer, false, outputRect, rotationDegrees, -1, mirror));
      }

      // The primary input is passed with the second-slot camera and true, and the secondary with
      // the third-slot camera and false.
      processor.e(primaryEdge.d((AngleMath) this.second, true));
      K.o_2 secondaryEdge = currentInput.b;
      processor.e(secondaryEdge.d((AngleMath) this.third, false));

      for (Map.Entry entry : (Set<Map.Entry>) ((K.s_2) this.fourth).entrySet()) {
         AngleMath camera = (AngleMath) this.second;
         AngleMath secondaryCamera = (AngleMath) this.third;
         this.linkOutputEdge(camera, secondaryCamera, primaryEdge, secondaryEdge, entry);
         ((K.o_2) entry.getValue()).a(new L.g_2(this, camera, secondaryCamera, primaryEdge, secondaryEdge, entry, 0));
      }

      return (K.s_2) this.fourth;
   }

   /**
    * Active means an action is pending, the same account as when it started is still current, and
    * the activity is neither finishing nor destroyed. Switching accounts mid-flow makes
    * requestPermissions drop the pending action.
    */
   public boolean isAuthorizationActive() {
      if (!((String) this.second).isEmpty()) {
         String accountHash = (String) this.third;
         Activity activity = (MainActivity) this.first;
         if (accountHash.equals(AccountContext.getActiveAccountHash(activity)) && !activity.isFinishing() && !activity.isDestroyed()) {
            return true;
         }
      }

      return false;
   }

   @Override
   public String toString() {
      // Only variant 8 has a custom format; every other variant falls back to Object.toString.
      switch (this.variant) {
      case 8:
         StringBuilder builder = new StringBuilder("Request{method=");
         builder.append((String) this.second);
         builder.append(", url=");
         builder.append((k3.s_2) this.first);
         k3.q_2 headers = (k3.q_2) this.third;
         // The headers section is left out when there are no headers. Method GET, URL u and
         // headers a:1, b:2 give "Request{method=GET, url=u, headers=[a:1, b:2]}".
         if (headers.size() != 0) {
            builder.append(", headers=[");
            Iterator iterator = headers.iterator();
            int index = 0;

            while (iterator.hasNext()) {
               Object item = iterator.next();
               int next = index + 1;
               // The counter going negative means it overflowed past Integer.MAX_VALUE, and
               // formatting stops with ArithmeticException.
               if (index >= 0) {
                  P2.b header = (P2.b) item;
                  String name = (String) header.P;
                  String value = (String) header.Q;
                  if (index > 0) {
                     builder.append(", ");
                  }

                  builder.append(name);
                  builder.append(':');
                  builder.append(value);
                  index = next;
               } else {
                  throw new ArithmeticException("Index overflow has happened.");
               }
            }

            builder.append(']');
         }

         Map tags = (Map) this.fourth;
         // Tags appear only when the map is non-empty, printed with the map's own toString.
         if (!tags.isEmpty()) {
            builder.append(", tags=");
            builder.append(tags);
         }

         builder.append('}');
         return builder.toString();
      default:
         return super.toString();
      }
   }
}

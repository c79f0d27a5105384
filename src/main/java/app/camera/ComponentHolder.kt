/*
 * Keeps four untyped slots, primary to quaternary, that each constructor fills for one role. Each
 * method casts the slots to the types its role puts there, so it only works on a holder built by
 * the matching constructor or field assignments; any other holder fails its casts with
 * ClassCastException. The roles are an HTTP request builder, fragment bookkeeping, floating card
 * windows added through the WindowManager, subscription price lookups through StoreClient, camera
 * encoder profiles and output sizes, view-model lookup, emoji metadata loading, and geometry
 * boundary, labeling and segment-intersection work. Several methods cache results in a slot, such
 * as sizes, profiles, locators or the first intersection, so later calls reuse them. The overlay
 * methods share one map from key to window entry, send every layout through updateOverlayLayout,
 * and remove the window whenever that layout fails.
 */
package app.camera

import algorithm.BoundaryRule
import algorithm.LineIntersector
import algorithm.PointLocator
import android.graphics.Rect
import android.graphics.Typeface
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.MediaMuxer
import android.os.Bundle
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.View
import android.view.ViewManager
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.lifecycle.S_2
import androidx.lifecycle.U_2
import androidx.lifecycle.V_2
import androidx.lifecycle.W_2
import androidx.lifecycle.X_2
import backend.Backends
import base.AudioProfile
import base.CameraRepository
import base.EncoderProfiles
import base.ImmutableProfiles
import base.OutputTarget
import base.ProfileProvider
import base.Request
import base.StreamSpecsCalculator
import base.VideoProfile
import br.com.obrevex.copilot.OfferNotificationService
import app.bridge.ResultCallback as JsCallback
import bridge.QueryBuilder
import callback.Completer
import collections.EmptyMap
import collections.Lists
import com.google.android.gms.internal.play_billing.s_2
import config.UseCaseConfigFactory
import content.OverlayRequest
import coordinator.CameraCoordinator
import counting.Counter
import di.ValueProvider
import emoji.EmojiMetadata
import emoji.MetadataNode
import encoder.BufferCopy
import encoder.EncodeError
import encoder.EncodedData
import encoder.EncoderCallback
import encoder.EncoderInfoFinder
import extras.Extras
import extras.MutableExtras
import flatbuffer.MetadataList
import fragment.FragmentItem
import fragment.NonConfigState
import fragment.StateManager
import functions.NoArgFunction
import functions.OneArgFunction
import functions.TwoArgFunction
import futures.FutureChain
import geom.Coordinate
import geom.CoordinateList
import geom.Coordinates
import geom.Geometry
import geom.GeometryCollection
import geom.GeometryFactory
import geom.LineString
import geom.MultiLineString
import geom.MultiPoint
import geom.Point
import graph.EdgeIntersection
import graph.GeometryGraph
import graph.GraphEdge
import graph.GraphNode
import graph.Label
import graph.NodeEntry
import headers.HeadersBuilder
import http.RequestUrl
import http.UrlBuilder
import inject.InstanceFactory
import locate.IndexedLocator
import markers.FunctionMarker
import markers.LazyValue
import netutil.HttpUtil
import noding.SegmentIntersector
import noding.SegmentString
import nodes.LinkedNode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import overlay.ConnectionListener
import overlay.ContentSource
import overlay.Displays
import app.overlay.RectCache
import overlay.OverlayEntry
import overlay.OverlayPanel
import overlay.OverlayTask
import overlay.PanelActions
import overlay.PanelStyle
import app.overlay.OfferCallback as PriceListener
import app.overlay.ResultCallback as SetupListener
import params.ProductSpec
import persistence.EventStore
import play.Offer
import app.connection.ConnectionResult as Outcome
import play.PricingPhase
import play.Product
import play.ProductDetails
import play.SizeFilter
import play.StoreClient
import provider.Provider
import query.ProductQuery
import runtime.ClassRef
import runtime.FunctionBase
import runtime.Reflection
import scheduler.DefaultScheduler
import scheduler.WorkScheduler
import session.ClientHandle
import spatial.QueryTarget
import support.Logger
import support.Preconditions
import sync.Monitor
import table.Layout
import table.Matrix
import tasks.Sink
import app.tasks2.BackgroundTask
import app.component.CacheKey
import app.overlay.AlertSettings
import app.overlay.CopilotCardView
import app.overlay.MetricData
import app.overlay.OverlayBubble
import app.overlay.OverlayTouchListener
import app.overlay.ParsedStops
import app.overlay.ServiceLayoutChangeListener
import util.ClassMapping
import util.HeaderChecks
import util.MainExecutors
import util.RequestBody
import util.Threads
import video.Quality
import video.Recorder
import video.RecordingRecord
import camera.video.VideoSurfaceHolder as StateHolder
import video.VideoSpec
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Objects
import java.util.TreeMap
import java.util.concurrent.Executor

/**
 * Implements four interfaces at once. Each interface method reads the slots the way its own role
 * fills them; for example, processIntersections expects a LineIntersector in primary and a hit
 * list in quaternary, while addSegment expects a Recorder in quaternary.
 */
class ComponentHolder() : SegmentIntersector, EncoderCallback, ProfileProvider, Provider<Any> {
    /**
     * What the four slots hold depends on the role: for example a RequestUrl, an added-fragment
     * list, the owning service, a view-model store, a geometry or a LineIntersector in primary.
     * Each slot is null until a constructor or caller sets it.
     */
    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null
    @JvmField
    var tertiary: Any? = null
    @JvmField
    var quaternary: Any? = null
    /**
     * Body stored by setMethod and passed unchanged into build. It stays null when setMethod is
     * never called or is given no body.
     */
    private var requestBody: RequestBody? = null

    /**
     * The first argument goes to quaternary and the rest to primary, secondary and tertiary,
     * rotated against the five-argument form. Callers must pass values in this order.
     */
    constructor(o: Any?, o1: Any?, o2: Any?, o3: Any?) : this() {
        quaternary = o
        primary = o1
        secondary = o2
        tertiary = o3
    }

    /**
     * The Boolean only selects this overload. Arguments land in slot order, primary to quaternary.
     */
    constructor(o: Any?, o1: Any?, o2: Any?, o3: Any?, z: Boolean) : this() {
        primary = o
        secondary = o1
        tertiary = o2
        quaternary = o3
    }

    // 19 prepares request-builder state, anything else the fragment store state
    constructor(kind: Int) : this() {
        // For 19 the method starts as GET with empty headers and tags, so build only needs setUrl
        // first; primary, the URL, stays null until then.
        when (kind) {
            19 -> {
                quaternary = LinkedHashMap<Any?, Any?>()
                secondary = "GET"
                tertiary = HeadersBuilder()
                return
            }
            else -> {
                // Added list in primary, active map keyed by uniqueId in secondary, saved bundles
                // in tertiary. Quaternary, the NonConfigState read by makeInactive for retained
                // fragments, is not set here.
                primary = ArrayList<Any?>()
                secondary = HashMap<Any?, Any?>()
                tertiary = HashMap<Any?, Any?>()
                return
            }
        }
    }

    // 20 is the offer-card windows of the notification service o
    constructor(kind: Int, o: Any?) : this() {
        // The argument must be a Context, because dpToPx reads its display density; the cast
        // throws otherwise. The map keeps insertion order, so refreshAll and resetOverlays visit
        // windows in the order their keys were first added.
        primary = o
        secondary = (o as android.content.Context).getSystemService(android.content.Context.WINDOW_SERVICE)
        quaternary = LinkedHashMap<String, OverlayEntry>()
    }

    /**
     * Slots for getViewModel: the store, the factory, the default extras copied for each creation,
     * and a fresh Monitor that serialises lookups.
     */
    constructor(store: X_2, factory: V_2, defaultExtras: Extras) : this() {
        primary = store
        secondary = factory
        tertiary = defaultExtras
        quaternary = Monitor(14)
    }

    constructor(coordinate: Coordinate, target: QueryTarget) : this() {
        primary = null
        primary = Coordinate(coordinate)
        tertiary = null
        quaternary = null
        secondary = target
    }

    constructor(
        cameraRepository: CameraRepository,
        cameraCoordinator: CameraCoordinator,
        useCaseConfigFactory: UseCaseConfigFactory,
        streamSpecsCalculator: StreamSpecsCalculator
    ) : this() {
        primary = cameraRepository
        secondary = cameraCoordinator
        tertiary = useCaseConfigFactory
        quaternary = streamSpecsCalculator
    }

    constructor(typeface: Typeface, metadataList: MetadataList) : this() {
        quaternary = typeface
        primary = metadataList
        tertiary = MetadataNode(1024)
        // fieldOffset returns 0 when field 6 is absent, which gives an empty table. Otherwise the
        // vector start is found by following the relative offset stored at tablePos plus the field
        // offset, and the first int there is the element count.
        val listOffset = metadataList.fieldOffset(6)
        val length: Int
        if (listOffset != 0) {
            val vectorPos = listOffset + metadataList.tablePos
            val start = (metadataList.byteBuffer as ByteBuffer).getInt(vectorPos) + vectorPos
            length = (metadataList.byteBuffer as ByteBuffer).getInt(start)
        } else {
            length = 0
        }
        // Leaves two chars per entry, so any codepoint, including one that needs a surrogate pair,
        // fits at index*2. For example, 3 entries give a 6-char array, and entry 1 starts at char
        // 2.
        secondary = CharArray(length * 2)
        val countOffset = metadataList.fieldOffset(6)
        val count: Int
        if (countOffset != 0) {
            val vectorPos = countOffset + metadataList.tablePos
            val start = (metadataList.byteBuffer as ByteBuffer).getInt(vectorPos) + vectorPos
            count = (metadataList.byteBuffer as ByteBuffer).getInt(start)
        } else {
            count = 0
        }
        // For each entry, writes its codepoint (field 4, or 0 when absent) into the char array,
        // then adds the metadata to the MetadataNode in tertiary over its codepoint positions 0 to
        // length-1.
        for (index in 0 until count) {
            val metadata = EmojiMetadata(this, index)
            val item = metadata.metadataItem()
            val idOffset = item.fieldOffset(4)
            val codepoint = if (idOffset != 0) (item.byteBuffer as ByteBuffer).getInt(idOffset + item.tablePos) else 0
            val charIndex = index * 2
            Character.toChars(codepoint, secondary as CharArray, charIndex)
            // A zero-length sequence is rejected before put, because its end index would be -1.
            Preconditions.checkArgument("invalid metadata codepoint length", metadata.codepointsLength() > 0)
            val end = metadata.codepointsLength() - 1
            (tertiary as MetadataNode).put(metadata, 0, end)
        }
    }

    /**
     * Uses BoundaryRule.DEFAULT when no rule is given.
     */
    constructor(geometry: Geometry) : this(geometry, BoundaryRule.DEFAULT)

    /**
     * Slots for resolveSelection: the geometry, its factory and the rule. Quaternary is filled
     * later with endpoint counts when the geometry is a MultiLineString.
     */
    constructor(geometry: Geometry, rule: BoundaryRule) : this() {
        primary = geometry
        secondary = geometry.factory
        tertiary = rule
    }

    /**
     * Primary must be an array of geometries. A null element gives -1 instead of a dimension.
     */
    fun dimensionOf(index: Int): Int {
        val geometry = (primary as Array<Geometry?>)[index] ?: return -1
        return geometry.dimension()
    }

    /**
     * The emptiness check runs without the lock and returns the shared empty list. Otherwise a
     * copy is taken under the list's lock, so callers can iterate the result while fragments are
     * added.
     */
    fun getFragments(): List<FragmentItem> {
        val added = primary as ArrayList<FragmentItem>
        if (added.isEmpty()) {
            return Collections.emptyList()
        }
        synchronized(added) {
            return ArrayList(added)
        }
    }

    /**
     * True selects the Layout in secondary and false the one in tertiary. connectCells uses the
     * same flag to choose the matrix orientation.
     */
    fun layoutFor(z: Boolean): Layout = (if (z) secondary else tertiary) as Layout

    /**
     * Filtered results are cached per format in tertiary. Every return clones the array, so a
     * caller that changes it cannot alter the cache.
     */
    fun getOutputSizes(format: Int): Array<Size>? {
        val map = tertiary as HashMap<Int, Array<Size>?>
        val containsKey = map.containsKey(format)
        var sizes: Array<Size>? = null
        if (containsKey) {
            return if (map[format] != null) map[format]!!.clone() else sizes
        }
        // A failing platform lookup is logged and handled like an empty result.
        try {
            sizes = ((primary as locate.ValueHolder).value as StreamConfigurationMap).getOutputSizes(format)
        } catch (e: Throwable) {
            Logger.logWarning("StreamConfigurationMapCompat", "Failed to get output sizes for $format", e)
        }
        // Only non-empty results are filtered and cached, so a null or empty lookup is tried again
        // on the next call.
        if (sizes != null && sizes.size != 0) {
            val filtered = (secondary as SizeFilter).filter(sizes, format)
            map[format] = filtered
            return filtered.clone()
        }
        Logger.logError("StreamConfigurationMapCompat", "Retrieved output sizes array is null or empty for format $format")
        return sizes
    }

    /**
     * Results are cached per quality in quaternary, null included, so a quality with no usable
     * size or encoder is not computed again.
     */
    fun selectProfile(quality: Int): EncoderProfiles? {
        val map = quaternary as LinkedHashMap<Int, EncoderProfiles?>
        if (map.containsKey(quality)) {
            return map[quality]
        }
        // Finds the Quality in secondary whose value equals the request. If none matches, no video
        // profile is built and null is cached.
        val iterator = (secondary as List<*>).iterator()
        var found: Any? = null
        while (iterator.hasNext()) {
            val next = iterator.next()
            if ((next as Quality).value == quality) {
                found = next
                break
            }
        }
        val constantQuality = found as? Quality
        var videoProfile: VideoProfile? = null
        if (constantQuality != null) {
            // Walks the quality's sizes in order and stops at the first one that is in the
            // supported list from tertiary and that an encoder accepts.
            for (size in constantQuality.sizes as List<Size>) {
                if (((tertiary as LazyValue).current() as List<*>).contains(size)) {
                    val width = size.width
                    val height = size.height
                    val bitrate: Int
                    // Fixed target bitrates: UHD 40,000,000, FHD 10,000,000, HD 4,000,000 and SD
                    // 2,000,000. Any other Quality throws IllegalArgumentException.
                    if (constantQuality == Quality.UHD) {
                        bitrate = 40000000
                    } else if (constantQuality == Quality.FHD) {
                        bitrate = 10000000
                    } else if (constantQuality == Quality.HD) {
                        bitrate = 4000000
                    } else {
                        if (constantQuality != Quality.SD) {
                            throw IllegalArgumentException("Undefined bitrate for quality: $constantQuality")
                        }
                        bitrate = 2000000
                    }
                    var candidate: VideoProfile? = createVideoProfile(this, width, height, bitrate)
                    // An encoder must exist for the profile's MIME type and must support the size.
                    // Otherwise this size is skipped and the next one is tried.
                    val info = EncoderInfoFinder.find(candidate!!.mimeType)
                    if (info == null || !info.isSizeSupported(width, height)) {
                        candidate = null
                    } else {
                        // Clamps the target into the encoder's bitrate range and rebuilds the
                        // profile if the value changed. For example, FHD's 10,000,000 with an
                        // upper bound of 8,000,000 gives a profile at 8,000,000.
                        val clamped = info.bitrateRange().clamp(bitrate) as Int?
                        if (clamped == null || clamped != bitrate) {
                            candidate = createVideoProfile(this, width, height, clamped!!)
                        }
                    }
                    if (candidate != null) {
                        videoProfile = candidate
                        break
                    }
                }
            }
        }
        var profiles: EncoderProfiles? = null
        if (videoProfile != null) {
            // Wraps the chosen video profile together with one fixed AAC audio profile
            // ("audio/mp4a-latm").
            profiles = ImmutableProfiles.create(
                60,
                2,
                Lists.single(AudioProfile(3, "audio/mp4a-latm", 96000, 44100, 1, 2)),
                Lists.single(videoProfile)
            )
        }
        map[quality] = profiles
        return profiles
    }

    fun getViewModel(modelClass: ClassRef, key: String): U_2? {
        var viewModel: U_2?
        synchronized(quaternary as Monitor) {
            // The lookup, type check and replacement all run under the Monitor in quaternary. Two
            // callers with the same key therefore cannot both create a model.
            val store = primary as X_2
            viewModel = store.a[key] as U_2?
            val jClass = modelClass.jClass
            // For a function type, one listed in functionArities, the stored value matches only if
            // it is a function of that same arity. Otherwise isInstance decides, and a primitive
            // class is first mapped to its boxed type.
            val arities = ClassRef.functionArities as Map<*, *>
            val arity = arities[jClass] as Int?
            val matches: Boolean
            if (arity != null) {
                val isFunction = viewModel is FunctionMarker
                matches = isFunction && (when (val model = viewModel) {
                    is FunctionBase -> model.arity()
                    is NoArgFunction -> 0
                    is OneArgFunction -> 1
                    is TwoArgFunction -> 2
                    else -> -1
                }) == arity
            } else {
                matches = (if (jClass.isPrimitive) ClassMapping.javaObjectTypeOf(Reflection.kotlinClassOf(jClass)) else jClass)
                    .isInstance(viewModel)
            }
            // A matching stored value is returned as it is, without creating a new one.
            if (matches) {
                val factory = secondary as V_2
                if (factory is S_2) {
                    viewModel!!
                }
                viewModel = viewModel as U_2
            } else {
                // The default extras are copied and the key is added to the copy, so the shared
                // defaults stay unchanged across calls.
                val extras = MutableExtras(tertiary as Extras)
                extras.map.put(W_2.b_2, key)
                val factory = secondary as V_2
                // Tries the factory's c, then b, then a, and moves on only when a call throws
                // AbstractMethodError. A factory that implements only one of these methods still
                // works.
                viewModel = try {
                    factory.c(modelClass, extras)
                } catch (e: AbstractMethodError) {
                    try {
                        factory.b(ClassMapping.javaClassOf(modelClass), extras)
                    } catch (e2: AbstractMethodError) {
                        factory.a(ClassMapping.javaClassOf(modelClass))
                    }
                }
                // Stores the new model under the key and calls a() on the value it replaced, if
                // there was one.
                val previous = (primary as X_2).a.put(key, viewModel)
                previous?.a()
            }
        }
        return viewModel
    }

    /**
     * Checks the name and value, then replaces every existing value for the name with this one.
     * putValue appends instead.
     */
    fun setHeader(name: String, value: String) {
        val builder = tertiary as HeadersBuilder
        HeaderChecks.checkName(name)
        HeaderChecks.checkValue(value, name)
        builder.removeAll(name)
        builder.addUnchecked(name, value)
    }

    /**
     * Writes matrix cells from the layout's mode. Mode 0 sets (0,2)=0. Mode 1 sets (0,2)=1 and,
     * when the owner state's flag is on, (1,2)=0. Mode 2 sets (1,2)=1 and (0,2)=2. Other modes
     * write nothing. With z false, each cell lands at its transposed position.
     */
    fun connectCells(z: Boolean) {
        val mode = layoutFor(z).mode
        if (mode != 0) {
            if (mode != 1) {
                if (mode == 2) {
                    setOrientedEntry(1, 2, 1, z)
                    setOrientedEntry(0, 2, 2, z)
                }
            } else {
                if ((layoutFor(z).owner().state as StateHolder).flag) {
                    setOrientedEntry(1, 2, 0, z)
                }
                setOrientedEntry(0, 2, 1, z)
            }
        } else {
            setOrientedEntry(0, 2, 0, z)
        }
    }

    /**
     * For each isolated edge of graph geometryIndex, fills every position of the edge label's cell
     * for otherIndex with one location, then records the edge in the quaternary list.
     */
    fun labelIsolatedEdges(geometryIndex: Int, otherIndex: Int) {
        val graphs = secondary as Array<GeometryGraph>
        for (edge in graphs[geometryIndex].edges as ArrayList<GraphEdge>) {
            if (edge.isolated) {
                val other = graphs[otherIndex].geometry
                val dimension = other.dimension()
                var i = 0
                // When the other geometry has a dimension above 0, the location comes from
                // locating the edge's first point, or null for an edge with no points. Otherwise
                // every position is set to 2.
                if (dimension > 0) {
                    val points = edge.points
                    val first = if (points.size > 0) points[0] else null
                    val location = (primary as PointLocator).locate(first, other)
                    val cell = edge.label.elements[otherIndex]
                    while (true) {
                        val values = cell.value as IntArray
                        if (i >= values.size) {
                            break
                        }
                        values[i] = location
                        i++
                    }
                } else {
                    val cell = edge.label.elements[otherIndex]
                    while (true) {
                        val values = cell.value as IntArray
                        if (i >= values.size) {
                            break
                        }
                        values[i] = 2
                        i++
                    }
                }
                (quaternary as ArrayList<Any?>).add(edge)
            }
        }
    }

    /**
     * Returns 2 without locating anything when the geometry's done flag is set or the geometry is
     * empty.
     */
    fun locate(index: Int, coordinate: Coordinate?): Int {
        val done = quaternary as BooleanArray
        if (done[index]) {
            return 2
        }
        val geometries = primary as Array<Geometry>
        if (!geometries[index].isEmpty() && !done[index]) {
            val locator: IndexedLocator
            // Index 0 builds its locator in secondary and any other index in tertiary, each on
            // first use and cached after. Only two geometries get separate locators.
            if (index == 0) {
                if (secondary as IndexedLocator? == null) {
                    secondary = IndexedLocator(geometries[index])
                }
                locator = secondary as IndexedLocator
            } else {
                if (tertiary as IndexedLocator? == null) {
                    tertiary = IndexedLocator(geometries[index])
                }
                locator = tertiary as IndexedLocator
            }
            return locator.locate(coordinate)
        }
        return 2
    }

    /**
     * Ignored when the uniqueId already maps to a non-null manager, so the first manager
     * registered for an id stays in place.
     */
    fun makeActive(manager: StateManager) {
        val fragment = manager.fragment
        val id = fragment.uniqueId
        val map = secondary as HashMap<String?, StateManager?>
        if (map[id] != null) {
            return
        }
        map[fragment.uniqueId] = manager
        if (Log.isLoggable("FragmentManager", 2)) {
            Log.v("FragmentManager", "Added fragment to active set $fragment")
        }
    }

    fun makeInactive(manager: StateManager) {
        val fragment = manager.fragment
        // A retained fragment is dropped from the NonConfigState in quaternary even when the
        // checks below return early.
        if (fragment.retained) {
            (quaternary as NonConfigState).removeRetained(fragment)
        }
        val map = secondary as HashMap<String?, StateManager?>
        // Only the manager currently registered for the id is deactivated. A different manager
        // under the same id leaves the map alone.
        if (map[fragment.uniqueId] !== manager) {
            return
        }
        // The key is kept with a null value instead of being removed. getActiveFragmentViews
        // reports it as null, and getActiveFragments skips it.
        if (map.put(fragment.uniqueId, null) == null) {
            return
        }
        if (Log.isLoggable("FragmentManager", 2)) {
            Log.v("FragmentManager", "Removed fragment from active set $fragment")
        }
    }

    /**
     * Rejects an empty method, and a null body for POST, PUT, PATCH, PROPPATCH and REPORT. Other
     * methods, GET included, may have a null body.
     */
    fun setMethod(method: String, body: RequestBody?) {
        if (method.length <= 0) {
            throw IllegalArgumentException("method.isEmpty() == true")
        }
        if (body == null && (method == "POST" || method == "PUT" || method == "PATCH" || method == "PROPPATCH" || method == "REPORT")) {
            throw IllegalArgumentException("method $method must have a request body.")
        }
        secondary = method
        requestBody = body
    }

    /**
     * Expects the handle in primary, the callback in secondary, the request id in tertiary and a
     * TaskHolder in quaternary.
     */
    fun onResult(responseCode: Int) {
        val handle = primary as ClientHandle
        // Any nonzero code releases the handle and reports an empty result to the callback: empty
        // strings and zero numbers.
        if (responseCode != 0) {
            TaskHolder.release(handle)
            TaskHolder.reportResult(secondary as JsCallback?, tertiary as String?, "", 0L, "", "", 0L)
            return
        }
        try {
            // Code 0 hands the work to the TaskHolder's executor as a BackgroundTask carrying this
            // holder. If execute throws a RuntimeException, the same release-and-empty-report path
            // runs.
            val executor = (quaternary as TaskHolder).fourth as Executor
            val callback = secondary as JsCallback?
            val requestId = tertiary as String?
            executor.execute(BackgroundTask(this, handle, callback, requestId, 15))
        } catch (e: RuntimeException) {
            TaskHolder.release(handle)
            TaskHolder.reportResult(secondary as JsCallback?, tertiary as String?, "", 0L, "", "", 0L)
        }
    }

    fun updateOverlayLayout(entry: OverlayEntry): Boolean {
        val bounds = entry.display.bounds
        // Margin 4dp and top inset 12dp; at density 2.75 these come to 11px and 33px.
        val margin = dpToPx(4)
        val topInset = dpToPx(12)
        val width = bounds.width()
        val doubleMargin = margin * 2
        val availableWidth = width - doubleMargin
        val availableHeight = bounds.height() - doubleMargin
        // A display with no room left on either axis after the margins gets no window, and the
        // method returns false.
        if (availableWidth > 0 && availableHeight > 0) {
            val panel = entry.panel
            // Width is 158dp for compact panels and 332dp otherwise, capped at the available
            // width. At density 2.75, 332dp is 913px; on a 1080px display the cap is 1058px, so
            // 913px is used.
            val panelWidth = Math.min(dpToPx(if (panel.compact) 158 else 332), availableWidth)
            panel.setDockedSide(entry.dockedSide)
            panel.measure(
                View.MeasureSpec.makeMeasureSpec(panelWidth, 1073741824),
                View.MeasureSpec.makeMeasureSpec(0, 0)
            )
            val measuredHeight = Math.max(1, panel.measuredHeight)
            val heightF = measuredHeight.toFloat()
            // Only scales down, to fit the available height. For example, a 3000px card with
            // 2318px available gets about 0.773, while a 600px card keeps 1.0.
            val scale = Math.min(1.0f, availableHeight / heightF)
            // Refuses panels narrower than 120dp or needing a scale below 0.6. The method then
            // returns false, and every caller removes the window.
            if (panelWidth >= dpToPx(120) && !(scale < 0.6f)) {
                // Scaling from the top-left corner keeps the scaled card inside a window sized to
                // its scaled bounds. The FrameLayout params keep the unscaled size, so the card
                // lays out as measured, and refreshOverlayIfVisible compares against that size.
                panel.setPivotX(0.0f)
                panel.setPivotY(0.0f)
                panel.setScaleX(scale)
                panel.setScaleY(scale)
                panel.setLayoutParams(FrameLayout.LayoutParams(panelWidth, measuredHeight))
                val params: WindowManager.LayoutParams = entry.params
                // The window size is the scaled size rounded up, and at least 1px in each
                // direction.
                params.width = Math.max(1, Math.ceil((panelWidth * scale).toDouble()).toInt())
                params.height = Math.max(1, Math.ceil((heightF * scale).toDouble()).toInt())
                val scaledHeight = params.height
                val left = bounds.left
                val compact = panel.compact
                // Compact panels may touch the side edges; others keep the margin from them.
                val minX = left + (if (compact) 0 else margin)
                val maxX = bounds.right - params.width - (if (compact) 0 else margin)
                val top = bounds.top
                // The top limit is the 12dp inset, or the free height if that is smaller, so a
                // card almost as tall as the display can still start near the top.
                val minY = Math.min(topInset, Math.max(0, availableHeight - scaledHeight)) + top
                val maxY = bounds.bottom - margin - params.height
                // The fractions place the window between the limits. For example, minX 11, maxX
                // 156 and fraction 0.5 give 11 + round(72.5) = 84. The clamp keeps x at minX even
                // when maxX falls below it.
                val targetX = Math.round(Math.max(0, maxX - minX) * entry.horizontalFraction) + minX
                params.x = Math.max(minX, Math.min(Math.max(minX, maxX), targetX))
                val targetY = Math.round(Math.max(0, maxY - minY) * entry.verticalFraction) + minY
                params.y = Math.max(minY, Math.min(Math.max(minY, maxY), targetY))
                val attached = entry.attached
                val manager: ViewManager = secondary as WindowManager
                val root = entry.root
                // A RuntimeException from the window manager is swallowed and reported as false,
                // so callers remove the entry. The first success adds the view and marks it
                // attached; later calls update it in place.
                try {
                    if (attached) {
                        manager.updateViewLayout(root, params)
                    } else {
                        manager.addView(root, params)
                        entry.attached = true
                    }
                    val x = params.x
                    val y = params.y
                    // Caches the window's rectangle in display coordinates under its key, then
                    // posts an OverlayTask to the root view.
                    RectCache.putBounds(entry.key, Rect(x, y, params.width + x, params.height + y))
                    root.post(OverlayTask(this, 10, entry))
                    return true
                } catch (e: RuntimeException) {
                }
            }
        }
        return false
    }

    fun querySubscription(productId: String?, listener: PriceListener) {
        val spec = ProductSpec()
        spec.productId = productId
        spec.productType = "subs"
        val product = Product(spec)
        val builder = QueryBuilder(12, false)
        // The list holds one product, so the empty-list and mixed-type checks below always pass
        // for this call. Products of type play_pass_subs are left out of the type comparison.
        val list: List<Product>? = Collections.singletonList(product)
        if (list == null || list.isEmpty()) {
            throw IllegalArgumentException("Product list cannot be empty.")
        }
        val types = HashSet<Any?>()
        for (item in list) {
            if ("play_pass_subs" != item.productType) {
                types.add(item.productType)
            }
        }
        if (types.size > 1) {
            throw IllegalArgumentException("All products should be of the same product type.")
        }
        builder.productList = s_2.k(list)
        if (builder.productList == null) {
            throw IllegalArgumentException("Product list must be set to a non empty list.")
        }
        val query = ProductQuery(builder)
        // The details arrive later through the DetailsListener, which holds the caller's listener
        // and the product id.
        val detailsListener = DetailsListener(listener, 9, productId)
        (secondary as StoreClient).queryProductDetails(query, detailsListener)
    }

    fun refreshAll() {
        // Iterates a copy of the entries because removeOverlay changes the map during the loop.
        for (entry in ArrayList((quaternary as LinkedHashMap<String?, OverlayEntry>).values)) {
            val display = Displays.findDisplay(entry.key)
            val key = entry.key
            // A key whose display can no longer be found loses its window.
            if (display == null) {
                removeOverlay(key)
                continue
            }
            val current = entry.display
            // An entry still on a display with the same displayKey is left alone. Only a changed
            // display triggers a new layout, and a failed layout removes the window.
            if (current != null && display.displayKey().equals(current.displayKey())) {
                continue
            }
            entry.display = display
            var shown = false
            try {
                shown = updateOverlayLayout(entry)
            } catch (e: RuntimeException) {
            }
            if (!shown) {
                removeOverlay(key)
            }
        }
    }

    /**
     * Shows the offer on its ride app's card window, made on first use over the app's window region
     * (key: the package): binds the card and lays the window out in the region. Returns the card,
     * or null when the app has no window region or the card does not fit (the window is removed).
     */
    fun createSourceCard(key: CacheKey, evaluation: MetricData, config: AlertSettings, alert: ParsedStops?): CopilotCardView? {
        val service = primary as OfferNotificationService
        val name = key.packageName as String
        val display = Displays.findDisplay(name) ?: return null
        val map = quaternary as LinkedHashMap<String, OverlayEntry>
        // An existing bubble for the package is reused, so the touch and layout listeners are
        // attached only when it is first made.
        var bubble = map[name] as OverlayBubble?
        if (bubble == null) {
            bubble = OverlayBubble(this, name, CopilotCardView(service, null))
            bubble.bubbleView.setOnTouchListener(OverlayTouchListener(1, bubble))
            bubble.bubbleView.addOnLayoutChangeListener(ServiceLayoutChangeListener(1, bubble))
            map[name] = bubble
        }
        bubble.display = display
        bubble.request = key
        bubble.gestureHandler = key
        // snapped stays false during layout and becomes true only after the layout succeeds.
        bubble.snapped = false
        bubble.bubbleView.bind(evaluation, config, service.overlayCleaner.resolveAlert(key, alert))
        // A card in its vertical layout uses the compact panel width of 158dp and may touch the
        // side edges.
        bubble.panel.compact = bubble.bubbleView.vertical
        if (!updateOverlayLayout(bubble)) {
            removeOverlay(name)
            return null
        }
        bubble.snapped = true
        return bubble.bubbleView
    }

    /**
     * Lays a card window out again after its card changed size, when it is still the current,
     * attached window for its key. A card whose size still fits its window is left as it is, so
     * the layout pass this starts does not start another. One that no longer fits is removed.
     */
    fun refreshOverlayIfVisible(entry: OverlayEntry) {
        if ((quaternary as LinkedHashMap<*, *>)[entry.key] !== entry || !entry.attached) {
            return
        }
        val panel = entry.panel
        // Without layout params there is no width to measure at, so nothing is done.
        val params = panel.layoutParams ?: return
        panel.measure(
            View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // Compares against the unscaled height that updateOverlayLayout stored in the panel's
        // params. For example, a card measuring 600 against a stored 600 returns here without a
        // new layout.
        if (Math.max(1, panel.measuredHeight) == params.height) {
            return
        }
        var shown = false
        try {
            shown = updateOverlayLayout(entry)
        } catch (e: RuntimeException) {
        }
        if (!shown) {
            removeOverlay(entry.key)
        }
    }

    fun removeOverlay(name: String?) {
        val entry = (quaternary as LinkedHashMap<String?, OverlayEntry?>).remove(name)
        // The cached bounds for the name are cleared even when no entry exists.
        RectCache.putBounds(name, null)
        if (entry == null) {
            return
        }
        // Clears the content, then removes the view at once. A failing removal is ignored, and the
        // entry is still marked detached.
        entry.content.clear()
        if (entry.attached) {
            try {
                (secondary as WindowManager).removeViewImmediate(entry.root)
            } catch (e: RuntimeException) {
            }
            entry.attached = false
        }
    }

    /**
     * Stores the bundle under the name, or removes the name when the bundle is null. Either way
     * the bundle previously stored for that name is returned.
     */
    fun setSavedState(bundle: Bundle?, name: String): Bundle? {
        val map = tertiary as HashMap<String, Bundle>
        return if (bundle != null) {
            map.put(name, bundle)
        } else {
            map.remove(name)
        }
    }

    fun showOverlay(request: OverlayRequest, style: PanelStyle, actions: PanelActions, source: ContentSource): OverlayPanel? {
        val display = Displays.findDisplay(request.key as String)
        // Needs both a display for the request's key and a WindowManager; otherwise it returns
        // null without touching the map.
        if (display != null && secondary as WindowManager? != null) {
            val map = quaternary as LinkedHashMap<String, OverlayEntry>
            val key = request.key as String
            var entry = map[key]
            // An entry is created on the first request for a key and reused after that, so showing
            // again replaces its request, display and content.
            if (entry == null) {
                entry = OverlayEntry(this, key)
                map[key] = entry
            }
            try {
                val panel = entry.panel
                entry.request = request
                entry.display = display
                // content.bind produces what the panel shows. A RuntimeException here or in the
                // layout removes the entry and returns null.
                panel.bindContent(style, actions, entry.content.bind(request, source))
                var shown = false
                try {
                    shown = updateOverlayLayout(entry)
                } catch (e: RuntimeException) {
                }
                if (!shown) {
                    removeOverlay(entry.key)
                    return null
                }
                return panel
            } catch (e: RuntimeException) {
                removeOverlay(entry.key)
                return null
            }
        }
        return null
    }

    fun setEntry(row: Int, column: Int, value: Int) {
        (primary as Matrix).set(row, column, value)
    }

    /**
     * With z true this writes (first, second); with z false it writes the transposed cell (second,
     * first).
     */
    fun setOrientedEntry(first: Int, second: Int, value: Int, z: Boolean) {
        if (z) {
            setEntry(first, second, value)
        } else {
            setEntry(second, first, value)
        }
    }

    /**
     * A duplicate throws IllegalStateException. The added flag is set only after the list holds
     * the fragment.
     */
    fun addFragment(fragment: FragmentItem) {
        if ((primary as ArrayList<FragmentItem>).contains(fragment)) {
            throw IllegalStateException("Fragment already added: $fragment")
        }
        synchronized(primary as ArrayList<FragmentItem>) {
            (primary as ArrayList<FragmentItem>).add(fragment)
        }
        fragment.added = true
    }

    fun setUrl(url: String) {
        var normalized = url
        if (normalized.startsWith("ws:", ignoreCase = true)) {
            normalized = "http:" + normalized.substring(3)
        } else if (normalized.startsWith("wss:", ignoreCase = true)) {
            normalized = "https:" + normalized.substring(4)
        }
        val builder = UrlBuilder()
        builder.parse(null, normalized)
        primary = builder.build()
    }

    /**
     * Runs the full selection, which caches its result, so a later getAll for the same quality
     * returns the cached profiles.
     */
    override fun hasProfile(quality: Int): Boolean = selectProfile(quality) != null

    fun syncOverlayBounds(entry: OverlayEntry) {
        // Acts only on the entry that is still current in the map and attached.
        if ((quaternary as LinkedHashMap<*, *>)[entry.key] === entry && entry.attached) {
            val root = entry.root
            // Waits until the root has a size and no pending layout, so bounds are read only from
            // a finished layout.
            if (root.width > 0 && root.height > 0 && !root.isLayoutRequested) {
                val location = IntArray(2)
                root.getLocationOnScreen(location)
                val left = location[0]
                val top = location[1]
                val right = root.width + left
                val bottom = root.height + location[1]
                val rect = Rect(left, top, right, bottom)
                val usable = Displays.isUsable(entry.display)
                val key = entry.key
                // Bounds are cached only when the display is usable and fully contains the
                // on-screen rectangle. Otherwise the window is removed.
                if (usable && entry.display.bounds.contains(rect)) {
                    RectCache.putBounds(key, rect)
                    return
                }
                removeOverlay(key)
            }
        }
    }

    /**
     * Appends another value for the name without removing earlier ones or running the checks that
     * setHeader applies.
     */
    fun putValue(key: String?, value: String) {
        (tertiary as HeadersBuilder).add(key, value)
    }

    override fun getAll(quality: Int): EncoderProfiles? = selectProfile(quality)

    /**
     * Completes the Completer in primary with null.
     */
    override fun resetCallback() {
        (primary as Completer).set(null)
    }

    /**
     * Null coordinates are ignored. The list in secondary is created on first use.
     */
    fun addPoint(coordinate: Coordinate?) {
        if (coordinate == null) {
            return
        }
        if (secondary as CoordinateList? == null) {
            secondary = CoordinateList()
        }
        // A pending coordinate in tertiary is added ahead of the new one and then cleared, so it
        // is added only once.
        val pending = tertiary as Coordinate?
        if (pending != null) {
            (secondary as CoordinateList).add(pending, false)
        }
        tertiary = null
        (secondary as CoordinateList).add(coordinate, false)
    }

    override fun setEventListener(config: OutputConfig) {
        (quaternary as Recorder).outputConfig = config
    }

    /**
     * Builds a new DefaultScheduler on each call from the four providers' current values; this
     * method keeps no instance.
     */
    override fun get(): Any {
        val executor = (primary as ValueProvider).get() as Executor
        val backends = (secondary as ValueProvider).get() as Backends
        val scheduler = (tertiary as InstanceFactory).get() as WorkScheduler
        val store = (quaternary as ValueProvider).get() as EventStore
        return DefaultScheduler(executor, backends, scheduler, store)
    }

    fun build(): Request {
        // Fails with IllegalStateException until setUrl has stored a URL in primary.
        val url = primary as RequestUrl?
        if (url == null) {
            throw IllegalStateException("url == null")
        }
        val method = secondary as String
        val headers = (tertiary as HeadersBuilder).build()
        val tags = quaternary as LinkedHashMap<Any?, Any?>
        val emptyBytes = HttpUtil.EMPTY_BYTES
        val tagMap: Map<*, *>
        // Tags are copied into an unmodifiable map, so later changes to this builder's tags do not
        // reach the built Request. No tags gives the shared empty map.
        if (tags.isEmpty()) {
            tagMap = EmptyMap.INSTANCE
        } else {
            tagMap = Collections.unmodifiableMap(LinkedHashMap(tags))
        }
        // requestBody is whatever setMethod last stored, or null for the default GET.
        return Request(url, method, headers, requestBody, tagMap)
    }

    /**
     * True once processIntersections has stored an intersection point in secondary.
     */
    override fun isDone(): Boolean = secondary as Coordinate? != null

    override fun addSegment(data: EncodedData) {
        val recorder = quaternary as Recorder
        // State 3 is the case the error message names as audio not enabled. The data is closed
        // before the AssertionError is thrown.
        if (recorder.audioState == 3) {
            data.close()
            throw AssertionError("Audio is not enabled but audio encoded data is being produced.")
        }
        val muxer: MediaMuxer? = recorder.muxer
        val record = tertiary as RecordingRecord
        // Without a muxer, audio is kept as a copy in the recorder's buffer unless recording is
        // stopping, and the muxer starts once video data is pending. The original data is closed
        // in every branch.
        if (muxer == null) {
            if (!recorder.stopping) {
                recorder.audioBuffer.enqueue(BufferCopy(data))
                if (recorder.pendingVideoData != null) {
                    Logger.logDebug("Recorder", "Received audio data. Starting muxer...")
                    recorder.setupAndStartMuxer(record)
                } else {
                    Logger.logDebug("Recorder", "Cached audio data while we wait for video keyframe before starting muxer.")
                }
            } else {
                Logger.logDebug("Recorder", "Drop audio data since recording is stopping.")
            }
            data.close()
        } else {
            // With a muxer the data is written and then closed. If writing throws, close still
            // runs, its own failure is attached as suppressed, and the first error is rethrown.
            try {
                recorder.writeAudioData(data, record)
            } catch (e: Throwable) {
                try {
                    data.close()
                } catch (e2: Throwable) {
                    e.addSuppressed(e2)
                }
                throw e
            }
            data.close()
        }
    }

    /**
     * Lists every missing slot in one exception instead of failing on the first one. For example,
     * with only secondary null the message is "Missing required properties: encodeFrameRate".
     */
    fun buildSpec(): VideoSpec {
        var missing: String
        if (primary as StreamSpecsCalculator? == null) {
            missing = " qualitySelector"
        } else {
            missing = ""
        }
        if (secondary as Int? == null) {
            missing = missing + " encodeFrameRate"
        }
        if (tertiary as Range<*>? == null) {
            missing = Texts.concat(missing, " bitrate")
        }
        if (quaternary as Int? == null) {
            missing = Texts.concat(missing, " aspectRatio")
        }
        if (!missing.isEmpty()) {
            throw IllegalStateException("Missing required properties:" + missing)
        }
        return VideoSpec(primary as StreamSpecsCalculator, secondary as Int, tertiary as Range<*>, quaternary as Int)
    }

    /**
     * Clears each window's content and risk-area alert, then lays it out again, and removes any
     * window that no longer fits. Iterates a copy because removal changes the map.
     */
    fun resetOverlays() {
        for (entry in ArrayList((quaternary as LinkedHashMap<String?, OverlayEntry>).values)) {
            entry.content.clear()
            entry.panel.setRiskAreaAlert(null)
            var shown = false
            try {
                shown = updateOverlayLayout(entry)
            } catch (e: RuntimeException) {
            }
            if (!shown) {
                removeOverlay(entry.key)
            }
        }
    }

    /**
     * Errors are forwarded to the Sink only while the recorder has no audio error cause recorded.
     */
    override fun notifyEvent(error: EncodeError) {
        if ((quaternary as Recorder).audioErrorCause == null) {
            (secondary as Sink).accept(error)
        }
    }

    /**
     * Must run on the main thread. The TaskHolder's OutputSurfaces, main target and primary
     * surface must be non-null, or requireNonNull throws.
     */
    fun startCapture() {
        Threads.checkMainThread()
        val pipeline = secondary as TaskHolder
        Threads.checkMainThread()
        val surfaces = pipeline.fourth as OutputSurfaces
        Objects.requireNonNull(surfaces)
        val mainTarget = pipeline.second as OutputTarget?
        Objects.requireNonNull(mainTarget)
        val extraTarget = pipeline.third as OutputTarget?
        val mainSurface = surfaces.primarySurface
        Objects.requireNonNull(mainSurface)
        // Each surface is prepared before its future gets a SurfaceCallback run on the main
        // executor. The main surface is tagged 0 with the main target, the extra surface 1 with no
        // target, and the secondary surface 2 with the extra target.
        mainSurface.prepare()
        val preparedSurface = surfaces.primarySurface
        Objects.requireNonNull(preparedSurface)
        FutureChain.from(preparedSurface.future).addCallback(SurfaceCallback(mainTarget, 0), MainExecutors.main())
        val extraSurface = surfaces.extraSurface
        if (extraSurface != null) {
            extraSurface.prepare()
            FutureChain.from(surfaces.extraSurface.future).addCallback(SurfaceCallback(null, 1), MainExecutors.main())
        }
        // The secondary surface is prepared only when there is more than one output and the
        // surface exists.
        if (surfaces.outputs.size > 1) {
            val secondarySurface = surfaces.secondarySurface
            if (secondarySurface != null) {
                secondarySurface.prepare()
                FutureChain.from(surfaces.secondarySurface.future).addCallback(SurfaceCallback(extraTarget, 2), MainExecutors.main())
            }
        }
        tertiary as CaptureListener
    }

    fun labelNodesFromEdges(geometryIndex: Int) {
        for (edge in (secondary as Array<GeometryGraph>)[geometryIndex].edges as ArrayList<GraphEdge>) {
            val location = edge.label.locationAt(geometryIndex)
            for (intersection in (edge.intersections.nodeMap as TreeMap<*, *>).values as Collection<EdgeIntersection>) {
                val coordinate = intersection.coordinate
                // Each intersection's coordinate is added to, or found in, the node map in
                // tertiary.
                val node: GraphNode = (tertiary as StreamSpecsCalculator).addNode(coordinate) as LinkedNode
                var newLocation = 0
                // On edges whose location is 1, nodes without a label are skipped. A labelled
                // node's location flips: 1 becomes 0 and any other value becomes 1, so two such
                // edges through a node cancel out.
                if (location == 1) {
                    val label = node.label ?: continue
                    val current = label.locationAt(geometryIndex)
                    if (current == 0 || current != 1) {
                        newLocation = 1
                    }
                    node.label.setLocation(geometryIndex, newLocation)
                    continue
                }
                // On other edges only an unset cell is written, with 0, so a location set earlier
                // is kept.
                if (node.label.elements[geometryIndex].isUnset()) {
                    val label = node.label
                    if (label == null) {
                        node.label = Label(geometryIndex, 0)
                        continue
                    }
                    label.setLocation(geometryIndex, 0)
                }
            }
        }
    }

    /**
     * Copies each node's location for geometryIndex from that graph onto the node at the same
     * coordinate in tertiary. It creates the label when missing and overwrites any existing value.
     */
    fun copyNodeLabels(geometryIndex: Int) {
        val iterator = ((secondary as Array<GeometryGraph>)[geometryIndex].nodes as StreamSpecsCalculator).nodeIterator()
        while (iterator.hasNext()) {
            val entry = iterator.next() as NodeEntry
            val coordinate = entry.coordinate
            val node = (tertiary as StreamSpecsCalculator).addNode(coordinate)
            val location = entry.label.locationAt(geometryIndex)
            val label = node.label
            if (label == null) {
                node.label = Label(geometryIndex, location)
                continue
            }
            label.setLocation(geometryIndex, location)
        }
    }

    override fun processIntersections(first: SegmentString, firstIndex: Int, second: SegmentString, secondIndex: Int) {
        // Once a hit is stored in secondary, all further segment pairs are skipped.
        if (secondary as Coordinate? != null) {
            return
        }
        val same: Int
        if (first === second) {
            same = 1
        } else {
            same = 0
        }
        // A segment paired with itself is skipped.
        if (same != 0 && firstIndex == secondIndex) {
            return
        }
        val p0 = first.coordinateAt(firstIndex)
        val p1 = first.coordinateAt(firstIndex + 1)
        val q0 = second.coordinateAt(secondIndex)
        val q1 = second.coordinateAt(secondIndex + 1)
        // These flags mark a segment as the first or last of its string; size()-2 is the last
        // segment index. For example, a 5-point string has segments 0 to 3.
        val firstStart = firstIndex == 0
        val firstEnd = firstIndex + 2 == first.size()
        val secondStart = secondIndex == 0
        val secondEnd = secondIndex + 2 == second.size()
        val intersector = primary as LineIntersector
        intersector.computeIntersection(p0, p1, q0, q1)
        // Counts as interior when the intersector finds an intersection that it reports as
        // interior for either input. Adjacent segments of one string, such as 2 and 3, are never
        // accepted by endpoint alone.
        val interior = if (intersector.hasIntersection() &&
            (intersector.isInteriorIntersection(0) || intersector.isInteriorIntersection(1))
        ) 1 else 0
        // a hit between segments that only share an outer endpoint does not count
        val endpointHit = if (same != 0 && Math.abs(secondIndex - firstIndex) <= 1 ||
            !isSharedEndpoint(p0, q0, firstStart, secondStart) &&
            !isSharedEndpoint(p0, q1, firstStart, secondEnd) &&
            !isSharedEndpoint(p1, q0, firstEnd, secondStart) &&
            !isSharedEndpoint(p1, q1, firstEnd, secondEnd)
        ) 0 else 1
        // A qualifying hit stores the four segment endpoints in tertiary and the first
        // intersection point in secondary, which makes isDone true. The point is also added to the
        // list in quaternary.
        if (interior != 0 || endpointHit != 0) {
            val segments = arrayOfNulls<Coordinate>(4)
            tertiary = segments
            segments[0] = p0
            segments[1] = p1
            segments[2] = q0
            segments[3] = q1
            val hit = (intersector.intersections as Array<Coordinate>)[0]
            secondary = hit
            (quaternary as ArrayList<Any?>).add(hit)
        }
    }

    /**
     * Rounds dp times the service's display density, with 1 as the minimum; for example, 12dp at
     * density 2.75 gives 33.
     */
    fun dpToPx(dp: Int): Int {
        return Math.max(1, Math.round(dp * (primary as OfferNotificationService).resources.displayMetrics.density))
    }

    /**
     * When the client is already ready, the listener gets code 0 with an empty message at once, on
     * the caller's thread. Otherwise the result comes through ConnectionListener.
     */
    fun startConnection(listener: SetupListener) {
        val client = secondary as StoreClient
        if (if (client.ready) true else client.isReady()) {
            listener.onResult(Outcome(0, ""))
            return
        }
        client.startConnection(ConnectionListener(listener))
    }

    /**
     * The active map is keyed by uniqueId. An unknown key or a deactivated (null) entry gives
     * null.
     */
    fun findFragment(tag: String?): FragmentItem? {
        val manager = (secondary as HashMap<String?, StateManager?>)[tag]
        if (manager != null) {
            return manager.fragment
        }
        return null
    }

    /**
     * Searches depth-first: each active fragment is matched by uniqueId, otherwise its child
     * manager's store is searched recursively. The first hit in map iteration order wins, and null
     * entries are skipped.
     */
    fun findFragmentInHierarchy(name: String): FragmentItem? {
        for (manager in (secondary as HashMap<*, StateManager?>).values) {
            if (manager != null) {
                var fragment: FragmentItem? = manager.fragment
                if (name != fragment!!.uniqueId) {
                    fragment = fragment.childManager.store.findFragmentInHierarchy(name)
                }
                if (fragment != null) {
                    return fragment
                }
            }
        }
        return null
    }

    /**
     * Clears the callback and request id before replying, so only the first call after they are
     * set reaches the callback.
     */
    fun sendResult(message: String?, success: Boolean) {
        val callback = tertiary as JsCallback?
        val requestId = quaternary as String?
        tertiary = null
        quaternary = null
        if (callback == null) {
            return
        }
        val json = JSONObject()
        // The error key is added only on failure. A JSONException is ignored, and whatever was put
        // so far is sent.
        try {
            json.put("requestId", requestId)
            json.put("ok", success)
            json.put("cancelled", success)
            json.put("message", message)
            if (!success) {
                json.put("error", message)
            }
        } catch (e: JSONException) {
        }
        callback.onResult(json.toString())
    }

    /**
     * Skips ids whose manager was set to null by makeInactive.
     */
    fun getActiveFragments(): ArrayList<StateManager> {
        val list = ArrayList<StateManager>()
        for (manager in (secondary as HashMap<*, StateManager?>).values) {
            if (manager != null) {
                list.add(manager)
            }
        }
        return list
    }

    /**
     * Unlike getActiveFragments, keeps a null for each deactivated id, so the list has one element
     * per key in the active map.
     */
    fun getActiveFragmentViews(): ArrayList<FragmentItem?> {
        val list = ArrayList<FragmentItem?>()
        for (manager in (secondary as HashMap<*, StateManager?>).values) {
            if (manager != null) {
                list.add(manager.fragment)
                continue
            }
            list.add(null)
        }
        return list
    }

    /**
     * Finds the boundary points of a line geometry under the rule. Any other geometry uses its own
     * boundary().
     */
    fun resolveSelection(): Geometry? {
        val geometry = primary as Geometry
        val isLine = geometry is LineString
        val rule = tertiary as BoundaryRule
        val factory = secondary as GeometryFactory
        var endPoint: Point? = null
        if (isLine) {
            val line = geometry as LineString
            val result: Geometry?
            if (geometry.isEmpty()) {
                result = MultiPoint(null, factory)
            } else {
                val closed = line.isClosed()
                val lineFactory = line.factory
                // A closed line's start and end coincide, so its start point is kept only if the
                // rule accepts a count of 2; otherwise the result is an empty MultiPoint.
                if (closed) {
                    if (rule.isInBoundary(2)) {
                        result = if (!line.isEmpty()) lineFactory.createPoint(line.points.coordinates[0]) else endPoint
                    } else {
                        result = MultiPoint(null, factory)
                    }
                } else {
                    // An open line yields its start and end points without consulting the rule.
                    val startPoint = if (line.isEmpty()) null else lineFactory.createPoint(line.points.coordinates[0])
                    if (!line.isEmpty()) {
                        val coordinates = line.points.coordinates
                        endPoint = lineFactory.createPoint(coordinates[coordinates.size - 1])
                    }
                    val points = arrayOf<Point?>(startPoint, endPoint)
                    result = MultiPoint(points, factory)
                }
            }
            return result
        }
        if (geometry is MultiLineString) {
            val collection: GeometryCollection = geometry
            if (!geometry.isEmpty()) {
                val list = ArrayList<Coordinate>()
                // Counts how many line ends fall on each coordinate, and component lines with no
                // points add nothing. The TreeMap returns the points in coordinate order. For
                // example, lines A-B and B-C give A 1, B 2 and C 1, and a rule that accepts 1 but
                // not 2 keeps A and C.
                quaternary = TreeMap<Coordinate, Counter>()
                var i = 0
                while (true) {
                    val parts = collection.geometries
                    if (i >= parts.size) {
                        break
                    }
                    val line = parts[i] as LineString
                    if (line.points.coordinates.size != 0) {
                        val first = line.coordinateAt(0)
                        var startCounter = (quaternary as TreeMap<Coordinate, Counter>)[first]
                        if (startCounter == null) {
                            startCounter = Counter()
                            (quaternary as TreeMap<Coordinate, Counter>)[first] = startCounter
                        }
                        startCounter.count++
                        val last = line.coordinateAt(line.points.coordinates.size - 1)
                        var endCounter = (quaternary as TreeMap<Coordinate, Counter>)[last]
                        if (endCounter == null) {
                            endCounter = Counter()
                            (quaternary as TreeMap<Coordinate, Counter>)[last] = endCounter
                        }
                        endCounter.count++
                    }
                    i++
                }
                for (entry in (quaternary as TreeMap<Coordinate, Counter>).entries) {
                    if (rule.isInBoundary(entry.value.count)) {
                        list.add(entry.key)
                    }
                }
                val points = list.toArray(Coordinates.EMPTY)
                // A single remaining point is returned as a Point, and otherwise as a MultiPoint,
                // which may be empty.
                return if (points.size == 1) factory.createPoint(points[0]) else factory.createMultiPoint(points)
            }
            return MultiPoint(null, factory)
        }
        return geometry.boundary()
    }

    companion object {
        /**
         * Empty geometries and points give -1. A line geometry gives 0 when resolveSelection finds
         * boundary points under the rule, and -1 otherwise, as for a closed ring under a rule that
         * rejects 2. Higher dimensions use geometry.boundaryDimension().
         */
        @JvmStatic
        fun boundaryDimension(geometry: Geometry, rule: BoundaryRule): Int {
            val hasBoundary: Boolean
            if (!geometry.isEmpty()) {
                val dimension = geometry.dimension()
                if (dimension != 0) {
                    hasBoundary = if (dimension != 1) true else !ComponentHolder(geometry, rule).resolveSelection()!!.isEmpty()
                } else {
                    hasBoundary = false
                }
            } else {
                hasBoundary = false
            }
            if (hasBoundary) {
                if (geometry.dimension() == 1) {
                    return 0
                }
                return geometry.boundaryDimension()
            }
            return -1
        }

        /**
         * Returns false before comparing when both coordinates are flagged as string ends.
         * Otherwise it returns true for coordinates equal in 2D. First must be non-null.
         */
        @JvmStatic
        fun isSharedEndpoint(first: Coordinate?, second: Coordinate?, firstIsEnd: Boolean, secondIsEnd: Boolean): Boolean {
            if (firstIsEnd && secondIsEnd) {
                return false
            }
            if (first!!.equals2D(second)) {
                return true
            }
            return false
        }

        /**
         * Sends nothing without a callback. Otherwise it sends the requestId, ok false and the
         * message as error, even if a put failed partway.
         */
        @JvmStatic
        fun sendErrorResponse(callback: JsCallback?, requestId: String?, message: String?) {
            if (callback == null) {
                return
            }
            val json = JSONObject()
            try {
                json.put("requestId", requestId)
                json.put("ok", false)
                json.put("error", message)
            } catch (e: JSONException) {
            }
            callback.onResult(json.toString())
        }

        /**
         * Two requests match only when both exist and have equal types and equal text.
         */
        @JvmStatic
        fun isSameSpec(first: OverlayRequest?, second: OverlayRequest?): Boolean =
            first != null && second != null && first.type().equals(second.type()) &&
                (first.text as String).equals(second.text as String)

        /**
         * Appends at most one object: from the first offer of the base plan that has no offer id
         * and at least one pricing phase, using its last phase. With phases [intro, regular], the
         * regular phase is reported. Nothing is added when the flag is off, details or offers are
         * missing, or a JSON error occurs.
         */
        @JvmStatic
        fun putPriceInfo(array: JSONArray, result: StateHolder, planCode: String?, basePlanId: String) {
            if (result.flag) {
                val details = result.owner as ProductDetails?
                if (details != null) {
                    val offers = details.offers
                    if (offers != null) {
                        for (offer in offers as List<Offer>) {
                            if (basePlanId == offer.basePlanId) {
                                val offerId = offer.offerId
                                if (offerId != null && !offerId.isEmpty()) {
                                    continue
                                }
                                val phases = offer.pricingPhases.items
                                if (phases.isEmpty()) {
                                    continue
                                }
                                val phase = phases[phases.size - 1] as PricingPhase
                                val json = JSONObject()
                                try {
                                    json.put("planCode", planCode)
                                    json.put("formattedPrice", phase.formattedPrice)
                                    json.put("currency", phase.currencyCode)
                                    json.put("billingPeriod", phase.billingPeriod)
                                    array.put(json)
                                    return
                                } catch (e: JSONException) {
                                    return
                                }
                            }
                        }
                        return
                    }
                }
            }
        }

        /**
         * Fixed H.264 ("video/avc") profile settings; only the width, height and bitrate come from
         * the caller.
         */
        @JvmStatic
        fun createVideoProfile(holder: ComponentHolder, width: Int, height: Int, bitrate: Int): VideoProfile {
            return VideoProfile(2, "video/avc", bitrate, 30, width, height, -1, 8, 0, 0)
        }
    }
}

/*
 * Holds one untyped target object and an integer kind, and acts in many unrelated roles. Each
 * constructor sets kind and target together. Each role method casts target to the type it needs,
 * so a method called on a holder built for another role throws ClassCastException. The roles are
 * list-layout bounds, future callbacks that complete a ResultCompleter, ContentInfo accessors,
 * header building and parsing, image down-scaling into an Activity cache, a compare-and-set state
 * cell, reflective window-layout listener registration and request header writing. The header
 * constructor runs the kind-2 constructor first, because addHeader needs the HeaderMapBuilder
 * target that constructor creates.
 */
package app.shared

import text.HeaderNames

import recycler.BoundsCallback
import recycler.DataHolder
import recycler.ItemLayoutManager
import recycler.ItemLayoutParams

import camera.ImageHandle

import futures.AsyncTransform
import futures.FutureUtils
import futures.ListResultFuture
import futures.ResultCallback

import datastore.DataState
import datastore.ErrorState
import datastore.FinalState
import datastore.StoreState
import datastore.UninitializedState

import rpc.Headers

import media.SessionPlayer
import media.StateListener

import collect.CollectionBuilder
import collect.EntryChecks
import collect.ListBuilder
import collect.OrderedMap

import content.ContentInfoSource

import quirks.QuirkRegistry
import quirks.QuirkWorkaround

import completion.CompleterResolver
import completion.ResultCompleter

import concurrent.PendingFuture

import functions.ValueFunction

import checks.Checks

import util.ExifCopier
import util.TaskTrace

import exif.ExifData

import window.ConsumerHandler
import window.ListenerSubscription

import layoutinfo.LayoutInfoConsumer

import strings.Concat

import transport.ClientStream
import transport.HeaderMapBuilder
import transport.RequestWriter

import tasks.ScheduledAction

import accessibility.NodeInfo
import accessibility.NodeProviderApi26
import accessibility.NodeProviderBase

import inputcontent.InputContentApi25

import device.DeviceQuirkList

import encoding.Encoding

import markers.Markers

import flow.StateCell

import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ContentInfo
import android.view.View

import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Proxy
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.reflect.KClass

open class TaggedHolder : BoundsCallback, ResultCallback<Any?>, ContentInfoSource, QuirkWorkaround,
    AsyncTransform<Any?, Any?>, CompleterResolver<Any?>, StateListener {

    // Selects which of the roles below this instance serves.
    @JvmField
    var kind: Int = 0

    /**
     * The object every role method casts to its own type; which type depends on the constructor
     * used, and it stays null for kind 13 and can be null when a quirk lookup finds nothing.
     */
    @JvmField
    var target: Any? = null

    /**
     * Stores both values as given, with no check that target matches what kind's methods will cast
     * it to.
     */
    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    private fun discard(e: Throwable) {
    }

    /**
     * The child's top edge minus its decoration inset and top margin, so spacing counts as part of
     * the child; for example top 100, inset 8 and margin 4 give 88.
     */
    override fun getChildTopOffset(view: View): Int {
        val layoutParams = view.layoutParams as ItemLayoutParams
        return view.top - layoutParams.decorInsets.top - layoutParams.topMargin;
    }

    /**
     * Runs the wrapped ValueFunction at once and wraps its result in an already-completed future;
     * an exception from transform is thrown out of apply itself, because it happens before the
     * future is built.
     */
    override fun apply(input: Any?): PendingFuture<Any?> {
        return FutureUtils.immediate((target as ValueFunction<Any?, Any?>).transform(input))
    }

    /**
     * Gives the completer to the ListResultFuture once; a second call fails checkState because
     * completer is no longer null.
     */
    override fun setFuture(completer: ResultCompleter<Any?>): Any? {
        val listFuture = target as ListResultFuture<Any?>

        Checks.checkState(
            "The result can only set once!",
            listFuture.completer == null
        )
        listFuture.completer = completer;
        // The label uses toString, which for most kinds falls back to Object's default.
        return "ListFuture[" + this + "]"
    }

    override fun getFlags(): Int {
        return (target as ContentInfo).flags;
    }

    override fun getClip(): ClipData? {
        return (target as ContentInfo).clip;
    }

    /**
     * The nullable cast returns null for a null target instead of throwing, unlike the other
     * ContentInfo accessors.
     */
    override fun getContentInfo(): ContentInfo? {
        return target as ContentInfo?;
    }

    /**
     * Kind 5 closes the image handle and kind 6 ignores the error. Every other kind hands a
     * timeout to the completer as an exception, and any other error completes it with an empty
     * list, so the caller sees no results rather than a failure.
     */
    override fun onFailure(error: Throwable) {
        when (kind) {
            5 -> {
                (target as ImageHandle).close()
            }

            6 -> {
            }

            else -> {
                val timedOut = error is TimeoutException
                val completer = target as ResultCompleter<Any?>
                if (timedOut) {
                    completer.setException(error)
                } else {
                    completer.set(Collections.EMPTY_LIST)
                }
            }
        }
    }

    override fun getSource(): Int {
        return (target as ContentInfo).source;
    }

    /**
     * Trims both parts, normalizes the name and validates the pair, then appends the value to that
     * name's list, so a repeated name keeps all its values in insertion order.
     */
    fun addHeader(name: String, value: String) {
        val headerName = HeaderNames.normalize(name.trim())
        val headerValue = value.trim()
        val builder = target as HeaderMapBuilder
        EntryChecks.checkEntry(headerName, headerValue)
        var entries = builder.entries
        // The ordered map is created on the first header, so a builder that receives no headers
        // never holds one.
        if (entries == null) {
            entries = OrderedMap.create()
            builder.entries = entries
        }
        var values = entries.get(headerName) as CollectionBuilder<Any?>?
        if (values == null) {
            // Each name's value list starts with an expected size of 4 and grows past it as values
            // are added.
            EntryChecks.checkNotNegative(4, "expectedSize")
            values = ListBuilder<Any?>(4)
            entries.put(headerName, values)
        }
        values.add(headerValue)
    }

    override fun getParentStart(): Int {
        return (target as ItemLayoutManager).insetTop();
    }

    /**
     * Splits each line at its first colon plus at most one whitespace character; the limit of 2
     * keeps later colons in the value, so "Host: a:1" yields name "Host" and value "a:1". Lines
     * with no colon are skipped.
     */
    fun parseHeaders(lines: MutableList<String>) {
        for (pos in 0..lines.size - 1) {
            val line = lines[pos]
            val parts = line.split(Regex(":\\s?"), 2)
            if (parts.size == 2) {
                addHeader(name = parts.get(0), value = parts.get(1));
            }
        }
    }

    /**
     * Appends a "name=value" string; a null value becomes the text "null" through string
     * concatenation.
     */
    fun addParam(value: Any?, name: String) {
        val params = target as ArrayList<Any?>
        params.add(name + "=" + value);
    }

    /**
     * The usable end excludes the bottom inset; with height 1000 and bottom inset 20 it is 980.
     */
    override fun getParentEnd(): Int {
        val manager = target as ItemLayoutManager
        return manager.height - manager.insetBottom();
    }

    override fun getChildAt(index: Int): View? {
        return (target as ItemLayoutManager).childAt(index);
    }

    /**
     * Mirrors getChildTopOffset: the bottom edge plus margin and decoration inset.
     */
    override fun getChildBottomOffset(view: View): Int {
        return view.bottom + (view.layoutParams as ItemLayoutParams).bottomMargin + (view.layoutParams as ItemLayoutParams).decorInsets.bottom;
    }

    fun createAccessibilityNodeInfo(virtualViewId: Int): NodeInfo? {
        return null;
    }

    /**
     * Kind 5 ignores the result and kind 6 runs its scheduled action. The others copy the list
     * into a new ArrayList, so the completer gets its own list and not the caller's.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            5 -> {
                val v = result as Void?
            }

            6 -> {
                val v = result as Void?
                (target as ScheduledAction).run();
            }

            else -> {
                val list = result as List<*>
                val arrayList = ArrayList(list)
                (target as ResultCompleter<Any?>).set(arrayList);
            }
        }
    }

    /**
     * Builds a proxy that implements the Consumer interface loaded through target's class loader,
     * with calls routed to a ConsumerHandler for clazz and consumer. It finds the add and remove
     * methods by name and registers the proxy. The returned subscription holds the remove method,
     * the component and the same proxy instance, so the listener can later be removed.
     */
    fun addWindowLayoutListener(
        component: Any,
        clazz: KClass<*>,
        activity: Activity,
        consumer: LayoutInfoConsumer
    ): ListenerSubscription {
        val handler = ConsumerHandler(clazz, consumer)
        val newProxyInstance = Proxy.newProxyInstance(
            target as ClassLoader?,
            arrayOf<Class<*>>(getConsumerClass()),
            handler
        )
        val addMethod = component.javaClass.getMethod(
            "addWindowLayoutInfoListener",
            Activity::class.java,
            getConsumerClass()
        )
        addMethod.invoke(component, activity, newProxyInstance)

        val removeMethod = component.javaClass.getMethod(
            "removeWindowLayoutInfoListener",
            getConsumerClass()
        )
        return ListenerSubscription(removeMethod, component, newProxyInstance)
    }

    fun findFocus(focus: Int): NodeInfo? {
        return null;
    }

    fun getState(): StoreState {
        return (target as StateCell<*>).current() as StoreState
    }

    fun performAccessibilityAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false;
    }

    override fun toString(): String {
        return when (kind) {
            9 -> "ContentInfoCompat{" + target + "}"
            // For kind 23 this prints the parameter list, for example "[a=1, b=2]" after two
            // addParam calls.
            23 -> (target as ArrayList<*>).toString()
            else -> super.toString()
        }
    }

    /**
     * First reads only the image bounds (inJustDecodeBounds), so no pixels are allocated just to
     * learn the size.
     */
    fun resizeImage(imagePath: String, maxWidth: Double?, maxHeight: Double?, imageQuality: Int): String {
        val options = BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        val originalWidth = options.outWidth.toFloat()
        val originalHeight = options.outHeight.toFloat()
        Checks.checkFinite("width", originalWidth)
        Checks.checkFinite("height", originalHeight)
        // Because && binds tighter than ||, the original path comes back when either dimension is
        // unreadable (-1), or when neither limit is set and quality is at least 100.
        if (originalWidth == -1f || originalHeight == -1f || maxWidth == null && maxHeight == null && imageQuality >= 100) {
            return imagePath;
        } else {
            try {
                // Same result as Java's String.split, which drops trailing empty parts
                val pathParts = imagePath.split("/").dropLastWhile { it.isEmpty() }
                // The file name is the last path segment, and it is reused for the scaled copy.
                val fileName = pathParts.get(pathParts.size - 1);
                val width = originalWidth.toDouble();
                val height = originalHeight.toDouble()
                val aspectRatio = width / height;
                val hasMaxWidth = maxWidth != null;
                val hasMaxHeight = maxHeight != null;

                // Each axis is clamped to its rounded limit but never above the original, so
                // images are never enlarged.
                var targetWidth = if (hasMaxWidth) Math.min(width, Math.round(maxWidth!!).toDouble()) else width

                var targetHeight = if (hasMaxHeight) Math.min(height, Math.round(maxHeight!!).toDouble()) else height

                val shouldDownscaleWidth = hasMaxWidth && maxWidth!! < width;
                val shouldDownscaleHeight = hasMaxHeight && maxHeight!! < height;
                // When a limit is below the original, one side is recomputed to keep the aspect
                // ratio. For 4000x3000 with maxWidth 1000 and no maxHeight, widthBasedHeight is
                // 750, which is not above 3000, so the target becomes 1000x750.
                if (shouldDownscaleWidth || shouldDownscaleHeight) {
                    val heightBasedWidth = targetHeight * aspectRatio;
                    val widthBasedHeight = targetWidth / aspectRatio;
                    if (widthBasedHeight > targetHeight) {
                        targetWidth = Math.round(heightBasedWidth).toDouble();
                    } else {
                        targetHeight = Math.round(widthBasedHeight).toDouble();
                    }
                }

                val scaledWidth = targetWidth.toFloat()
                val scaledHeight = targetHeight.toFloat()
                Checks.checkFinite("width", scaledWidth)
                Checks.checkFinite("height", scaledHeight)
                val sampleOptions = BitmapFactory.Options();
                val reqWidth = scaledWidth.toInt()
                val reqHeight = scaledHeight.toInt()

                // Largest power of two that keeps the decoded size at or above the requested size
                var sampleSize = 1;
                val outHeight = options.outHeight;
                val outWidth = options.outWidth;
                // For 4000x3000 requested at 1000x750, the halves are 2000x1500; the loop doubles
                // 1 to 2 and then to 4 (1000≥1000, 750≥750) and stops at 8, so decoding uses a
                // sample size of 4.
                if (outHeight > reqHeight || outWidth > reqWidth) {
                    val halfHeight = outHeight / 2;
                    val halfWidth = outWidth / 2;
                    while (halfHeight / sampleSize >= reqHeight && halfWidth / sampleSize >= reqWidth) {
                        sampleSize *= 2
                    }
                }

                sampleOptions.inSampleSize = sampleSize;
                // If decoding fails, the original path is returned unchanged.
                val bitmap = BitmapFactory.decodeFile(imagePath, sampleOptions) ?: return imagePath;
                val file = saveScaledBitmap(bitmap, scaledWidth.toDouble(), scaledHeight.toDouble(), imageQuality, fileName);

                val path = file.path
                // An Exif copy failure is only logged; the scaled file's path is still returned.
                try {
                    val oldExif = ExifData(imagePath)
                    val newExif = ExifData(path)
                    ExifCopier.copy(oldExif, newExif);
                } catch (e: Exception) {
                    Log.e("ImageResizer", "Error preserving Exif data on selected image: " + e);
                }

                return file.path;
            } catch (e: IOException) {
                // I/O failures from saving are rethrown unchecked, so callers need no throws
                // clause.
                throw RuntimeException(e);
            }
        }
    }

    @Throws(IOException::class)
    fun saveScaledBitmap(bitmap: Bitmap, width: Double?, height: Double?, quality: Int, fileName: String): File {
        // Scales with filtering off to the exact target size; a null width or height throws at the
        // !! operator.
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, width!!.toInt(), height!!.toInt(), false);
        val scaledName = Concat.of("/scaled_", fileName);
        val stream = ByteArrayOutputStream();
        val hasAlpha = scaledBitmap.hasAlpha();
        // Bitmaps with alpha are written as PNG, where the quality argument has no effect, and the
        // log line notes this; all others are written as JPEG at the given quality.
        if (hasAlpha) {
            Log.d(
                "ImageResizer",
                "image_picker: compressing is not supported for type PNG. Returning the image with original quality"
            );
        }

        scaledBitmap.compress(if (hasAlpha) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, quality, stream);
        // The output goes to "scaled_" plus the original file name in the Activity cache
        // directory, so a later call with the same file name overwrites it.
        val cacheDirPath = (target as Activity).cacheDir
        val file = File(cacheDirPath, scaledName);
        if (!file.parentFile!!.exists()) {
            file.parentFile!!.mkdirs();
        }

        val fileOutputStream = FileOutputStream(file);
        // use closes the file stream even if the write throws.
        fileOutputStream.use { it.write(stream.toByteArray()) };
        return file;
    }

    /**
     * Passes the flag to the player's handler, keyed by the player's own id.
     */
    fun setEnabledState(enabled: Boolean) {
        val player = target as SessionPlayer
        player.handler.setEnabled(player.id, enabled);
    }

    /**
     * A compare-and-set loop: it reads the current state, picks the next one and retries if
     * another thread changed the cell in between. If a DataState of version 3 meets a new version
     * 3, next stays the current state, so the cell keeps its value.
     */
    fun updateState(newState: StoreState) {
        var cell: StateCell<Any?>
        var current: Any?
        var next: Any?
        do {
            cell = target as StateCell<Any?>
            current = cell.current();
            val currentState = current as StoreState?
            next = currentState
            // Error and uninitialized states are always replaced, data only by a newer version, final states never.
            if (next !is ErrorState && next != UninitializedState.instance) {
                if (next !is DataState) {
                    if (next !is FinalState) {
                        // Any state type outside the four handled ones throws here.
                        throw NoWhenBranchMatchedException()
                    }
                } else if (newState.version > currentState!!.version) {
                    next = newState
                }
            } else {
                next = newState
            }

            // A null on either side is swapped for Markers.NULL_VALUE before compareAndSet.
            if (current == null) {
                current = Markers.NULL_VALUE
            }
            if (next == null) {
                next = Markers.NULL_VALUE
            }
        } while (!cell.compareAndSet(current, next));
    }

    /**
     * Loads Consumer by name through target's loader, so the proxy and both method lookups use the
     * same Class object.
     */
    @Throws(ClassNotFoundException::class)
    fun getConsumerClass(): Class<*> {
        return (target as ClassLoader).loadClass("java.util.function.Consumer")
    }

    /**
     * The path is "/" plus the method's full name. With a payload, the stream switches to GET and
     * the encoded payload becomes the query string.
     */
    fun sendRequest(headers: Headers, payload: ByteArray?) {
        TaskTrace.start();
        var path = "/" + (target as ClientStream).method.fullName;
        if (payload != null) {
            (target as ClientStream).useGet = true;
            path = path + "?" + Encoding.DEFAULT.encode(payload);
        }

        // Headers are written while holding the stream state's lock, so they cannot interleave
        // with other code that locks on it.
        synchronized((target as ClientStream).state.lock) {
            RequestWriter.writeHeaders((target as ClientStream).state, headers, path);
        }
    }

    /**
     * Kind 8 keeps the Activity, whose cache directory saveScaledBitmap writes into.
     */
    constructor(activity: Activity, exifCopier: ExifCopier) {
        kind = 8
        target = activity;
    }

    /**
     * Kind 22 keeps the class loader used by getConsumerClass and the listener proxy.
     */
    constructor(loader: ClassLoader) {
        kind = 22
        target = loader;
    }

    constructor(initial: Boolean) {
        kind = 25
        target = AtomicBoolean(initial)
    }

    /**
     * Picks a target by kind; any kind not listed falls to the SmallDisplaySizeQuirk lookup, which
     * may yield null.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            1 -> {
                target = DeviceQuirkList.quirks.get(ExtraSupportedSurfaceCombinationsQuirk::class.java) as ExtraSupportedSurfaceCombinationsQuirk?
            }

            2 -> {
                target = HeaderMapBuilder(3, false)
            }

            // API 26 and later get a different node provider class; both providers receive this
            // holder.
            10 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    target = NodeProviderApi26(this);
                } else {
                    target = NodeProviderBase(this);
                }
            }

            12 -> {
                target = ExifCopier(23)
            }

            13 -> {
            }

            17 -> {
                target = CopyOnWriteArrayList<Any?>()
            }

            21 -> {
                // Starting as UninitializedState means the first updateState always stores its new
                // state.
                target = StateCell(UninitializedState.instance);
            }

            23 -> {
                target = ArrayList<Any?>()
            }

            else -> {
                target = DeviceQuirkList.quirks.get(SmallDisplaySizeQuirk::class.java) as SmallDisplaySizeQuirk?
            }
        }
    }

    constructor(registry: QuirkRegistry) {
        kind = 28
        // Null when the registry has no such quirk.
        target = registry.get(IncorrectJpegMetadataQuirk::class.java) as IncorrectJpegMetadataQuirk?;
    }

    /**
     * Delegating to kind 2 first gives addHeader its HeaderMapBuilder. CSeq is written as decimal
     * text, and the Session header is added only when a session id is given.
     */
    constructor(userAgent: String, sessionId: String?, cSeq: Int) : this(2) {
        addHeader("User-Agent", userAgent);
        addHeader("CSeq", cSeq.toString());
        if (sessionId != null) {
            addHeader("Session", sessionId);
        }
    }

    constructor(contentUri: Uri, description: ClipDescription, linkUri: Uri) {
        kind = 11
        // API 25 and later wrap the three values in InputContentApi25; older versions use a
        // DataHolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            target = InputContentApi25(contentUri, description, linkUri)
        } else {
            target = DataHolder(contentUri, description, linkUri, 7)
        }
    }

    constructor(info: ContentInfo) {
        kind = 9
        target = info
    }
}

/*
 * Loads images through the Fresco pipeline, either into a SimpleDraweeView through a controller or
 * as a raw Bitmap handed to the caller. getBitmapSync fetches a decoded image on the AsyncTask
 * thread pool and blocks the caller on a latch until ImageFetchSubscriber reports a result or a
 * failure. loadImage instead wires ImageLoadListener into a drawee controller and returns at once.
 * setCoverBitmap relies on the Bitmap extensions for cropping and rounding.
 */
package com.quavotro.utils

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.AsyncTask
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.imagepipeline.request.Postprocessor
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object ImageUtils {

    /**
     * Always ARGB_8888, so the result has an alpha channel; drawEmpty gets its blank canvas from
     * here.
     */
    fun createBitmap(width: Int, height: Int): Bitmap {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }

    fun getBitmapSync(
        uri: Uri,
        width: Int,
        onLoadingComplete: (Bitmap) -> Unit,
        onLoadFailed: (() -> Unit)? = null,
        height: Int = width,
    ) {
        // Counted down by onFailed or onResult, which releases the await below.
        val countDownLatch = CountDownLatch(1)
        val onFailed: () -> Unit = {
            onLoadFailed?.invoke()
            countDownLatch.countDown()
        }
        // The reference is closed right after onLoadingComplete returns, so the bitmap is only
        // usable inside that callback and must be copied to be kept.
        val onResult: (CloseableReference<CloseableImage>) -> Unit = { ref ->
            val bitmap = (ref.get() as? CloseableBitmap)?.underlyingBitmap
            if (bitmap != null && !bitmap.isRecycled) {
                onLoadingComplete(bitmap)
            } else {
                onLoadFailed?.invoke()
            }
            ref.close()
            countDownLatch.countDown()
        }
        // Callbacks run on the thread pool, not the calling thread, so the waiting thread never
        // has to release its own latch; if the timeout passes, the method returns without either
        // callback and they may still fire later.
        Fresco.getImagePipeline().fetchDecodedImage(
            ImageRequestBuilder.newBuilderWithSource(uri).apply { setResizeOptions(ResizeOptions.forDimensions(width, height)) }.build(),
            null,
        ).subscribe(ImageFetchSubscriber(onFailed, onResult), AsyncTask.THREAD_POOL_EXECUTOR)
        // Blocks until the image is delivered or 5 seconds have passed
        countDownLatch.await(5_000, TimeUnit.MILLISECONDS)
    }

    /**
     * MULTIPLY scales each channel of the drawn pixels by the color, so white leaves them
     * unchanged and black turns them black.
     */
    inline fun createColorFilter(color: Int): PorterDuffColorFilter {
        return PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }

    fun loadImage(
        imageView: SimpleDraweeView,
        uri: Uri?,
        width: Int,
        height: Int = width,
        renderer: Postprocessor? = null,
        listener: (() -> Unit)? = null,
        errorListener: ((Throwable?) -> Unit)? = null,
    ) {
        // With a null uri, errorListener gets a null throwable and the view keeps its current image.
        if (uri == null) {
            errorListener?.invoke(null)
            return
        }
        // ResizeOptions makes the pipeline decode at about width×height instead of full size; a
        // renderer is attached only when given.
        val request = ImageRequestBuilder.newBuilderWithSource(uri).apply {
            setResizeOptions(ResizeOptions(width, height))
            renderer?.let { setPostprocessor(it) }
        }.build()
        val controller = Fresco.newDraweeControllerBuilder().apply {
            setImageRequest(request)
            setControllerListener(ImageLoadListener(errorListener, listener))
            // Passing the view's current controller lets Fresco reuse it instead of building a
            // fresh one for each load.
            setOldController(imageView.controller)
        }.build()
        imageView.controller = controller
    }

    fun setCoverBitmap(imageView: SimpleDraweeView, cover: Bitmap, size: Int, cornerRadius: Float?) {
        var bitmap = cover.resize(size)
        if (cornerRadius != null) {
            bitmap = bitmap.roundCorners(cornerRadius)
        }
        imageView.setImageBitmap(bitmap)
    }

    private class ImageFetchSubscriber(
        private val onLoadFailed: () -> Unit,
        private val onResult: (CloseableReference<CloseableImage>) -> Unit,
    ) : BaseDataSubscriber<CloseableReference<CloseableImage>>() {
        /**
         * Only a finished data source with a non-null reference reaches onResult; any other call
         * here goes to onLoadFailed.
         */
        override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            if (dataSource.isFinished) {
                val imageRef = dataSource.result
                if (imageRef != null) {
                    onResult(imageRef)
                    return
                }
            }
            onLoadFailed()
        }

        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            onLoadFailed()
        }
    }

    private class ImageLoadListener(
        private val onError: ((Throwable?) -> Unit)?,
        private val onLoaded: (() -> Unit)?,
    ) : BaseControllerListener<ImageInfo>() {
        override fun onFailure(id: String?, throwable: Throwable?) {
            onError?.invoke(throwable)
        }

        override fun onFinalImageSet(
            id: String?,
            imageInfo: ImageInfo?,
            animatable: Animatable?
        ) {
            // A final image without ImageInfo is reported like a null uri in loadImage: an error
            // with a null throwable.
            if (imageInfo == null) {
                onError?.invoke(null)
            } else {
                onLoaded?.invoke()
            }
        }
    }
}

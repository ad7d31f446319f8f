/*
 * Glide bitmap transformation that crops an image to a circle of the requested size and then
 * strokes a ring just inside the circle's edge. transform crops with TransformationUtils and draws
 * the ring directly onto that cropped bitmap. The disk cache key, equals and hashCode all include
 * both constructor values, so images with different borders are cached apart.
 */
package com.lordavik.rfs.widget

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Crops the image to a circle and draws a ring of [borderWidth] dp in [borderColor] around it.
 */
class GlideCircleWithBorder(private val borderWidth: Int, private val borderColor: Int) :
    BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        // borderWidth is in dp, so it is scaled by the system density: 2 dp at density 3 gives a 6
        // px stroke.
        val width = borderWidth * Resources.getSystem().displayMetrics.density
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = width
            color = borderColor
        }
        val size = minOf(circle.width, circle.height) / 2f
        // A stroke is centred on its path, so the radius is reduced by half the stroke to keep the
        // ring inside the bitmap. For a 100 px crop with a 6 px stroke the radius is 47, and the
        // ring spans 44 to 50.
        Canvas(circle).drawCircle(circle.width / 2f, circle.height / 2f, size - width / 2, paint)
        return circle
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID)
        // The two ints fill exactly 8 bytes, so any change to the width or colour changes the key.
        messageDigest.update(ByteBuffer.allocate(8).putInt(borderWidth).putInt(borderColor).array())
    }

    override fun equals(other: Any?) =
        other is GlideCircleWithBorder && other.borderWidth == borderWidth && other.borderColor == borderColor

    /**
     * Built from the same fields that equals compares, so equal transformations hash alike.
     */
    override fun hashCode() = (ID_STRING.hashCode() * 31 + borderWidth) * 31 + borderColor

    companion object {
        private const val ID_STRING = "com.lordavik.rfs.widget.GlideCircleWithBorder"
        private val ID = ID_STRING.toByteArray()
    }
}

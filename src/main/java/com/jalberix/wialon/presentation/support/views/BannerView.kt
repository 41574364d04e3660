/*
 * Banner with an optional start icon, a message, an optional clickable end icon and a tinted,
 * rounded background. XML attributes are read once at construction and passed through the same
 * public setters that callers use later, so both paths behave alike. Clicks on the inner root and
 * on the end icon go to two separate nullable lambdas, each set through its own setter.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.graphics.ColorUtils
import com.jalberix.wialon_client.R
import util.DimenUtils

class BannerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    private val root: LinearLayout
    private val iconStartImageView: ImageView
    private val iconEndImageView: ImageView
    private val messageTextView: TextView

    private var clickListener: (() -> Unit)? = null
    private var endIconClickListener: (() -> Unit)? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_banner, this, true)
        root = view.findViewById(R.id.root)
        messageTextView = view.findViewById(R.id.messageTextView)
        iconStartImageView = view.findViewById(R.id.iconStartImageView)
        iconEndImageView = view.findViewById(R.id.iconEndImageView)

        // Attributes are read only when an AttributeSet is given. Views built in code keep the
        // layout's own defaults until a setter is called.
        attributeSet?.let {
            context.obtainStyledAttributes(
                attributeSet,
                R.styleable.BannerView,
                defStyleAttr,
                0
            )
        }?.run {
            // Indices into the BannerView styleable array
            val iconStartResId = getResourceId(R.styleable.BannerView_bannerStartIcon, 0)
            val iconEndResId = getResourceId(R.styleable.BannerView_bannerEndIcon, 0)
            val message = getString(R.styleable.BannerView_bannerMessage)
            val backgroundColor = getColor(R.styleable.BannerView_bannerBackgroundColor, 0)
            val backgroundOpacity = getInt(
                R.styleable.BannerView_bannerBackgroundAlpha,
                DEFAULT_BACKGROUND_OPACITY_PERCENT
            )
            val cornerRadius = getDimension(
                R.styleable.BannerView_bannerCornerRadius,
                DimenUtils.dpToPx(DEFAULT_CORNER_RADIUS_DP.toFloat())
            )

            // A resource id of 0 means the attribute was absent and becomes null, which hides the
            // icon.
            setStartIcon(if (iconStartResId != 0) iconStartResId else null)
            setEndIcon(if (iconEndResId != 0) iconEndResId else null)
            setMessage(message)
            // A color of 0 counts as unset, and the root then keeps the background from the
            // layout.
            if (backgroundColor != 0) {
                applyBackgroundColor(backgroundColor, backgroundOpacity, cornerRadius)
            }

            // The typed array goes back to the pool only after every value has been read from it.
            recycle()
        }

        iconEndImageView.setOnClickListener {
            endIconClickListener?.invoke()
        }

        root.setOnClickListener {
            clickListener?.invoke()
        }
    }

    /**
     * The listener is attached to the inner root, not to this frame. Passing null silences the
     * callback, but the root keeps its click handler.
     */
    fun setOnClickListener(listener: (() -> Unit)?) {
        clickListener = listener
    }

    fun setOnEndIconClickListener(listener: (() -> Unit)?) {
        endIconClickListener = listener
    }

    /**
     * Both null and 0 hide the icon with GONE, so it takes no space; any other id is loaded and
     * shown.
     */
    fun setStartIcon(@DrawableRes resId: Int?) {
        resId?.takeIf { it != 0 }?.let { drawableRes ->
            iconStartImageView.apply {
                setImageResource(drawableRes)
                visibility = VISIBLE
            }
        } ?: iconStartImageView.apply {
            visibility = GONE
        }
    }

    fun setEndIcon(@DrawableRes resId: Int?) {
        resId?.takeIf { it != 0 }?.let { drawableRes ->
            iconEndImageView.apply {
                setImageResource(drawableRes)
                visibility = VISIBLE
            }
        } ?: iconEndImageView.apply {
            visibility = GONE
        }
    }

    fun setMessage(message: CharSequence?) {
        messageTextView.apply {
            text = message ?: ""
            // Null becomes empty text, and a null or empty message hides the text view entirely.
            visibility = if (message.isNullOrEmpty()) GONE else VISIBLE
        }
    }

    fun applyBackgroundColor(color: Int, opacityPercent: Int, cornerRadiusPx: Float) {
        // The percentage is mapped to an alpha byte and clamped. For example, 50 gives 255 * 0.5 =
        // 127.5, truncated to 127; 150 gives 382, clamped to 255; -10 gives 0.
        val colorWithOpacity = ColorUtils.setAlphaComponent(
            color,
            (255 * (opacityPercent / 100f)).toInt().coerceIn(0, 255)
        )

        val backgroundDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = cornerRadiusPx
            setColor(colorWithOpacity)
        }

        root.background = backgroundDrawable
    }

    companion object {
        /**
         * These defaults give a fully opaque color and square corners when the attributes are
         * missing.
         */
        const val DEFAULT_BACKGROUND_OPACITY_PERCENT = 100
        const val DEFAULT_CORNER_RADIUS_DP = 0
    }

}

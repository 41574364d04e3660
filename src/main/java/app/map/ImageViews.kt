package app.map

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide

/** Loads a unit's icon from [url] at [size] px, showing [placeholder] until then or without one. */
fun ImageView.loadIcon(url: String?, @DrawableRes placeholder: Int, size: Int) {
    if (url.isNullOrEmpty()) {
        setImageResource(placeholder)
        return
    }
    Glide.with(this).load(url).placeholder(placeholder).error(placeholder).override(size).into(this)
}

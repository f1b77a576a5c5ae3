/*
 * Compound view showing the last opened book's cover and title. The init block inflates the layout
 * into this view and looks up both children, so setInfo can fill them from a BookInfo any time
 * after construction.
 */
package com.torbetia.alexandrov.library.views

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbetia.alexandrov.library.R
import com.torbetia.alexandrov.library.model.data.BookInfo
import com.squareup.picasso.Picasso

class LastOpenedButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    var bookName: TextView
    var bookCover: ImageView

    init {
        inflate(context, R.layout.last_opened_book_button, this)

        bookCover = findViewById(R.id.book_preview)
        bookName = findViewById(R.id.book_name)
    }

    fun setInfo(bookInfo: BookInfo) {
        bookName.text = bookInfo.title

        // Picasso fetches the image from the parsed cover URL asynchronously and sets it on the
        // image view.
        Picasso.get().load(Uri.parse(bookInfo.urlCover)).into(bookCover)
    }
}

package nbse.results.library

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The text view of the mobile number dialog's two actions. */
class CustomTextViewMedium(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)

package unnamed;

import android.content.Context;
import android.text.InputFilter;

/** Cuts a text to at most maxLength characters. */
public class TextSizeFilter extends InputFilter.LengthFilter {

    public TextSizeFilter(Context context, int maxLength) {
        super(maxLength);
    }
}

package app.styleable;

import com.selriria.parking.R;

/** The attributes a color state list item is read with: index 0 the color, 1 and 2 the alphas. */
public final class ColorStateItemAttrs {
    public static final int[] ATTRS = {android.R.attr.color, android.R.attr.alpha, R.attr.alpha};
}

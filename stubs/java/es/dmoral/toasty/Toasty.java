/* Stand-in for Toasty (es.dmoral.toasty), which no registry here serves: only the members this app calls. */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

/** The toast's view is a TextView coloured by kind, in the applied typeface and size. No icons. */
public class Toasty {
    private static Typeface typeface;
    private static int textSize = 16;

    /**
     * withIcon is ignored here, as in error below, so no icon ever shows; Toasty itself shows an
     * icon for the kind when withIcon is true.
     */
    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, 0xFF1976D2, Color.WHITE);
    }

    public static Toast warning(Context context, CharSequence message) {
        return make(context, message, Toast.LENGTH_SHORT, 0xFFFFA000, 0xFF212121);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return error(context, message, duration, true);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, 0xFFD32F2F, Color.WHITE);
    }

    public static Toast success(Context context, CharSequence message) {
        return make(context, message, Toast.LENGTH_SHORT, 0xFF388E3C, Color.WHITE);
    }

    private static Toast make(Context context, CharSequence message, int duration, int background, int color) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(background);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setTypeface(typeface);
        view.setText(message);
        toast.setView(view);
        return toast;
    }

    public static class Config {
        private Typeface typeface = Toasty.typeface;
        private int textSize = Toasty.textSize;

        public static Config getInstance() {
            return new Config();
        }

        /** There are no icons to tint. */
        public Config tintIcon(boolean tintIcon) {
            return this;
        }

        public Config setToastTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Config setTextSize(int sizeInSp) {
            textSize = sizeInSp;
            return this;
        }

        public void apply() {
            Toasty.typeface = typeface;
            Toasty.textSize = textSize;
        }
    }
}

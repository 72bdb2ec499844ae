// Stand-in for Flurry's ads SDK: one asset of a native ad, its value a text or an image's URI.
package fgl.com.flurry.android.ads;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class FlurryAdNativeAsset {
    private final String value;

    FlurryAdNativeAsset(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** Shows an image asset in an ImageView; one that cannot be read leaves the view as it was. */
    public void loadAssetIntoView(View view) {
        if (!(view instanceof ImageView)) {
            return;
        }
        try (InputStream in = view.getContext().getContentResolver().openInputStream(Uri.parse(value))) {
            ((ImageView) view).setImageDrawable(Drawable.createFromStream(in, value));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

package webhost;

import android.content.Context;
import android.util.AndroidRuntimeException;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for a device without a WebView provider (Robolectric shadow, applied per test with
 * @Config(shadows = NoWebView.class)): creating a WebView fails as it does on such a device.
 */
@Implements(WebView.class)
public class NoWebView extends ShadowWebView {
    @Implementation
    protected void __constructor__(Context context) {
        throw new AndroidRuntimeException("No WebView installed");
    }
}

package webengine;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in: the page engine behind android.webkit.WebView, which Robolectric does not have (its
 * own WebView shadow only records the calls). A Robolectric shadow, registered by the shadows= line
 * of robolectric.properties beside the map engine's. It fetches and draws nothing: it keeps the back and forward history of
 * the URLs loaded, and after each load, back, forward or reload it tells the view's clients that
 * the page has finished (progress 100, then onPageFinished), as the engine does. Clearing the
 * history keeps the page shown, as on Android.
 */
@Implements(WebView.class)
public class ShadowWebEngine extends ShadowWebView {

	@RealObject
	private WebView view;

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		pushEntryToHistory(url);
		finished();
	}

	@Implementation
	@Override
	protected void goBack() {
		super.goBack();
		finished();
	}

	@Implementation
	@Override
	protected void goForward() {
		super.goForward();
		finished();
	}

	@Implementation
	@Override
	protected void reload() {
		super.reload();
		finished();
	}

	@Implementation
	@Override
	protected void clearHistory() {
		String shown = getUrl();
		super.clearHistory();
		if (shown != null) {
			pushEntryToHistory(shown);
		}
	}

	private void finished() {
		final String url = getUrl();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (getWebChromeClient() != null) {
					getWebChromeClient().onProgressChanged(view, 100);
				}
				if (getWebViewClient() != null) {
					getWebViewClient().onPageFinished(view, url);
				}
			}
		});
	}
}

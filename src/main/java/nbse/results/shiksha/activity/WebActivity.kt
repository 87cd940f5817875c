/*
 * On creation, inflates activity_web and loads the URL from the web_page_url string resource into
 * its WebView; if the layout lacks webView, the !! throws.
 */
package nbse.results.shiksha.activity

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import nbse.results.shiksha.R

/** The web page that a registered student sees. */
class WebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<WebView>(R.id.webView)!!.loadUrl(getString(R.string.web_page_url))
    }
}

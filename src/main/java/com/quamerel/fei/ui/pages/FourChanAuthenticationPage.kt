/*
 * A list page that signs a 4chan Pass in or out by driving the site's auth form inside a hidden
 * WebView. onPageReady builds the WebView first, then setupPage picks the login or logout items
 * and loads the auth URL. After each finished load, the page's HTML is sent through the
 * "HtmlViewer" JavaScript interface to onDataReceivedCallback. That callback matches success,
 * logout or error text and rebuilds the page. login and logout fill in and click the form with
 * evaluateJavascript, using the token, pin and longLogin values that the input callbacks keep.
 */
package com.quamerel.fei.ui.pages

import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageLoadedProcessor
import com.quamerel.fei.common.helpers.has4ChanPass
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.InputListItem
import com.quamerel.fei.ui.list.SwitchSettingFeedItem
import com.quamerel.fei.ui.list.TextListItem
import com.quamerel.fourchan.fourChanHosts
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class FourChanAuthenticationPage : ListPage() {
  private var webView: WebView? = null

  /**
   * Starts checked and is written into the form's long-login checkbox as a true or false literal.
   */
  private var longLogin = true
  /**
   * token and pin stay empty until the user types; login refuses to submit while either is empty.
   */
  private var token = ""
  private var pin = ""

  override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
    return BetterTextBuilder(activity).append("Authentication")
  }

  override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
    return MenuBuilder(activity)
  }

  override fun onPageReady(activity: BaseActivity) {
    setupWebView(activity)
    setupPage(activity)
  }

  /** Setup the page with login or logout depending on the current status */
  fun setupPage(activity: BaseActivity) {
    if (has4ChanPass()) {
      setupLogoutPage(activity)
    } else {
      setupLoginPage(activity)
    }
    // Every call reloads the auth page, so the form is fresh after a success, logout or error;
    // while webView is null (before setupWebView or after onDestroyView) nothing loads.
    webView?.loadUrl("${fourChanHosts(activity).sys}/auth")
  }

  private fun setupLogoutPage(activity: BaseActivity) {
    adapter.setItems(
        listOf<BaseListItem>(
            TextListItem(
                BetterTextBuilder(activity)
                    .append("4chan Pass is authenticated with this device.")),
            ActionableTextListItem(
                BetterTextBuilder(activity).append("Remove Pass"),
                onClickCallback = {
                  logout()
                })))
  }

  private fun setupLoginPage(activity: BaseActivity) {
    adapter.setItems(
        listOf<BaseListItem>(
            SwitchSettingFeedItem(
                longLogin,
                title =
                    BetterTextBuilder(activity).append("Remember this device for 1 year"),
                callback = { longLogin = it }),
            InputListItem(
                hintText = "Token",
                onValueChangeCallback = { token = it },
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS),
            InputListItem(
                hintText = "Pin",
                onValueChangeCallback = { pin = it },
                inputType = InputType.TYPE_CLASS_NUMBER),
            ActionableTextListItem(
                BetterTextBuilder(activity).append("Enable"),
                onClickCallback = {
                  login()
                })))
  }

  override fun onDestroyView() {
    // The WebView sits in the activity's content, not in this page's view, so it is taken out and
    // destroyed here; onPageReady makes a new one for the next view.
    webView?.let {
      (it.parent as? ViewGroup)?.removeView(it)
      it.destroy()
    }
    webView = null
    super.onDestroyView()
  }

  /** Configure webview for submitting requests */
  private fun setupWebView(activity: BaseActivity) {
    // A new WebView is made on each onPageReady, matching the teardown in onDestroyView.
    val webView = WebView(activity)
    this.webView = webView
    val cookieManager = CookieManager.getInstance()
    cookieManager.setAcceptCookie(true)
    cookieManager.setAcceptThirdPartyCookies(webView, true)
    webView.settings.javaScriptEnabled = true
    webView.settings.domStorageEnabled = true
    webView.settings.databaseEnabled = true
    webView.settings.useWideViewPort = true
    webView.settings.loadWithOverviewMode = true
    webView.settings.javaScriptCanOpenWindowsAutomatically = true
    webView.settings.loadsImagesAutomatically = true
    webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
    // Hands the loaded page's HTML over to the "HtmlViewer" interface
    webView.webViewClient =
        object : WebViewClient() {
          // Runs after every load, including the ones caused by clicking the form's buttons. This
          // is the only way the result of a login or logout reaches this page.
          override fun onPageFinished(view: WebView?, url: String?) {
            webView.loadUrl(
                "javascript:window.HtmlViewer.showHTML(document.location.href, document.documentElement.outerHTML);")
          }
        }
    // The name "HtmlViewer" must match the object called in the script above, or the HTML never
    // arrives.
    webView.addJavascriptInterface(PageLoadedProcessor(::onDataReceivedCallback), "HtmlViewer")
    val params =
      FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
      )
    // The view is attached to the activity so that it loads and runs scripts, but it stays hidden,
    // so the user only sees the list items.
    webView.visibility = View.INVISIBLE
    activity.addContentView(webView, params)
  }

  /** On data received callback handles changing form and page state */
  fun onDataReceivedCallback(url: String?, html: String) {
    // The first matching branch wins: success text, then logout text, then the error marker, which
    // is matched case-sensitively, unlike the other two.
    when {
      html.contains("Success! Your device is now authorized.", true) -> {
        baseActivity?.let { activity ->
          scope.launch {
            // Waits one second off the main thread, then rebuilds the list and reloads the auth
            // page on the main thread.
            withContext(Dispatchers.IO) { delay(1000) }
            withContext(Dispatchers.Main) { setupPage(activity) }
          }
        }
      }
      html.contains("You are now logged out.", true) -> {
        baseActivity?.let { activity ->
          scope.launch {
            withContext(Dispatchers.IO) { delay(1000) }
            withContext(Dispatchers.Main) { setupPage(activity) }
          }
        }
      }
      html.contains("msg-error", false) -> {
        baseActivity?.let { activity ->
          val errorMessageMatcher = errorMessagePattern.matcher(html)
          // If the marker is present but the pattern fails, no message is shown and the page is
          // not rebuilt.
          if (errorMessageMatcher.find()) {
            val errorMessage = errorMessageMatcher.group(1)
            showSnackBar(activity, "Login failed with message: $errorMessage")
            baseActivity?.let { act ->
              scope.launch {
                withContext(Dispatchers.Main) { setupPage(act) }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Only clicks the logout button; the outcome is detected later in onDataReceivedCallback through
   * the "You are now logged out." text.
   */
  private fun logout() {
    baseActivity?.let { activity ->
      showSnackBar(activity, "Submitting request")
      webView?.let { web ->
        val logoutScript = getLogoutScript()
        scope.launch {
          withContext(Dispatchers.Main) {
            updateMenu()
            web.evaluateJavascript(logoutScript) {}
          }
        }
      }
    }
  }

  private fun login() {
    baseActivity?.let { activity ->
      if (token.isEmpty()) showSnackBar(activity, "Please fill out 'Token' field")
      else if (pin.isEmpty()) showSnackBar(activity, "Please fill out 'Pin' field")
      else {
        showSnackBar(activity, "Submitting request")
        webView?.let { web ->
          val loginScript = getLoginScript(token, pin, longLogin)
          scope.launch {
            withContext(Dispatchers.Main) {
              updateMenu()
              web.evaluateJavascript(loginScript) {}
            }
          }
        }
      }
    }
  }

  /**
   * JSONObject.quote wraps each value in double quotes and escapes it, so a token ab"c becomes
   * "ab\"c" and cannot end the JavaScript string early.
   */
  private fun getLoginScript(token: String, pin: String, longLogin: Boolean): String =
      """
      document.getElementById('field-id').value = ${JSONObject.quote(token)};
      document.getElementById('field-pin').value = ${JSONObject.quote(pin)};
      document.getElementById('field-long-login').checked = $longLogin;
      document.getElementById('auth-btn').click();
    """
          .trimIndent()

  /**
   * Expects the auth page to have an element with id logout-btn; if it is missing, the script
   * throws inside the page and nothing changes.
   */
  private fun getLogoutScript(): String = "document.getElementById('logout-btn').click();"

  companion object {
    /**
     * Group 1 is the text after the msg-error element's opening tag, up to the last '<' on that
     * line, because '.' does not cross line breaks.
     */
    private val errorMessagePattern = Pattern.compile("class=\"msg-error\">(.*)<")
  }
}

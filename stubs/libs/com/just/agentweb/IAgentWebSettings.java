// Stand-in for AgentWeb's IAgentWebSettings: access to the WebView's WebSettings.
package com.just.agentweb;

import android.webkit.WebSettings;

public interface IAgentWebSettings<T extends WebSettings> {
    T getWebSettings();
}

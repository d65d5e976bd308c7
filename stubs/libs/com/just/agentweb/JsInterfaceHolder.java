// Stand-in for AgentWeb's JsInterfaceHolder: registers Java objects as JavaScript interfaces on the WebView.
package com.just.agentweb;

public interface JsInterfaceHolder {
    JsInterfaceHolder addJavaObject(String name, Object o);
}

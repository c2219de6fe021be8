package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

/** Stand-in for the X5 core's view extension (not served); there is no X5 core here, so no view hands one out. */
public interface IX5WebViewExtension {
	Object invokeMiscMethod(String method, Bundle data);
}

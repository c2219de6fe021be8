package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 resource request (not served); the app reads none of its members. */
public interface WebResourceRequest {
}

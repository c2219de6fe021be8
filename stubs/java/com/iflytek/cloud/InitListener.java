package com.iflytek.cloud;

/** Stand-in for iFlytek's engine set-up callback (speech recognition can't be had here). */
public interface InitListener {
	void onInit(int code);
}

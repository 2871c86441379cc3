/*
 * Callback that receives a description of an error as text.
 */
package com.raldero.ucha.listener;

/**
 * 出错时的回调
 */
public interface ErrorHandler {
	void handle(String message);
}

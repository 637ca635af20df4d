package com.prilador.sdk;

/** 由使用SDK的应用实现 */
public interface AdNativeListener {
}

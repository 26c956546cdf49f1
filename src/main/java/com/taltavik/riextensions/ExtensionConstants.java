/*
 * Two key strings, kept in one place so every reader of the config spells them the same way.
 */
package com.taltavik.riextensions;

/**
 * Keys of the app-initialize config.
 */
public class ExtensionConstants {
    public static final String EXTENSION_LIST = "extensionList";
    public static final String SENSITIVE_INFO = "sensitiveInfoEnabled";
}

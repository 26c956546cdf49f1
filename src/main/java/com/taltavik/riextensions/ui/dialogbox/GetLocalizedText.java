/*
 * Declares one method that maps a string id to a returned string.
 */
package com.taltavik.riextensions.ui.dialogbox;

public interface GetLocalizedText {
    String localize(String id);
}

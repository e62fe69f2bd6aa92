/*
 * Receives an intent built elsewhere, such as a share intent.
 */
package com.Belnofen.WoodenLetter.util;

import android.content.Intent;

public interface IntentCallback {
    void handle(Intent intent);
}

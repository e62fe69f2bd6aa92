/*
 * Receives a lookup's outcome: status text with trace entries, or a failure.
 */
package com.Belnofen.WoodenLetter.program.courier;

import org.json.JSONArray;

interface QueryCallback {
    void onSuccess(final String status, final JSONArray messages);

    void onFailure();
}

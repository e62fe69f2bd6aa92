/*
 * Single-method callback that reports an integer outcome code.
 */
package com.Belnofen.WoodenLetter.feature;

public interface ResultCallback
{
     void onResult(int result);
}

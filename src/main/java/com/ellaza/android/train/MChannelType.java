/*
 * Declares no fields or methods; instances carry no data.
 */
package com.ellaza.android.train;

public class MChannelType {
}

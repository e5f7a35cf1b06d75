/*
 * Inherits all behavior from UnityPlayerNativeActivity unchanged.
 */
package com.welbelor.rod.android;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}

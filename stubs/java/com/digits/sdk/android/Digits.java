// Stand-in for Digits sign-in (com.digits.sdk.android), which no registry serves: sign-in is not rebuilt.
package com.digits.sdk.android;

import io.fabric.sdk.android.Kit;

/**
 * There are no authenticate methods here, unlike the real Digits kit, which starts sign-in through
 * them.
 */
public class Digits extends Kit {
}

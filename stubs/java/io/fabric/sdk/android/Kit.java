// Stand-in for Fabric (io.fabric.sdk.android), which no registry serves: crash reporting is not rebuilt.
package io.fabric.sdk.android;

/**
 * This is empty here, unlike the real Kit, which declares abstract methods that every kit must
 * implement.
 */
public abstract class Kit {
}

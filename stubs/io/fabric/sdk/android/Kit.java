/*
 * Stand-in for Fabric's Kit (see Fabric): the type of what Fabric.with takes.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}

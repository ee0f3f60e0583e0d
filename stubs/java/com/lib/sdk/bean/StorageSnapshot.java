// Stand-in for the vendor SDK bean StorageSnapshot (device JSON "Storage.Snapshot", one entry per channel).
package com.lib.sdk.bean;

public class StorageSnapshot {
    /** "ManualSnap" keeps snapshots on the card, "ClosedSnap" does not. */
    public String SnapMode;
}

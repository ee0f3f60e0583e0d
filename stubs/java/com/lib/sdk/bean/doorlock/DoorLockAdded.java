// Stand-in for the vendor SDK bean DoorLockAdded (device JSON "Consumer.IsDoorLockAdded"):
// {"ADD":true,"DoorLockID":["lock-1"]}
package com.lib.sdk.bean.doorlock;

import java.util.List;

public class DoorLockAdded {
    /** A door lock is paired with this device. */
    public boolean ADD;
    /** Ids of the paired locks. */
    public List<String> DoorLockID;
}

// Stand-in for the vendor SDK bean AVEncSmartH264 (device JSON "AVEnc.SmartH264"). The app only
// passes it between repository and presenter and reads none of its keys.
package com.lib.sdk.bean;

public class AVEncSmartH264 {
}

// Part of the FunSDK stand-in (the vendor's native device SDK): device command "ChangeReserveItem" - the
// "Consumer.ReserveWakeUp" request the app names after its action (see ConsumerReserveWakeUp).
package com.lib.sim.cmd;

public class ChangeReserveItem extends ConsumerReserveWakeUp {
}

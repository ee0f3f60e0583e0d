/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.xm.push.receiver;

public class MsgPushReceiver {

}

/*
 * One device account, parsed by fastjson from the user-list reply.
 */
package com.sydevia.devset.IDR.Contacts;

public class UserInfo {
    public String username;
    public String userId;
    public boolean maccount;//true:主账号，false:否则
}

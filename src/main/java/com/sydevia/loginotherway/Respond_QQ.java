package com.sydevia.loginotherway;

/**
 * The answer of a QQ login (JSON): ret 0 on success, the user's openid and the access token
 * with its lifetime in seconds.
 */
public class Respond_QQ {
	public int ret;
	public String openid;
	public String access_token;
	public long expires_in;
	public String msg;

	@Override
	public String toString() {
		return "Respond_QQ[ret=" + ret + ",openid=" + openid + ",expires_in=" + expires_in + ",msg=" + msg + "]";
	}
}

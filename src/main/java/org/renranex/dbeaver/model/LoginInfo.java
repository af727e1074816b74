/*
 * Plain data holder whose private fields each have a getter and setter that store and return the
 * value as given, with no checks. Times and dates are kept as text and never parsed here. The map
 * given to setFail_login_info is kept by reference, so later changes by the caller show through
 * the getter. The failure count and the failure map are set separately, and nothing in this class
 * keeps them in step.
 */
package org.renranex.dbeaver.model;

import java.util.List;
import java.util.Map;

/**
 * Login summary that LoginInfoDialog shows: the current and the last login, the failed logins and
 * the password expiry. Each failed-login entry is keyed by the failure's number from 1 and holds
 * user name, host and time at indexes 0, 1 and 2.
 */
public class LoginInfo {

	private String current_userName;
	private String current_host;
	private String current_login_time;
	private String last_userName;
	private String last_host;
	private String last_login_time;
	/**
	 * Password expiry as text; null until set.
	 */
	private String pwd_expries;
	/**
	 * Defaults to false, so a new instance counts as a repeat login until set otherwise.
	 */
	private boolean firstLogin;
	/**
	 * Defaults to 0 and does not follow the size of fail_login_info.
	 */
	private int fail_login_num;
	/**
	 * Null until set; the getter then returns null rather than an empty map.
	 */
	private Map<Integer, List<String>> fail_login_info;

	public String getCurrent_userName() {
		return current_userName;
	}

	public void setCurrent_userName(String current_userName) {
		this.current_userName = current_userName;
	}

	public String getCurrent_host() {
		return current_host;
	}

	public void setCurrent_host(String current_host) {
		this.current_host = current_host;
	}

	public String getCurrent_login_time() {
		return current_login_time;
	}

	public void setCurrent_login_time(String current_login_time) {
		this.current_login_time = current_login_time;
	}

	public String getLast_userName() {
		return last_userName;
	}

	public void setLast_userName(String last_userName) {
		this.last_userName = last_userName;
	}

	public String getLast_host() {
		return last_host;
	}

	public void setLast_host(String last_host) {
		this.last_host = last_host;
	}

	public String getLast_login_time() {
		return last_login_time;
	}

	public void setLast_login_time(String last_login_time) {
		this.last_login_time = last_login_time;
	}

	public String getPwd_expries() {
		return pwd_expries;
	}

	public void setPwd_expries(String pwd_expries) {
		this.pwd_expries = pwd_expries;
	}

	public boolean isFirstLogin() {
		return firstLogin;
	}

	public void setFirstLogin(boolean firstLogin) {
		this.firstLogin = firstLogin;
	}

	public int getFail_login_num() {
		return fail_login_num;
	}

	public void setFail_login_num(int fail_login_num) {
		this.fail_login_num = fail_login_num;
	}

	public Map<Integer, List<String>> getFail_login_info() {
		return fail_login_info;
	}

	public void setFail_login_info(Map<Integer, List<String>> fail_login_info) {
		this.fail_login_info = fail_login_info;
	}
}

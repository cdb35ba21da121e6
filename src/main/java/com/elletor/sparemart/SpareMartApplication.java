package com.elletor.sparemart;

import android.app.Application;

import com.elletor.sparemart.entity.Member;

/**
 * The application: knows whether a member is logged in, and who.
 */
public class SpareMartApplication extends Application {

	private boolean isLogin;
	private Member member;

	public boolean isLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}
}

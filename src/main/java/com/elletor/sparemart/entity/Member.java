package com.elletor.sparemart.entity;

/**
 * The logged-in member, as the login reply describes it.
 */
public class Member {

	private String name;
	private String password;
	private String rank;
	private String point;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
}

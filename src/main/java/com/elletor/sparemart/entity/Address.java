package com.elletor.sparemart.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shipping address of the member. Parcelable, so it can travel in an intent.
 */
public class Address implements Parcelable {

	private String id;
	private String name;
	private String region;
	private String country;
	private String detail;
	private String zip;
	private String phone;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(region);
		dest.writeString(country);
		dest.writeString(detail);
		dest.writeString(zip);
		dest.writeString(phone);
	}

	public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
		@Override
		public Address createFromParcel(Parcel source) {
			Address address = new Address();
			address.id = source.readString();
			address.name = source.readString();
			address.region = source.readString();
			address.country = source.readString();
			address.detail = source.readString();
			address.zip = source.readString();
			address.phone = source.readString();
			return address;
		}

		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}
	};
}

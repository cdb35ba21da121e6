package com.elletor.sparemart.entity;

/**
 * An order of the member. The status names are those the shop server sends.
 */
public class Order {

	public enum OrderStatus {
		unprocessed, completed, invalid
	}

	public enum PaymentStatus {
		unpaid, paid
	}

	public enum ShippingStatus {
		unshipped, shipped
	}

	private String id;
	private String orderSn;
	private String sign;
	private String productTotalPrice;
	private String productTotalQuantity;
	private String orderDate;
	private OrderStatus orderStatus;
	private PaymentStatus paymentStatus;
	private ShippingStatus shippingStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getProductTotalPrice() {
		return productTotalPrice;
	}

	public void setProductTotalPrice(String productTotalPrice) {
		this.productTotalPrice = productTotalPrice;
	}

	public void setProductTotalQuantity(String productTotalQuantity) {
		this.productTotalQuantity = productTotalQuantity;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public OrderStatus getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(OrderStatus orderStatus) {
		this.orderStatus = orderStatus;
	}

	public PaymentStatus getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(PaymentStatus paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public ShippingStatus getShippingStatus() {
		return shippingStatus;
	}

	public void setShippingStatus(ShippingStatus shippingStatus) {
		this.shippingStatus = shippingStatus;
	}
}

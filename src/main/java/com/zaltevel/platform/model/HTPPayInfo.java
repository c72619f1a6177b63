/*
 * Mutable bean the game fills and hands to doPay. Every field is a string and none is checked
 * here. PayCenter copies each one into the order request under a snake_case key, e.g. serverId
 * goes in as server_id.
 */
package com.zaltevel.platform.model;

/**
 * 支付数据
 */
public final class HTPPayInfo {
	/**
	 * Sent unchanged in the order; the pay screen appends 元 to it.
	 */
	private String amount;
	private String name;
	private String serverId;
	private String channelId;
	private String orderId;
	private String description;
	private String extendInfo;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}
}

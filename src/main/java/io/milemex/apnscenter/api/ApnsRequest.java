/*
 * Holds the data for one push request. Builder collects the values through chained setters, and
 * build() copies them into a new ApnsRequest. The request then exposes them only through getters.
 */
package io.milemex.apnscenter.api;

import io.milemex.msgcenter.api.Message;

import java.io.Serializable;

public class ApnsRequest implements Serializable {

	private static final long serialVersionUID = -7312950763448384334L;

	private String tenantId;
	private int    badge;
	private String pushToken;
	private String pushSound;
	private String displayName;
	private boolean    displayDetails;
	private Message message;

	ApnsRequest() {
	}

	/**
	 * Copies each field, so later changes to the builder do not reach this request. The Message is
	 * shared by reference, not copied.
	 */
	ApnsRequest(Builder builder) {
		this.badge = builder.badge;
		this.tenantId = builder.tenantId;
		this.pushToken = builder.pushToken;
		this.pushSound = builder.pushSound;
		this.displayName=builder.displayName;
		this.displayDetails=builder.displayDetails;
		this.message = builder.message;
	}

	public int badge() {
		return badge;
	}

	public String tenantId() {
		return tenantId;
	}

	public String pushToken() {
		return pushToken;
	}

	public String pushSound() {
		return pushSound;
	}
	/**
	 * Returns true only for a non-null, non-empty sound. For example, null and "" give false, and
	 * "x" gives true.
	 */
	public boolean pushSoundEnabled(){
		return (null!=pushSound)&&(!pushSound.isEmpty());
	}

	public String displayName() {
		return displayName;
	}
	
	public boolean displayDetails() {
		return displayDetails;
	}

	public Message message() {
		return message;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	/**
	 * Fields start at Java defaults: badge 0, displayDetails false, all others null. Values that
	 * are never set reach the request this way, and nothing is checked.
	 */
	public static class Builder {
		String tenantId;
		int    badge;
		String pushToken;
		String pushSound;
		String displayName;
		boolean    displayDetails;
		Message message;
		
		Builder() {
		}

		public Builder badge(int badge) {
			this.badge = badge;
			return this;
		}
		
		public Builder pushToken(String pushToken) {
			this.pushToken = pushToken;
			return this;
		}
		
		public Builder tenantId(String tenantId) {
			this.tenantId = tenantId;
			return this;
		}

		public Builder pushSound(String pushSound) {
			this.pushSound = pushSound;
			return this;
		}
		
		public Builder displayName(String displayName) {
			this.displayName = displayName;
			return this;
		}
		
		public Builder displayDetails(boolean displayDetails) {
			this.displayDetails = displayDetails;
			return this;
		}
		
		public Builder message(Message message) {
			this.message = message;
			return this;
		}
		
		/**
		 * Each call makes a new request, so one builder can be changed and built again.
		 */
		public ApnsRequest build(){
			return new ApnsRequest(this);
		}
	}

}

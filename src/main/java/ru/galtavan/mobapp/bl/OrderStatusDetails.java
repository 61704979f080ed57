/*
 * Pairs an availability status with the number of shop entries behind it. The setters are
 * protected, so outside this package only subclasses can change the pair.
 */
package ru.galtavan.mobapp.bl;

public class OrderStatusDetails {

	private OrderAvailabilityStatus mStatus;
	private int mCount;

	public OrderStatusDetails(OrderAvailabilityStatus status, int count) {
		setStatus(status);
		setCount(count);
	}

	public OrderAvailabilityStatus getStatus() {
		return mStatus;
	}

	protected void setStatus(OrderAvailabilityStatus status) {
		this.mStatus = status;
	}

	public int getCount() {
		return mCount;
	}

	protected void setCount(int count) {
		this.mCount = count;
	}
}

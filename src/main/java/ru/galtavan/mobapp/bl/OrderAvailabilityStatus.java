package ru.galtavan.mobapp.bl;

/**
 * Availability outcomes that the helpers compute for an item's shop entries.
 */
public enum OrderAvailabilityStatus {
	AVAILABLE, ON_REQUEST, PARTIALLY_AVAILABLE, UNAVAILABLE
}

/*
 * Event types for comparison-list actions; four subclasses of a public base each carry one Item
 * read through getItem, differing only by type so listeners can tell add from added and remove
 * from removed.
 */
package ru.galtavan.mobapp.event;

import ru.galtavan.mobapp.model.Item;

public class ComparisonEvents {
	
	public static class RemovedEvent extends BaseComparisonEvent {
		
		public RemovedEvent(Item item) {
			super(item);
		}
	}
	
	public static class RemoveEvent extends BaseComparisonEvent {
		
		public RemoveEvent(Item item) {
			super(item);
		}
	}
	
	public static class AddedEvent extends BaseComparisonEvent {

		public AddedEvent(Item item) {
			super(item);
		}
	}
	
	public static class AddEvent extends BaseComparisonEvent {

		public AddEvent(Item item) {
			super(item);
		}
	}
	
	
	/**
	 * Being public, this base lets a listener accept any of the four types through one parameter
	 * type.
	 */
	public static class BaseComparisonEvent {
		private Item mItem;

		public BaseComparisonEvent(Item item) {
			mItem = item;
		}

		public Item getItem() {
			return mItem;
		}
	}
}

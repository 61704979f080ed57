/*
 * Event payload classes for basket actions, each a plain object filled in its constructor and read
 * through getters. AddEvent and RemoveEvent carry an item plus a location string, while AddedEvent
 * and RemovedEvent carry only the item through BaseBasketEvent. AddItemsEvent alone can be changed
 * after creation, via setItems. DisplayEvent, ChangeEvent and BasketClearEvent hold no data, so
 * their type alone is the signal.
 */
package ru.galtavan.mobapp.event;

import java.util.List;

import ru.galtavan.mobapp.model.Item;

public abstract class BasketEvents {

	public static class AddItemsEvent {
		List<Item> items;

		public AddItemsEvent(List<Item> items) {
			// The list is stored by reference, not copied, so later changes by the sender show
			// through getItems.
			this.items = items;
		}

		public List<Item> getItems() {
			return items;
		}

		public void setItems(List<Item> items) {
			this.items = items;
		}
	}

	public static class DisplayEvent {

	}

	public static class ChangeEvent {

	}

	public static class RemovedEvent extends BaseBasketEvent {
		public RemovedEvent(Item item) {
			super(item);
		}
	}

	public static class RemoveEvent extends BaseBasketEvent {
		private final String location;

		public RemoveEvent(Item item, String location) {
			super(item);
            this.location = location;
		}

        public String getLocation() {
            return location;
        }
    }

	public static class AddedEvent extends BaseBasketEvent {
		public AddedEvent(Item item) {
			super(item);
		}
	}

	public static class AddEvent extends BaseBasketEvent {
        private final String location;

        public AddEvent(Item item, String location) {
			super(item);
            this.location = location;
		}

        public String getLocation() {
            return location;
        }
    }

	public static class BasketClearEvent {}

	/**
	 * Shared holder for the single item; every subclass passes it up through super and exposes it
	 * with getItem.
	 */
	public static class BaseBasketEvent {
		private Item mItem;

		public BaseBasketEvent(Item item) {
			this.mItem = item;
		}

		public Item getItem() {
			return mItem;
		}
	}
}

/*
 * Event types for bookmark actions, each wrapping one Item through a private base class;
 * UpdateBookmarkEvent and MoveBookmarkEvent carry no data.
 */
package ru.galtavan.mobapp.event;

import ru.galtavan.mobapp.model.Item;

public class BookmarkEvents {
	public static class RemovedEvent extends BaseBookmarksEvent {
		public RemovedEvent(Item item) {
			super(item);
		}
	}

	public static class RemoveEvent extends BaseBookmarksEvent {
		public RemoveEvent(Item item) {
			super(item);
		}
	}

	public static class AddedEvent extends BaseBookmarksEvent {
		public AddedEvent(Item item) {
			super(item);
		}
	}

	public static class AddEvent extends BaseBookmarksEvent {
		public AddEvent(Item item) {
			super(item);
		}
	}
	
	public static class UpdateBookmarkEvent {}
    public static class MoveBookmarkEvent {}

	/**
	 * Private with a private constructor, so only classes nested here can extend it, while getItem
	 * stays callable on the public subclasses.
	 */
	private static class BaseBookmarksEvent {
		private Item mItem;

		private BaseBookmarksEvent(Item item) {
			this.mItem = item;
		}

		public Item getItem() {
			return mItem;
		}
	}
}

/*
 * UI event payloads for item clicks and shares, catalog navigation, city changes, fragment
 * resumes, action bar visibility and drawer data, plus several data-free signals. Each holds what
 * its constructor received and returns it through getters; ItemClickEvent and CityChangedEvent
 * also allow later changes through setters.
 */
package ru.galtavan.mobapp.event;

import android.support.v4.app.Fragment;

import java.util.List;

import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.model.City;
import ru.galtavan.mobapp.model.Item;

public class MiscEvents {

	public static class ItemClickEvent {

		private Item mItem;
		/**
		 * Holds the incomplete flag exactly as the sender passed it; the event does no check of
		 * its own.
		 */
		private boolean mIsItemInComplete;
		private String mLocation;

		/**
		 * This constructor leaves the location null, so getLocation returns null until setLocation
		 * is called.
		 */
		public ItemClickEvent(Item item, boolean isItemIncomplete) {
			mItem = item;
			mIsItemInComplete = isItemIncomplete;
		}

		public ItemClickEvent(Item item, boolean isItemIncomplete, String location) {
			mItem = item;
			mIsItemInComplete = isItemIncomplete;
			mLocation = location;
			switch (location) {
				case "fromSearch":
                    break;
                case "fromPortalsCatalog":
                    break;
			}
		}

		public String getLocation() {
			return mLocation;
		}

		public void setLocation(String location) {
			this.mLocation = location;
		}

		public Item getItem() {
			return mItem;
		}

		public boolean isItemInComplete() {
			return mIsItemInComplete;
		}
	}

	public static class ItemShareEvent {

		private Item mItem;

		public ItemShareEvent(Item item) {
			mItem = item;
		}

		public Item getItem() {
			return mItem;
		}
	}

	public static class CatalogClickEvent {
		private Category mCategory;
		/**
		 * The parent list is stored by reference, not copied, so later changes by the sender show
		 * through getParentCategories.
		 */
		private List<Category> mParentCategories;

		public CatalogClickEvent(Category category, List<Category> parentCategories) {
			mCategory = category;
			mParentCategories = parentCategories;
		}

		public List<Category> getParentCategories() {
			return mParentCategories;
		}

		public Category getCategory() {
			return mCategory;
		}
	}

	public static class CityChangedEvent {
      City selectedCity;

      public CityChangedEvent (City city){
        super();
        selectedCity = city;
      }

      public City getSelectedCity() {
        return selectedCity;
      }

      public void setSelectedCity(City selectedCity) {
        this.selectedCity = selectedCity;
      }
    }

    public static class AuthStateChangedEvent {}

	public static class OnBackPressedEvent {}

	public static class OnFragmentResumeEvent {

		private Fragment mFragment;

		/**
		 * The fragment is held by reference, so a kept event keeps that fragment reachable.
		 */
		public OnFragmentResumeEvent(Fragment fragment) {
			mFragment = fragment;
		}

		public Fragment getFragment() {
			return mFragment;
		}
	}

	public static class OpenCatalogDrawerEvent {}

	public static class ActinBarVisibly {

		private boolean visibly;

		public ActinBarVisibly(boolean visibly) {
			this.visibly = visibly;
		}

		public boolean isVisibly() {
			return visibly;
		}
	}
	
	public static class updateNavigationDrawer {
		
		/**
		 * Package-private with no setter; set once by the constructor and read through getData.
		 */
		CategoryList data;

		public updateNavigationDrawer(CategoryList data) {
			this.data = data;
		}

		public CategoryList getData() {
			return data;
		}
	}
	
	public static class OnChangeContractorEvent {}
    public static class OnUpdateAvailabilityEvent {}
}

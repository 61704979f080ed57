/*
 * Contract for the app's stored settings: the first-launch flag, city and parent city ids,
 * credentials, contractor id, bookmarks and sort string, with each writer returning a boolean from
 * the implementation.
 */
package ru.galtavan.mobapp.settings;

public interface AppSettings {

    boolean isFirstLaunch();

    boolean setUserCityId(int cityId);

    boolean setUserParentCityId(int cityId);

    int getUserCityId();

    UserCredentials getUserCredentials();

    boolean eraseUserCredentials();

    int getUserContractorId();

    boolean setUserContractorId(int contractorId);

    boolean putBookmarks(String bookmarks);

    String getBookmarks();

    boolean clearBookmarks();

	String getSort();
	boolean putSort(String sort);
}

/*
 * Implements AppSettings by passing the held Context to the matching static SharedPreferencesUtils
 * method and returning its result unchanged, so storage and defaults are decided entirely in that
 * utility class. The only state is the Context; no value is cached here, so each getter call goes
 * back to SharedPreferencesUtils.
 */
package ru.galtavan.mobapp.settings;

import android.content.Context;

import ru.galtavan.mobapp.util.SharedPreferencesUtils;

public class AppSettingsImp implements AppSettings {

    /**
     * Kept for the whole life of the instance and passed to every utility call; the constructor
     * stores it without any check.
     */
    private Context mContext;

    public AppSettingsImp(Context context) {
        mContext = context;
    }

    @Override
    public boolean isFirstLaunch() {
        return SharedPreferencesUtils.isFirstLaunch(mContext);
    }

    @Override
    public boolean setUserCityId(int cityId) {
        return SharedPreferencesUtils.setUserCityId(mContext, cityId);
    }

    @Override
    public boolean setUserParentCityId(int cityId) {
        // Writes a separate parent city value, which the interface offers no getter for.
        return SharedPreferencesUtils.setUserParentCityId(mContext, cityId);
    }

    @Override
    public int getUserCityId() {
        return SharedPreferencesUtils.getUserCityId(mContext);
    }

    @Override
    public UserCredentials getUserCredentials() {
        return SharedPreferencesUtils.getUserCredentials(mContext);
    }

    @Override
    public boolean eraseUserCredentials() {
        return SharedPreferencesUtils.eraseUserCredentials(mContext);
    }

    @Override
    public int getUserContractorId() {
        return SharedPreferencesUtils.getUserContractorId(mContext);
    }

    @Override
    public boolean setUserContractorId(int contractorId) {
        return SharedPreferencesUtils.setUserContractorId(mContext, contractorId);
    }

    @Override
    public boolean putBookmarks(String bookmarks) {
        return SharedPreferencesUtils.putBookmarks(mContext, bookmarks);
    }

    @Override
    public String getBookmarks() {
        return SharedPreferencesUtils.getBookmarks(mContext);
    }

    @Override
	public boolean clearBookmarks() {
		return SharedPreferencesUtils.clearBookmarks(mContext);
	}

	@Override
	public String getSort() {
		return SharedPreferencesUtils.getSort(mContext);
	}

	@Override
	public boolean putSort(String sort) {
		return SharedPreferencesUtils.putSort(mContext, sort);
	}
}

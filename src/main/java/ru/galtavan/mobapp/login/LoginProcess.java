/*
 * Runs the start-up and login sequence against the server with blocking calls, keeping the shared
 * GlobalState and AppSettings up to date. partnerLoginPostSetup loads the city list and picks a
 * city, then selectCityAndContinue selects it on the server and loads the main categories. If
 * credentials are saved, it logs in and hands the User to userLoginPostSetup. Otherwise it loads
 * local bookmarks and the local basket. userLoginPostSetup merges the local basket and bookmarks
 * into the server ones and swaps the globals to server-backed versions. clearUserData and logout
 * undo that state.
 */
package ru.galtavan.mobapp.login;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.AsyncTaskListener;
import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.basket.Basket;
import ru.galtavan.mobapp.basket.BasketDiffHelper;
import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.basket.LocalBasketService;
import ru.galtavan.mobapp.basket.RemoteBasketService;
import ru.galtavan.mobapp.bookmarks.Bookmarks;
import ru.galtavan.mobapp.bookmarks.LocalBookmarks;
import ru.galtavan.mobapp.bookmarks.ServerBookmarks;
import ru.galtavan.mobapp.controller.CityHelper;
import ru.galtavan.mobapp.error.DatabaseException;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.model.City;
import ru.galtavan.mobapp.model.CityList;
import ru.galtavan.mobapp.model.CompareGoodGroups;
import ru.galtavan.mobapp.model.ComparisonGroup;
import ru.galtavan.mobapp.model.Contractor;
import ru.galtavan.mobapp.model.ContractorList;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemList;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.model.participation.Participation;
import ru.galtavan.mobapp.server.DataProvider;
import ru.galtavan.mobapp.server.ParsedResponse;
import ru.galtavan.mobapp.server.ResponseCatcher;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.server.ServerError;
import ru.galtavan.mobapp.server.ServerOpResponse;
import ru.galtavan.mobapp.server.exception.UserLoginException;
import ru.galtavan.mobapp.settings.AppSettings;
import ru.galtavan.mobapp.settings.UserCredentials;
import ru.galtavan.mobapp.util.Logger;

import rx.Subscriber;

/**
 * Every call here blocks on network or storage, so methods must run off the UI thread; failures go
 * to the subscriber's onError or into a Warnings list, depending on the entry point.
 */
public class LoginProcess {
    private static final String TAG = "LoginProcess";

    /**
     * The parent city id falls back to the city's own id when parentId is 0. For example, city 5
     * with parent 0 stores 5 and 5, while city 7 with parent 3 stores 7 and 3.
     */
    private static void saveCityInSettings(AppSettings settings, City city) {
        settings.setUserCityId(city.getId());
        settings.setUserParentCityId(city.getParentId() == 0 ? city.getId(): city.getParentId());
    }
    /**
     * Returns uiThreadOperation when setup goes ahead, or null after reporting an error through
     * uiOpListener. An empty city list counts as an error, because a later step takes
     * cities.get(0) as the fallback.
     */
    public UIThreadOperation partnerLoginPostSetup(GlobalState globals, AppSettings settings, DataProvider dataProvider, Subscriber<? super UIThreadOperation> uiOpListener, UIThreadOperation uiThreadOperation) {
        ParsedResponse citylistResponse = dataProvider.getCitiesSync();
        if (citylistResponse.isResponseSuccessful(CityList.class)) {
            CityList cities = (CityList) citylistResponse.object;
            Logger.logD(TAG, "citylist size: " + cities.size());
            globals.setCityList(cities);
            if (cities.size() == 0) {
                uiOpListener.onError(new Exception());
                return null;
            }
            // On first launch the city comes from the server's guess. Later launches reuse the
            // city id saved in settings.
            if (settings.isFirstLaunch()) {
                Logger.logD(TAG, "isFirstLaunch");
                ParsedResponse cityResponse = dataProvider.getGuessCitySync();
                // If the guess request fails, no city is selected and execution falls through to
                // return uiThreadOperation.
                if (cityResponse.isResponseSuccessful(City.class)) {
                    City city = (City) cityResponse.object;
                    Log.e(TAG, "cityId: " + city.getId());
                    CityHelper cityHelper = new CityHelper(cities);
                    // A guessed city missing from the list is replaced by the first listed city.
                    // Only this branch passes the result of selectCityAndContinue back to the
                    // caller.
                    if (cityHelper.findCity(city.getId()) == null) {
                        city = cities.get(0);
                        saveCityInSettings(settings, city);
                        return selectCityAndContinue(uiOpListener, globals, settings, dataProvider, city.getId(), uiThreadOperation);
                    } else {
                        saveCityInSettings(settings, city);
                        // The result of this call is not used. The method returns
                        // uiThreadOperation at the end even if selection reported an error.
                        selectCityAndContinue(uiOpListener, globals, settings, dataProvider, city.getId(), uiThreadOperation);
                    }
                }
            } else {
                Logger.logD(TAG, "!(isFirstLaunch)");
                selectCityAndContinue(uiOpListener, globals, settings, dataProvider, settings.getUserCityId(), uiThreadOperation);
            }
        } else {
            uiOpListener.onError(new Exception());
            return null;
        }
        return uiThreadOperation;

    }

    /**
     * Selects the city on the server, then loads the catalogue's main categories. After that it
     * either logs in with saved credentials or sets up anonymous local state. It returns null
     * after any failure it reports.
     */
    private UIThreadOperation selectCityAndContinue(
            Subscriber<? super UIThreadOperation> uiOpListener, GlobalState globals,
            AppSettings settings, DataProvider dataProvider, int cityId,
            UIThreadOperation uiThreadOperation) {
        ParsedResponse selectCityResult = dataProvider.selectCitySync(cityId);
        if (!selectCityResult.isResultTrue()) {
            uiOpListener.onError(new Exception());
            return null;
        }

        ParsedResponse categoriesResponse = dataProvider.getCatalogueMainCategoriesSync();
        if (categoriesResponse.isResponseSuccessful(CategoryList.class)) {
            globals.setCategoryList((CategoryList) categoriesResponse.object);
        } else {
            uiOpListener.onError(new Exception());
            // An empty CategoryList is stored so that globals never keep a missing category list
            // after this failure.
            globals.setCategoryList(new CategoryList());
            return null;
        }

        UserCredentials userCredentials = settings.getUserCredentials();
        if (!userCredentials.isEmpty()) {
            // The login calls deliver their result to the catcher asynchronously, and
            // waitForResults blocks this thread until it arrives.
            ResponseCatcher catcher = new ResponseCatcher();
            if (userCredentials.isToken()) {
                dataProvider.postTokenAuth(userCredentials.getToken(),
                    userCredentials.getProvider(),
                    catcher);
            } else {
                dataProvider.doUserEmailLogin(
                    userCredentials.getLogin(),
                        userCredentials.getPassword(),
                        catcher);
            }
            ParsedResponse loginParsedResponse = catcher.waitForResults();
            if (!loginParsedResponse.isResponseSuccessful(User.class)) {
                Object errorObj = loginParsedResponse.object;
                boolean isServerError = errorObj instanceof ServerError;
                if (isServerError) {
                    ServerError serverError = (ServerError) errorObj;
                    // The server refuses a second login with this message. In that case the
                    // current user is fetched instead, and post-login setup still runs, even
                    // though this branch then returns null.
                    if (serverError.getMessage() != null && serverError.getMessage().equals("User already logged in")) {
                        ResponseCatcher catcher2 = new ResponseCatcher();
                        dataProvider.updateUserDataFromServer(catcher2);
                        ParsedResponse userResponse = catcher2.waitForResults();
                        if (userResponse.isResponseSuccessful(User.class)) {
                            userLoginPostSetup(uiOpListener, globals, settings, dataProvider, (User) userResponse.object);
                        }
                    }
                }
                // Only the cancel, WrongCaptchaException and UserAuthProblem cases report an error
                // to the listener. Other failures just return null.
                if (errorObj.equals("cancel")) {
                    uiOpListener.onError(new UserLoginException("cancel"));
                } else if (isServerError && (((ServerError) errorObj).getException().equals("WrongCaptchaException"))) {
                    uiOpListener.onError(new UserLoginException());
                } else if (isServerError && (((ServerError) errorObj).getException().equals("UserAuthProblem"))) {
                    uiOpListener.onError(new UserLoginException());
                }
                return null;
            } else {
                userLoginPostSetup(uiOpListener, globals, settings, dataProvider, (User) loginParsedResponse.object);
            }
        } else {
            // No saved credentials: the app runs anonymously with bookmarks and basket kept on the
            // device.
            Bookmarks bookmarks = loadLocalBookmarksSync(settings, globals, uiOpListener, dataProvider);
            globals.setBookmarks(bookmarks);
            initializeAndSetupLocalBasket(globals, uiOpListener);
        }
        return uiThreadOperation;

    }
    /**
     * Always returns a usable LocalBookmarks. When loading fails, the error is reported and a
     * fresh, unloaded instance replaces the failed one.
     */
    private Bookmarks loadLocalBookmarksSync(AppSettings settings, GlobalState globals, Subscriber<? super UIThreadOperation> uiOpListener, DataProvider dataProvider) {
        LocalBookmarks bookmarks = new LocalBookmarks(settings, dataProvider);
        try {
            bookmarks.loadBookmarksSync();
        } catch (ru.galtavan.mobapp.error.ServerError serverError) {
            serverError.printStackTrace();
            uiOpListener.onError(serverError);
            bookmarks = new LocalBookmarks(settings, dataProvider);
        }
        return bookmarks;
    }

    /**
     * Both kinds of load failure fall back to an empty basket plus one warning. The basket is
     * registered with the local service, so later changes go to device storage.
     */
    private Warnings initializeAndSetupLocalBasket(GlobalState globals, Subscriber<? super UIThreadOperation> uiOpListener) {
        Warnings warnings = new Warnings();
        Basket localBasket;
        try {
            localBasket = globals.getLocalBasketService().loadSavedBasket();
        } catch (ru.galtavan.mobapp.error.ServerError err1) {
            localBasket = new Basket();
            warnings.add(globals.getString(R.string.warning_failed_to_load_local_basket));
        } catch (DatabaseException err2) {
            localBasket = new Basket();
            warnings.add(globals.getString(R.string.warning_failed_to_load_local_basket));
        }
        globals.setBasket(localBasket, globals.getLocalBasketService());
        return warnings;
    }

    /**
     * Subscriber variant of post-login setup. It follows the same steps as the Warnings variant
     * below, but reports a failed contractor fetch through onError and stops there. Other failures
     * are silently absorbed. A null user skips the contractor and loyalty steps and still merges
     * basket and bookmarks.
     */
    public void userLoginPostSetup(Subscriber<? super UIThreadOperation> uiOpListener, GlobalState globals, AppSettings settings, DataProvider dataProvider, User user) {
        if(user != null) {
            globals.setUser(user);
            // A pseudo-contractor with id 0, named after the user, goes into the list ahead of the
            // server's contractors. This lets 0 stand for acting as the user personally.
            Contractor c = new Contractor();
            c.name = user.getName();
            c.id = 0;
            c.npl = user.isNPL();
            globals.getContractorList().add(c);

            ParsedResponse contractorsResponse = dataProvider.getContractorsSync();
            if (contractorsResponse.isResponseSuccessful(ContractorList.class)) {
                ContractorList contractors = (ContractorList) contractorsResponse.object;
                globals.getContractorList().addAll(contractors);

                int contractorId = settings.getUserContractorId();

                // A saved contractor id that the server rejects is reset to 0, so the next launch
                // does not retry it.
                if (contractorId > 0) {
                    ParsedResponse selectContractorResponse = dataProvider.selectContractorSync(contractorId);
                    if (!selectContractorResponse.isResultTrue()) {
                        settings.setUserContractorId(0);
                    }
                }

                globals.getLoyalty().getParticipationFromServer(dataProvider);


            } else {
                uiOpListener.onError(new UserLoginException());
                return;
            }
        }

        LocalBasketService localBasketService = globals.getLocalBasketService();
        RemoteBasketService remoteBasketService = globals.getRemoteBasketService();
        Basket localBasket = globals.getBasket();
        // The diff is computed against the local basket before any merge changes it. When both
        // baskets hold items, the flag tells the UI to show that diff, and cached availability is
        // dropped.
        BasketDiffHelper diffHelper = new BasketDiffHelper(localBasket);
        Basket remoteBasket;

        try {
            // An unreachable remote basket is treated as empty, so the merge still proceeds.
            remoteBasket = remoteBasketService.loadSavedBasket();
        } catch (ru.galtavan.mobapp.error.ServerError err) {
            remoteBasket = new Basket();
        }
        globals.setBasketDiff(diffHelper.getDifference(remoteBasket));

        if (!localBasket.isEmpty() && !remoteBasket.isEmpty()) {
            globals.setShowBasketDiffFlag(true);
            globals.getAvailabilityCache().clear();
        }

        if (!localBasket.isEmpty()) {
            // move items from local to remote and merge
            List<Pair<Integer, Integer>> items = new ArrayList<Pair<Integer, Integer>>();
            // Each local row becomes a pair of item id and amount; for example, 2 units of item 15
            // become (15, 2). All pairs are sent in one request.
            final List<BasketRow> rows = new ArrayList<>(localBasket.getBasketRows());
            for (BasketRow row : rows) {
                items.add(new Pair<Integer, Integer>(row.getItem().getId(), row.getAmount()));
            }
            // Local storage is cleared only after the server accepted the items. If the server
            // rejects them, the local basket keeps its items and is not merged with the remote one
            // in this branch.
            if (dataProvider.addItemsToBasketSync(items).isResultTrue()) {
                int itemIds[] = new int[items.size()];
                for (int i = 0; i < items.size(); ++i) {
                    itemIds[i] = items.get(i).first;
                }
                updateLocalBasketItemPrice(dataProvider, localBasket, itemIds);
                localBasket.mergeWith(remoteBasket);
                try {
                    localBasketService.clearSync();
                } catch (DatabaseException err1) {
                    err1.printStackTrace();
                }
            }
        } else {
            // merge strategy: load remote and merge into empty local basket
            localBasket.mergeWith(remoteBasket);
        }
        // The basket in globals is now backed by the remote service, so later changes go to the
        // server.
        globals.setBasket(localBasket, remoteBasketService);
        ServerBookmarks bookmarks = new ServerBookmarks(dataProvider);
        try {
            bookmarks.loadBookmarksSync(settings);
        } catch (ru.galtavan.mobapp.error.ServerError err2) {
            // On a load failure the server bookmarks are stored right away. The next line then
            // reads them back instead of the pre-login bookmarks.
            globals.setBookmarks(bookmarks);
        }

        // Read before the final setBookmarks call, so this still holds the bookmarks in use before
        // login. Only items the server lacks are uploaded.
        Bookmarks localBookmarks = globals.getBookmarks();
        if(localBookmarks != null && !localBookmarks.isEmpty()) {
            List<Item> bookmarksToMerge = new ArrayList<>();
            for(Item item : localBookmarks.getItems()) {
                if(!bookmarks.contains(item)) {
                    bookmarksToMerge.add(item);
                }
            }

            // The cast works because bookmarksToMerge was created as an ArrayList. This step needs
            // dataProvider to actually be a Server.
            ParsedResponse response = ((Server) dataProvider).addItemsToBookmarksSync(0, (ArrayList<Item>) bookmarksToMerge);
            if(response.isResponseSuccessful(ServerOpResponse.class)) {
                for(Item i : bookmarksToMerge) {
                    bookmarks.add(i.getId(), 0);
                }
                // After a successful upload, all local bookmarks are removed from device storage.
                // Completion and errors of that removal are ignored.
                localBookmarks.remove(localBookmarks.getItems(), new AsyncTaskListener<Boolean>() {
                    @Override
                    public void onComplete(Boolean data) {}

                    @Override
                    public void onException(Exception error) {}
                });
            }
        }
        globals.setBookmarks(bookmarks);

        ParsedResponse comparingGoodsResponse = dataProvider.getComparisonGoodsSync();
        if (comparingGoodsResponse.isResponseSuccessful(CompareGoodGroups.class)) {
            CompareGoodGroups groups = (CompareGoodGroups) comparingGoodsResponse.object;
            // Only the group keys are added to the compared items; the group contents are not used
            // here.
            globals.getComparedItems().addAll(groups.keySet());
        }
    }

    /**
     * Warnings variant of post-login setup, used by PostLoginSetup. Every failure adds a localized
     * message instead of stopping, so the basket and bookmark steps always run. The returned list
     * is empty when everything succeeded.
     */
    public Warnings userLoginPostSetup(GlobalState globals, AppSettings settings, DataProvider dataProvider, User user) {
        Warnings warnings = new Warnings();
        if(user != null) {
            globals.setUser(user);
            Contractor c = new Contractor();
            c.name = user.getName();
            c.id = 0;
            c.npl = user.isNPL();
            globals.getContractorList().add(c);

            ParsedResponse contractorsResponse = dataProvider.getContractorsSync();
            if (contractorsResponse.isResponseSuccessful(ContractorList.class)) {
                ContractorList contractors = (ContractorList) contractorsResponse.object;
                globals.getContractorList().addAll(contractors);

                int contractorId = settings.getUserContractorId();

                if (contractorId > 0) {
                    ParsedResponse selectContractorResponse = dataProvider.selectContractorSync(contractorId);
                    if (!selectContractorResponse.isResultTrue()) {
                        settings.setUserContractorId(0);
                    }
                }

                globals.getLoyalty().getParticipationFromServer(dataProvider);
            } else {
                warnings.add(globals.getString(R.string.warning_failed_to_get_contractors));
            }
        }

        LocalBasketService localBasketService = globals.getLocalBasketService();
        RemoteBasketService remoteBasketService = globals.getRemoteBasketService();
        Basket localBasket = globals.getBasket();
        BasketDiffHelper diffHelper = new BasketDiffHelper(localBasket);
        Basket remoteBasket;

        try {
            remoteBasket = remoteBasketService.loadSavedBasket();
        } catch (ru.galtavan.mobapp.error.ServerError err) {
            remoteBasket = new Basket();
            warnings.add(globals.getString(R.string.warning_failed_to_load_remote_basket));
        }
        globals.setBasketDiff(diffHelper.getDifference(remoteBasket));

        if (!localBasket.isEmpty() && !remoteBasket.isEmpty()) {
            globals.setShowBasketDiffFlag(true);
            globals.getAvailabilityCache().clear();
        }

        if (!localBasket.isEmpty()) {
            // move items from local to remote and merge
            List<Pair<Integer, Integer>> items = new ArrayList<Pair<Integer, Integer>>();
            final List<BasketRow> rows = new ArrayList<>(localBasket.getBasketRows());
            for (BasketRow row : rows) {
                items.add(new Pair<Integer, Integer>(row.getItem().getId(), row.getAmount()));
            }
            if (dataProvider.addItemsToBasketSync(items).isResultTrue()) {
                int itemIds[] = new int[items.size()];
                for (int i = 0; i < items.size(); ++i) {
                    itemIds[i] = items.get(i).first;
                }
                updateLocalBasketItemPrice(dataProvider, localBasket, itemIds);
                localBasket.mergeWith(remoteBasket);
                try {
                    localBasketService.clearSync();
                } catch (DatabaseException err1) {
                    err1.printStackTrace();
                    warnings.add(globals.getString(R.string.warning_failed_to_cleanup_local_basket));
                }
            } else {
                warnings.add(globals.getString(R.string.warning_failed_to_add_to_remote_basket));
            }
        } else {
            // merge strategy: load remote and merge into empty local basket
            localBasket.mergeWith(remoteBasket);
        }
        globals.setBasket(localBasket, remoteBasketService);

        // Existing bookmarks are uploaded in full before the server list is fetched, so the
        // fetched list should already include them. A failed upload only adds a warning.
        Bookmarks bookmarks = globals.getBookmarks();
        if(bookmarks != null && !bookmarks.isEmpty()) {
            ParsedResponse response = dataProvider.putBookmarksSync(Bookmarks.idsToString(bookmarks.getItems()));
            if(! response.isResultTrue()) {
                warnings.add(globals.getString(R.string.warning_failed_to_load_bookmarks_to_server));
            }
        }

        ServerBookmarks serverBookmarks = new ServerBookmarks(dataProvider);
        try {
            serverBookmarks.loadBookmarksSync(settings);
        } catch (ru.galtavan.mobapp.error.ServerError err) {
            warnings.add(globals.getString(R.string.warning_failed_to_load_bookmarks_from_server));
        }
        // The server bookmarks replace the globals even if loading them failed.
        globals.setBookmarks(serverBookmarks);

        ParsedResponse comparingGoodsResponse = dataProvider.getComparisonGoodsSync();
        if (comparingGoodsResponse.isResponseSuccessful(CompareGoodGroups.class)) {
            CompareGoodGroups groups = (CompareGoodGroups) comparingGoodsResponse.object;
            globals.getComparedItems().addAll(groups.keySet());
        }

        return warnings;
    }

    /**
     * Blocks on the catcher until the server answers. It returns an empty Participation when there
     * is no provider or the response is unusable, so callers never get null.
     */
    private Participation getParticipation(int contractorId, DataProvider dataProvider) {
        if (dataProvider == null) return new Participation();
        ResponseCatcher catcher = new ResponseCatcher();
        dataProvider.getUserParticipation(contractorId, catcher);
        ParsedResponse parsedResponse = catcher.waitForResults();
        if (parsedResponse.isResponseSuccessful(Participation.class)) {
            return (Participation) parsedResponse.object;
        } else {
            return new Participation();
        }
    }

    /**
     * One request fetches fresh data for all pushed ids. Then each local item takes the price of
     * every server item with the same id, so with duplicates the last match wins. A failed request
     * leaves all prices unchanged.
     */
    private void updateLocalBasketItemPrice(DataProvider dataProvider,
            Basket localBasket, int[] addedToServerBasketItems) {
        ParsedResponse itemInfoParsedResponse = dataProvider.getItemInfoSync(addedToServerBasketItems);
        if (!itemInfoParsedResponse.isResponseSuccessful(ItemList.class)) {
            return;
        }
        ItemList itemList = (ItemList)itemInfoParsedResponse.object;
        for (Item localItem: localBasket.getItems()) {
            for (Item item: itemList) {
                if (localItem.getId() == item.getId()) {
                    localItem.setPrice(item.getPrice());
                }
            }
        }
    }

    /**
     * Returns globals to the anonymous state: no user, no contractors, fresh local bookmarks and
     * an empty local basket. The per-group comparison settings are cleared while the group list
     * still exists, because they are looked up by group id.
     */
    public void clearUserData(GlobalState globals, AppSettings settings, DataProvider dataProvider) {
        globals.setUser(null);
        globals.getContractorList().clear();
        globals.setBookmarks(new LocalBookmarks(settings, dataProvider));

        globals.setBasketDiff(null);
        globals.switchToEmptyLocalBasket();

        globals.getAvailabilityCache().clear();

        for(ComparisonGroup group : globals.getComparisonGroups()) {
            globals.getComparisonGroupSettings(group.id).clear();
        }
        globals.getComparisonGroups().clear();
        globals.getComparedItems().clear();
    }

    /**
     * Credentials are erased after the data is cleared. The next selectCityAndContinue then finds
     * them empty and takes the anonymous branch.
     */
    public void logout(GlobalState globals, AppSettings settings, DataProvider dataProvider) {
        clearUserData(globals, settings, dataProvider);
        settings.eraseUserCredentials();
    }
}

package ru.galtavan.mobapp.server;

import android.util.Pair;

import java.util.List;

/**
 * Sync methods return their outcome as a ParsedResponse whose object can hold anything, including
 * an error, so check isResponseSuccessful with the expected class before casting. Async methods
 * pass the same result flag and data to the listener instead, where a failure can arrive as
 * EmptyResponseError, ServerError or a Volley error. The overloads getItemInfoSync(int[]) and
 * getItemInfoSync(String) take ids in different forms, and addItemToBasket with and without a
 * count are distinct calls.
 */
public interface DataProvider {

	/**
	 * Синхронно запрашивает id товаров для сравнения
	 */
	public ParsedResponse getComparisonItemIdsSync();
	
	/**
	 * Синхронно запрашивает информацию по id
	 * @param ids
	 */
	public ParsedResponse getItemInfoSync(int[] ids);
	
	/**
	 * Синхронно запрашивает информацию о товарах, которые предназначены для сравнения
	 */
	public ParsedResponse getComparisonGoodsSync();
	
	/**
	 * Синхронно запрашивает список городов
	 */
	public ParsedResponse getCitiesSync();
	
	/**
	 * Асинхронно посылает запрос на получение корзины
	 * @param listener
	 */
	public void getBasket(IServerResponseListener listener);
	
	/**
	 * Синхронно посылает запрос на добавление товаров в корзину
	 * @param itemIds
	 */
	public ParsedResponse addItemsToBasketSync(List<Pair<Integer, Integer>> itemIds);
	
	/**
	 * Синхронно запрашивает список продавцов
	 */
	public ParsedResponse getContractorsSync();
	
	/**
	 * Синхронно посылает запрос на смену текущего города
	 * @param cityId
	 */
	public ParsedResponse selectCitySync(int cityId);
	
	/**
	 * Синхронно посылает запрос на смену текущего продавца (ИП)
	 * @param contractorId
	 */	
	public ParsedResponse selectContractorSync(int contractorId);
	
	/**
	 * Синхронно запрашивает главные рубрики интернет каталога
	 */
	public ParsedResponse getCatalogueMainCategoriesSync();
	
	/**
	 * Синхронно запрашивает список городов, угаданных по ip
	 */
	public ParsedResponse getGuessCitySync();
	
	/**
	 * Синхронно запрашивает подробную информацию о товаре(ах)
	 * @param itemId
	 */
	public ParsedResponse getItemInfoSync(String itemId);
	
	/**
	 * Асинхронно запрашивает детальную информацию о товаре(ах)
	 * @param itemId
	 * @param listener
	 */
	public void getItemInfo(String itemId, IServerResponseListener listener);
	
	/**
	 * Синхронно запрашивает табы избранного
	 */
	public ParsedResponse getBookmarksListsSync();
	
	/**
	 * Синхронно запрашивает избранное
	 */
	public ParsedResponse getBookmarksSync();
	
	/**
	 * Асинхронно помещает UUID новых закладок на сервер
	 * @param id
	 * @param listener
	 */
	public void putBookmarks(String id, IServerResponseListener listener);
	
	/**
	 * Синхронно помещает UUID новых закладок на сервер
	 * @param id
	 */
	public ParsedResponse putBookmarksSync(String id);
	
	/**
	 * Асинхронно удаляет новые закладки с сервера
	 * @param id
	 * @param listener
	 */
	public void removeBookmarks(String id, IServerResponseListener listener);
	
	/**
	 * Асинхронно добавляет товар(ы) в корзину
	 * @param itemId
	 * @param listener
	 */
	public void addItemToBasket(int itemId, IServerResponseListener listener);
	
	/**
	 * Асинхронно добавляет товар(ы) в корзину с указанием количества
	 * @param itemId
	 * @param numberInBasket
	 * @param responseListener
	 */
	public void addItemToBasket(int itemId, int numberInBasket, IServerResponseListener responseListener );
	
	/**
	 * Асинхронно уменьшает количество товара(ов)
	 * @param itemId
	 * @param numberInBasket
	 * @param responseListener
	 */
	public void substractItemFromBasket(int itemId, int numberInBasket, IServerResponseListener responseListener);
	
	
	/**
	 * Асинхронно удаляет товар(ы) из корзины
	 * @param itemIds
	 * @param listener
	 */
	public void deleteItemsFromBasket(int[] itemIds, IServerResponseListener listener);
	
	/**
	 * Асинхронно выполняет вход пользователя по имени и паролю
	 * @param login
	 * @param password
	 * @param listener
	 */
	public void doUserEmailLogin(String login, String password, IServerResponseListener listener);
	
	/**
	 * Асинхронно выполняет вход пользователя по токену
	 * @param token
	 * @param secret
	 * @param listener
	 */
	public void postTokenAuth(String token, String secret, IServerResponseListener listener);
	
	/**
	 * Асинхронно запрашивает информацию об аккаунте пользователя. Если запрошена информация только о своем аккаунте, то id равен 0
	 * @param id
	 * @param listener
	 */
	public void getUserParticipation(int id, IServerResponseListener listener);
	
	/**
	 * Асинхронно загружает данные о пользователе после логина
	 * @param listener
	 */
	public void updateUserDataFromServer( IServerResponseListener listener);
	
	
}

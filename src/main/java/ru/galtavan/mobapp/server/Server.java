/*
 * Builds and sends every REST call of the app: each public method turns its arguments into a URL
 * under the API root (query parameters, escaped path segments) and, for POST and PUT, a JSON body,
 * then hands a Volley request to the shared queue through send, which stamps it with the current
 * session cookies. Replies are parsed into the model class passed along and reach the caller's
 * listener; the Sync methods wrap the same calls in waitFor, and observe turns them into Rx
 * Observables. Only POST replies feed headers back into mCookieManager, so calls that change the
 * session go through post. A lost partner session is repaired by onNoPartnerAuthProblem, which
 * logs in again with the station id saved by doPartnerLoginSync and then resends the queued
 * requests. The captcha state (mCaptcha, mCaptchaListener) is shared by the auth chain and the
 * captcha screens through this one object.
 */
package ru.galtavan.mobapp.server;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.util.SparseArray;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.galtavan.mobapp.Config;
import ru.galtavan.mobapp.activity.PartnerAuthListener;
import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.filter.FilterPreferences;
import ru.galtavan.mobapp.filter.NumericFilterSelection;
import ru.galtavan.mobapp.filter.NumericRange;
import ru.galtavan.mobapp.model.AboutGaltavanInfoList;
import ru.galtavan.mobapp.model.AboutGaltavanStaticPage;
import ru.galtavan.mobapp.model.ActionList;
import ru.galtavan.mobapp.model.Address;
import ru.galtavan.mobapp.model.AddressList;
import ru.galtavan.mobapp.model.BannerList;
import ru.galtavan.mobapp.model.BonusHistoryResponse;
import ru.galtavan.mobapp.model.BookmarksLists;
import ru.galtavan.mobapp.model.CatalogIdentifier;
import ru.galtavan.mobapp.model.CategoryInfo;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.model.City;
import ru.galtavan.mobapp.model.CityAutoComplete;
import ru.galtavan.mobapp.model.CityList;
import ru.galtavan.mobapp.model.CompareGoodGroups;
import ru.galtavan.mobapp.model.ComparisonContainer;
import ru.galtavan.mobapp.model.ComparisonGroupMap;
import ru.galtavan.mobapp.model.ComparisonItemIdList;
import ru.galtavan.mobapp.model.ConfirmedOrder;
import ru.galtavan.mobapp.model.Contractor;
import ru.galtavan.mobapp.model.ContractorList;
import ru.galtavan.mobapp.model.DeliveryInfo;
import ru.galtavan.mobapp.model.DiscountInfoMap;
import ru.galtavan.mobapp.model.FeedbackHash;
import ru.galtavan.mobapp.model.FeedbackHistory;
import ru.galtavan.mobapp.model.FeedbackList;
import ru.galtavan.mobapp.model.FeedbackSend;
import ru.galtavan.mobapp.model.FindHashTask;
import ru.galtavan.mobapp.model.IntegerResponse;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemAvailabilityInShopList;
import ru.galtavan.mobapp.model.ItemBreadcrumbsList;
import ru.galtavan.mobapp.model.ItemCharacteristicsList;
import ru.galtavan.mobapp.model.ItemDiscountPhoto;
import ru.galtavan.mobapp.model.ItemInfoInOrderList;
import ru.galtavan.mobapp.model.ItemInstructionsList;
import ru.galtavan.mobapp.model.ItemList;
import ru.galtavan.mobapp.model.ItemListSearch;
import ru.galtavan.mobapp.model.ItemVideo;
import ru.galtavan.mobapp.model.LiftingInfo;
import ru.galtavan.mobapp.model.MainPageItemList;
import ru.galtavan.mobapp.model.Order;
import ru.galtavan.mobapp.model.OrderList;
import ru.galtavan.mobapp.model.ProlongResponse;
import ru.galtavan.mobapp.model.Review;
import ru.galtavan.mobapp.model.ShopList;
import ru.galtavan.mobapp.model.ShopsAvailability;
import ru.galtavan.mobapp.model.StreetAutoComplete;
import ru.galtavan.mobapp.model.StringResult;
import ru.galtavan.mobapp.model.SuperPriceItemList;
import ru.galtavan.mobapp.model.Tariff;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.model.feedbackinfo.FeedbackInfo;
import ru.galtavan.mobapp.model.participation.Participation;
import ru.galtavan.mobapp.server.AuthChain.CaptchaListener;
import ru.galtavan.mobapp.server.AuthChain.EmailAuth;
import ru.galtavan.mobapp.server.AuthChain.RequestRemoteTask;
import ru.galtavan.mobapp.server.cookie.CookieManager;
import ru.galtavan.mobapp.server.map.BasketContents;
import ru.galtavan.mobapp.server.map.PrivacyPolicy;
import ru.galtavan.mobapp.server.map.UserUpdateContainer;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.model.Action;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Client of the shop's API. Every path is relative to Config.API_URL (or the galtavan.api.url setting) (the backend replacement in
 * stubs/server answers the same paths). Async methods hand the parsed model, a ServerError body, an EmptyResponseError or a
 * Volley error to the listener on the main thread, as StdResponseHandler and StdErrorListener do.
 * ...Sync methods block the calling thread (never call them on the main thread: the reply is
 * delivered there) and return the same outcome as a ParsedResponse.
 */
public class Server implements DataProvider, IPartnerAuthProblemHandler {

	private static final String TAG = "Server";

	/** Captcha value meaning the user (or the proof of work) gave up; the login is then not sent. */
	private static final String CAPTCHA_CANCEL = "cancel";

	/**
	 * Page size of the legacy category listing, of the first search page the observables fetch,
	 * and of FeedbackContainer when no size is set.
	 */
	private static final int DEFAULT_PAGE_SIZE = 30;

	/**
	 * One Jackson mapper shared by all instances and used only by toJson to turn models into
	 * request bodies; it is configured once in the static block below.
	 */
	private static final ObjectMapper mMapper = new ObjectMapper();

	static {
		// With this feature on, a model exposing no serializable properties would make
		// writeValueAsString throw; with it off such a model is written as {} instead.
		mMapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
	}

	/**
	 * The application context when there is one, so a long-lived Server holds no Activity; the
	 * constructor falls back to the given context only when getApplicationContext returns null. It
	 * is also handed to the auth chain.
	 */
	private final Context mContext;
	/**
	 * One Volley queue for all requests of this Server, created from mContext in the constructor.
	 */
	private final RequestQueue mQueue;
	/**
	 * The session cookies: read by send for each outgoing request and updated by onHeaders from
	 * POST reply headers, both while synchronized on this object.
	 */
	private final CookieManager mCookieManager = new CookieManager();
	/**
	 * Posts work to the main thread; fail and setCaptcha use it so listeners and dialogs run
	 * there.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/** The partner login of this session is answered by nobody else: it must not trigger a re-login. */
	private final IPartnerAuthProblemHandler mNoReloginHandler = new IPartnerAuthProblemHandler() {
		@Override
		public boolean onNoPartnerAuthProblem(ServerRequest partnerRequest) {
			// Returning false lets the NoPartnerAuthProblem reply go on to the listener unchanged,
			// so a failing partner login cannot start another re-login of its own.
			return false;
		}
	};

	/**
	 * Station id of the last successful partner login; null until then, and while it is null
	 * onNoPartnerAuthProblem does nothing and returns false.
	 */
	private volatile String mStationId;
	/**
	 * Written from the selectCity reply callback and read from any thread, hence volatile.
	 */
	private volatile int mLastSelectedCityId;
	/**
	 * The value postEmaiAuth sends as the captcha of the next e-mail login; only setCaptcha writes
	 * it.
	 */
	private volatile String mCaptcha;
	/**
	 * A one-shot listener: setCaptcha clears it before calling it.
	 */
	private volatile CaptchaListener mCaptchaListener;
	/**
	 * Screen told about a failed partner re-login or a cancelled captcha; null when none is
	 * registered, and both places check for null first.
	 */
	private volatile PartnerAuthListener mPartnerAuthListener;
	/** Requests waiting for the partner re-login; touched on the main thread only. */
	private final List<ServerRequest> mWaitingForPartnerLogin = new ArrayList<ServerRequest>();

	public Server(Context context) {
		// Falls back to the passed context only when getApplicationContext returns null.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mQueue = Volley.newRequestQueue(mContext);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Transport                                                                                 */
	/* ---------------------------------------------------------------------------------------- */

	private static Uri.Builder url(String path) {
		// The base is read on every call, so setting the galtavan.api.url system property
		// redirects later requests; the path is concatenated with no separator added, so a base
		// ending in a slash plus "cities/select" gives .../cities/select.
		return Uri.parse(System.getProperty("galtavan.api.url", Config.API_URL) + path).buildUpon();
	}

	private static String segment(Object value) {
		// Escapes the value as one path segment, so an id holding '/' or spaces cannot change the
		// path (Uri.encode turns '/' into %2F); String.valueOf makes a null value the segment
		// "null".
		return Uri.encode(String.valueOf(value));
	}

	/**
	 * Every request leaves through here, and the cookie snapshot is taken at send time, so
	 * requests resent after the partner re-login carry the session the re-login reply set.
	 */
	private void send(ServerRequest request) {
		synchronized (mCookieManager) {
			request.setCookies(mCookieManager.getCookie());
		}
		mQueue.add(request);
	}

	/**
	 * Handed the headers of each POST reply; takes the same lock as send so a request is never
	 * stamped while the manager is being updated.
	 */
	private void onHeaders(org.apache.http.Header[] headers) {
		synchronized (mCookieManager) {
			mCookieManager.onHeadersReceived(headers);
		}
	}

	private void get(Uri.Builder url, Class<?> model, IServerResponseListener listener) {
		// The standard handler gets this Server as its partner-problem handler, so a lost partner
		// session on a GET is retried through onNoPartnerAuthProblem.
		send(new ServerGetRequest(url.build().toString(), new StdResponseHandler(listener, this, model), new StdErrorListener(listener)));
	}

	private void post(Uri.Builder url, JSONObject body, Class<?> model, IServerResponseListener listener) {
		// The usual POST: this Server handles a lost partner session.
		post(url, body, model, listener, this);
	}

	/**
	 * partnerHandler is this Server for ordinary calls and mNoReloginHandler for the partner login
	 * itself, which must not re-login on its own failure.
	 */
	private void post(Uri.Builder url, JSONObject body, Class<?> model, IServerResponseListener listener, IPartnerAuthProblemHandler partnerHandler) {
		// Only POST replies (logins) carry the session cookies.
		send(new ServerPostRequest(url.build().toString(), body, new StdResponseHandler(listener, partnerHandler, model), new StdErrorListener(listener),
				new ServerRequest.IHeadersListener() {
					@Override
					public void onHeadersReceived(org.apache.http.Header[] headers) {
						onHeaders(headers);
					}
				}));
	}

	private void put(Uri.Builder url, JSONObject body, Class<?> model, IServerResponseListener listener) {
		// PUT with a JSON body; no header listener is attached, so its reply headers never reach
		// the cookie manager.
		send(new ServerPutRequest(url.build().toString(), body, new StdResponseHandler(listener, this, model), new StdErrorListener(listener)));
	}

	private void delete(Uri.Builder url, Class<?> model, IServerResponseListener listener) {
		// DELETE carries no body; everything it needs goes into the URL.
		send(new ServerDeleteRequest(url.build().toString(), new StdResponseHandler(listener, this, model), new StdErrorListener(listener)));
	}

	/**
	 * A deferred request: waitFor and observe call send with their own listener, so one method
	 * body serves the async, blocking and Rx forms alike.
	 */
	private interface Call {
		void send(IServerResponseListener listener);
	}

	/** Sends the call and blocks until its reply; must run off the main thread. */
	private static ParsedResponse waitFor(Call call) {
		// The catcher is the listener; call.send only queues the request and returns, and
		// waitForResults then hands back what the catcher received as a ParsedResponse.
		ResponseCatcher catcher = new ResponseCatcher();
		call.send(catcher);
		return catcher.waitForResults();
	}

	/** Runs a blocking call on subscription; emits the model or fails with error.ServerError. */
	private static <T> Observable<T> observe(final Class<T> model, final Call call) {
		// Observable.create runs the call on every subscription, so each subscriber sends its own
		// request, and the work happens on whatever thread subscribes unless subscribeOn says
		// otherwise.
		return Observable.create(new Observable.OnSubscribe<T>() {
			@Override
			public void call(Subscriber<? super T> subscriber) {
				ParsedResponse response = waitFor(call);
				// A subscriber that left while the request was running gets nothing, not even
				// onError.
				if (subscriber.isUnsubscribed()) {
					return;
				}
				// isResponseSuccessful(model) checks the parsed object against the class, which is
				// what makes the cast below hold.
				if (response.isResponseSuccessful(model)) {
					subscriber.onNext(model.cast(response.object));
					subscriber.onCompleted();
				} else {
					// The whole ParsedResponse is wrapped, so a subscriber can still see the
					// server error or network failure behind it.
					subscriber.onError(new ru.galtavan.mobapp.error.ServerError(response));
				}
			}
		});
	}

	/** Reports a failure that happened before sending, after the call returns, like a reply would. */
	private void fail(final IServerResponseListener listener, final boolean result, final Object data) {
		// Posted rather than called, so the listener runs after the calling method has returned
		// and on the main thread, like a real reply.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.OnResponse(result, data);
			}
		});
	}

	/** Builds a JSON object from name/value pairs; null values are sent as JSON null. */
	private static JSONObject json(Object... nameValues) {
		// Arguments alternate name and value: json("cityId", 7) gives {"cityId":7} and json()
		// gives {} for POSTs without parameters; an odd count makes nameValues[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < nameValues.length; i += 2) {
				// JSONObject.put with a null value removes the key, so null is replaced by
				// JSONObject.NULL to keep the key present with a JSON null.
				object.put((String) nameValues[i], nameValues[i + 1] == null ? JSONObject.NULL : nameValues[i + 1]);
			}
		} catch (JSONException e) {
			// put throws JSONException only for bad input such as a non-finite double; it is
			// rethrown unchecked because every call site passes literal names.
			throw new IllegalArgumentException(e);
		}
		return object;
	}

	/** Serializes a model with Jackson (its annotations decide the keys). */
	private static Object toJson(Object model) throws IOException {
		// A null model becomes a null value, which json then sends as JSON null, e.g.
		// "delivery":null.
		if (model == null) {
			return null;
		}
		try {
			// A round trip through text: Jackson writes the string and org.json parses it back, so
			// the result can be nested inside json(...); Jackson's own failures are IOExceptions,
			// so callers report both kinds the same way, as a ParseError through fail.
			return new JSONObject(mMapper.writeValueAsString(model));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static JSONArray array(int[] ids) {
		// Keeps the ids as JSON numbers in the given order, e.g. {3, 8} gives [3,8].
		JSONArray array = new JSONArray();
		for (int id : ids) {
			array.put(id);
		}
		return array;
	}

	/** Parses "5,9," (ids joined by commas, empty parts skipped). */
	private static JSONArray array(String ids) {
		JSONArray array = new JSONArray();
		// Example: "5,9," splits into "5" and "9" (split drops trailing empty strings) and gives
		// [5,9]; " 5 , ,9" also gives [5,9] since blank parts are skipped after trimming. A
		// non-numeric part throws NumberFormatException to the caller.
		for (String id : ids.split(",")) {
			if (!id.trim().isEmpty()) {
				array.put(Integer.parseInt(id.trim()));
			}
		}
		return array;
	}

	private static String joinIds(int[] ids) {
		// Example: {5, 9} gives "5,9"; an empty array gives "".
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// A comma goes before every element but the first; testing the builder length works
			// because each id appends at least one character.
			if (sb.length() > 0) sb.append(',');
			sb.append(id);
		}
		return sb.toString();
	}

	private static String joinIds(Collection<?> ids) {
		// Same joining for any collection, using each element's string form, e.g. the brand or
		// shop ids of the filter.
		StringBuilder sb = new StringBuilder();
		for (Object id : ids) {
			if (sb.length() > 0) sb.append(',');
			sb.append(id);
		}
		return sb.toString();
	}

	private static JSONArray rows(Collection<BasketRow> rows) {
		// Each basket row becomes {"itemId":..,"amount":..}, the same row shape the basket/add
		// calls send, so checkout, availability, tariff and lifting calls share one row format.
		JSONArray array = new JSONArray();
		for (BasketRow row : rows) {
			array.put(json("itemId", row.getItem().getId(), "amount", row.getAmount()));
		}
		return array;
	}

	private static JSONArray pairs(List<Pair<Integer, Integer>> idAmount) {
		// Pair.first goes out as the item id and Pair.second as the amount.
		JSONArray array = new JSONArray();
		for (Pair<Integer, Integer> pair : idAmount) {
			array.put(json("itemId", pair.first, "amount", pair.second));
		}
		return array;
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Session, partner, city, user                                                              */
	/* ---------------------------------------------------------------------------------------- */

	public ParsedResponse doPartnerLoginSync(final String stationId) {
		ParsedResponse response = waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				// mNoReloginHandler: a NoPartnerAuthProblem answer to this very login is returned
				// to the caller instead of being retried with a station id that may not be set
				// yet.
				post(url("auth/partner"), json("stationId", stationId), ServerOpResponse.class, listener, mNoReloginHandler);
			}
		});
		// Only a true result stores the id, so a failed login keeps the earlier station id, or
		// null, for later re-logins.
		if (response.isResultTrue()) {
			// kept for the re-login when the server forgets the partner session
			mStationId = stationId;
		}
		return response;
	}

	/**
	 * The server answered NoPartnerAuthProblem: the partner is logged in again with the saved
	 * station id and the request is sent once more (its copy counts as the second try, so a second
	 * NoPartnerAuthProblem reaches the caller). Runs on the main thread.
	 */
	@Override
	public boolean onNoPartnerAuthProblem(ServerRequest partnerRequest) {
		// Without a saved station id no re-login is possible; false lets the reply reach the
		// original listener as it is.
		if (mStationId == null) {
			return false;
		}
		// Every request that fails while a re-login is pending joins this list, and all of them
		// are resent together when the login reply comes.
		mWaitingForPartnerLogin.add(partnerRequest.getCopyForAnotherTry());
		// Only the first arrival starts a login: three requests failing at once give one
		// auth/partner call and later three resends.
		if (mWaitingForPartnerLogin.size() > 1) {
			// a re-login is already under way
			return true;
		}
		Logger.logD(TAG, "partner session lost, logging in again as " + mStationId);
		// The re-login uses mNoReloginHandler, so its own NoPartnerAuthProblem cannot lead back
		// into this method.
		post(url("auth/partner"), json("stationId", mStationId), ServerOpResponse.class, new IServerResponseListener() {
			@Override
			public void OnResponse(boolean result, Object data) {
				// Success needs all three: a transport success, a ServerOpResponse body and its
				// result flag true.
				boolean loggedIn = result && data instanceof ServerOpResponse && ((ServerOpResponse) data).result;
				// On failure the user is told, but the queued requests are still resent below, so
				// each waiting listener still gets an answer of its own.
				if (!loggedIn) {
					Logger.logD(TAG, "partner re-login failed: " + data);
					PartnerAuthListener partnerAuthListener = mPartnerAuthListener;
					if (partnerAuthListener != null) {
						partnerAuthListener.showServerError();
					}
				}
				// Copied and cleared before sending, so the list is empty again for the next
				// re-login whatever the resent requests do.
				List<ServerRequest> waiting = new ArrayList<ServerRequest>(mWaitingForPartnerLogin);
				mWaitingForPartnerLogin.clear();
				for (ServerRequest request : waiting) {
					send(request);
				}
			}
		}, mNoReloginHandler);
		// true means the reply is handled here; the original listener waits for the resent copy
		// instead.
		return true;
	}

	/**
	 * One listener at a time; a later call replaces the earlier one.
	 */
	public void setPartnerAuthListener(PartnerAuthListener listener) {
		mPartnerAuthListener = listener;
	}

	public void unsubscribePartnerCaptchaCancelListener() {
		// Clears the whole partner-auth listener, which stops both the captcha-cancel dialog and
		// the re-login error message from being shown.
		mPartnerAuthListener = null;
	}

	@Override
	public ParsedResponse getCitiesSync() {
		// Parsed as a CityList; a region keeps its sub-localities in childCities.
		return waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				get(url("cities"), CityList.class, listener);
			}
		});
	}

	@Override
	public ParsedResponse getGuessCitySync() {
		// Parsed as a single City, not a list.
		return waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				get(url("cities/guess"), City.class, listener);
			}
		});
	}

	@Override
	public ParsedResponse selectCitySync(final int cityId) {
		return waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				// Goes through selectCity, so the blocking form also updates mLastSelectedCityId.
				selectCity(cityId, listener);
			}
		});
	}

	/**
	 * @param requester the fragment that asks (only logged)
	 */
	public void doSelectCity(int cityId, Fragment requester, IServerResponseListener listener) {
		// requester may be null; it is used only in this log line.
		Logger.logD(TAG, "city " + cityId + " selected from " + (requester == null ? null : requester.getClass().getSimpleName()));
		selectCity(cityId, listener);
	}

	private void selectCity(final int cityId, final IServerResponseListener listener) {
		post(url("cities/select"), json("cityId", cityId), ServerOpResponse.class, new IServerResponseListener() {
			@Override
			public void OnResponse(boolean result, Object data) {
				// The id is remembered only when the server confirms; a failed select leaves the
				// previous id in place.
				if (result && data instanceof ServerOpResponse && ((ServerOpResponse) data).result) {
					mLastSelectedCityId = cityId;
				}
				// The caller's listener gets the reply unchanged, after the id is stored, so it
				// can read getLastSelectedCityId at once.
				listener.OnResponse(result, data);
			}
		});
	}

	/** Id of the city last selected on the server in this session (0 before any). */
	public int getLastSelectedCityId() {
		return mLastSelectedCityId;
	}

	/**
	 * Logs in through the auth chain: a proof-of-work task is fetched and solved (or the saved
	 * session reused), then the e-mail login is sent with the key as captcha.
	 */
	@Override
	public void doUserEmailLogin(String login, String password, IServerResponseListener listener) {
		// RequestRemoteTask runs first and EmailAuth after it, as setNext links them; both are
		// given the caller's listener.
		RequestRemoteTask chain = new RequestRemoteTask(this, mContext, listener);
		chain.setNext(new EmailAuth(mContext, this, listener, login, password));
		chain.execute();
	}

	/** The e-mail login itself; sends the current captcha value (the proof-of-work key). */
	public void postEmaiAuth(String email, String password, IServerResponseListener listener) {
		// Read once into a local, so a setCaptcha on another thread cannot change the value
		// between the cancel check and the send.
		String captcha = mCaptcha;
		if (CAPTCHA_CANCEL.equals(captcha)) {
			// A cancelled captcha reaches the listener as a failed response whose data is the
			// string "cancel", so it can be told apart from a server error.
			fail(listener, false, CAPTCHA_CANCEL);
			return;
		}
		// The captcha field carries whatever mCaptcha holds, null included, which json sends as
		// JSON null.
		post(url("auth/email"), json("email", email, "password", password, "captcha", captcha), User.class, listener);
	}

	@Override
	public void postTokenAuth(String token, String providerTag, IServerResponseListener listener) {
		// Like the e-mail login, the reply is parsed as a User.
		post(url("auth/token"), json("token", token, "provider", providerTag), User.class, listener);
	}

	public void postTokenReg(String token, String name, String email, String providerTag, IServerResponseListener listener) {
		post(url("auth/token/register"), json("token", token, "name", name, "email", email, "provider", providerTag), User.class, listener);
	}

	@Override
	public void updateUserDataFromServer(IServerResponseListener listener) {
		get(url("user"), User.class, listener);
	}

	public void doUserRegister(String firstName, String lastName, String patronymic, String email, String password, String phone, String promoCode, IServerResponseListener listener) {
		// Parsed as an IntegerResponse; fields left null, such as patronymic or promoCode, go out
		// as JSON null.
		post(url("user/register"), json("firstName", firstName, "lastName", lastName, "patronymic", patronymic, "email", email,
				"password", password, "phone", phone, "promoCode", promoCode), IntegerResponse.class, listener);
	}

	public void doRemindPassword(String email, IServerResponseListener listener) {
		post(url("user/password/remind"), json("email", email), ServerOpResponse.class, listener);
	}

	/** Sends the container; its userId is taken from the user when the caller left it 0. */
	public void updateUserData(UserUpdateContainer container, User user, IServerResponseListener listener) {
		// A userId the caller set wins; with user null and userId 0 the container goes out with 0.
		if (container.userId == 0 && user != null) {
			container.userId = user.getUserId();
		}
		try {
			// toJson of a non-null container is a JSONObject, so the cast holds; an IOException is
			// reported through fail as a ParseError, never thrown to the caller.
			put(url("user"), (JSONObject) toJson(container), StringResult.class, listener);
		} catch (IOException e) {
			fail(listener, false, new ParseError(e));
		}
	}

	public void logoutUser(IServerResponseListener listener) {
		// An empty body; being a POST, its reply headers still update the stored cookies.
		post(url("auth/logout"), json(), ServerOpResponse.class, listener);
	}

	public void getEmailChangeCode(IServerResponseListener listener) {
		post(url("user/email/code"), json(), StringResult.class, listener);
	}

	public void confirmChangeEmail(String code, String newEmail, User user, int cityId, IServerResponseListener listener) {
		// A null user sends userId 0.
		post(url("user/email/confirm"), json("code", code, "email", newEmail, "userId", user == null ? 0 : user.getUserId(), "cityId", cityId),
				StringResult.class, listener);
	}

	public void getPhoneChangeCode(IServerResponseListener listener) {
		post(url("user/phone/code"), json(), StringResult.class, listener);
	}

	public void getNewPhoneCode(String code, String newPhone, IServerResponseListener listener) {
		post(url("user/phone/new-code"), json("code", code, "phone", newPhone), StringResult.class, listener);
	}

	public void postNewPhoneConfirm(String code, IServerResponseListener listener) {
		post(url("user/phone/confirm"), json("code", code), StringResult.class, listener);
	}

	/**
	 * The id goes as a query parameter, not as a path segment.
	 */
	@Override
	public void getUserParticipation(int id, IServerResponseListener listener) {
		get(url("user/participation").appendQueryParameter("id", String.valueOf(id)), Participation.class, listener);
	}

	@Override
	public ParsedResponse getContractorsSync() {
		return waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				get(url("contractors"), ContractorList.class, listener);
			}
		});
	}

	@Override
	public ParsedResponse selectContractorSync(final int contractorId) {
		return waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				// Shares selectContractor with the async form, so both send the same body.
				selectContractor(contractorId, listener);
			}
		});
	}

	public void selectContractor(int contractorId, IServerResponseListener listener) {
		post(url("contractors/select"), json("contractorId", contractorId), ServerOpResponse.class, listener);
	}

	public void findContractor(String inn, String kpp, IServerResponseListener listener) {
		Uri.Builder url = url("contractors/find").appendQueryParameter("inn", inn);
		// kpp is sent only when given; inn is always appended.
		if (kpp != null) {
			url.appendQueryParameter("kpp", kpp);
		}
		get(url, Contractor.class, listener);
	}

	public void addContractor(Contractor contractor, IServerResponseListener listener) {
		try {
			// The body is the contractor as Jackson writes it, and the reply is parsed into the
			// same model.
			post(url("contractors"), (JSONObject) toJson(contractor), Contractor.class, listener);
		} catch (IOException e) {
			fail(listener, false, new ParseError(e));
		}
	}

	public void getXxlBonus(IServerResponseListener listener) {
		get(url("bonus"), IntegerResponse.class, listener);
	}

	/**
	 * page and size are passed through as given; no default is applied here.
	 */
	public void getXxlBonusHistory(int page, int pageSize, IServerResponseListener listener) {
		get(url("bonus/history").appendQueryParameter("page", String.valueOf(page)).appendQueryParameter("size", String.valueOf(pageSize)),
				BonusHistoryResponse.class, listener);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Captcha and proof of work                                                                 */
	/* ---------------------------------------------------------------------------------------- */

	public CookieManager getCookieManager() {
		// The same instance send and onHeaders synchronize on.
		return mCookieManager;
	}

	/** The captcha value last set: a proof-of-work key, a typed captcha, "cancel" or null. */
	public String getCaptchaCode() {
		return mCaptcha;
	}

	/**
	 * Stores the captcha value sent with the next login and resumes the chain that waits for it
	 * (the listener is called once). "cancel" also tells the partner-auth listener.
	 */
	public void setCaptcha(String code) {
		// Stored before the listener runs, so the resumed chain reads the new value when
		// postEmaiAuth sends it.
		mCaptcha = code;
		CaptchaListener listener = mCaptchaListener;
		// Cleared before the call, so a second setCaptcha with no new listener resumes nothing,
		// and a listener that registers a successor is not overwritten afterwards.
		mCaptchaListener = null;
		if (CAPTCHA_CANCEL.equals(code)) {
			final PartnerAuthListener partnerAuthListener = mPartnerAuthListener;
			if (partnerAuthListener != null) {
				// setCaptcha itself can run on any thread, so the dialog is posted to the main
				// thread.
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						partnerAuthListener.showCaptchaCancelDialog();
					}
				});
			}
		}
		if (listener != null) {
			// The chain is resumed on the calling thread, not posted.
			listener.OnCaptcha();
		}
	}

	/**
	 * Replaces any listener already waiting; only the last one set is resumed.
	 */
	public void setOnCaptchaListener(CaptchaListener listener) {
		mCaptchaListener = listener;
	}

	/** Captcha screens work on this same object, so the chain and the screen share one state. */
	public Server getRecoveryServer() {
		return this;
	}

	/** Blocking; null when no captcha came back. */
	public Captcha requestCaptcha() {
		ParsedResponse response = waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				getCaptchaAsync(listener);
			}
		});
		// A server error, an empty body and a network failure all become null; the caller cannot
		// tell them apart.
		return response.isResponseSuccessful(Captcha.class) ? (Captcha) response.object : null;
	}

	public void getCaptchaAsync(IServerResponseListener listener) {
		get(url("auth/captcha"), Captcha.class, listener);
	}

	/** Blocking; the proof-of-work task of this session, or null. */
	public FindHashTask requestTask() {
		ParsedResponse response = waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				get(url("auth/task"), FindHashTask.class, listener);
			}
		});
		// As with requestCaptcha, any failure returns null.
		return response.isResponseSuccessful(FindHashTask.class) ? (FindHashTask) response.object : null;
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Catalog, search, promos                                                                   */
	/* ---------------------------------------------------------------------------------------- */

	public void getCatalogueMainCategories(IServerResponseListener listener) {
		get(url("catalog/categories"), CategoryList.class, listener);
	}

	@Override
	public ParsedResponse getCatalogueMainCategoriesSync() {
		return waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				// Same request as the async form, blocking until the CategoryList or error
				// arrives.
				getCatalogueMainCategories(listener);
			}
		});
	}

	/**
	 * Id form of the call; the overload below asks by alias instead.
	 */
	public void getSubCategories(int categoryId, IServerResponseListener listener) {
		get(url("catalog/subcategories").appendQueryParameter("id", String.valueOf(categoryId)), CategoryList.class, listener);
	}

	public void getSubCategories(String alias, IServerResponseListener listener) {
		get(url("catalog/subcategories").appendQueryParameter("alias", alias), CategoryList.class, listener);
	}

	public void getDiscountLevel1Categories(IServerResponseListener listener) {
		get(url("catalog/discount/categories"), CategoryList.class, listener);
	}

	public void getDiscountLevel2Categories(int categoryId, IServerResponseListener listener) {
		get(url("catalog/discount/subcategories").appendQueryParameter("id", String.valueOf(categoryId)), CategoryList.class, listener);
	}

	public void getPopularCategories(IServerResponseListener listener) {
		get(url("catalog/popular"), CategoryList.class, listener);
	}

	public void getBreadcrumbs(int categoryId, IServerResponseListener listener) {
		get(url("catalog/breadcrumbs").appendQueryParameter("id", String.valueOf(categoryId)), ItemBreadcrumbsList.class, listener);
	}

	public void getBreadcrumbsByAlias(String alias, IServerResponseListener listener) {
		get(url("catalog/breadcrumbs").appendQueryParameter("alias", alias), ItemBreadcrumbsList.class, listener);
	}

	/** Appends the catalog id or alias. */
	private static Uri.Builder catalog(Uri.Builder url, CatalogIdentifier ci) {
		// The alias wins when present; the id is sent only otherwise, never both.
		if (ci.hasAlias()) {
			url.appendQueryParameter("alias", ci.getAlias());
		} else {
			url.appendQueryParameter("id", String.valueOf(ci.getId()));
		}
		// discount=true is added only for discount catalogs; leaving it out means the normal
		// catalog.
		if (ci.isDiscount()) {
			url.appendQueryParameter("discount", "true");
		}
		return url;
	}

	private static Uri.Builder paging(Uri.Builder url, int page, int pageSize, FilterPreferences.Sorting sorting) {
		// page and size are always sent; sort only when a sorting is given, as the enum constant's
		// name.
		url.appendQueryParameter("page", String.valueOf(page)).appendQueryParameter("size", String.valueOf(pageSize));
		if (sorting != null) {
			url.appendQueryParameter("sort", sorting.name());
		}
		return url;
	}

	/** Appends the filter selection (price, brands, options, numeric ranges, shops, sub-category). */
	private static Uri.Builder filters(Uri.Builder url, FilterPreferences fp) {
		// No preferences: the URL stays as it is and the server's defaults apply.
		if (fp == null) {
			return url;
		}
		// An explicit price range wins; each of its ends is sent only when set, while the fallback
		// min and max are sent only when isChangePrice is true, and then both.
		NumericRange price = fp.getPrice();
		if (price != null) {
			if (price.first != null) url.appendQueryParameter("minPrice", String.valueOf(price.first));
			if (price.second != null) url.appendQueryParameter("maxPrice", String.valueOf(price.second));
		} else if (fp.isChangePrice()) {
			url.appendQueryParameter("minPrice", String.valueOf(fp.getMinPrice()));
			url.appendQueryParameter("maxPrice", String.valueOf(fp.getMaxPrice()));
		}
		if (!fp.getSelectedBrands().isEmpty()) {
			url.appendQueryParameter("brands", joinIds(fp.getSelectedBrands()));
		}
		// Format groupId:option|option, groups joined by ';': group 3 with options 5 and 9 plus
		// group 7 with 2 gives "3:5|9;7:2" (order follows map and set iteration); groups with no
		// options are dropped.
		StringBuilder options = new StringBuilder();
		for (Map.Entry<Integer, Set<Integer>> group : fp.getSelectedOptions().entrySet()) {
			if (group.getValue().isEmpty()) continue;
			if (options.length() > 0) options.append(';');
			options.append(group.getKey()).append(':').append(joinIds(group.getValue()).replace(',', '|'));
		}
		if (options.length() > 0) {
			url.appendQueryParameter("options", options.toString());
		}
		StringBuilder numeric = new StringBuilder();
		for (Map.Entry<Integer, NumericRange> range : fp.getSelectedNumericFilters().entrySet()) {
			// Price is skipped here because it already went out as minPrice and maxPrice above.
			if (range.getKey() == FilterPreferences.PRICE_FILTER_ID) continue;
			appendRange(numeric, range.getKey(), range.getValue().first, range.getValue().second);
		}
		if (numeric.length() > 0) {
			url.appendQueryParameter("numeric", numeric.toString());
		}
		// Shops are sent only when the shop filter is switched on and something is selected.
		if (fp.isSetShops() && !fp.getSelectedShops().isEmpty()) {
			url.appendQueryParameter("shops", joinIds(fp.getSelectedShops()));
		}
		// 0 or less means no sub-category is chosen.
		if (fp.getSelectedCategory() > 0) {
			url.appendQueryParameter("subcategory", String.valueOf(fp.getSelectedCategory()));
		}
		return url;
	}

	private static void appendRange(StringBuilder sb, int filterId, Integer from, Integer to) {
		// Format id:from-to with a missing bound left empty: filter 12 from 100 gives "12:100-",
		// and adding filter 15 up to 40 gives "12:100-;15:-40"; a range with neither bound is
		// dropped.
		if (from == null && to == null) return;
		if (sb.length() > 0) sb.append(';');
		sb.append(filterId).append(':').append(from == null ? "" : from).append('-').append(to == null ? "" : to);
	}

	/**
	 * The helpers nest, catalog first, then paging, then filters, all appending to the one
	 * builder.
	 */
	public void getCategoryInfo(CatalogIdentifier ci, FilterPreferences fp, FilterPreferences.Sorting sorting, int page, int pageSize, IServerResponseListener listener) {
		get(filters(paging(catalog(url("catalog/category-info"), ci), page, pageSize, sorting), fp), CategoryInfo.class, listener);
	}

	public void getCategoryInfo(CategoryParamsContainer c, IServerResponseListener listener) {
		Uri.Builder url = catalog(url("catalog/category-info"), c.mCatalogIdentifier);
		// The container's discount flag adds discount=true only when catalog did not already add
		// it, so the parameter never appears twice.
		if (c.mIsDiscount && !c.mCatalogIdentifier.isDiscount()) {
			url.appendQueryParameter("discount", "true");
		}
		FilterPreferences.Sorting[] sortings = FilterPreferences.Sorting.values();
		// mSorting is 1-based: 2 picks Sorting.values()[1]; 0, a negative value or one beyond the
		// enum sends no sort parameter.
		paging(url, c.mPage, DEFAULT_PAGE_SIZE, c.mSorting > 0 && c.mSorting <= sortings.length ? sortings[c.mSorting - 1] : null);
		// Each price bound is sent only when set, independently of the other.
		if (c.mMinPrice != null) url.appendQueryParameter("minPrice", String.valueOf(c.mMinPrice));
		if (c.mMaxPrice != null) url.appendQueryParameter("maxPrice", String.valueOf(c.mMaxPrice));
		// Brand ids joined by commas, the same form joinIds gives the FilterPreferences path.
		if (c.mBrands != null && !c.mBrands.isEmpty()) {
			StringBuilder brands = new StringBuilder();
			for (CategoryInfo.Brand brand : c.mBrands) {
				if (brands.length() > 0) brands.append(',');
				brands.append(brand.getId());
			}
			url.appendQueryParameter("brands", brands.toString());
		}
		// Same option format as filters: filterId:opt|opt groups joined by ';', with empty or null
		// selections skipped.
		if (c.mFilters != null) {
			StringBuilder options = new StringBuilder();
			for (int i = 0; i < c.mFilters.size(); i++) {
				ArrayList<CategoryInfo.Filter.FilterOption> selected = c.mFilters.valueAt(i);
				if (selected == null || selected.isEmpty()) continue;
				if (options.length() > 0) options.append(';');
				options.append(c.mFilters.keyAt(i)).append(':');
				for (int j = 0; j < selected.size(); j++) {
					if (j > 0) options.append('|');
					options.append(selected.get(j).getId());
				}
			}
			if (options.length() > 0) url.appendQueryParameter("options", options.toString());
		}
		// Same id:from-to format through appendRange; selections with neither bound are dropped.
		if (c.mNumericFilters != null) {
			StringBuilder numeric = new StringBuilder();
			for (NumericFilterSelection selection : c.mNumericFilters) {
				appendRange(numeric, selection.getFilter().getId(), selection.getLowerBound(), selection.getUpperBound());
			}
			if (numeric.length() > 0) url.appendQueryParameter("numeric", numeric.toString());
		}
		get(url, CategoryInfo.class, listener);
	}

	/**
	 * The ids go as one comma-joined parameter, e.g. {5, 9} sends the value "5,9".
	 */
	public void getCatalogDiscountInfo(int[] itemIds, IServerResponseListener listener) {
		get(url("catalog/discount-info").appendQueryParameter("ids", joinIds(itemIds)), DiscountInfoMap.class, listener);
	}

	/** Not scheduled: the caller chooses the threads. */
	public Observable<DiscountInfoMap> getCatalogDiscountInfo(final int[] itemIds) {
		// Subscribe on a background scheduler: the subscription blocks in waitFor until the reply
		// arrives.
		return observe(DiscountInfoMap.class, new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				getCatalogDiscountInfo(itemIds, listener);
			}
		});
	}

	private void search(String text, boolean discount, FilterPreferences fp, FilterPreferences.Sorting sorting, int page, int pageSize, IServerResponseListener listener) {
		// query, page and size are always sent; discount and the filter parameters are added as
		// for the catalog.
		Uri.Builder url = paging(url("search").appendQueryParameter("query", text), page, pageSize, sorting);
		if (discount) {
			url.appendQueryParameter("discount", "true");
		}
		get(filters(url, fp), ItemListSearch.class, listener);
	}

	public void getSearchResults(String text, FilterPreferences fp, FilterPreferences.Sorting sorting, int page, int pageSize, IServerResponseListener listener) {
		search(text, false, fp, sorting, page, pageSize, listener);
	}

	public void getDiscountSearchResults(String text, FilterPreferences fp, FilterPreferences.Sorting sorting, int page, int pageSize, IServerResponseListener listener) {
		search(text, true, fp, sorting, page, pageSize, listener);
	}

	/** First page of the search, worked on an io thread and delivered on the main thread. */
	public Observable<ItemListSearch> getSearchObservable(String query, FilterPreferences.Sorting sorting) {
		// Always page 1 with DEFAULT_PAGE_SIZE items and no filter preferences.
		return searchObservable(query, false, sorting);
	}

	public Observable<ItemListSearch> getSearchDiscountbservable(String query, FilterPreferences.Sorting sorting) {
		return searchObservable(query, true, sorting);
	}

	private Observable<ItemListSearch> searchObservable(final String query, final boolean discount, final FilterPreferences.Sorting sorting) {
		return observe(ItemListSearch.class, new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				// Null preferences make filters add nothing, so only query, paging, sort and the
				// discount flag go out.
				search(query, discount, null, sorting, 1, DEFAULT_PAGE_SIZE, listener);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	/** Banners come with their image URLs normalised by BannersMapper. */
	public void getBannersAsync(final IServerResponseListener listener) {
		get(url("promo/banners"), BannerList.class, new IServerResponseListener() {
			@Override
			public void OnResponse(boolean result, Object data) {
				// Only a BannerList with a non-null banners list is mapped; errors and other
				// bodies pass through unchanged.
				if (data instanceof BannerList && ((BannerList) data).banners != null) {
					data = new BannersMapper().call((BannerList) data);
				}
				listener.OnResponse(result, data);
			}
		});
	}

	public void getTopGoods(int limit, IServerResponseListener listener) {
		get(url("promo/top").appendQueryParameter("limit", String.valueOf(limit)), ItemList.class, listener);
	}

	public void getItemOfTheDay(IServerResponseListener listener) {
		get(url("promo/item-of-the-day"), Item.class, listener);
	}

	public void getSuperPriceItems(int limit, IServerResponseListener listener) {
		get(url("promo/super-price").appendQueryParameter("limit", String.valueOf(limit)), SuperPriceItemList.class, listener);
	}

	/**
	 * New goods come in the same SuperPriceItemList shape as super-price items.
	 */
	public void getNewGoods(int limit, IServerResponseListener listener) {
		get(url("promo/new").appendQueryParameter("limit", String.valueOf(limit)), SuperPriceItemList.class, listener);
	}

	public void getMainPageGoodsAsync(IServerResponseListener listener) {
		get(url("promo/main-page"), MainPageItemList.class, listener);
	}

	public void getActionsCategories(IServerResponseListener listener) {
		get(url("actions/categories"), CategoryList.class, listener);
	}

	/**
	 * c.mId is the action category here; page and size come from the container.
	 */
	public void getActions(FeedbackContainer c, IServerResponseListener listener) {
		get(url("actions").appendQueryParameter("categoryId", String.valueOf(c.mId))
				.appendQueryParameter("page", String.valueOf(c.mPageNum)).appendQueryParameter("size", String.valueOf(c.mPageSize)),
				ActionList.class, listener);
	}

	/**
	 * The alias is escaped as a path segment, so it cannot add path levels.
	 */
	public void getSpecOfferDetails(String alias, IServerResponseListener listener) {
		get(url("actions/" + segment(alias)), Action.class, listener);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Items                                                                                     */
	/* ---------------------------------------------------------------------------------------- */

	public void getItemInfo(int itemId, IServerResponseListener listener) {
		get(url("items/" + itemId), Item.class, listener);
	}

	/**
	 * Joins the ids with commas and goes through the string form, e.g. {5, 9} sends "5,9" as the
	 * ids value.
	 */
	public void getItemInfo(int[] itemIds, IServerResponseListener listener) {
		getItemInfo(joinIds(itemIds), listener);
	}

	/** @param itemIds ids joined by commas ("5,9," too) */
	@Override
	public void getItemInfo(String itemIds, IServerResponseListener listener) {
		get(url("items").appendQueryParameter("ids", itemIds), ItemList.class, listener);
	}

	@Override
	public ParsedResponse getItemInfoSync(int[] ids) {
		// Same joining, then the blocking string form.
		return getItemInfoSync(joinIds(ids));
	}

	@Override
	public ParsedResponse getItemInfoSync(final String itemIds) {
		return waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				getItemInfo(itemIds, listener);
			}
		});
	}

	public void getItemBreadcrumbs(int itemId, IServerResponseListener listener) {
		get(url("items/" + itemId + "/breadcrumbs"), ItemBreadcrumbsList.class, listener);
	}

	public ParsedResponse getItemBreadcrumbsSync(final int itemId) {
		return waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				getItemBreadcrumbs(itemId, listener);
			}
		});
	}

	public void getItemCharacteristics(int itemId, IServerResponseListener listener) {
		get(url("items/" + itemId + "/characteristics"), ItemCharacteristicsList.class, listener);
	}

	public void getItemDiscountPhoto(int itemId, IServerResponseListener listener) {
		get(url("items/" + itemId + "/discount-photo"), ItemDiscountPhoto.class, listener);
	}

	public void getItemInstructions(int itemId, IServerResponseListener listener) {
		get(url("items/" + itemId + "/instructions"), ItemInstructionsList.class, listener);
	}

	public void getItemVideo(int itemId, IServerResponseListener listener) {
		get(url("items/" + itemId + "/video"), ItemVideo.class, listener);
	}

	public void getItemAvailability(int itemId, IServerResponseListener listener) {
		get(url("items/" + itemId + "/availability"), ItemAvailabilityInShopList.class, listener);
	}

	/**
	 * c.mId is the item id here; page and size come from the container.
	 */
	public void getItemFeedback(FeedbackContainer c, IServerResponseListener listener) {
		get(url("items/" + c.mId + "/reviews").appendQueryParameter("page", String.valueOf(c.mPageNum))
				.appendQueryParameter("size", String.valueOf(c.mPageSize)), FeedbackList.class, listener);
	}

	/** The body is built from the review's fields: Jackson would call getUserName, which a new review (no user info) cannot answer. */
	public void postItemFeedback(int itemId, Review review, IServerResponseListener listener) {
		// Cons go out under the key "contras"; null fields are sent as JSON null.
		post(url("items/" + itemId + "/reviews"), json("rating", review.getRating(), "pros", review.getPros(), "contras", review.getCons(),
				"resume", review.getResume(), "durationOfUsage", review.getUsageDuration()), ServerOpResponse.class, listener);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Basket, availability, checkout                                                            */
	/* ---------------------------------------------------------------------------------------- */

	@Override
	public void getBasket(IServerResponseListener listener) {
		get(url("basket"), BasketContents.class, listener);
	}

	@Override
	public void addItemToBasket(int itemId, IServerResponseListener listener) {
		// One unit when no count is given.
		addItemToBasket(itemId, 1, listener);
	}

	@Override
	public void addItemToBasket(int itemId, int count, IServerResponseListener listener) {
		// A single row in the same rows array addItemsToBasket sends, so one endpoint serves one
		// item or many.
		post(url("basket/add"), json("rows", new JSONArray().put(json("itemId", itemId, "amount", count))), ServerOpResponse.class, listener);
	}

	@Override
	public void substractItemFromBasket(int itemId, int count, IServerResponseListener listener) {
		// count is the number of units to take away, sent as amount.
		post(url("basket/subtract"), json("rows", new JSONArray().put(json("itemId", itemId, "amount", count))), ServerOpResponse.class, listener);
	}

	@Override
	public void deleteItemsFromBasket(int[] itemIds, IServerResponseListener listener) {
		// Removes whole rows, listed by id in the query.
		delete(url("basket").appendQueryParameter("ids", joinIds(itemIds)), ServerOpResponse.class, listener);
	}

	public void addItemsToBasket(List<Pair<Integer, Integer>> idAmount, IServerResponseListener listener) {
		post(url("basket/add"), json("rows", pairs(idAmount)), ServerOpResponse.class, listener);
	}

	@Override
	public ParsedResponse addItemsToBasketSync(final List<Pair<Integer, Integer>> idAmount) {
		return waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				addItemsToBasket(idAmount, listener);
			}
		});
	}

	public void checkOrderAvailability(int shopId, Collection<BasketRow> rows, IServerResponseListener listener) {
		// One shop per call; the rows carry each BasketRow's item id and amount.
		post(url("basket/availability"), json("shopId", shopId, "rows", rows(rows)), ItemInfoInOrderList.class, listener);
	}

	public void checkOrderAvailabilityShops(int[] shopIds, Collection<BasketRow> rows, IServerResponseListener listener) {
		// Several shops at once, their ids as a JSON array.
		post(url("basket/availability/shops"), json("shopIds", array(shopIds), "rows", rows(rows)), ShopsAvailability.class, listener);
	}

	/**
	 * City ids joined by commas, e.g. [1, 4] sends "1,4".
	 */
	public void getShopsAsync(ArrayList<Integer> cityIds, IServerResponseListener listener) {
		get(url("shops").appendQueryParameter("cityIds", joinIds(cityIds)), ShopList.class, listener);
	}

	/**
	 * The reply is parsed as a ShopList even for a single shop.
	 */
	public void getShopInfo(String shopId, IServerResponseListener listener) {
		get(url("shops/" + segment(shopId)), ShopList.class, listener);
	}

	private static JSONObject order(String smsCode, int shopId, int xxlBonus, boolean useLoyalty, String promoCode, String phone, String name, Collection<BasketRow> rows) {
		// Shared body of the pickup order calls; fields left null (smsCode, promoCode, name) go
		// out as JSON null.
		return json("smsCode", smsCode, "shopId", shopId, "xxlBonus", xxlBonus, "useLoyalty", useLoyalty, "promoCode", promoCode,
				"phone", phone, "name", name, "rows", rows(rows));
	}

	/** Pickup order; an empty smsCode asks the server to send the confirmation SMS first. */
	public void postConfirmOrder(String smsCode, int shopId, int xxlBonus, boolean useLoyalty, String promoCode, String phone, String name,
			Collection<BasketRow> rows, IServerResponseListener listener) {
		post(url("orders"), order(smsCode, shopId, xxlBonus, useLoyalty, promoCode, phone, name, rows), Order.class, listener);
	}

	public void postConfirmOrder(int shopId, int xxlBonus, String promoCode, String notifyPhone, Collection<BasketRow> rows, IServerResponseListener listener) {
		// The short form sends no SMS code and no name, with useLoyalty false; notifyPhone fills
		// the phone field.
		post(url("orders"), order(null, shopId, xxlBonus, false, promoCode, notifyPhone, null, rows), Order.class, listener);
	}

	public void verificationResendCode(String smsCode, int shopId, int xxlBonus, boolean useLoyalty, String promoCode, String phone, String name,
			Collection<BasketRow> rows, IServerResponseListener listener) {
		// Same body as the order, sent to orders/sms; the reply is only a StringResult.
		post(url("orders/sms"), order(smsCode, shopId, xxlBonus, useLoyalty, promoCode, phone, name, rows), StringResult.class, listener);
	}

	/**
	 * city must not be null, since its id is read here.
	 */
	public void getAddressesAsync(City city, IServerResponseListener listener) {
		get(url("addresses").appendQueryParameter("cityId", String.valueOf(city.getId())), AddressList.class, listener);
	}

	public void deleteAddress(Address address, IServerResponseListener listener) {
		try {
			// The address is nested under "address" as Jackson writes it, so its annotations
			// decide the keys.
			post(url("addresses/delete"), json("address", toJson(address)), ServerOpResponse.class, listener);
		} catch (IOException e) {
			fail(listener, false, new ParseError(e));
		}
	}

	public void postNewDeliveryAddress(Address address, City city, IServerResponseListener listener) {
		try {
			// A null city sends cityId 0.
			post(url("addresses"), json("cityId", city == null ? 0 : city.getId(), "address", toJson(address)), ServerOpResponse.class, listener);
		} catch (IOException e) {
			fail(listener, false, new ParseError(e));
		}
	}

	public ParsedResponse getCityAutoCompleteSync(final String prefix) {
		return waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				get(url("autocomplete/cities").appendQueryParameter("prefix", prefix), CityAutoComplete.class, listener);
			}
		});
	}

	public ParsedResponse getStreetAutoCompleteSync(final String city, final String prefix) {
		return waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				get(url("autocomplete/streets").appendQueryParameter("city", city).appendQueryParameter("prefix", prefix),
						StreetAutoComplete.class, listener);
			}
		});
	}

	public ParsedResponse getHomeAutoCompleteSync(final String streetId, final String prefix) {
		return waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				get(url("autocomplete/homes").appendQueryParameter("streetId", streetId).appendQueryParameter("prefix", prefix),
						StreetAutoComplete.class, listener);
			}
		});
	}

	public void requestDeliveryTariffs(Integer agentId, Integer contractorId, Collection<BasketRow> rows, String zipCode, IServerResponseListener listener) {
		// agentId and contractorId may be null and then go out as JSON null.
		post(url("delivery/tariffs"), json("agentId", agentId, "contractorId", contractorId, "zipCode", zipCode, "rows", rows(rows)), Tariff.class, listener);
	}

	public void postLiftingInfo(Integer agentId, Collection<BasketRow> rows, String zipCode, boolean elevator, int floor, IServerResponseListener listener) {
		// The reply is a LiftingInfo for these rows, floor and elevator flag.
		post(url("delivery/lifting"), json("agentId", agentId, "zipCode", zipCode, "elevator", elevator, "floor", floor, "rows", rows(rows)),
				LiftingInfo.class, listener);
	}

	public void postConfirmWithDeliveryOrder(int shopId, int xxlBonus, boolean useLoyalty, String promoCode, String smsCode, String name, String phone,
			DeliveryInfo delivery, Collection<BasketRow> rows, IServerResponseListener listener) {
		try {
			// The whole DeliveryInfo is nested through Jackson, so its @JsonProperty names become
			// the keys; the reply is a ConfirmedOrder, not the Order of the pickup calls.
			post(url("orders/delivery"), json("shopId", shopId, "xxlBonus", xxlBonus, "useLoyalty", useLoyalty, "promoCode", promoCode,
					"smsCode", smsCode, "name", name, "phone", phone, "delivery", toJson(delivery), "rows", rows(rows)), ConfirmedOrder.class, listener);
		} catch (IOException e) {
			fail(listener, false, new ParseError(e));
		}
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Bookmarks, comparison                                                                     */
	/* ---------------------------------------------------------------------------------------- */

	@Override
	public ParsedResponse getBookmarksListsSync() {
		return waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				get(url("bookmarks/lists"), BookmarksLists.class, listener);
			}
		});
	}

	@Override
	public ParsedResponse getBookmarksSync() {
		return waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				get(url("bookmarks"), ItemList.class, listener);
			}
		});
	}

	/** @param ids item ids joined by commas; they go to the root list */
	@Override
	public void putBookmarks(String ids, IServerResponseListener listener) {
		// The comma string is parsed into a JSON array of ints by array(String).
		put(url("bookmarks"), json("ids", array(ids)), ServerOpResponse.class, listener);
	}

	@Override
	public ParsedResponse putBookmarksSync(final String ids) {
		return waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				putBookmarks(ids, listener);
			}
		});
	}

	/** Removes the items from every list. */
	@Override
	public void removeBookmarks(String ids, IServerResponseListener listener) {
		// Unlike putBookmarks, the ids go out as the raw comma string in the query.
		delete(url("bookmarks").appendQueryParameter("ids", ids), ServerOpResponse.class, listener);
	}

	public void deleteItemFromBookmarks(int itemId, IServerResponseListener listener) {
		removeBookmarks(String.valueOf(itemId), listener);
	}

	public void deleteItemsFromBookmarks(Collection<Item> items, IServerResponseListener listener) {
		// Ids are collected in the collection's iteration order and then joined.
		int[] ids = new int[items.size()];
		int i = 0;
		for (Item item : items) {
			ids[i++] = item.getId();
		}
		removeBookmarks(joinIds(ids), listener);
	}

	/** Removes the items from the root list. */
	public void deleteItemsFromBookmarks(int[] itemIds, IServerResponseListener listener) {
		// List 0 in the path is the root list.
		delete(url("bookmarks/lists/0/items").appendQueryParameter("ids", joinIds(itemIds)), ServerOpResponse.class, listener);
	}

	public void addItemsToBookmarks(int listId, int[] itemIds, IServerResponseListener listener) {
		// listId goes into the path and the ids into the body as a JSON array.
		post(url("bookmarks/lists/" + listId + "/items"), json("ids", array(itemIds)), ServerOpResponse.class, listener);
	}

	public ParsedResponse addItemsToBookmarksSync(final int listId, ArrayList<Item> items) {
		// Ids are read before waitFor, so the request uses this snapshot even if the list changes
		// later.
		final int[] ids = new int[items.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = items.get(i).getId();
		}
		return waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				addItemsToBookmarks(listId, ids, listener);
			}
		});
	}

	public void getItemComparisonGroups(IServerResponseListener listener) {
		get(url("comparison/groups"), ComparisonGroupMap.class, listener);
	}

	public void getComparisonGoods(IServerResponseListener listener) {
		get(url("comparison/goods"), CompareGoodGroups.class, listener);
	}

	@Override
	public ParsedResponse getComparisonGoodsSync() {
		return waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				getComparisonGoods(listener);
			}
		});
	}

	@Override
	public ParsedResponse getComparisonItemIdsSync() {
		return waitFor(new Call() {
			@Override
			public void send(IServerResponseListener listener) {
				get(url("comparison/ids"), ComparisonItemIdList.class, listener);
			}
		});
	}

	/**
	 * Ids joined by commas in the query.
	 */
	public void getComparisonInfo(int[] itemIds, IServerResponseListener listener) {
		get(url("comparison/info").appendQueryParameter("ids", joinIds(itemIds)), ComparisonContainer.class, listener);
	}

	public void addItemInComparisonBundle(int itemId, IServerResponseListener listener) {
		// One item per call, in the body.
		post(url("comparison/items"), json("itemId", itemId), ServerOpResponse.class, listener);
	}

	public void removeItemsFromComparisonBundle(int[] itemIds, IServerResponseListener listener) {
		delete(url("comparison/items").appendQueryParameter("ids", joinIds(itemIds)), ServerOpResponse.class, listener);
	}

	public void deleteComparisonGroup(int groupId, IServerResponseListener listener) {
		delete(url("comparison/groups/" + groupId), ServerOpResponse.class, listener);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Orders, feedback, static content                                                          */
	/* ---------------------------------------------------------------------------------------- */

	private void getOrders(String kind, FeedbackContainer c, IServerResponseListener listener) {
		get(url("orders/" + kind).appendQueryParameter("page", String.valueOf(c.mPageNum)).appendQueryParameter("size", String.valueOf(c.mPageSize)),
				OrderList.class, listener);
	}

	/**
	 * kind picks the path, orders/current, orders/completed or orders/unredeemed; page and size
	 * come from the container.
	 */
	public void getCurrentOrders(FeedbackContainer c, IServerResponseListener listener) {
		getOrders("current", c, listener);
	}

	public void getCompletedOrders(FeedbackContainer c, IServerResponseListener listener) {
		getOrders("completed", c, listener);
	}

	public void getUnredeemedOrders(FeedbackContainer c, IServerResponseListener listener) {
		getOrders("unredeemed", c, listener);
	}

	/**
	 * The order id is escaped as one path segment.
	 */
	public void getOrderStatus(String orderId, IServerResponseListener listener) {
		get(url("orders/" + segment(orderId)), Order.class, listener);
	}

	public void putProlongOrder(Order order, IServerResponseListener listener) {
		// Prolonging is a PUT with an empty body; the id is taken from the order.
		put(url("orders/" + segment(order.getId()) + "/prolong"), json(), ProlongResponse.class, listener);
	}

	public void cancelOrder(String orderId, IServerResponseListener listener) {
		// Cancelling is a POST with an empty body, so its reply headers reach the cookie manager.
		post(url("orders/" + segment(orderId) + "/cancel"), json(), ServerOpResponse.class, listener);
	}

	public void getFeedbackHistory(IServerResponseListener listener) {
		get(url("feedback"), FeedbackHistory.class, listener);
	}

	public void sendFeedback(String message, String orderNo, String phone, String email, String name, IServerResponseListener listener) {
		// Contact fields left null go out as JSON null.
		post(url("feedback"), json("message", message, "orderNo", orderNo, "phone", phone, "email", email, "name", name), FeedbackSend.class, listener);
	}

	public void getFeedbackInfo(String claimId, IServerResponseListener listener) {
		get(url("feedback/" + segment(claimId)), FeedbackInfo.class, listener);
	}

	/**
	 * The hash fetched here is what nextFeedback sends back in its body.
	 */
	public void getFeedbackHash(String claimId, IServerResponseListener listener) {
		get(url("feedback/" + segment(claimId) + "/hash"), FeedbackHash.class, listener);
	}

	public void nextFeedback(String claimId, String hash, String message, IServerResponseListener listener) {
		post(url("feedback/" + segment(claimId) + "/messages"), json("hash", hash, "message", message), FeedbackSend.class, listener);
	}

	public void feedbackEstimate(String claimId, int rating, String ratingHash, IServerResponseListener listener) {
		// Both the rating and its hash are sent as given.
		post(url("feedback/" + segment(claimId) + "/rating"), json("rating", rating, "ratingHash", ratingHash), ServerOpResponse.class, listener);
	}

	public void getInfoAboutGaltavan(IServerResponseListener listener) {
		get(url("pages").appendQueryParameter("section", "about_us"), AboutGaltavanInfoList.class, listener);
	}

	public void getInfoAboutGaltavanHelp(IServerResponseListener listener) {
		get(url("pages").appendQueryParameter("section", "services_info"), AboutGaltavanInfoList.class, listener);
	}

	public void getAboutGaltavanStaticHtmlPage(long id, IServerResponseListener listener) {
		get(url("pages/" + id), AboutGaltavanStaticPage.class, listener);
	}

	public void getPrivacyPolicy(IServerResponseListener listener) {
		get(url("pages/privacy-policy"), PrivacyPolicy.class, listener);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Request containers                                                                        */
	/* ---------------------------------------------------------------------------------------- */

	/** Parameters of a category listing for the legacy filter screen (30 items a page). */
	public static class CategoryParamsContainer {
		private final CatalogIdentifier mCatalogIdentifier;
		/**
		 * Pages start at 1.
		 */
		private int mPage = 1;
		/** 0 = the server's default order; n > 0 = FilterPreferences.Sorting.values()[n - 1]. */
		private int mSorting;
		/**
		 * Adds discount=true only when the catalog identifier does not already carry it.
		 */
		private boolean mIsDiscount;
		/**
		 * null means no lower bound; the same holds for mMaxPrice and the upper bound.
		 */
		private Integer mMinPrice;
		private Integer mMaxPrice;
		private ArrayList<CategoryInfo.Brand> mBrands;
		private SparseArray<ArrayList<CategoryInfo.Filter.FilterOption>> mFilters;
		private ArrayList<NumericFilterSelection> mNumericFilters;

		/**
		 * Private, so only Builder creates one.
		 */
		private CategoryParamsContainer(CatalogIdentifier ci) {
			mCatalogIdentifier = ci;
		}

		public static class Builder {
			private final CategoryParamsContainer mContainer;

			public Builder(CatalogIdentifier ci) {
				mContainer = new CategoryParamsContainer(ci);
			}

			public Builder setPage(int page) {
				mContainer.mPage = page;
				return this;
			}

			public Builder setSorting(int sorting) {
				mContainer.mSorting = sorting;
				return this;
			}

			public Builder setIsDiscount(boolean isDiscount) {
				mContainer.mIsDiscount = isDiscount;
				return this;
			}

			public Builder setMinPrice(Integer minPrice) {
				mContainer.mMinPrice = minPrice;
				return this;
			}

			public Builder setMaxPrice(Integer maxPrice) {
				mContainer.mMaxPrice = maxPrice;
				return this;
			}

			public Builder setBrands(ArrayList<CategoryInfo.Brand> brands) {
				mContainer.mBrands = brands;
				return this;
			}

			/** @param filters selected options keyed by filter id */
			public Builder setFilters(SparseArray<ArrayList<CategoryInfo.Filter.FilterOption>> filters) {
				mContainer.mFilters = filters;
				return this;
			}

			public Builder setNumericFilters(ArrayList<NumericFilterSelection> numericFilters) {
				mContainer.mNumericFilters = numericFilters;
				return this;
			}

			public CategoryParamsContainer build() {
				// Returns the same instance every time, so setters called after build still change
				// the container already handed out.
				return mContainer;
			}
		}
	}

	/** Paging container: an id (item, action category, 0 = none) and a page (from 1, 30 a page by default). */
	public static class FeedbackContainer {
		/**
		 * Used as the item id by getItemFeedback and as the action category by getActions.
		 */
		private final int mId;
		private int mPageNum = 1;
		private int mPageSize = DEFAULT_PAGE_SIZE;

		private FeedbackContainer(int id) {
			mId = id;
		}

		public static class Builder {
			private final FeedbackContainer mContainer;

			public Builder(int id) {
				mContainer = new FeedbackContainer(id);
			}

			public Builder setPageNum(int pageNum) {
				mContainer.mPageNum = pageNum;
				return this;
			}

			public Builder setPageSize(int pageSize) {
				mContainer.mPageSize = pageSize;
				return this;
			}

			public FeedbackContainer create() {
				// Returns the same instance every time, so later setter calls still change it.
				return mContainer;
			}
		}
	}
}

/*
 * Exercises Server against the backend replacement on the loopback address: partner login and
 * session cookies, a new login after a lost session, paged, sorted and filtered category listings,
 * the proof-of-work login and the captcha branches. The backend starts once per class and each
 * test gets a new Server. Asynchronous calls go through call, which turns the listener's arguments
 * into a {result, data} pair and waits in await; blocking calls go through sync on one shared
 * worker thread. Both run the main looper while waiting, because that is where Volley delivers
 * replies.
 */
package ru.galtavan.mobapp.server;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import ru.galtavan.mobapp.filter.FilterPreferences;
import ru.galtavan.mobapp.filter.NumericRange;
import ru.galtavan.mobapp.model.CatalogIdentifier;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.CategoryInfo;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.model.CityList;
import ru.galtavan.mobapp.model.FindHashTask;
import ru.galtavan.mobapp.model.IntegerResponse;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.server.map.BasketContents;
import ru.galtavan.mobapp.server.pow.PowManager;
import ru.galtavan.mobapp.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Server against the running backend replacement (stubs/server) on the loopback address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerTest {

	/**
	 * The limit for every wait in await and sync, also quoted in their failure messages.
	 */
	private static final long TIMEOUT_MS = 20000;

	/**
	 * One worker for every blocking call in the class, so sync calls run one at a time in the
	 * order they are submitted.
	 */
	private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();

	private Server mServer;

	@BeforeClass
	public static void startBackend() {
		AppHost.startBackend();
	}

	@Before
	public void setUp() {
		mServer = new Server(RuntimeEnvironment.getApplication());
	}

	/** Waits (running the main looper, where Volley delivers) for one async reply: {result, data}. */
	private static Object[] await(AtomicReference<Object[]> reply) {
		// Polls every 5 ms, running the main looper each time; only a reply ends the loop before
		// the deadline, and a reply still null afterwards fails the test.
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (reply.get() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		}
		assertNotNull("no reply within " + TIMEOUT_MS + " ms", reply.get());
		return reply.get();
	}

	private interface AsyncCall {
		void send(IServerResponseListener listener);
	}

	private static Object[] call(AsyncCall call) {
		final AtomicReference<Object[]> reply = new AtomicReference<>();
		// Both arguments go into one array so a single atomic set marks that the reply came, even
		// when data is null.
		call.send((result, data) -> reply.set(new Object[]{result, data}));
		return await(reply);
	}

	/** Runs a blocking call off the main thread while the main looper delivers its reply. */
	private static <T> T sync(Callable<T> call) throws Exception {
		Future<T> future = sWorker.submit(call);
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!future.isDone() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		}
		// After this, future.get() rethrows any exception of the call wrapped in
		// ExecutionException, so a failing call surfaces as that error rather than a timeout.
		assertTrue("sync call did not return within " + TIMEOUT_MS + " ms", future.isDone());
		return future.get();
	}

	private static void sleep() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void partnerLogin(Server server) throws Exception {
		ParsedResponse login = sync(() -> server.doPartnerLoginSync("127.0.0.1"));
		assertTrue("partner login: " + login.object, login.isResultTrue());
	}

	/** The listing of the first main category that has items (30 a page, price ascending). */
	private CategoryInfo firstListing(FilterPreferences fp, int page, int pageSize) {
		Object[] reply = call(l -> mServer.getCatalogueMainCategories(l));
		for (Category category : (CategoryList) reply[1]) {
			CatalogIdentifier ci = new CatalogIdentifier.Builder().setCategoryId(category.getId()).build();
			Object[] info = call(l -> mServer.getCategoryInfo(ci, fp, FilterPreferences.Sorting.BY_PRICE_ASC, page, pageSize, l));
			assertTrue("category-info: " + info[1], info[1] instanceof CategoryInfo);
			// Needing more than 2 * pageSize goods means pages 1 and 2 are both full; with
			// pageSize 3 a category needs at least 7.
			if (((CategoryInfo) info[1]).getGoodsCount() > 2 * pageSize) {
				return (CategoryInfo) info[1];
			}
		}
		throw new AssertionError("no category with more than two pages of items");
	}

	@Test
	public void errorBodyReachesListenerAsServerErrorWithoutPartnerLogin() {
		// No partner login has run on this Server, so this first call fails with
		// NoPartnerAuthProblem.
		Object[] reply = call(l -> mServer.getCatalogueMainCategories(l));

		// with no station id to log in again with, the error goes to the caller, flagged true
		assertEquals(Boolean.TRUE, reply[0]);
		assertTrue(String.valueOf(reply[1]), reply[1] instanceof ServerError);
		assertEquals("NoPartnerAuthProblem", ((ServerError) reply[1]).getException());
	}

	@Test
	public void sessionCookieIsKeptBetweenCalls() throws Exception {
		partnerLogin(mServer);
		// The login's session cookie is held by the server's cookie manager, and later calls on
		// mServer use it, which is how the basket below belongs to this session.
		String cookie = mServer.getCookieManager().getCookie();
		assertTrue(cookie, cookie.contains("JSESSIONID="));
		Item item = firstListing(null, 1, 5).getItems().get(0);

		// Puts 2 of the first listed item in the basket; BasketContents is keyed by the item id as
		// a string and holds the quantity.
		Object[] added = call(l -> mServer.addItemToBasket(item.getId(), 2, l));
		assertTrue(String.valueOf(added[1]), ((ServerOpResponse) added[1]).result);
		Object[] basket = call(l -> mServer.getBasket(l));

		assertEquals(Integer.valueOf(2), ((BasketContents) basket[1]).get(String.valueOf(item.getId())));
		// another client (its own cookies) has its own session
		Server other = new Server(RuntimeEnvironment.getApplication());
		partnerLogin(other);
		Object[] otherBasket = call(l -> other.getBasket(l));
		// The other Server's basket lacks the item because its own login gave it a different
		// session.
		assertFalse(((BasketContents) otherBasket[1]).containsKey(String.valueOf(item.getId())));
	}

	@Test
	public void lostPartnerSessionIsLoggedInAgainAndTheRequestResent() throws Exception {
		partnerLogin(mServer);
		// A random session id the backend never issued makes the next call meet a lost session;
		// since a station id is now known, Server logs the partner in again and resends, and the
		// listener gets the category list instead of an error.
		mServer.getCookieManager().restoreCookie("JSESSIONID=" + UUID.randomUUID());

		Object[] reply = call(l -> mServer.getCatalogueMainCategories(l));

		assertTrue(String.valueOf(reply[1]), reply[1] instanceof CategoryList);
		assertFalse(((CategoryList) reply[1]).isEmpty());
	}

	@Test
	public void syncCallReturnsItsParsedModel() throws Exception {
		partnerLogin(mServer);

		ParsedResponse cities = sync(() -> mServer.getCitiesSync());

		assertTrue(String.valueOf(cities.object), cities.isResponseSuccessful(CityList.class));
		assertFalse(((CityList) cities.object).isEmpty());
	}

	@Test
	public void categoryListingIsPagedSortedAndFiltered() throws Exception {
		partnerLogin(mServer);
		// Page size 3 picks a category with more than 6 goods, so both pages hold 3 items and
		// both.get(4) exists.
		CategoryInfo page1 = firstListing(null, 1, 3);
		int categoryId = page1.getCategory().getId();
		CatalogIdentifier ci = new CatalogIdentifier.Builder().setCategoryId(categoryId).build();
		CategoryInfo page2 = (CategoryInfo) call(l -> mServer.getCategoryInfo(ci, null, FilterPreferences.Sorting.BY_PRICE_ASC, 2, 3, l))[1];

		assertEquals(3, page1.getItems().size());
		assertEquals(page1.getGoodsCount(), page2.getGoodsCount());
		List<Item> both = new ArrayList<>(page1.getItems());
		both.addAll(page2.getItems());
		Set<Integer> ids = new HashSet<>();
		// No id may repeat across the two pages and prices may not fall, which shows page 2
		// continues page 1 in ascending price.
		for (int i = 0; i < both.size(); i++) {
			assertTrue("item twice: " + both.get(i).getId(), ids.add(both.get(i).getId()));
			if (i > 0) assertTrue("not by price", both.get(i - 1).getPrice() <= both.get(i).getPrice());
		}

		// a price range keeps only the items inside it
		int min = (int) Math.ceil(both.get(1).getPrice());
		int max = (int) Math.floor(both.get(4).getPrice());
		FilterPreferences fp = new FilterPreferences();
		fp.getSelectedNumericFilters().put(FilterPreferences.PRICE_FILTER_ID, new NumericRange(min, max));
		// Sorted by descending price, 30 a page; the count equals the items returned only when
		// every match fits in this one page.
		CategoryInfo priced = (CategoryInfo) call(l -> mServer.getCategoryInfo(ci, fp, FilterPreferences.Sorting.BY_PRICE_DESC, 1, 30, l))[1];
		assertTrue(priced.getGoodsCount() < page1.getGoodsCount());
		assertEquals(priced.getGoodsCount(), priced.getItems().size());
		for (int i = 0; i < priced.getItems().size(); i++) {
			Item item = priced.getItems().get(i);
			assertTrue(item.getPrice() + " outside " + min + ".." + max, item.getPrice() >= min && item.getPrice() <= max);
			if (i > 0) assertTrue("not by price desc", priced.getItems().get(i - 1).getPrice() >= item.getPrice());
		}

		// a brand keeps only that brand's items
		String brandId = both.get(0).getBrandId();
		FilterPreferences byBrand = new FilterPreferences();
		byBrand.getSelectedBrands().add(Integer.parseInt(brandId));
		CategoryInfo branded = (CategoryInfo) call(l -> mServer.getCategoryInfo(ci, byBrand, null, 1, 30, l))[1];
		assertTrue(branded.getGoodsCount() > 0);
		// A count below the unfiltered one shows the filter removed other brands' items.
		assertTrue(branded.getGoodsCount() < page1.getGoodsCount());
		for (Item item : branded.getItems()) {
			assertEquals(brandId, item.getBrandId());
		}
	}

	@Test
	public void proofOfWorkKeyIsFoundAndAcceptedByTheLogin() throws Exception {
		partnerLogin(mServer);
		// A random e-mail each run, so the registration never meets an account already on the
		// backend, which lives for the whole class.
		String email = "pow." + UUID.randomUUID() + "@example.com";
		Object[] registered = call(l -> mServer.doUserRegister("Ivan", "Petrov", "Ivanovich", email, "secret1", "79990001122", null, l));
		assertTrue(String.valueOf(registered[1]), ((IntegerResponse) registered[1]).getResult() != 0);

		// the native key solves the task by SHA-256, checked here independently
		FindHashTask task = sync(() -> mServer.requestTask());
		// getPowKey searches for a key whose SHA-256 of base followed by key, in lowercase hex,
		// equals the task's hash; the lines below recompute that digest with MessageDigest.
		String key = new PowManager().getPowKey(task);
		assertNotNull(key);
		byte[] digest = MessageDigest.getInstance("SHA-256").digest((task.getBase() + key).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) hex.append(String.format("%02x", b));
		assertEquals(task.getHash().toLowerCase(), hex.toString());

		// the whole chain: task, native search, login with the key
		Object[] login = call(l -> mServer.doUserEmailLogin(email, "secret1", l));
		assertTrue(String.valueOf(login[1]), login[1] instanceof User);
		assertEquals(email, ((User) login[1]).getLogin());
		assertNotEquals("cancel", mServer.getCaptchaCode());
	}

	@Test
	public void loginWithAWrongKeyGetsWrongCaptchaException() throws Exception {
		partnerLogin(mServer);
		FindHashTask task = sync(() -> mServer.requestTask());
		assertNotNull(task);
		// After the task is fetched, setCaptcha replaces the key with one that does not solve it,
		// so the login is refused with WrongCaptchaException.
		mServer.setCaptcha("not-a-key");

		Object[] login = call(l -> mServer.postEmaiAuth("nobody@example.com", "x", l));

		assertTrue(String.valueOf(login[1]), login[1] instanceof ServerError);
		assertEquals("WrongCaptchaException", ((ServerError) login[1]).getException());
	}

	@Test
	public void cancelledCaptchaIsReportedWithoutSendingTheLogin() {
		// With "cancel" as the captcha code postEmaiAuth answers false and the string "cancel",
		// not the NoPartnerAuthProblem error a login sent without a partner login gets.
		mServer.setCaptcha("cancel");

		Object[] login = call(l -> mServer.postEmaiAuth("nobody@example.com", "x", l));

		assertEquals(Boolean.FALSE, login[0]);
		assertEquals("cancel", login[1]);
	}
}

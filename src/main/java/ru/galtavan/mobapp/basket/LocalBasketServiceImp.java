/*
 * Keeps the basket as item id and amount rows in local storage and rebuilds a Basket from them
 * with item details from the server. loadSavedBasket reads every stored row, fetches item info and
 * breadcrumbs with blocking server calls, and returns a new Basket. add, insert and delete write
 * to storage on an AsyncTask; only after a write with no recorded exception do they update the
 * inherited mBasket, and then the listener is told. add reports an exception instead of writing
 * when mBasket is null.
 */
package ru.galtavan.mobapp.basket;

import android.os.AsyncTask;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.AsyncTaskListener;
import ru.galtavan.mobapp.error.DatabaseException;
import ru.galtavan.mobapp.error.ServerError;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemBreadcrumbsList;
import ru.galtavan.mobapp.model.ItemList;
import ru.galtavan.mobapp.server.ParsedResponse;
import ru.galtavan.mobapp.server.Server;

public class LocalBasketServiceImp extends BasketServiceImp implements LocalBasketService
{
	private Server mServer;
	private LocalBasketStorage mLocalBasketStorage;


	public LocalBasketServiceImp(Server server, LocalBasketStorage basketProvider)
	{
		mServer = server;
		mLocalBasketStorage = basketProvider;
	}

	/**
	 * Throws ServerError only when the item info request fails; a failed breadcrumbs request is
	 * skipped and leaves that item's portal and category fields unset.
	 */
	public Basket loadSavedBasket() throws ServerError, DatabaseException 
	{
		List< Pair<Integer, Integer> > ids_amounts = mLocalBasketStorage.selectAll();
		
		// No stored rows means an empty Basket and no server request.
		if (ids_amounts.size() == 0)
			return new Basket();
		
		int[] ids = new int[ids_amounts.size()];
		int i = 0;
		for (Pair<Integer, Integer> any : ids_amounts)
		{
			ids[i] = any.first;
			i++;
		}
		
		ParsedResponse parsedResponse = mServer.getItemInfoSync(ids);
		
		if (!parsedResponse.isResponseSuccessful(ItemList.class))
		{
			throw new ServerError(parsedResponse);
		}
		
		ItemList itemList = (ItemList) parsedResponse.object;
		
		Basket basket = new Basket();
		
		for (Item item : itemList)
		{
			// One breadcrumbs request is made per returned item, in turn.
			ParsedResponse itemBreadcrumbsResponse = mServer.getItemBreadcrumbsSync(item.getId());
			
			if (itemBreadcrumbsResponse.isResponseSuccessful(ItemBreadcrumbsList.class))
			{
				ItemBreadcrumbsList breadcrumbs = (ItemBreadcrumbsList) itemBreadcrumbsResponse.object;
				// The first crumb is the portal, the last is the category and the one before it is
				// the group; with 4 crumbs categoryLevel is 3, so the group is index 2 and the
				// category is index 3, while with exactly 2 crumbs the portal and the group are
				// both index 0.
				if (breadcrumbs.size() > 1)
				{
					int categoryLevel = breadcrumbs.size() - 1;
					item.setPortalName(breadcrumbs.get(0).getName());
					item.setCategoryGroupName(breadcrumbs.get(categoryLevel - 1).getName());
					item.setCategoryName(breadcrumbs.get(categoryLevel).getName());
					item.setCategoryId(Integer.toString(breadcrumbs.get(categoryLevel).getId()));
					item.setCategoryGroupId(Integer.toString(breadcrumbs.get(categoryLevel - 1).getId()));
				}
			}
			
			// The amount comes from the stored row with the same id; each matching row calls set
			// in turn, and an id the server does not return never reaches the basket.
			for (Pair<Integer, Integer> any : ids_amounts)
			{
				if (item.getId() == any.first)
				{
					basket.set(item, any.second);
				}
			}
		}
		return basket;
	}

	public void add(Item item, AsyncTaskListener<Long> listener)
	{
		if (mBasket == null)
		{
			listener.onException(new Exception("Error: mBasket is null"));
			return;
		}
		// New amount is the current row's amount plus one, so a row holding 2 is written as 3 and
		// a missing row as 1.
		int amount = 1;
		BasketRow row = mBasket.getBasketRow(item.getId()); 
		if (row != null)
			amount += row.getAmount();
		insert(item, amount, listener);
	}
	
	public void insert(final Item item, final int itemAmount, AsyncTaskListener<Long> listener)
	{
		new BasketTask<Integer, Long>(mLocalBasketStorage, listener)
		{
			protected Long doInBackground(Integer... params)
			{
				try
				{
					// params[0] is the item id and params[1] the amount, in the order passed to
					// execute.
					return mBasketProvider.insert(params[0], params[1]);
				}
				catch (DatabaseException e)
				{
					mException = e;
					// -1 is returned only alongside a recorded exception, so the listener gets
					// onException rather than this value.
					return (long) -1;
				}
			}
			
			protected void onPostExecute(Long result)
			{
				if (mException == null)
				{
					// Runs on the main thread after the write, so mBasket changes only once
					// storage has succeeded and before the listener is called by super.
					mBasket.set(item, itemAmount);
				}
				super.onPostExecute(result);
			}
		}
		.execute(item.getId(), itemAmount);
	}
	
	public void delete(final Item item, AsyncTaskListener<Boolean> listener)
	{
		List<Item> itemList = new ArrayList<Item>(1);
		itemList.add(item);
		delete(itemList, listener); 
	}
	
	public void delete(List<Item> itemList, final AsyncTaskListener<Boolean> listener)
	{
		// Ids are copied into a final array so the background task and the later mBasket.remove
		// use the same values without touching the list.
		final int[] itemIds = new int[itemList.size()];
		
        for (int i = 0; i < itemList.size(); i++)
        {
            Item item = itemList.get(i);
            itemIds[i] = item.getId();
        }
        
		new BasketTask<Void, Boolean>(mLocalBasketStorage, listener)
		{
			protected Boolean doInBackground(Void... params)
			{
				try
				{
					return mBasketProvider.delete(itemIds);
				}
				catch (DatabaseException e)
				{
					mException = e;
					return false;
				}
			}
			
			protected void onPostExecute(Boolean result)
			{
				if (mException == null)
				{
					mBasket.remove(itemIds);
				}
				super.onPostExecute(result);
			}
		}
		.execute();
	}

	/**
	 * Subclasses store a failure in mException during doInBackground; onPostExecute then sends
	 * either that exception or the result to the listener, never both.
	 */
	private static abstract class BasketTask<Params, Result> extends AsyncTask<Params, Void, Result>
	{
		protected LocalBasketStorage mBasketProvider;
		protected AsyncTaskListener<Result> mListener;
		protected Exception mException;
		
		public BasketTask(LocalBasketStorage basketProvider, AsyncTaskListener<Result> listener)
		{
			mBasketProvider = basketProvider;
			mListener = listener;
		}
		
		protected void onPostExecute(Result result)
		{
			super.onPostExecute(result);
			if (mException != null)
			{
				mListener.onException(mException);
			}
			else
				mListener.onComplete(result);
		}
	}

    @Override
    public boolean clearSync() throws DatabaseException {
		// Clears storage only; mBasket is left as it is, and true is returned whenever clear does
		// not throw.
		mLocalBasketStorage.clear();
        return true;
    }
}

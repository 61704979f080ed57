/*
 * Keeps the basket on the server: each change is a Server request whose ServerResponseHandler
 * updates the inherited mBasket and calls onComplete only when the ServerOpResponse result flag is
 * true. An error or wrong data is passed to the listener as an exception holding obj's text, while
 * a false result calls neither listener method. loadSavedBasket blocks until the server basket
 * arrives, then fetches item info for its ids and builds a new Basket from them.
 */
package ru.galtavan.mobapp.basket;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.AsyncTaskListener;
import ru.galtavan.mobapp.error.ServerError;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemList;
import ru.galtavan.mobapp.server.ParsedResponse;
import ru.galtavan.mobapp.server.ResponseCatcher;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.server.ServerOpResponse;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.server.map.BasketContents;

public class RemoteBasketService extends BasketServiceImp
{
	private Server mServer;
	
	public RemoteBasketService(Server server)
	{
		mServer = server;
	}
	
	/**
	 * Sends only the item id, and on success mBasket.add is called for the item.
	 */
	public void add(final Item item, final AsyncTaskListener<Long> listener) 
	{
		mServer.addItemToBasket(item.getId(), new ServerResponseHandler(ServerOpResponse.class)
		{
			@Override
			protected void onSuccess(Object obj)
			{
				ServerOpResponse removeBascketitemsResult = (ServerOpResponse) obj;
				if (removeBascketitemsResult.result)
				{
					mBasket.add(item);
					listener.onComplete((long) 1);
				}
			}
			
			protected void onErrorOrWrongData(boolean error, Object obj)
			{
				super.onErrorOrWrongData(error, obj);
				
				listener.onException(new Exception(obj.toString()));
			};
		});
	}

	public void insert(final Item item, final int itemAmount, final AsyncTaskListener<Long> listener)
	{
		// The current row decides whether the server is asked to add or subtract and by how much.
		BasketRow row = mBasket.getBasketRow(item.getId());
		
		if (row != null){
            // Delta is the target minus the held amount: a row of 3 set to 5 gives delta 2 and an
            // add of 2, while set to 1 it gives delta -2 and a subtract of 2.
            int delta = itemAmount - row.getAmount();
            if (delta > 0){
                // On failure the error override passes the error to the listener.
                mServer.addItemToBasket(item.getId(), delta, new ServerResponseHandler(ServerOpResponse.class){
                    @Override
                    protected void onSuccess(Object o) {
						ServerOpResponse removeBascketitemsResult = (ServerOpResponse) o;
						if (removeBascketitemsResult.result)
                        {
                            mBasket.set(item, itemAmount);
                            listener.onComplete((long)1);
                        }
                    }

                    protected void onErrorOrWrongData(boolean error, Object obj)
                    {
                        super.onErrorOrWrongData(error, obj);

                        listener.onException(new Exception(obj.toString()));
                    };
                });

            }else
            {
                // Delta 0 also lands here and asks the server to subtract 0.
                mServer.substractItemFromBasket(item.getId(), Math.abs(delta), new ServerResponseHandler(ServerOpResponse.class)
                {
                    @Override
                    protected void onSuccess(Object obj)
                    {
                        // The basket changes only when the result flag is true.
                        ServerOpResponse removeBascketitemsResult = (ServerOpResponse) obj;
                        if (removeBascketitemsResult.result)
                        {
                            mBasket.set(item, itemAmount);
                            listener.onComplete((long) 1);
                        }
                    }

					protected void onErrorOrWrongData(boolean error, Object obj)
					{
						super.onErrorOrWrongData(error, obj);

						listener.onException(new Exception(obj.toString()));
					};
                });
            }

        }else{
			// The item is not yet in mBasket: on success it is set in mBasket and the listener
			// is told.
			mServer.addItemToBasket(item.getId(), itemAmount, new ServerResponseHandler(ServerOpResponse.class)
			{
                @Override
                protected void onSuccess(Object obj)
                {
                    ServerOpResponse removeBascketitemsResult = (ServerOpResponse) obj;
                    if (removeBascketitemsResult.result)
                    {
                        mBasket.set(item, itemAmount);
                        listener.onComplete((long) 1);
                    }
                }

				protected void onErrorOrWrongData(boolean error, Object obj)
				{
					super.onErrorOrWrongData(error, obj);

					listener.onException(new Exception(obj.toString()));
				};
			});
        }
	}

	public void delete(final Item item, final AsyncTaskListener<Boolean> listener)
	{
		List<Item> itemList = new ArrayList<Item>(1);
		itemList.add(item);
		delete(itemList, listener);
	}

	public void delete(List<Item> itemList, final AsyncTaskListener<Boolean> listener)
	{
		// Ids are copied into a final array so the success callback removes the same ids from
		// mBasket that were sent.
		final int[] itemIds = new int[itemList.size()];

		int i = 0;
		for (Item item : itemList)
		{
			itemIds[i] = item.getId();
			i++;
		}

		mServer.deleteItemsFromBasket(itemIds, new ServerResponseHandler(ServerOpResponse.class)
		{
			@Override
			protected void onSuccess(Object obj)
			{
				ServerOpResponse removeBascketitemsResult = (ServerOpResponse) obj;
				if (removeBascketitemsResult.result)
				{
					mBasket.remove(itemIds);
					listener.onComplete(true);
				}
			}
			protected void onErrorOrWrongData(boolean error, Object obj)
			{
				super.onErrorOrWrongData(error, obj);

				listener.onException(new Exception(obj.toString()));
			};
		});
	}

	/**
	 * Blocks the calling thread in waitForResults until getBasket answers, and throws ServerError
	 * when that answer or the item info request fails.
	 */
	public Basket loadSavedBasket() throws ServerError 
	{
		ResponseCatcher responseCatcher = new ResponseCatcher();
		
		mServer.getBasket(responseCatcher);
		
		ParsedResponse response = responseCatcher.waitForResults();
		
		if (!response.isResponseSuccessful(BasketContents.class))
		{
			throw new ServerError(response);
		}
		
		BasketContents basketContents = (BasketContents) response.object;
		
		int[] ids = new int[basketContents.size()];
		
		int i = 0;
		// BasketContents maps item ids as strings to amounts; each key is parsed to an int, and a
		// non-numeric key throws NumberFormatException.
		for (String id : basketContents.keySet())
		{
			ids[i] = Integer.parseInt(id);
			i++;
		}
		
		// An empty server basket returns an empty Basket without an item info request.
		if (ids.length > 0)
		{
			ParsedResponse parsedResponse = mServer.getItemInfoSync(ids);
			
			if (!parsedResponse.isResponseSuccessful(ItemList.class))
			{
				throw new ServerError(parsedResponse);
			}
			
			ItemList itemList = (ItemList) parsedResponse.object;
			
			Basket basket = new Basket();
			
			for (Item item : itemList)
			{
				// Each amount is looked up by turning the item's id back into its string key.
				basket.set(item, basketContents.get(String.valueOf(item.getId())).intValue());
			}
			
			return basket;
		}	
		
		return new Basket();
	}
}

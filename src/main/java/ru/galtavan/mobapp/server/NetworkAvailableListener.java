package ru.galtavan.mobapp.server;

/**
 * Both transitions arrive through this one method, so implementations branch on isAvailable.
 */
public interface NetworkAvailableListener {
	/**
	 * Если приходит false, то стоит прекратить все активности, продолжить можно только после \a onNetworkChangeAvailable(true)
	 * @param isAvailable
	 */
	void onNetworkChangeAvailable(boolean isAvailable);

}

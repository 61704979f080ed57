package ru.galtavan.mobapp.server;

/**
 * Mapper allows to transform source data to other data of the same type
 */
public abstract class BaseMapper<T> {
	/**
	 * May return the same instance changed in place, as BannersMapper does.
	 */
	public abstract T call(T t);
}

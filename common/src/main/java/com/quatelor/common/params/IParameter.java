package com.quatelor.common.params;

/**
 * A typed parameter; parameter sets hold at most one parameter of each class.
 * 
 * @param <V>
 *            type of the value.
 */
public interface IParameter<V> {

	/**
	 * @return the value of this parameter.
	 */
	V value();
}

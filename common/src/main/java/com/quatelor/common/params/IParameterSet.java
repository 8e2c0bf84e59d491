package com.quatelor.common.params;

import java.util.Iterator;

/**
 * A named set of parameters, keyed by their class.
 */
public interface IParameterSet extends Iterable<IParameter<?>> {

	/**
	 * @return name of the set, may be <code>null</code>.
	 */
	String name();

	/**
	 * @return the parameter of the given type or <code>null</code>.
	 */
	<T extends IParameter<?>> T optionalParameter(Class<T> paramType);

	/**
	 * @return the value of the parameter of the given type or defaultValue if
	 *         the set holds none.
	 */
	<V, W extends V, T extends IParameter<V>> V optionalValue(
			Class<T> paramType, W defaultValue);

	/**
	 * @return the parameter of the given type.
	 * @throws java.util.NoSuchElementException
	 *             if the set holds none.
	 */
	<T extends IParameter<?>> T requiredParameter(Class<T> paramType);

	/**
	 * @return the value of the parameter of the given type.
	 * @throws java.util.NoSuchElementException
	 *             if the set holds none.
	 */
	<V, T extends IParameter<V>> V requiredValue(Class<T> paramType);

	/**
	 * @return true if the set holds a parameter of the given type.
	 */
	<T extends IParameter<?>> boolean contains(Class<T> paramType);

	/**
	 * @return true if the set holds no parameter.
	 */
	boolean isEmpty();

	/**
	 * @return read-only iterator over the parameters.
	 */
	@Override
	Iterator<IParameter<?>> iterator();

	/**
	 * @return a new set with the parameters of this set and those of other
	 *         whose type this set does not hold.
	 */
	IParameterSet combine(IParameterSet other);

	/**
	 * @return number of parameters.
	 */
	int paramCount();
}

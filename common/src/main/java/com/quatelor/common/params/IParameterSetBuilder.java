package com.quatelor.common.params;

/**
 * Builder of parameter sets.
 * 
 * @param <T>
 *            type of the parameter set built.
 */
public interface IParameterSetBuilder<T extends IParameterSet> {

	/**
	 * Adds each parameter of the given set whose type the builder does not
	 * hold yet.
	 * 
	 * @param set
	 *            parameters to add.
	 * @return this builder.
	 */
	IParameterSetBuilder<T> addMissingFrom(IParameterSet set);

	/**
	 * @return a new parameter set holding the builder's name and parameters.
	 */
	T build();
}

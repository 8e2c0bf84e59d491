package com.quatelor.common.params;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builder of a {@link ParameterSet}.
 */
public final class ParameterSetBuilder implements
		IParameterSetBuilder<ParameterSet> {

	private String _name;

	private final Map<Class<? extends IParameter<?>>, IParameter<?>> _parameters = new LinkedHashMap<>();

	/**
	 * Creates an empty builder.
	 */
	ParameterSetBuilder() {
	}

	/**
	 * Creates a builder starting with the name and parameters of orig.
	 * 
	 * @param orig
	 *            original parameter set
	 */
	ParameterSetBuilder(IParameterSet orig) {
		_name = orig.name();
		addMissingFrom(orig);
	}

	/**
	 * @param name
	 *            name of the set to build.
	 * @return this builder.
	 */
	public ParameterSetBuilder name(String name) {
		_name = name;
		return this;
	}

	/**
	 * Adds the given parameter, replacing one of the same class.
	 * 
	 * @param parameter
	 *            parameter to add.
	 * @return this builder.
	 */
	public ParameterSetBuilder add(IParameter<?> parameter) {
		_parameters.put(typeOf(parameter), parameter);
		return this;
	}

	@Override
	public ParameterSetBuilder addMissingFrom(IParameterSet set) {
		for (IParameter<?> parameter : set) {
			_parameters.putIfAbsent(typeOf(parameter), parameter);
		}
		return this;
	}

	@Override
	public ParameterSet build() {
		return new ParameterSet(_name, _parameters);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends IParameter<?>> typeOf(IParameter<?> parameter) {
		return (Class<? extends IParameter<?>>) parameter.getClass();
	}
}

/*
 * Keeps a named map from parameter class to parameter, in insertion order, and answers typed
 * lookups against it. Every lookup goes through one private helper that casts by class. The
 * optional forms return null or a default when nothing matches; the required forms throw
 * NoSuchElementException. combine asks the subclass for a builder and feeds it this set first,
 * then the other set, through addMissingFrom.
 */
package com.quatelor.common.params;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Foundational implementation of a parameter set.
 * <p>
 * Provides the base implementation without enforcing that a parameter set is of
 * a specific type. This enforcement has to be done in derived classes.
 */
public abstract class AbstractParameterSet implements IParameterSet {

	private final String _name;

	private final Map<Class<? extends IParameter<?>>, IParameter<?>> _parameters;

	protected AbstractParameterSet(String name,
			Map<Class<? extends IParameter<?>>, IParameter<?>> parameters) {
		_name = name;
		// The given map is copied, so later changes to it do not reach this set; LinkedHashMap
		// keeps the given map's iteration order, which toString and iterator then follow.
		_parameters = new LinkedHashMap<>(parameters);
	}

	/**
	 * must be overridden by a derived class in order to create a builder of
	 * appropriate type.
	 * <p>
	 * Needed when {@link #combine(IParameterSet)} is called.
	 */
	protected abstract IParameterSetBuilder<?> createBuilder();

	/**
	 * Generic version of getting a specific parameter.
	 * <p>
	 * Returns <code>null</code> in case the parameter doesn't exist.
	 */
	private <T extends IParameter<?>> T getParameter(Class<T> paramType) {
		// Lookup is by exact class key, so a parameter stored under a subclass is not found when
		// asking for its superclass; a missing key gives null, which cast passes through
		// unchanged.
		return paramType.cast(_parameters.get(paramType));
	}

	@Override
	public final String name() {
		return _name;
	}

	@Override
	public final <T extends IParameter<?>> T optionalParameter(Class<T> paramType) {
		if (paramType == null) {
			throw new NullPointerException("paramType is null");
		}
		return getParameter(paramType);
	}

	@Override
	public final <V, W extends V, T extends IParameter<V>> V optionalValue(
			Class<T> paramType, W defaultValue) {
		if (paramType == null) {
			throw new NullPointerException("paramType is null");
		}
		T param = getParameter(paramType);
		// The default is used only when the parameter is absent; a present parameter whose value
		// is null yields null.
		return param != null ? param.value() : defaultValue;
	}

	@Override
	public final <T extends IParameter<?>> T requiredParameter(
			Class<T> paramType) {
		if (paramType == null) {
			throw new NullPointerException("paramType is null");
		}
		T parameter = getParameter(paramType);
		if (parameter == null) {
			throw new NoSuchElementException(String.format(
					"no parameter of type %s set", paramType.getName()));
		}
		return parameter;
	}

	@Override
	public final <V, T extends IParameter<V>> V requiredValue(Class<T> paramType) {
		return requiredParameter(paramType).value();
	}

	@Override
	public final <T extends IParameter<?>> boolean contains(Class<T> paramType) {
		// A key counts as present even when its parameter holds a null value.
		return _parameters.containsKey(paramType);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ParameterSet");
		if (_name != null) {
			builder.append("[").append(_name).append("]");
		}
		builder.append("\r\n");

		if (_parameters.isEmpty()) {
			builder.append("\t<< EMPTY SET >>\r\n");
		} else {
			for (Map.Entry<Class<? extends IParameter<?>>, IParameter<?>> entry : _parameters
					.entrySet()) {
				String paramName = entry.getKey().getSimpleName();
				// For example, a set named "a" holding one parameter of class Speed with value 5
				// prints "ParameterSet[a]", a line break, then a tab and "Speed = 5" and another
				// line break.
				Object value = entry.getValue().value();
				String val = "null";
				if (value != null) {
					val = value.toString();
				}
				builder.append("\t").append(paramName).append(" = ").append(val)
						.append("\r\n");
			}
		}
		return builder.toString();
	}

	@Override
	public final boolean isEmpty() {
		return _parameters.isEmpty();
	}

	@Override
	public final Iterator<IParameter<?>> iterator() {
		// The unmodifiable wrapper makes remove on the returned iterator throw
		// UnsupportedOperationException, so callers cannot shrink the set.
		return Collections.unmodifiableCollection(_parameters.values())
				.iterator();
	}

	@Override
	public final IParameterSet combine(IParameterSet other) {
		// The order matters: this set is added before other, so any preference addMissingFrom
		// gives to earlier entries goes to this set.
		return createBuilder().addMissingFrom(this).addMissingFrom(other)
				.build();
	}

	@Override
	public int paramCount() {
		return _parameters.size();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (_name == null ? 0 : _name.hashCode());
		result = prime * result
				+ (_parameters == null ? 0 : _parameters.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing runtime classes means sets of different subclasses are never equal, even when
		// their names and parameters match.
		if (getClass() != obj.getClass()) {
			return false;
		}
		AbstractParameterSet other = (AbstractParameterSet) obj;
		if (_name == null) {
			if (other._name != null) {
				return false;
			}
		} else if (!_name.equals(other._name)) {
			return false;
		}
		if (_parameters == null) {
			if (other._parameters != null) {
				return false;
			}
		} else if (!_parameters.equals(other._parameters)) {
			return false;
		}
		return true;
	}
}

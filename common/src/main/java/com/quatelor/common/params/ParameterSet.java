package com.quatelor.common.params;

import java.util.Map;

/**
 * Final concrete representation of a {@link IParameterSet}.
 * <p>
 * As this parameter set type has to be explicitly used where a parameter set is
 * needed instead of using a parameter set interface, it's possible to provide
 * specific convenience methods for this parameter set type.
 */
public final class ParameterSet extends AbstractParameterSet {

	/**
	 * @return a builder for a parameter set.
	 */
	public static ParameterSetBuilder builder() {
		return new ParameterSetBuilder();
	}

	/**
	 * Returns a parameter set builder starting with an existing parameter set.
	 * 
	 * @param orig
	 *            original parameter set
	 * @return parameter set builder initialized with the given parameter set.
	 */
	public static ParameterSetBuilder builder(IParameterSet orig) {
		return new ParameterSetBuilder(orig);
	}

	/**
	 * Package-private: instances are created only through ParameterSetBuilder.
	 */
	ParameterSet(String name,
			Map<Class<? extends IParameter<?>>, IParameter<?>> parameters) {
		super(name, parameters);
	}

	@Override
	protected IParameterSetBuilder<?> createBuilder() {
		// Starts from an empty builder, so combine() contains only what it adds from the two sets.
		return builder();
	}

	/**
	 * Combines several parameter sets to a new one - it overrules from high to
	 * low priority.
	 * 
	 * @param primary
	 *            the primary parameter set.
	 * @param others
	 *            the secondary parameter sets in order of their priority (the
	 *            first one has the higher priority than the following ones and
	 *            there priority decreases with each further parameter set).
	 * @return a new parameter combining all parameter sets with respect to
	 *         priorities and removing any duplicates.
	 */
	public static ParameterSet combine(IParameterSet primary,
			IParameterSet... others) {
		// Earlier sets take priority. Example: primary {A=1}, others {A=2, B=3}, {B=4} gives {A=1,
		// B=3}.
		ParameterSetBuilder builder = builder(primary);
		for (IParameterSet set : others) {
			if (set != null) { // allows to provide parameter sets conditionally
				builder.addMissingFrom(set);
			}
		}
		return builder.build();
	}
}

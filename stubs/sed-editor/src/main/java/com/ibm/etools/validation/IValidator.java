/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation;

/** A validator of the validation framework. */
public interface IValidator {
	void validate(IHelper helper, IReporter reporter, IFileDelta[] changedFiles) throws ValidationException;

	void cleanup(IReporter reporter);
}

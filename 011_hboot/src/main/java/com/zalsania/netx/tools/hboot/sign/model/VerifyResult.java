package com.zalsania.netx.tools.hboot.sign.model;

/**
 * Model class to combine the different results. The unique ID and anchors
 * results may be <i>null</i> when they were not checked.
 */
public class VerifyResult {

	/**
	 * Only the signature result is required; isSignatureVerifySuccessful unboxes it and throws if
	 * it is null.
	 */
	private final Boolean signatureVerifyResult;
	private final Boolean uniqueIdVerifyResult;
	private final Boolean anchorsVerifyResult;

	/**
	 * Construct a new {@link VerifyResult}.
	 * 
	 * @param signatureResult
	 *            the signature verify result. Must not be <i>null</i>.
	 * @param uniqueIdResult
	 *            the unique ID verify result.
	 * @param anchorsResult
	 *            the anchor verify result.
	 */
	public VerifyResult(Boolean signatureResult, Boolean uniqueIdResult, Boolean anchorsResult) {
		this.signatureVerifyResult = signatureResult;
		this.uniqueIdVerifyResult = uniqueIdResult;
		this.anchorsVerifyResult = anchorsResult;
	}

	/**
	 * @return <i>true</i> when the signature is verified successfully and
	 *         all given bindings are verified successfully. Otherwise
	 *         <i>false</i> is returned.
	 */
	public boolean isVerifySuccessful() {
		// A binding that was not checked (null) counts as passed, so a result with only a
		// successful signature is successful.
		if (isSignatureVerifySuccessful() && isBindingsVerifySuccessful()) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @return <i>true</i> when all given bindings are verified successfully,
	 *         otherwise (any given binding verify failed) <i>false</i> is
	 *         returned.
	 */
	public boolean isBindingsVerifySuccessful() {
		if (isUniqueIdVerifySuccessful() && isAnchorsVerifySuccessful()) {
			return true;
		}
		return false;
	}

	/**
	 * @return <i>true</i> when the signature is verified successfully,
	 *         otherwise (signature verify failed) <i>false</i> is returned.
	 */
	public boolean isSignatureVerifySuccessful() {
		return this.signatureVerifyResult;
	}

	/**
	 * 
	 * @return <i>true</i> when no unique ID is given or unique ID verified,
	 *         otherwise (unique ID verify failed) <i>false</i> is returned.
	 */
	public boolean isUniqueIdVerifySuccessful() {
		// Null means the tool printed no unique ID line; this counts as success, not as failure.
		if (this.uniqueIdVerifyResult != null && !this.uniqueIdVerifyResult) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @return <i>true</i> when no anchors are given or anchors verified
	 *         successfully, otherwise (anchors verify failed) <i>false</i> is
	 *         returned.
	 */
	public boolean isAnchorsVerifySuccessful() {
		// Same rule as for the unique ID: only an explicit false fails.
		if (this.anchorsVerifyResult != null && !this.anchorsVerifyResult) {
			return false;
		}
		return true;
	}
}

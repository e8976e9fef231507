package com.jaltatia.common.logging.helper;

/**
 * Represents a string that is actually a key to a resource bundle. When decoding the EventMsg, the parameter is decoded
 * into the resource bundle using the key provided.
 */
public class ResourceKey {

	private String m_key;

	/**
	 * Constructs an instance of this class with the resource key string.
	 * @param key - a resource bundle key
	 */
	public ResourceKey(String key) {
		m_key = key;
	}

	/**
	 * Keys are equal exactly when their strings are equal, matching hashCode below.
	 */
	public boolean equals(Object rhs) {

		if (!(rhs instanceof ResourceKey))
			return false;
		ResourceKey key = (ResourceKey) rhs;
		return key.m_key.equals(m_key);
	}

	public int hashCode() {
		return m_key.hashCode();
	}

	/**
	 * Gets the resource bundle key as it was provided in the constructor.
	 * @return - resource key
	 */
	public String getValue() {
		return m_key;
	}

	/**
	 * Gets a printable form of the resource key.
	 */
	public String toString() {
		// Differs from getValue; ParameterCoder and EventMsg use getValue, not this form.
		return "ResourceKey(" + m_key + ")";
	}

}

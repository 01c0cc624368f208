/*
 * Contract for enum constants that carry a string resource value.
 */
package org.briledex.utils.collections;

public interface ResourceConstant {

	String getResValue();
}

/*
 * Stand-in for the ProSyst util library's SystemService: the platform manager only binds it.
 */
package com.prosyst.util.system;

public interface SystemService {
}

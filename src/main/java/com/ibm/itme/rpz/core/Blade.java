package com.ibm.itme.rpz.core;

/**
 * A blade that the client can connect to.
 */
public interface Blade {
}

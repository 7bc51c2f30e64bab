/*
 * Unchecked exception that adds no fields or constructors beyond the default.
 */
package com.teltario.unlock.exception;

public class IllegalDeviceException extends RuntimeException {

}

/*
 * Stand-in for the device's household service: the reflection access its helpers use. The
 * stand-in needs none.
 */
package com.amazon.alta.h2shared.helpers;

public class ReflectionHelper {
}

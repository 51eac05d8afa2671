/*
 * Prints the given exception's stack trace to standard error.
 */
package com.bravator.sdk.pojoxml.util;

public final class StringUtil {
   public static void PrintExceptionStatck(Exception e) {
      e.printStackTrace();
   }
}

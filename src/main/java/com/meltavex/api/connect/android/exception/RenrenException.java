package com.meltavex.api.connect.android.exception;

/**
 * Thrown by a synchronous request when the social service answers an error.
 */
public class RenrenException extends Exception {
   private final int errorCode;
   private final String orgResponse;

   public RenrenException(int errorCode, String errorMessage, String orgResponse) {
      super(errorMessage);
      this.errorCode = errorCode;
      this.orgResponse = orgResponse;
   }

   public int getErrorCode() {
      return this.errorCode;
   }

   public String getOrgResponse() {
      return this.orgResponse;
   }
}

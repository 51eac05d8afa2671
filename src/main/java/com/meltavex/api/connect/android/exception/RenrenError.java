package com.meltavex.api.connect.android.exception;

/**
 * An error the social service (or its dialog) reported: its code, its message and the raw response.
 */
public class RenrenError extends RuntimeException {
   private final int errorCode;
   private final String orgResponse;

   public RenrenError(int errorCode, String errorMessage, String orgResponse) {
      super(errorMessage);
      this.errorCode = errorCode;
      this.orgResponse = orgResponse;
   }

   public RenrenError(String errorMessage) {
      this(0, errorMessage, errorMessage);
   }

   public int getErrorCode() {
      return this.errorCode;
   }

   public String getOrgResponse() {
      return this.orgResponse;
   }
}

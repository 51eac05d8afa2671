package com.bravator.sdk.model;

/**
 * What a click on an ad does.
 */
public class Action {
   private String actionType;

   public String getActionType() {
      return this.actionType;
   }

   public void setActionType(String actionType) {
      this.actionType = actionType;
   }
}

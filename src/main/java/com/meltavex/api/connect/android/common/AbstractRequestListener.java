package com.meltavex.api.connect.android.common;

import com.meltavex.api.connect.android.exception.RenrenError;

/**
 * Receives the outcome of an asynchronous request: its result, the error the service answered, or
 * a fault such as a network failure.
 */
public abstract class AbstractRequestListener<T> {
   public abstract void onComplete(T result);

   public abstract void onRenrenError(RenrenError error);

   public abstract void onFault(Throwable fault);
}

/*
 * Single-method callback returning a T; templates invoke it to run the host's handling of an
 * event.
 */
package com.weltaria.common.act.v2.itf;

public interface NotifyCallListener<T> {
    public T onCall();
}

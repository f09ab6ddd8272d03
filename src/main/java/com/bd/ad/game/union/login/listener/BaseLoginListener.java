/*
 * Empty interface with no methods for implementers to provide.
 */
package com.bd.ad.game.union.login.listener;

public interface BaseLoginListener {
}

/*
 * Login data with typeCode 0; its protected constructor limits creation to subclasses and
 * same-package code.
 */
package com.bd.ad.game.union.login.request.model;

public class PhoneLoginParams extends LoginParams {

    protected PhoneLoginParams() {
        super(0);
    }

}

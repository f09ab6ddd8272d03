package com.bd.ad.game.union.task.request;

import com.bd.ad.game.union.model2.Result;

/**
 * The bound-account list as the title page asks for it; filled like any Result.
 */
public class UserTitleInfoRequest extends Result {
}

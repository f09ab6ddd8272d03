/*
 * A FileProvider subclass that adds nothing to androidx FileProvider.
 */
package com.bd.ad.game.union.update.provider;

import androidx.core.content.FileProvider;

public class BuglyFileProvider extends FileProvider {

}

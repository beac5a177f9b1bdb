/*
 * Offers a static helper that asks the given activity to rebuild its options menu.
 */
package com;

import android.app.Activity;

/***************************************************************
 *		 Menu helper class
 ***************************************************************/

class MenuHelper {
    // refresh menu
    static void refreshMenu(Activity activity){
        activity.invalidateOptionsMenu();
    }
}

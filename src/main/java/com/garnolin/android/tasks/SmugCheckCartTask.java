/*
 * Reads the cart, stores its item count and returns it. On failure it logs the error and returns
 * null, without touching the stored count or setting the task's error.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.utils.SmugLog;

import org.json.JSONObject;

/**
 * Reads how many items the shopping cart holds and keeps the count in "user.cart.item.count",
 * which decides whether the cart shows in the menus. A cart that cannot be read leaves the count
 * as it was. The result is the count, or null when the cart could not be read.
 */
public class SmugCheckCartTask extends SmugBaseTask<Void, Void, Integer> {

    /**
     * Passed as is to the cart request; null asks for a visitor's cart.
     */
    private final SmugAccount mAccount;

    /**
     * @param account the signed-in account, or null for a visitor's cart
     */
    public SmugCheckCartTask(SmugAccount account) {
        mAccount = account;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            JSONObject cart = SmugUserOperations.getCartInfo(mAccount);
            // A reply without ItemCount is stored as 0, the same as an empty cart.
            int count = cart.optInt("ItemCount", 0);
            SmugPreferences.edit("user.cart.item.count", count);
            return count;
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            return null;
        }
    }
}

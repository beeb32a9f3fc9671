// Stand-in for the Play in-app billing service: answers unpaid (no owned items, no purchase).
package com.android.a.a;

import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;

public interface a_2 {
    Bundle a(int apiVersion, String packageName, String type, String continuationToken);

    Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload);

    class a_3 implements a_2 {
        private static volatile String[] ownedSkus = new String[0];

        /**
         * In this stub the binder is ignored and a new local a_3 is returned, so no call reaches
         * the Play billing service.
         */
        public static a_2 a(IBinder binder) {
            return new a_3();
        }

        // For tests only: the skus the purchases query reports as owned.
        public static void setOwnedSkusForTest(String... skus) {
            ownedSkus = skus.clone();
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList(ownedSkus)));
            return bundle;
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // RESPONSE_CODE 1 (user cancelled) and no BUY_INTENT: nothing is bought.
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 1);
            return bundle;
        }
    }
}
